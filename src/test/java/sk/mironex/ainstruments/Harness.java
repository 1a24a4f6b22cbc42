/*
 * Starts the whole program once per test JVM and gives tests ways to drive and observe it. Tests
 * can use tablet processes in the ainstab namespace, whose output lines are collected, the DCS
 * World window program, the main form and its dialogs, and screen captures to compare with
 * received pictures. spusti must run first: it writes config.txt before Main.main reads it and
 * starts tablet T1 before Main. Tablet.cakaj consumes lines in order, while dostal searches every
 * line ever received, so a line consumed by cakaj is still found by dostal.
 */
package sk.mironex.ainstruments;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * The program as a user starts it, once per test JVM (inside namespace ains): Main.main with
 * the tablet stand-in T1 already listening in ainstab, config.txt in the working folder, and
 * the DCS stand-in started after the main window.
 */
final class Harness {

    static final String SERVER = "10.213.0.1";
    static final Path STUBS = Paths.get(System.getProperty("basedir", "../..")).toAbsolutePath().resolve("stubs");
    /**
     * AINSTRUMENTS_KEYLOG must be set, because Paths.get fails on null, and loading this class
     * fails with it.
     */
    static final Path KEYLOG = Paths.get(System.getenv("AINSTRUMENTS_KEYLOG"));
    static final String MAPA = "N41-55-22.13 E41-48-02.45, 1234m";
    // config.txt: playscreen 1320x1080, MFCD1, MFCD2, AMPCD (x, y, size), CDU (x, y, w, h)
    static final int[] CONFIG = {0, 0, 0, 1320, 1080, 1400, 40, 250, 1400, 340, 250, 1400, 640, 250, 1680, 40, 220, 120, 1920, 1080};

    /**
     * Non-null once spusti has run, which is what makes spusti do its work only once.
     */
    static Tablet t1;
    private static Tablet t2;
    private static Tablet t3;
    private static Tablet t4;
    private static Process dcs;

    private Harness() {
    }

    static synchronized void spusti() throws Exception {
        if (t1 != null) {
            return;
        }
        List<String> riadky = new ArrayList<>();
        for (int c : CONFIG) {
            riadky.add(String.valueOf(c));
        }
        // Written before Main.main, so nacitajConfig reads these positions at startup.
        Files.write(Paths.get("config.txt"), riadky);
        // A key log left from an earlier run is removed first.
        Files.deleteIfExists(KEYLOG);
        Files.createDirectories(Paths.get("Kneeboard"));
        // A single blank 20x20 page in the Kneeboard folder.
        ImageIO.write(new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB), "png", new File("Kneeboard/strana1.png"));
        t1 = new Tablet("10.213.0.2");
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            if (dcs != null) {
                dcs.destroy();
            }
        }));
        Main.main(new String[0]);
        // Waits up to 10 seconds for Y0000 before starting DCS World.
        t1.dostal("Y0000", 10000); //the last message T1 gets on connect
        spustiDcs(MAPA);
    }

    static synchronized Tablet t2() throws Exception {
        // Started on the first call and reused afterwards; the method lock keeps two callers from
        // starting two processes.
        return t2 != null ? t2 : (t2 = new Tablet("10.213.0.3"));
    }

    static synchronized Tablet t3() throws Exception {
        return t3 != null ? t3 : (t3 = new Tablet("10.213.0.4"));
    }

    static synchronized Tablet t4() throws Exception {
        return t4 != null ? t4 : (t4 = new Tablet("10.213.0.5"));
    }

    /** Starts (or restarts) the DCS World stand-in showing this map line. */
    static void spustiDcs(String riadokMapy) throws Exception {
        zastavDcs();
        // Runs the Java source file from the stubs folder directly, with the map line as its
        // argument; stderr is merged so the ready line is seen.
        dcs = new ProcessBuilder("java", STUBS.resolve("DcsStandIn.java").toString(), riadokMapy).redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(dcs.getInputStream()));
        String riadok;
        // Reads until a line containing shown or the end of output, so a process that dies early
        // ends the wait instead of hanging it.
        while ((riadok = out.readLine()) != null && !riadok.contains("shown")) {
            // compiler notes
        }
        Thread.sleep(1500);
    }

    static void zastavDcs() throws Exception {
        if (dcs != null) {
            dcs.destroy();
            // Waits up to 10 seconds for the process to end, then pauses half a second more before
            // a new one may start.
            dcs.waitFor(10, TimeUnit.SECONDS);
            dcs = null;
            Thread.sleep(500);
        }
    }

    static HlavnyForm form() throws Exception {
        // Reads Main's private static hlavnyForm by reflection; this gives null if Main has not
        // set it yet.
        Field f = Main.class.getDeclaredField("hlavnyForm");
        f.setAccessible(true);
        return (HlavnyForm) f.get(null);
    }

    static void naEDT(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    /** The text of the message dialog Main opened, which is then closed as a user closes it. */
    static String zavriDialog(long ms) throws Exception {
        // Polls every 100 ms until ms runs out, and returns null if no dialog appeared.
        for (long koniec = System.currentTimeMillis() + ms; System.currentTimeMillis() < koniec;) {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    // Takes the first component of the content pane to be the JOptionPane, as in
                    // dialogs built by JOptionPane; any other showing JDialog fails with
                    // ClassCastException.
                    JOptionPane pane = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
                    String text = String.valueOf(pane.getMessage());
                    // Disposed on the event thread, and this call waits for that to finish.
                    naEDT(() -> w.dispose());
                    return text;
                }
            }
            Thread.sleep(100);
        }
        return null;
    }

    static BufferedImage obrazovka(Rectangle r) throws Exception {
        return new Robot().createScreenCapture(r);
    }

    /** Mean colour difference of a picture against a screen region turned clockwise by rotacia. */
    static double rozdiel(BufferedImage obraz, BufferedImage oblast, int rotacia) {
        long sucet = 0;
        int n = 0;
        // Samples every fourth pixel in both directions, starting 2 pixels in and stopping 2 short
        // of each edge.
        for (int y = 2; y < obraz.getHeight() - 2; y += 4) {
            for (int x = 2; x < obraz.getWidth() - 2; x += 4) {
                int sx = x;
                int sy = y;
                // Maps picture pixel (x, y) back to the region. For 90 degrees it is (y, height -
                // 1 - x), so with a region 250 tall, picture pixel (2, 6) is compared with region
                // pixel (6, 247).
                if (rotacia == 90) {
                    sx = y;
                    sy = oblast.getHeight() - 1 - x;
                } else if (rotacia == 180) {
                    sx = oblast.getWidth() - 1 - x;
                    sy = oblast.getHeight() - 1 - y;
                } else if (rotacia == 270) {
                    sx = oblast.getWidth() - 1 - y;
                    sy = x;
                }
                int a = obraz.getRGB(x, y);
                int b = oblast.getRGB(sx, sy);
                // Shifts 0, 8 and 16 take blue, green and red; n counts channels, so the result is
                // a mean per channel from 0 to 255.
                for (int s = 0; s < 24; s += 8) {
                    sucet += Math.abs(((a >> s) & 255) - ((b >> s) & 255));
                }
                n += 3;
            }
        }
        return (double) sucet / n;
    }

    /** Waits for a picture of this kind ("OBRAZ" or "PRAVY") that shows the region, turned. */
    static void ukazuje(Tablet t, String druh, Rectangle r, int rotacia) throws Exception {
        // The expected picture is captured once, before the wait, so the screen must not change
        // while waiting.
        BufferedImage ocakavany = obrazovka(r);
        // Width and height swap for 90 and 270: a 250x120 region turned 90 must arrive as 120x250.
        String rozmer = rotacia % 180 == 0 ? r.width + "x" + r.height : r.height + "x" + r.width;
        long koniec = System.currentTimeMillis() + 10000;
        double posledny = -1;
        while (System.currentTimeMillis() < koniec) {
            // Each wait lasts up to 5 seconds, and cakaj fails the test itself if no such line
            // comes in that time, even before the 10-second loop ends.
            String riadok = t.cakaj(s -> s.startsWith(druh + " "), 5000);
            if (riadok.startsWith(druh + " " + rozmer + " ")) {
                BufferedImage obraz = ImageIO.read(t.subor(druh.equals("OBRAZ") ? "obraz.jpg" : "pravy.jpg"));
                if (obraz != null && rozmer.equals(obraz.getWidth() + "x" + obraz.getHeight())) {
                    posledny = rozdiel(obraz, ocakavany, rotacia);
                    // A mean channel difference under 15 counts as a match, which leaves room for
                    // JPEG loss.
                    if (posledny < 15) {
                        return;
                    }
                }
            }
        }
        fail(t.adresa + " got no " + druh + " of " + r + " at " + rotacia + "°, last difference " + posledny);
    }

    /** Sends DAJKODY and waits for its answer: every message sent before it has been handled. */
    static void synchronizuj(Tablet t) throws Exception {
        t.odteraz();
        t.posli("DAJKODY" + t.adresa);
        t.cakaj(s -> s.startsWith("KODY"), 30000);
    }

    /** A tablet stand-in in namespace ainstab, its lines collected as they come. */
    static final class Tablet {

        final String adresa;
        final File priecinok;
        private final Process proces;
        private final PrintWriter vstup;
        private final List<String> riadky = new ArrayList<>();
        private int precitane;

        Tablet(String adresa) throws Exception {
            this.adresa = adresa;
            priecinok = new File("tablet-" + adresa).getAbsoluteFile();
            priecinok.mkdirs();
            // Runs the tablet's Java source from the stubs folder in the ainstab network
            // namespace, with its own address and the server address, working in its own folder,
            // which subor reads files from.
            proces = new ProcessBuilder("ip", "netns", "exec", "ainstab", "java", STUBS.resolve("TabletStandIn.java").toString(), adresa, SERVER)
                    .directory(priecinok).redirectErrorStream(true).start();
            vstup = new PrintWriter(proces.getOutputStream(), true);
            // A daemon thread moves each output line into riadky and wakes any waiter; it ends
            // when the process closes its output.
            Thread citac = new Thread(() -> {
                try (BufferedReader out = new BufferedReader(new InputStreamReader(proces.getInputStream()))) {
                    String riadok;
                    while ((riadok = out.readLine()) != null) {
                        synchronized (riadky) {
                            riadky.add(riadok);
                            riadky.notifyAll();
                        }
                    }
                } catch (IOException e) {
                    // stand-in ended
                }
            });
            citac.setDaemon(true);
            citac.start();
            cakaj(s -> s.equals("TABLET " + adresa), 60000); //compiled and bound
        }

        void posli(String text) {
            vstup.println(text);
        }

        File subor(String meno) {
            return new File(priecinok, meno);
        }

        /** The next line from now on that matches, within the timeout. */
        String cakaj(Predicate<String> podmienka, long ms) throws Exception {
            long koniec = System.currentTimeMillis() + ms;
            synchronized (riadky) {
                while (true) {
                    // Every line read here counts as consumed, matching or not, so a later cakaj
                    // never sees the lines skipped now.
                    while (precitane < riadky.size()) {
                        String riadok = riadky.get(precitane++);
                        if (podmienka.test(riadok)) {
                            return riadok;
                        }
                    }
                    long zostava = koniec - System.currentTimeMillis();
                    if (zostava <= 0) {
                        // fail throws, so the loop ends here once time is up; the message shows up
                        // to the last five lines.
                        fail(adresa + " waited in vain; last lines " + riadky.subList(Math.max(0, riadky.size() - 5), riadky.size()));
                    }
                    // Waits for the reader's notifyAll or for the remaining time, then rescans
                    // from the first unread line.
                    riadky.wait(zostava);
                }
            }
        }

        /** Forgets the lines so far: cakaj sees only what comes next. */
        void odteraz() {
            synchronized (riadky) {
                precitane = riadky.size();
            }
        }

        /** The lines that came after the last one read, left unread. */
        List<String> nove() {
            synchronized (riadky) {
                return new ArrayList<>(riadky.subList(precitane, riadky.size()));
            }
        }

        /** Whether this line came at any time, waiting up to ms for it. */
        boolean dostal(String riadok, long ms) throws InterruptedException {
            long koniec = System.currentTimeMillis() + ms;
            synchronized (riadky) {
                // Looks at all lines, read or not, without moving the read position, and checks
                // again every 100 ms.
                while (!riadky.contains(riadok) && System.currentTimeMillis() < koniec) {
                    riadky.wait(100);
                }
                return riadky.contains(riadok);
            }
        }
    }

    static void jeTam(Tablet t, String riadok) throws InterruptedException {
        // Fails the test if the line has not come within 10 seconds.
        assertTrue(t.dostal(riadok, 10000), t.adresa + " never got " + riadok);
    }
}
