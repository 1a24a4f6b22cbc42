/*
 * Drives the main window's Swing controls on the event thread through Harness.naEDT, then checks
 * what tablet T1 receives and, for manual addressing, what T4 receives. The five tests run in
 * their declared order and share state. The aircraft, the instrument and rotation toggles and the
 * capture region that one test changes are either restored or relied on by the next, so reordering
 * the tests changes what the later assertions see.
 */
package sk.mironex.ainstruments;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static sk.mironex.ainstruments.Harness.ukazuje;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;

/** The main window's own controls, used as a user uses them, with T1 connected. */
@Order(2)
class HlavnyFormTest {

    private static HlavnyForm form;
    private static Harness.Tablet t1;

    @BeforeAll
    static void spusti() throws Exception {
        Harness.spusti();
        form = Harness.form();
        t1 = Harness.t1;
    }

    @Test
    @Order(1)
    void configPriStarteUrcujeOblasti() {
        int[] c = Harness.CONFIG;
        // Each startup config value from index 3 through 17 must have landed in its matching
        // static field of Main. Index 3 is the play-screen width, the same position where the
        // monitor test later finds 1020.
        assertEquals(List.of(c[3], c[4], c[5], c[6], c[7], c[8], c[9], c[10], c[11], c[12], c[13], c[14], c[15], c[16], c[17]),
                List.of(Main.playscreenW, Main.playscreenH, Main.leftMFCDx, Main.leftMFCDy, Main.leftMFCDw, Main.rightMFCDx, Main.rightMFCDy,
                        Main.rightMFCDh, Main.bottomAMPCDx, Main.bottomAMPCDy, Main.bottomAMPCDh, Main.cduX, Main.cduY, Main.cduW, Main.cduH));
    }

    @Test
    @Order(2)
    void lietadloPocujuTablety() throws Exception {
        // Combo index 1 must reach the tablet as LIEF18 within 5 s and must make totoJeHornet()
        // true.
        Harness.naEDT(() -> form.comboLietadlo.setSelectedIndex(1));
        t1.cakaj(s -> s.equals("LIEF18"), 5000);
        assertTrue(form.totoJeHornet());
    }

    @Test
    @Order(3)
    void bezCDUTabletCDUNedostane() throws Exception {
        String ip = t1.adresa;
        // Toggling the fourth instrument button in T1's row drops 249 from the code list the
        // tablet receives. The second click further down restores it, and the tablet test class
        // later expects the full list KODY246247248249.
        Harness.naEDT(() -> form.pristrojeTabletov[0][3].doClick());
        t1.cakaj(s -> s.equals("KODY246247248"), 5000);
        // Requesting the removed screen anyway must not change the stream: all five frames that
        // follow are expected at 250x250.
        t1.posli("249" + ip);
        Harness.synchronizuj(t1);
        List<String> obrazy = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            // Only the size, the second space-separated word of each OBRAZ line, is collected.
            obrazy.add(t1.cakaj(s -> s.startsWith("OBRAZ "), 5000).split(" ")[1]);
        }
        assertEquals(List.of("250x250", "250x250", "250x250", "250x250", "250x250"), obrazy);
        Harness.naEDT(() -> form.pristrojeTabletov[0][3].doClick());
        t1.cakaj(s -> s.equals("KODY246247248249"), 5000);
    }

    @Test
    @Order(4)
    void rotaciaOtociObrazyT1() throws Exception {
        // Row 0 holds T1's rotation buttons. Index 1 must turn the frames by 90, and index 0 must
        // turn them back to 0.
        Harness.naEDT(() -> form.rotacneButtony[0][1].doClick());
        ukazuje(t1, "OBRAZ", TabletyTest.lavyMFCD(), 90);
        Harness.naEDT(() -> form.rotacneButtony[0][0].doClick());
        ukazuje(t1, "OBRAZ", TabletyTest.lavyMFCD(), 0);
    }

    @Test
    @Order(5)
    void jnaMetodaStreamujeZJNAGrabera() throws Exception {
        // The JNA grabber is pointed at the AMPCD area while T1 still asks for the left MFCD.
        // Frames of the AMPCD area can then only come from the JNA method, while the robot method
        // must return to the left MFCD.
        Main.obrazJNA.zmenMFCD(Main.bottomAMPCDx, Main.bottomAMPCDy, Main.bottomAMPCDw, Main.bottomAMPCDh);
        Harness.naEDT(() -> form.radioJNA.doClick());
        ukazuje(t1, "OBRAZ", TabletyTest.ampcd(), 0);
        Harness.naEDT(() -> form.radioRobot.doClick());
        ukazuje(t1, "OBRAZ", TabletyTest.lavyMFCD(), 0);
        // Puts the JNA region back on the left MFCD area, so the grabber again matches the screen
        // the tablet asks for.
        Main.obrazJNA.zmenMFCD(Main.leftMFCDx, Main.leftMFCDy, Main.leftMFCDw, Main.leftMFCDh);
    }

    @Test
    @Order(6)
    void manualneIPStreamujeBezHladania() throws Exception {
        Harness.Tablet t4 = Harness.t4();
        // With manual IP on and one client, the address in the first field decides who gets
        // frames. T4 must receive the left MFCD as soon as its address is set.
        Harness.naEDT(() -> {
            form.checkManualneIP.doClick();
            form.textIP[0].setText(t4.adresa);
            form.spinnerPocetKlientov.setValue(1);
            form.buttonNastavIP.doClick();
        });
        ukazuje(t4, "OBRAZ", TabletyTest.lavyMFCD(), 0);
        Harness.naEDT(() -> {
            // Pointing the single address back at T1 leaves the later tests streaming to T1 again.
            form.textIP[0].setText(t1.adresa);
            form.buttonNastavIP.doClick();
        });
        ukazuje(t1, "OBRAZ", TabletyTest.lavyMFCD(), 0);
    }
}
