/*
 * Checks the messages tablet T1 receives from the running program after each request it sends.
 * These cover the greeting at connection, the screen stream for each instrument code, the code
 * list, the kneeboard transfer in parts, the version dialog and dual MFCD mode. The rectangle
 * helpers read Main's static fields at call time, and other test classes reuse them as the
 * expected capture areas. Tests run in order, and several end by sending 246 so that the next test
 * starts from the left MFCD stream.
 */
package sk.mironex.ainstruments;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static sk.mironex.ainstruments.Harness.jeTam;
import static sk.mironex.ainstruments.Harness.ukazuje;

import java.awt.Rectangle;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Random;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;

/** Main with one tablet, T1, found by the search at start. */
@Order(3)
class TabletyTest {

    private static Harness.Tablet t1;
    private static String ip;

    @BeforeAll
    static void spusti() throws Exception {
        Harness.spusti();
        t1 = Harness.t1;
        ip = t1.adresa;
    }

    static Rectangle lavyMFCD() {
        return new Rectangle(Main.leftMFCDx, Main.leftMFCDy, Main.leftMFCDw, Main.leftMFCDh);
    }

    static Rectangle pravyMFCD() {
        return new Rectangle(Main.rightMFCDx, Main.rightMFCDy, Main.rightMFCDw, Main.rightMFCDh);
    }

    static Rectangle ampcd() {
        return new Rectangle(Main.bottomAMPCDx, Main.bottomAMPCDy, Main.bottomAMPCDw, Main.bottomAMPCDh);
    }

    static Rectangle cdu() {
        return new Rectangle(Main.cduX, Main.cduY, Main.cduW, Main.cduH);
    }

    @Test
    @Order(1)
    void vyhladanyTabletJeT1() throws Exception {
        // The kneeboard greeting carries the byte size of Kneeboard/strana1.png, so the expected
        // text is built from the file itself.
        for (String sprava : new String[]{"KODY246247248249", "STAVDUAL", "RO000", "X0000", "Y0000", "KNE KNE0000 " + Files.size(Paths.get("Kneeboard/strana1.png"))}) {
            jeTam(t1, sprava);
        }
        HlavnyForm form = Harness.form();
        assertTrue(form.textZoznamTabletov.getText().contains("T1: " + ip));
        assertTrue(form.textHlavneOkno.getText().contains("Client with IP " + ip + " connected"));
        // Row 0 of the rotation buttons belongs to T1 and must be enabled, while row 1 stays
        // disabled.
        assertTrue(form.rotacneButtony[0][1].isEnabled());
        assertFalse(form.rotacneButtony[1][1].isEnabled());
        assertTrue(form.buttonMonitorSetup.isEnabled());
    }

    @Test
    @Order(2)
    void streamujeOblastTabletu() throws Exception {
        ukazuje(t1, "OBRAZ", lavyMFCD(), 0);
    }

    @Test
    @Order(3)
    void prepinaObrazovky() throws Exception {
        // Each code, followed by the tablet's own address, selects a screen: 247 the right MFCD,
        // 248 the AMPCD, 249 the CDU and 246 the left MFCD.
        t1.posli("247" + ip);
        ukazuje(t1, "OBRAZ", pravyMFCD(), 0);
        t1.posli("248" + ip);
        ukazuje(t1, "OBRAZ", ampcd(), 0);
        t1.posli("249" + ip);
        ukazuje(t1, "OBRAZ", cdu(), 0);
        t1.posli("246" + ip);
        ukazuje(t1, "OBRAZ", lavyMFCD(), 0);
        // 245 first reports the CDU width and height as UFCX and UFCY, then streams the CDU area.
        t1.posli("245" + ip);
        t1.cakaj(s -> s.equals("UFCX" + Main.cduW), 5000);
        t1.cakaj(s -> s.equals("UFCY" + Main.cduH), 5000);
        ukazuje(t1, "OBRAZ", cdu(), 0);
        t1.posli("246" + ip);
        ukazuje(t1, "OBRAZ", lavyMFCD(), 0);
    }

    @Test
    @Order(4)
    void dajKodyPosleObrazovkyLietadloRotaciu() throws Exception {
        t1.odteraz();
        // The answer to DAJKODY must contain the code list, the selected aircraft and a rotation
        // of 000.
        t1.posli("DAJKODY" + ip);
        t1.cakaj(s -> s.equals("KODY246247248249"), 5000);
        t1.cakaj(s -> s.equals("LIE" + HlavnyForm.vybraneLietadlo), 5000);
        t1.cakaj(s -> s.equals("RO000"), 5000);
    }

    @Test
    @Order(5)
    void kneeboardPoCastiach() throws Exception {
        byte[] velky = new byte[470123]; //10 casti: KNE1001 az KNE1010
        // Seed 7 makes the content identical on every run.
        new Random(7).nextBytes(velky);
        velky[0] = (byte) 0xFF;
        Path subor = Paths.get("Kneeboard/velka.jpg");
        Files.write(subor, velky);
        try {
            t1.odteraz();
            t1.posli("KNE" + ip);
            // The KNEEBOARD line gives the total size and, as its third word, the file the tablet
            // wrote; that file's bytes must equal the original.
            String riadok = t1.cakaj(s -> s.startsWith("KNEEBOARD " + velky.length + " "), 30000);
            assertArrayEquals(velky, Files.readAllBytes(t1.subor(riadok.split(" ")[2]).toPath()));
            // The last part holds the remainder: if the nine earlier parts are equal, each is
            // 50000 bytes, and 470123 − 450000 = 20123.
            jeTam(t1, "KNE KNE1010 20123");
        } finally {
            // The large file is removed even when the test fails.
            Files.delete(subor);
        }
    }

    @Test
    @Order(6)
    void verziaIbaInaOtvoriDialog() throws Exception {
        // A VER message of 2.5 must open no dialog within 1 s, while 2.4 must open one naming that
        // version. The value zavriDialog returns is taken as the dialog text.
        t1.posli("VER2.5" + ip);
        Harness.synchronizuj(t1);
        assertNull(Harness.zavriDialog(1000));
        t1.posli("VER2.4" + ip);
        String sprava = Harness.zavriDialog(10000);
        assertTrue(sprava != null && sprava.contains("tablet version is 2.4"), sprava);
        Harness.synchronizuj(t1);
    }

    @Test
    @Order(7)
    void dualMFCDStriedaLavyAPravy() throws Exception {
        // 250 switches to dual mode, where T1 gets the left MFCD as OBRAZ and the right one as
        // PRAVY.
        t1.posli("250" + ip);
        ukazuje(t1, "OBRAZ", lavyMFCD(), 0);
        ukazuje(t1, "PRAVY", pravyMFCD(), 0);
        t1.odteraz();
        t1.posli("DAJKODY" + ip);
        t1.cakaj(s -> s.equals("DUALMFCD"), 5000);
        assertEquals(0, Main.rotationT1);
        // Sending 248 and then 246 ends on the left MFCD stream for the tests that follow.
        t1.posli("248" + ip);
        t1.posli("246" + ip);
        ukazuje(t1, "OBRAZ", lavyMFCD(), 0);
    }
}
