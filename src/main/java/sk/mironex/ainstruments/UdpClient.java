/*
 * Sends and receives the text and binary datagrams exchanged with tablets over one DatagramSocket
 * bound to the given port. Every send goes to that same port at the tablet's address. The helpers
 * built on posliText only add a short ASCII prefix to a value and swallow IO errors, while
 * posliPaket and posliStrankyKneeboardu pass those errors on.
 */
package sk.mironex.ainstruments;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

// UDP spojenie s tabletmi: tablety pocuvaju na tom istom porte ako server
public class UdpClient {

    private final DatagramSocket socket;
    private final int port;
    private final byte[] bufferPrePrijatyPaket = new byte[1024];

    public UdpClient(int port) throws IOException {
        this.port = port;
        socket = new DatagramSocket(port);
    }

    public String prijmiPaket() throws IOException {
        DatagramPacket paket = new DatagramPacket(bufferPrePrijatyPaket, bufferPrePrijatyPaket.length);
        socket.receive(paket);
        // Blocks until a datagram arrives; bytes beyond 1024 are lost. The whole buffer is decoded
        // and trimmed, which drops trailing zero bytes, so leftovers of a longer earlier packet
        // remain unless vymazBufferPrePrijatyPaket ran first.
        return new String(bufferPrePrijatyPaket, StandardCharsets.US_ASCII).trim();
    }

    public void vymazBufferPrePrijatyPaket() {
        Arrays.fill(bufferPrePrijatyPaket, (byte) 0);
    }

    public void posliPaket(String ip, byte[] data) throws IOException {
        socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(ip), port));
    }

    private void posliText(String ip, String text) {
        try {
            posliPaket(ip, text.getBytes(StandardCharsets.US_ASCII));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void posliVyhladavaciPaket(String ip) {
        posliText(ip, "HLAD");
    }

    public void posliZmenaLiedadlaPaket(String ip, String kodLietadla) {
        posliText(ip, "LIE" + kodLietadla);
    }

    public void posliRotaciu(String ip, String kodRotacie) {
        posliText(ip, kodRotacie);
    }

    public void posliOffset(String ip, String kodOffsetu) {
        posliText(ip, kodOffsetu);
    }

    public void posliPoziadavkuNaDualMFCD(String ip) {
        posliText(ip, "DUALMFCD");
    }

    public void posliPoziadavkuStavDualMFCD(String ip) {
        posliText(ip, "STAVDUAL");
    }

    public void posliUFCrozmerX(String ip, int sirka) {
        posliText(ip, "UFCX" + sirka);
    }

    public void posliUFCrozmerY(String ip, int vyska) {
        posliText(ip, "UFCY" + vyska);
    }

    public void posliStrankyKneeboardu(String ip, String kod, byte[] cast) throws IOException {
        // The prefix length in bytes equals kod.length() only for ASCII text; a 4-letter code with
        // 3 data bytes gives a 7-byte packet.
        byte[] paket = Arrays.copyOf(kod.getBytes(StandardCharsets.US_ASCII), kod.length() + cast.length);
        System.arraycopy(cast, 0, paket, kod.length(), cast.length);
        posliPaket(ip, paket);
    }

    // "OKMAP<ip>" alebo "ERRMA<ip>" tabletu, ktoreho adresa nasleduje po piatich pismenach
    public void posliHlaskuKlientovi(String sprava) {
        // substring(5) drops the five-letter prefix to get the address, and the full message,
        // prefix included, is sent there.
        posliText(sprava.substring(5), sprava);
    }
}
