/*
 * Checks that tablets announcing themselves with "DIS" plus their address after T1 are accepted up
 * to three. T2 and T3 each get their own picture and enable their controls, while a fourth is
 * ignored. All steps share the harness started once beforehand, so T1 is already connected.
 */
package sk.mironex.ainstruments;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static sk.mironex.ainstruments.Harness.ukazuje;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;

/** Tablets that announce themselves after T1: T2 and T3 are taken with their own pictures, a 4th is not. */
@Order(6)
class ViacTabletovTest {

    @BeforeAll
    static void spusti() throws Exception {
        Harness.spusti();
    }

    @Test
    void dalsieTabletyAzDoTroch() throws Exception {
        HlavnyForm form = Harness.form();
        Harness.Tablet t2 = Harness.t2();
        t2.posli("DIS" + t2.adresa);
        ukazuje(t2, "OBRAZ", TabletyTest.pravyMFCD(), 0);
        assertTrue(form.textZoznamTabletov.getText().contains("T2: " + t2.adresa));
        // Row 1 of the per-tablet controls belongs to T2; row 2, checked below, belongs to T3.
        assertTrue(form.pristrojeTabletov[1][0].isEnabled());

        Harness.Tablet t3 = Harness.t3();
        t3.posli("DIS" + t3.adresa);
        ukazuje(t3, "OBRAZ", TabletyTest.ampcd(), 0);
        assertTrue(form.rotacneButtony[2][0].isEnabled());
        // Adding T3 must leave T1 still showing the left MFCD.
        ukazuje(Harness.t1, "OBRAZ", TabletyTest.lavyMFCD(), 0);

        Harness.Tablet t4 = Harness.t4();
        t4.odteraz();
        t4.posli("DIS" + t4.adresa);
        Harness.synchronizuj(Harness.t1);
        // Syncing with T1 and then waiting gives the server time to handle T4's announcement, so
        // the checks below would catch it if it were accepted.
        Thread.sleep(1000);
        assertEquals(3, Main.pocetKlientov);
        assertFalse(form.textZoznamTabletov.getText().contains(t4.adresa));
        assertTrue(t4.nove().stream().noneMatch(s -> s.startsWith("OBRAZ") || s.startsWith("KODY")), t4.nove().toString());
    }
}
