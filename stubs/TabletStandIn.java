/*
 * Stand-in for the aInstruments Android tablet app (no tablet here).
 * java stubs/TabletStandIn.java <its address> <server address>
 * Bound to <its address>:9876, the server's port. It answers the server's search (HLAD)
 * with DIS<its address>, prints each message it gets as one line: text as text, a picture as
 * "OBRAZ <w>x<h> <bytes>" (saved to obraz.jpg), a right MFCD picture (byte 1 before the
 * JPEG) as "PRAVY <w>x<h> <bytes>" (pravy.jpg), a kneeboard part as "KNE <code> <bytes>" and
 * a whole kneeboard file as "KNEEBOARD <bytes> <file>"; and sends each line typed on its
 * standard input as one datagram to the server. Its first line, TABLET <its address>, says it is bound.
 */
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.awt.image.BufferedImage;
import javax.imageio.ImageIO;

public class TabletStandIn {

    private static final int PORT = 9876;

    public static void main(String[] args) throws Exception {
        String adresa = args[0];
        InetAddress server = InetAddress.getByName(args[1]);
        DatagramSocket socket = new DatagramSocket(new InetSocketAddress(adresa, PORT));
        System.out.println("TABLET " + adresa);
        Thread vstup = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                String riadok;
                while ((riadok = in.readLine()) != null) {
                    byte[] data = riadok.trim().getBytes(StandardCharsets.US_ASCII);
                    socket.send(new DatagramPacket(data, data.length, server, PORT));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            System.exit(0);
        });
        vstup.setDaemon(true);
        vstup.start();
        ByteArrayOutputStream kneeboard = new ByteArrayOutputStream();
        int pocetKneeboardov = 0;
        byte[] buffer = new byte[65536];
        while (true) {
            DatagramPacket paket = new DatagramPacket(buffer, buffer.length);
            socket.receive(paket);
            byte[] data = Arrays.copyOf(buffer, paket.getLength());
            String text = new String(data, StandardCharsets.ISO_8859_1);
            if (data.length > 2 && (data[0] & 0xFF) == 0xFF && (data[1] & 0xFF) == 0xD8) {
                System.out.println("OBRAZ " + uloz(data, "obraz.jpg") + " " + data.length);
            } else if (data.length > 3 && data[0] == 1 && (data[1] & 0xFF) == 0xFF) {
                System.out.println("PRAVY " + uloz(Arrays.copyOfRange(data, 1, data.length), "pravy.jpg") + " " + (data.length - 1));
            } else if (text.startsWith("KNE") && data.length >= 7) {
                String kod = text.substring(0, 7);
                int pocet = Integer.parseInt(kod.substring(3, 5));
                int cast = Integer.parseInt(kod.substring(5, 7));
                System.out.println("KNE " + kod + " " + (data.length - 7));
                kneeboard.write(data, 7, data.length - 7);
                if (cast == pocet) {
                    byte[] subor = kneeboard.toByteArray();
                    String meno = "kneeboard" + (++pocetKneeboardov) + ((subor[0] & 0xFF) == 0x89 ? ".png" : ".jpg");
                    Files.write(Paths.get(meno), subor);
                    System.out.println("KNEEBOARD " + subor.length + " " + meno);
                    kneeboard.reset();
                }
            } else {
                System.out.println(text.trim());
                if (text.trim().equals("HLAD")) {
                    byte[] odpoved = ("DIS" + adresa).getBytes(StandardCharsets.US_ASCII);
                    socket.send(new DatagramPacket(odpoved, odpoved.length, paket.getAddress(), PORT));
                }
            }
        }
    }

    // ulozi obraz cez docasny subor, aby citatel nikdy nevidel polovicny subor
    private static String uloz(byte[] jpeg, String meno) throws Exception {
        Path docasny = Paths.get(meno + ".tmp");
        Files.write(docasny, jpeg);
        Files.move(docasny, Paths.get(meno), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        BufferedImage obraz = ImageIO.read(new ByteArrayInputStream(jpeg));
        return obraz == null ? "?" : obraz.getWidth() + "x" + obraz.getHeight();
    }
}
