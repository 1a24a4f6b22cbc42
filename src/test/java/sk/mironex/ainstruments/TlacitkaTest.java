/*
 * Sends key codes and map requests from tablet T1, then reads back from the key log at
 * Harness.KEYLOG which keys were pressed and in what order. stlacene turns the log into chords and
 * deletes it, so every call sees only the presses since the previous one. akordy builds the
 * expected chords from the tablet's code syntax. The tests share form settings, and those that
 * stop or replace the map source restore Harness.MAPA in finally.
 */
package sk.mironex.ainstruments;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;

/** Key presses into the DCS stand-in, read back from the key log of the keyboard stand-in. */
@Order(4)
class TlacitkaTest {

    /**
     * Maps the four-letter prefix of a tablet key code to the keys held down before its digit. An
     * "e" marks an extended key, written the same way stlacene writes it.
     */
    private static final Map<String, String> MODIFIKATORY = Map.of("LCLA", "29 56", "LCLW", "29 e91", "LALT", "56", "RALT", "e56",
            "LSFT", "42", "RSFT", "54", "LCRL", "29", "RCRL", "e29");
    private static HlavnyForm form;
    private static Harness.Tablet t1;
    private static String ip;

    @BeforeAll
    static void spusti() throws Exception {
        Harness.spusti();
        form = Harness.form();
        t1 = Harness.t1;
        ip = t1.adresa;
        // Shorter Main.sleep and Main.longSleep values keep the long map sequences quick.
        Main.sleep = 20;
        Main.longSleep = 40;
        // Clears any key log left from earlier classes, so the first test sees only its own
        // presses.
        stlacene();
    }

    /** Each chord pressed since the last call ("29 56 6": keys down in order), checking release in reverse. */
    private static List<String> stlacene() throws Exception {
        List<String> akordy = new ArrayList<>();
        if (!Files.exists(Harness.KEYLOG)) {
            return akordy;
        }
        Deque<String> dole = new ArrayDeque<>();
        List<String> akord = new ArrayList<>();
        for (String riadok : Files.readAllLines(Harness.KEYLOG)) {
            String[] p = riadok.split(" ");
            // Each line holds the key code, a second word that is "ext" for extended keys, and
            // then "down" or another word for a release.
            String klaves = (p[1].equals("ext") ? "e" : "") + p[0];
            if (p[2].equals("down")) {
                // Held keys form a stack: each release must match the most recently pressed key
                // still down, and a chord ends when no key is held. For example, 29, 56, 6 down
                // then 6, 56, 29 up gives "29 56 6".
                dole.push(klaves);
                akord.add(klaves);
            } else {
                assertEquals(dole.pop(), klaves, "released out of order");
                if (dole.isEmpty()) {
                    akordy.add(String.join(" ", akord));
                    akord.clear();
                }
            }
        }
        // Deleting the log makes the next call start empty, and when no log file exists the result
        // is empty.
        Files.delete(Harness.KEYLOG);
        return akordy;
    }

    private static String sken(char cifra) {
        // Digits 1 to 9 become 2 to 10, and 0 becomes 11; '5' gives 6.
        return String.valueOf(cifra == '0' ? 11 : cifra - '0' + 1);
    }

    /** Chords of tablet codes: "SOLOF", "LCLW4", and "A:123" for UFC digits (LCLA1 LCLA2 LCLA3). */
    private static List<String> akordy(String kody) {
        List<String> akordy = new ArrayList<>();
        for (String kod : kody.split(" ")) {
            if (kod.equals("SOLOF")) {
                akordy.add("59");
            } else if (kod.startsWith("A:")) {
                for (char c : kod.substring(2).toCharArray()) {
                    akordy.add("29 56 " + sken(c));
                }
            } else {
                // Any other code is a known four-letter prefix plus one digit, so LCLW4 gives "29
                // e91 5".
                akordy.add(MODIFIKATORY.get(kod.substring(0, 4)) + " " + sken(kod.charAt(4)));
            }
        }
        return akordy;
    }

    @Test
    @Order(1)
    void tlacitkaTabletuIduDoDCS() throws Exception {
        t1.posli("LCLA5");
        t1.posli("RCRL5");
        t1.posli("LCLW1");
        t1.posli("SOLOF");
        Harness.synchronizuj(t1);
        // RCRL5 comes out as the extended key e29 plus 6, and SOLOF as the single key 59.
        assertEquals(List.of("29 56 6", "e29 6", "29 e91 2", "59"), stlacene());
    }

    private void mapa(int lietadlo, boolean waypoint, int mfd, String kody) throws Exception {
        Harness.naEDT(() -> {
            form.comboLietadlo.setSelectedIndex(lietadlo);
            form.checkWaypointMode.setSelected(waypoint);
            // The MFD combo is zero-based, so mfd 1 selects index 0.
            form.comboMFD.setSelectedIndex(mfd - 1);
        });
        t1.odteraz();
        t1.posli("MAP" + ip);
        // OKMAP with the tablet's address marks the end of the map entry, and the 20 s limit
        // covers the whole key sequence.
        t1.cakaj(s -> s.equals("OKMAP" + ip), 20000);
        Harness.synchronizuj(t1);
        assertEquals(akordy(kody), stlacene());
    }

    @Test
    @Order(2)
    void mapaHornetBezWaypointModu() throws Exception {
        mapa(1, false, 1, "SOLOF LALT4 LCLW4 LCLW4 LCLW4 LCLW4 LCLW4 LCLW4 A:1234 LCLW6 LALT4 LALT4 LCLW3 LCLW3 LCLW3 LCLW1 LCLW1 LCLW1"
                + " LCLA2 A:415522 LCLW6 A:13 LCLW6 LCLW3 LCLW3 LCLW3 LCLA6 A:414802 LCLW6 A:45 LCLW6 LALT4");
    }

    @Test
    @Order(3)
    void mapaHornetVoWaypointMode() throws Exception {
        mapa(1, true, 3, "SOLOF LSFT5 LCLW1 LCLA2 A:415522 LCLW6 LCLA6 A:414802 LCLW6 LCLW3 LCLW2 A:1234 LCLW6 LCLW7 LCLW7");
    }

    @Test
    @Order(4)
    void mapaHarrier() throws Exception {
        mapa(2, true, 1, "SOLOF LCLW1 LCLA2 A:415522 LSFT8 LCLW1 LCLA6 LCLA0 A:414802 LSFT8 LCLW1");
    }

    @Test
    @Order(5)
    void bezOknaDCSNicNestlaci() throws Exception {
        // After Harness.zastavDcs, even a plain key code must press nothing.
        Harness.zastavDcs();
        try {
            t1.posli("LCLA5");
            Harness.synchronizuj(t1);
            assertEquals(List.of(), stlacene());
        } finally {
            Harness.spustiDcs(Harness.MAPA);
        }
    }

    @Test
    @Order(6)
    void necitatelnaMapaDaChybu() throws Exception {
        Harness.naEDT(() -> {
            form.comboLietadlo.setSelectedIndex(1);
            form.checkWaypointMode.setSelected(false);
        });
        try {
            //a precise line without the height, then a line without hundredths after it
            for (String riadok : new String[]{"N41-55-22.13 E41-48-02.45", "N41.55.22 E41.48.02, 1234m"}) {
                Harness.spustiDcs(riadok);
                t1.odteraz();
                t1.posli("MAP" + ip);
                // Each unreadable line must bring ERRMA and no key press at all.
                t1.cakaj(s -> s.equals("ERRMA" + ip), 20000);
                Harness.synchronizuj(t1);
                assertEquals(List.of(), stlacene());
            }
        } finally {
            Harness.spustiDcs(Harness.MAPA);
        }
    }

    @Test
    @Order(7)
    void neznameTlacitkoNezastaviDalsie() throws Exception {
        // LCLAZ ends in a letter instead of a digit. The valid LCLA5 right after it must still
        // give exactly one chord.
        t1.posli("LCLAZ");
        t1.posli("LCLA5");
        Harness.synchronizuj(t1);
        assertEquals(List.of("29 56 6"), stlacene());
    }
}
