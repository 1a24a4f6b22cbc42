/*
 * Runs a desktop server that streams captured screen regions to up to three tablets and turns the
 * short text packets they send back into simulated key presses. main fills a token-to-code table,
 * looks for profile and install folders, redirects console output to files, and opens the Swing
 * window. It then starts two single-thread schedulers. One runs every 100 ms and encodes the
 * selected region for each counted client. The other runs every 200 ms, reads one packet and
 * dispatches it by its text prefix. Both tasks, the form and the helper methods share the static
 * fields below: client count, client addresses, region rectangles, rotations and mode flags.
 */
package sk.mironex.ainstruments;

import com.mortennobel.imagescaling.ResampleFilters;
import com.mortennobel.imagescaling.ResampleOp;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import net.sourceforge.tess4j.Tesseract;

import org.apache.commons.net.util.SubnetUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;

/**
 * Holds only static state and static methods. The package-visible fields can also be changed by
 * other classes while both scheduled tasks are reading them.
 */
public class Main {

    /**
     * When false, main redirects System.out and System.err to debug.txt and error.txt before
     * logging anything.
     */
    static boolean debug = false;
    /**
     * Compared with the three characters at offsets 3 to 5 of a "VER" packet. For example,
     * "VER2.5" yields "2.5". The value must stay exactly three characters long, or it can never
     * equal that substring.
     */
    private static final String version = "2.5";
    /**
     * Appears only in the main window title.
     */
    private static final String verzia = "2.5 - 15122019";
    /**
     * Port handed to the UdpClient constructor in main.
     */
    private static final int UDPPORT = 9876;
    /**
     * While true, the sending task skips every send on each tick, but the schedule itself keeps
     * running.
     */
    static boolean blokujVysielanieObrazu = false;
    /**
     * Passed to every obrazAkoEncodedString call. Packets "249" and "245" set it. Packets "246",
     * "247", "248" and "250" clear it.
     */
    private static boolean posielamCDU = false;
    /**
     * With exactly one client, makes the sending task alternate between a left frame and a right
     * frame. Packet "250" sets it, and "248", "249" and "245" clear it. While it is true, a third
     * DIS packet is refused.
     */
    static boolean dualMFCD = false;
    /**
     * Flipped on every dual-mode tick. True means the next frame sent is the left one.
     */
    private static boolean totojeLavyPriDualMFCD = true;
    public static int framelessMode = 0;
    /**
     * Set by the MAP handler: 1 when the OCR text holds exactly four '-' characters, otherwise 0.
     * The waypoint key sequences run only when it is 1.
     */
    public static int preciseMode = 0;
    /**
     * Pauses in milliseconds between steps of the MAP key replay. Defaults are 300 ms for sleep
     * and 1000 ms for longSleep. Some steps use fixed 500 ms and 1000 ms pauses instead.
     */
    public static int sleep = 300;
    public static int longSleep = 1000;
    public static int longPressMode = 1;
    public static int longPressIns = 3;
    public static int playscreenX = 0;
    public static int playscreenY = 0;
    public static int playscreenW = 1030;
    public static int playscreenH = 1024;
    /**
     * Left region as x, y, width and height. The default is 250 by 250 pixels at x 1030, top edge.
     * Packets "246" and "250" and the first generator in main read it.
     */
    public static int leftMFCDx = 1030;
    public static int leftMFCDy = 0;
    public static int leftMFCDw = 250;
    public static int leftMFCDh = 250;
    /**
     * Right region. By default it sits directly below the left one, starting at y 250.
     */
    public static int rightMFCDx = 1030;
    public static int rightMFCDy = 250;
    public static int rightMFCDw = 250;
    public static int rightMFCDh = 250;
    /**
     * Bottom region. The third client's generators are built from it, and packet "248" selects it.
     */
    public static int bottomAMPCDx = 1030;
    public static int bottomAMPCDy = 500;
    public static int bottomAMPCDw = 250;
    public static int bottomAMPCDh = 250;
    /**
     * Region selected by packets "249" and "245". By default it is 200 pixels tall, not 250.
     */
    public static int cduX = 1030;
    public static int cduY = 750;
    public static int cduW = 250;
    public static int cduH = 200;
    /**
     * Rotation per tablet in degrees. odosliRotaciu only recognizes 90, 180 and 270; any other
     * value is sent as "RO000". The sending task passes the raw value to the generators.
     */
    public static int rotationT1 = 0;
    public static int rotationT2 = 0;
    public static int rotationT3 = 0;
    /**
     * Area captured and read by OCR on a MAP request. The default is a 350 by 30 strip at the
     * screen origin.
     */
    public static int mapx = 0;
    public static int mapy = 0;
    public static int mapw = 350;
    public static int maph = 30;
    /**
     * Holds the text "NULL", not a null reference, when a folder is not found. Code that checks
     * these paths must compare against that text.
     */
    public static String DCSuserProfilePath = "NULL";
    public static String DCSworldPath = "NULL";
    /**
     * Sent to every counted client after each accepted DIS packet. posliOffset sends a value only
     * when it lies strictly between -1000 and 1000.
     */
    public static int offsetX = 0;
    public static int offsetY = 0;
    /**
     * 1 selects the GenerujObraz instances. Any other value selects the GenerujObrazJNA instances,
     * in both the sending task and the MAP handler.
     */
    static int metodaGenerovaniaObrazu = 1;
    /**
     * Period of the sending task. At 100 ms a single client gets ten frames a second, or five per
     * side in dual mode.
     */
    private static final int delayOdosielaniaObrazu = 100;
    private static final int delayPrijimaniaTlacitok = 200;
    /**
     * obrazRobot is built in main. obrazRobot2 and obrazRobot3 stay null until the second and
     * third DIS packets create them. The sending task reads them only when pocetKlientov is at
     * least 2 or 3.
     */
    static GenerujObraz obrazRobot;
    static GenerujObraz obrazRobot2;
    static GenerujObraz obrazRobot3;
    static GenerujObrazJNA obrazJNA;
    static GenerujObrazJNA obrazJNA2;
    static GenerujObrazJNA obrazJNA3;
    /**
     * Code of the last region selected through a screen packet, 246 to 250. Packet "245" stores
     * 249.
     */
    static int obrazovka = 246;
    static UdpClient client;
    /**
     * The single sender that every translated code list goes through.
     */
    private static PosliTlacitka posliTlacitka = new PosliTlacitka("digital combat simulator");
    /**
     * Filled once at the start of main. A token missing from the map looks up as null, and that
     * null is added to the code list as it is.
     */
    private static HashMap<String, Integer> virtualKeyCodes = new HashMap<>();
    /**
     * Scratch list reused by every posliTlacitka call and emptied after each send. In this class
     * only the receive task reaches posliTlacitka, so one list suffices.
     */
    private static ArrayList<Integer> ciselneKodyTlacitok = new ArrayList<>();
    /**
     * Last packet text. Only the receive task writes and reads it.
     */
    private static String prijatyStringPaket;
    /**
     * When true, main probes the local subnet at startup. prepniNaManaulneIP switches it off.
     */
    static boolean autodiscover = true;
    /**
     * Three client slots, filled in the order DIS packets arrive. Empty slots hold the text
     * "null", so the equals comparisons in the screen handlers work without null checks.
     */
    static String[] ipKlienta = {"null", "null", "null"};
    /**
     * Number of filled slots, from 0 to 3. The send, rotation, offset and aircraft methods each
     * choose their branch by this exact value. With 0, none of them sends anything.
     */
    static int pocetKlientov = 0;
    private static HlavnyForm hlavnyForm;

    /**
     * Sets up state and the window, then starts the two scheduled tasks and returns. From then on
     * all work runs on the two scheduler threads, the form's threads and any kneeboard threads.
     * The order matters: the form and client must exist before discovery and before either task
     * starts, because both tasks use them from their first tick.
     */
    public static void main(String[] args) throws Exception {
        // Four-character modifier tokens are listed first. posliTlacitka splits a token such as
        // "LALT4" into its first four characters and the rest, then looks up both parts here.
        virtualKeyCodes.put("LCRL", 29);
        virtualKeyCodes.put("RCRL", 2900);
        virtualKeyCodes.put("LALT", 56);
        virtualKeyCodes.put("RALT", 5600);
        virtualKeyCodes.put("LSFT", 42);
        virtualKeyCodes.put("RSFT", 54);
        virtualKeyCodes.put("LWIN", 9100);
        virtualKeyCodes.put("LCLA", 29560);
        virtualKeyCodes.put("LCLW", 29910);
        virtualKeyCodes.put("LALW", 56910);
        virtualKeyCodes.put("LSLW", 42910);
        virtualKeyCodes.put("0", 11);
        // Every "SOLO" token is looked up whole, with no modifier. "SOLO0" and "0" map to the same
        // code, so a digit can be sent either alone or after a modifier.
        virtualKeyCodes.put("SOLO0", 11);
        virtualKeyCodes.put("1", 2);
        virtualKeyCodes.put("SOLO1", 2);
        virtualKeyCodes.put("2", 3);
        virtualKeyCodes.put("SOLO2", 3);
        virtualKeyCodes.put("3", 4);
        virtualKeyCodes.put("SOLO3", 4);
        virtualKeyCodes.put("4", 5);
        virtualKeyCodes.put("SOLO4", 5);
        virtualKeyCodes.put("5", 6);
        virtualKeyCodes.put("SOLO5", 6);
        virtualKeyCodes.put("6", 7);
        virtualKeyCodes.put("SOLO6", 7);
        virtualKeyCodes.put("7", 8);
        virtualKeyCodes.put("SOLO7", 8);
        virtualKeyCodes.put("8", 9);
        virtualKeyCodes.put("SOLO8", 9);
        virtualKeyCodes.put("9", 10);
        virtualKeyCodes.put("SOLO9", 10);
        virtualKeyCodes.put("SOLOF", 59);
        virtualKeyCodes.put("a", 30);
        virtualKeyCodes.put("b", 48);
        virtualKeyCodes.put("c", 46);
        virtualKeyCodes.put("d", 32);
        virtualKeyCodes.put("e", 18);
        virtualKeyCodes.put("f", 33);
        virtualKeyCodes.put("g", 34);
        virtualKeyCodes.put("h", 35);
        virtualKeyCodes.put("i", 23);
        virtualKeyCodes.put("j", 36);
        virtualKeyCodes.put("k", 37);
        virtualKeyCodes.put("l", 38);
        virtualKeyCodes.put("m", 50);
        virtualKeyCodes.put("n", 49);
        virtualKeyCodes.put("o", 24);
        virtualKeyCodes.put("p", 25);
        virtualKeyCodes.put("q", 16);
        virtualKeyCodes.put("r", 19);
        virtualKeyCodes.put("s", 31);
        virtualKeyCodes.put("t", 20);
        virtualKeyCodes.put("u", 22);
        virtualKeyCodes.put("v", 47);
        virtualKeyCodes.put("w", 17);
        virtualKeyCodes.put("x", 45);
        virtualKeyCodes.put("y", 21);
        virtualKeyCodes.put("z", 44);
        virtualKeyCodes.put("N0", 82);
        virtualKeyCodes.put("N1", 79);
        virtualKeyCodes.put("N2", 80);
        virtualKeyCodes.put("N3", 81);
        virtualKeyCodes.put("N4", 75);
        virtualKeyCodes.put("N5", 76);
        virtualKeyCodes.put("N6", 77);
        virtualKeyCodes.put("N7", 71);
        virtualKeyCodes.put("N8", 72);
        virtualKeyCodes.put("N9", 73);
        virtualKeyCodes.put("N-", 74);
        virtualKeyCodes.put("N+", 78);
        virtualKeyCodes.put("N.", 83);
        virtualKeyCodes.put("N/", 5300);
        virtualKeyCodes.put("PU", 7300);
        virtualKeyCodes.put("PD", 8100);
        //najdi DCS path
        String[] NAZVY_SAVED_GAMES = {"\\Saved Games", "\\Parties Enr", "\\Uložené hry", "\\Gespeichert"};
        // Forward slashes become backslashes so the value matches the backslash-prefixed names it
        // is joined with.
        String userProfileDirectory = System.getenv("USERPROFILE").replace("/", "\\");
        int existujeSavedGames = 0;
        String savedGamesInLocalLanguage = "";
        for (String localeSavedGames : NAZVY_SAVED_GAMES) {
            if (new File(userProfileDirectory + localeSavedGames).exists()) {
                existujeSavedGames++;
                savedGamesInLocalLanguage = localeSavedGames;
            }
        }
        // The profile path is set only when exactly one candidate exists and holds a DCS
        // subfolder. Zero or two matches both leave it as "NULL".
        if (existujeSavedGames == 1) {
            String cesta = userProfileDirectory + savedGamesInLocalLanguage + "\\DCS";
            if (Files.exists(Paths.get(cesta))) {
                DCSuserProfilePath = cesta;
            }
        }
        // Checks a fixed install folder under the ProgramFiles directory. DCSworldPath stays
        // "NULL" if that folder is absent.
        if (Files.exists(Paths.get(System.getenv("ProgramFiles") + "\\Eagle Dynamics\\DCS World"))) {
            DCSworldPath = System.getenv("ProgramFiles") + "\\Eagle Dynamics\\DCS World";
        }
        // Each PrintStream on a File truncates that file, so every start overwrites the previous
        // run's logs in the working directory.
        if (!debug) {
            PrintStream output = new PrintStream(new File("debug.txt"));
            PrintStream errorOutput = new PrintStream(new File("error.txt"));
            System.setOut(output);
            System.setErr(errorOutput);
        }
        System.out.println("Working dir: " + System.getProperty("user.dir"));
        System.out.println("Java version: " + System.getProperty("java.version"));
        System.out.println("Country: " + System.getProperty("user.country"));
        System.out.println("User country format: " + System.getProperty("user.country.format"));
        System.out.println("System locale: " + Locale.getDefault());
        System.out.println("OS: " + System.getProperty("os.name"));
        System.out.println("OS version: " + System.getProperty("os.version"));
        System.out.println("OS arch: " + System.getProperty("os.arch"));
        // Only the monitor count is logged. Nothing else in this method uses the MonitorDetect
        // instance.
        MonitorDetect md = new MonitorDetect();
        System.out.println("Monitors: " + md.getPocetMonitorov() + "\n");
        // The form gets true only when the first argument is exactly "GUI". Any other argument, or
        // none, gives false.
        if (args.length > 0) {
            System.out.println("ARGS: " + args.length);
            if (args[0].equals("GUI")) {
                hlavnyForm = new HlavnyForm(true);
            } else {
                hlavnyForm = new HlavnyForm(false);
            }
        } else {
            hlavnyForm = new HlavnyForm(false);
        }
        JFrame mainFrame = new JFrame("aInstruments version: " + verzia);
        mainFrame.setContentPane(hlavnyForm.hlavnyPanel);
        // EXIT_ON_CLOSE ends the JVM when the window closes, which also stops both scheduler
        // threads.
        mainFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        mainFrame.setPreferredSize(new Dimension(1300, 1000));
        mainFrame.setMinimumSize(new Dimension(1300, 1000));
        mainFrame.pack();
        mainFrame.setVisible(true);
        mainFrame.setResizable(true);
        hlavnyForm.posliTextDoHlavnehoOkna("Waiting for tablet(s)...\n");
        // The first generator pair starts on the left region. The Robot variant also receives the
        // right region, which obrazPravehoAkoEncodedString uses in dual mode.
        obrazRobot = new GenerujObraz(leftMFCDx, leftMFCDy, leftMFCDw, leftMFCDh, rightMFCDx, rightMFCDy, rightMFCDw, rightMFCDh);
        obrazJNA = new GenerujObrazJNA(leftMFCDx, leftMFCDy, leftMFCDw, leftMFCDh);
        // Created before discovery, because najdiIPadresuKlienta sends its probes through it.
        client = new UdpClient(UDPPORT);
        if (autodiscover == true) {
            // The probes only go out here. Replies come back later as DIS packets, which the
            // receive task turns into client slots.
            najdiIPadresuKlienta();
            hlavnyForm.zakazRucneNastavovaniePoctuKlientov();
        }
        // Sending task, run every 100 ms. Each tick builds frames only for the counted clients.
        ScheduledExecutorService exec = Executors.newSingleThreadScheduledExecutor();
        exec.scheduleAtFixedRate(() -> {
            if (!blokujVysielanieObrazu) {
                try {
                    if (pocetKlientov == 1) {
                        if (!dualMFCD) {
                            if (metodaGenerovaniaObrazu == 1) {
                                client.posliPaket(ipKlienta[0], obrazRobot.obrazAkoEncodedString(rotationT1, posielamCDU));
                            } else {
                                client.posliPaket(ipKlienta[0], obrazJNA.obrazAkoEncodedString(rotationT1, posielamCDU));
                            }
                        } else {
                            // With one client in dual mode, left and right frames alternate. Each
                            // side is refreshed every second tick.
                            if (totojeLavyPriDualMFCD) {
                                if (metodaGenerovaniaObrazu == 1) {
                                    client.posliPaket(ipKlienta[0], obrazRobot.obrazAkoEncodedString(rotationT1, posielamCDU));
                                } else {
                                    client.posliPaket(ipKlienta[0], obrazJNA.obrazAkoEncodedString(rotationT1, posielamCDU));
                                }
                                totojeLavyPriDualMFCD = false;
                            } else {
                                // Right frames come from obrazPravehoAkoEncodedString, and the JNA
                                // variant is called with two false flags.
                                byte[] obraz;
                                byte[] destination;
                                if (metodaGenerovaniaObrazu == 1) {
                                    obraz = obrazRobot.obrazPravehoAkoEncodedString();
                                } else {
                                    obraz = obrazJNA.obrazPravehoAkoEncodedString(false, false);
                                }
                                // The frame is copied one byte further along, leaving index 0 free
                                // for the marker. For example, a 5000-byte frame becomes a
                                // 5001-byte packet. Left frames carry no marker.
                                destination = new byte[obraz.length + 1];
                                destination[0] = 1; //kod pravyDualMFCD + obrazok
                                System.arraycopy(obraz, 0, destination, 1, obraz.length);
                                client.posliPaket(ipKlienta[0], destination);
                                totojeLavyPriDualMFCD = true;
                            }
                        }
                    }
                    // Two or three clients each get their own generator and rotation. Dual mode is
                    // not applied in these branches.
                    if (pocetKlientov == 2) {
                        if (metodaGenerovaniaObrazu == 1) {
                            client.posliPaket(ipKlienta[0], obrazRobot.obrazAkoEncodedString(rotationT1, posielamCDU));
                            client.posliPaket(ipKlienta[1], obrazRobot2.obrazAkoEncodedString(rotationT2, posielamCDU));
                        } else {
                            client.posliPaket(ipKlienta[0], obrazJNA.obrazAkoEncodedString(rotationT1, posielamCDU));
                            client.posliPaket(ipKlienta[1], obrazJNA2.obrazAkoEncodedString(rotationT2, posielamCDU));
                        }
                    }
                    if (pocetKlientov == 3) {
                        if (metodaGenerovaniaObrazu == 1) {
                            client.posliPaket(ipKlienta[0], obrazRobot.obrazAkoEncodedString(rotationT1, posielamCDU));
                            client.posliPaket(ipKlienta[1], obrazRobot2.obrazAkoEncodedString(rotationT2, posielamCDU));
                            client.posliPaket(ipKlienta[2], obrazRobot3.obrazAkoEncodedString(rotationT3, posielamCDU));
                        } else {
                            client.posliPaket(ipKlienta[0], obrazJNA.obrazAkoEncodedString(rotationT1, posielamCDU));
                            client.posliPaket(ipKlienta[1], obrazJNA2.obrazAkoEncodedString(rotationT2, posielamCDU));
                            client.posliPaket(ipKlienta[2], obrazJNA3.obrazAkoEncodedString(rotationT3, posielamCDU));
                        }
                    }
                } catch (Exception e) {
                    // A task passed to scheduleAtFixedRate gets no further runs once it throws.
                    // Catching here keeps frames flowing after a failed send or capture.
                    e.printStackTrace();
                }
            }
        }, 0, delayOdosielaniaObrazu, TimeUnit.MILLISECONDS);
        // Receive task, run every 200 ms. With a fixed-rate schedule, runs never overlap. A long
        // MAP key replay therefore delays handling of every later packet until it finishes.
        ScheduledExecutorService exec2 = Executors.newSingleThreadScheduledExecutor();
        exec2.scheduleAtFixedRate(() -> {
            try {
                prijatyStringPaket = client.prijmiPaket();
                // Packets longer than six characters are commands dispatched by prefix. Packets of
                // five or six characters are treated as key tokens. Shorter packets are ignored,
                // and only the buffer is cleared.
                if (prijatyStringPaket.length() > 6) {
                    // "DAJKODY" is followed by a client address. That client gets its
                    // allowed-screen codes, and every counted client gets the aircraft code again.
                    // Outside dual mode the rotations go out; in dual mode the address goes to
                    // posliPoziadavkuNaDualMFCD.
                    if (prijatyStringPaket.substring(0, 7).equals("DAJKODY")) {
                        posliKodyPovolenychObrazoviekNaKlienta(prijatyStringPaket.substring(7));
                        zmenLietadlo(HlavnyForm.vybraneLietadlo);
                        if (!dualMFCD) {
                            odosliRotaciu();
                        }
                        if (dualMFCD) {
                            client.posliPoziadavkuNaDualMFCD(prijatyStringPaket.substring(7));
                        }
                    }
                    // "KNE" plus an address starts a background kneeboard transfer to that
                    // address.
                    if (prijatyStringPaket.substring(0, 3).equals("KNE")) {
                        posliObrazovkyKneeboardu(prijatyStringPaket.substring(3));
                    }
                    if (prijatyStringPaket.substring(0, 3).equals("VER")) {
                        // Only the three characters after "VER" are compared. A mismatch opens a
                        // modal dialog, and the receive task waits until the user closes it.
                        if (!prijatyStringPaket.substring(3, 6).equals(version)) {
                            JOptionPane.showMessageDialog(new JFrame(), "aInstruments versions mismatch ! -  desktop version is " + version + ", tablet version is " + prijatyStringPaket.substring(3, 6) + "\n" + "Please download latest desktop version from http://ainstruments.example and install latest version from Google Play to tablet(s)");
                        }
                    }
                    if (prijatyStringPaket.substring(0, 3).equals("MAP")) {
                        // MAP requests are processed only when the form reports totoJeHornet or
                        // totoJeHarrier. Otherwise nothing is sent back.
                        if (hlavnyForm.totoJeHornet() || hlavnyForm.totoJeHarrier()) {
                            BufferedImage bfMapa;
                            if (metodaGenerovaniaObrazu == 1) {
                                bfMapa = obrazRobot.posliObrazMapy(mapx, mapy, mapw, maph);
                            } else {
                                bfMapa = obrazJNA.posliObrazMapy(mapx, mapy, mapw, maph);
                            }
                            // Enlarges the capture tenfold with a Lanczos3 filter before OCR. The
                            // default 350 by 30 strip becomes 3500 by 300.
                            ResampleOp resizeOp = new ResampleOp(bfMapa.getWidth() * 10, bfMapa.getHeight() * 10);
                            resizeOp.setFilter(ResampleFilters.getLanczos3Filter());
                            BufferedImage resizedImage = resizeOp.filter(bfMapa, null);
                            // Drawing into a TYPE_BYTE_BINARY image over white reduces the
                            // enlarged capture to pure black and white.
                            BufferedImage result = new BufferedImage(resizedImage.getWidth(), resizedImage.getHeight(), BufferedImage.TYPE_BYTE_BINARY);
                            Graphics2D graphic = result.createGraphics();
                            graphic.drawImage(resizedImage, 0, 0, Color.WHITE, null);
                            graphic.dispose();
                            // Replaces every pixel with its inverse, so black and white swap
                            // across the whole image before it is read.
                            for (int x = 0; x < result.getWidth(); x++) {
                                for (int y = 0; y < result.getHeight(); y++) {
                                    int rgba = result.getRGB(x, y);
                                    Color col = new Color(rgba, true);
                                    col = new Color(255 - col.getRed(), 255 - col.getGreen(), 255 - col.getBlue());
                                    result.setRGB(x, y, col.getRGB());
                                }
                            }
                            String parse = "";
                            String precise1 = "";
                            String precise2 = "";
                            Tesseract t1 = new Tesseract();
                            // The whitelist limits the OCR output to these characters, so the
                            // later letter and digit checks only see them.
                            t1.setTessVariable("tessedit_char_whitelist", "MAPNWE0123456789m-,.");
                            parse = t1.doOCR(result);
                            // Splitting with limit -1 keeps empty trailing pieces, so the piece
                            // count minus one equals the number of '-' characters. For example,
                            // "a-b-c-d-e" gives 5 pieces, hence 4 dashes, which selects precise
                            // mode.
                            int split = parse.split("-", -1).length - 1;
                            if (split == 4) {
                                preciseMode = 1;
                            } else {
                                preciseMode = 0;
                            }
                            boolean detekovaneMetre = false;
                            boolean detekovaneStopy = false;
                            boolean easting = false;
                            boolean westing = false;
                            // The "MAP" label is removed first, so its M cannot trigger the metres
                            // check below.
                            parse = parse.replaceAll("MAP", "");
                            parse = parse.trim();
                            if (preciseMode == 1) {
                                // In precise mode, a leading W is replaced with N before the
                                // direction checks.
                                if (parse.substring(0, 1).equals("W")) {
                                    parse = "N" + parse.substring(1);
                                }
                            }
                            System.out.println(parse);
                            // Any 'm' in either case sets detekovaneMetre. Otherwise
                            // detekovaneStopy is set, so exactly one of the two is always true.
                            if (parse.toLowerCase().contains("m")) {
                                detekovaneMetre = true;
                            } else {
                                detekovaneStopy = true;
                            }
                            int pocet = 0;
                            String suradnice = "";
                            // Both flags need an 'n'. westing also needs a 'w', and easting an
                            // 'e', so text containing n, w and e sets both.
                            if (parse.toLowerCase().contains("n") && parse.toLowerCase().contains("w")) {
                                westing = true;
                            }
                            if (parse.toLowerCase().contains("n") && parse.toLowerCase().contains("e")) {
                                easting = true;
                            }
                            // Each run of digits is counted. In precise mode the 4th and 8th runs
                            // go to precise1 and precise2, and all others are joined into
                            // suradnice. For example, runs r1 to r9 give suradnice = r1 r2 r3 r5
                            // r6 r7 r9. The counter ends at 9 and is then reduced to 7 below.
                            Pattern p = Pattern.compile("\\d+");
                            Matcher m = p.matcher(parse);
                            while (m.find()) {
                                pocet++;
                                if ((split == 4) && (pocet == 4)) {
                                    precise1 = m.group();
                                } else if ((split == 4) && (pocet == 8)) {
                                    precise2 = m.group();
                                } else {
                                    suradnice = suradnice + m.group();
                                }
                            }
                            // Subtracting the two separated runs makes precise text comparable
                            // with the count check below.
                            if (split == 4) {
                                pocet = pocet - 2;
                            }
                            // The replay runs only for 7 counted runs, an east or west flag and
                            // precise mode. Anything else gets an "ERRMA" reply. Later steps read
                            // suradnice characters 0 to 5, 6 to 11, and 12 onward, and precise1
                            // and precise2 characters 0 and 1. Shorter groups make substring
                            // throw, and the outer catch ends the packet.
                            if (pocet == 7 && (detekovaneMetre || detekovaneStopy) && (easting || westing) && (preciseMode == 1)) {
                                // The reply echoes everything after "MAP", prefixed with "OKMAP".
                                client.posliHlaskuKlientovi("OKMAP" + prijatyStringPaket.substring(3));
                                posliTlacitka("SOLOF");
                                // Three key sequences follow, chosen by longTouchWaypointMode and
                                // aircraft type. When longTouchWaypointMode is false and
                                // totoJeHarrier is true, only "SOLOF" is pressed after the reply.
                                if (hlavnyForm.longTouchWaypointMode() == false && hlavnyForm.totoJeHornet()) {
                                    Thread.sleep(sleep);
                                    // longTouchKtoryMFDPouzijeme picks the modifier token for the
                                    // same key: 1 selects LALT, 2 selects RALT, and 3 selects
                                    // RSFT. Any other value presses nothing. The same choice is
                                    // repeated at each later step of this branch.
                                    if (hlavnyForm.longTouchKtoryMFDPouzijeme() == 1) {
                                        posliTlacitka("LALT4");
                                    }
                                    if (hlavnyForm.longTouchKtoryMFDPouzijeme() == 2) {
                                        posliTlacitka("RALT4");
                                    }
                                    if (hlavnyForm.longTouchKtoryMFDPouzijeme() == 3) {
                                        posliTlacitka("RSFT4");
                                    }
                                    Thread.sleep(longSleep);
                                    posliTlacitka("LCLW4");
                                    posliTlacitka("LCLW4");
                                    posliTlacitka("LCLW4");
                                    Thread.sleep(longSleep);
                                    if (detekovaneMetre) {
                                        posliTlacitka("LCLW4");
                                        posliTlacitka("LCLW4");
                                        posliTlacitka("LCLW4");
                                        Thread.sleep(sleep);
                                        // Types the digits from index 12 to the end one at a time,
                                        // with a sleep pause after each.
                                        for (int i = 12; i < suradnice.length(); i++) {
                                            stlacajUFCtlacitka(suradnice.substring(i, i + 1));
                                            Thread.sleep(sleep);
                                        }
                                    }
                                    if (detekovaneStopy) {
                                        posliTlacitka("LCLW3");
                                        posliTlacitka("LCLW3");
                                        posliTlacitka("LCLW3");
                                        Thread.sleep(sleep);
                                        for (int i = 12; i < suradnice.length(); i++) {
                                            stlacajUFCtlacitka(suradnice.substring(i, i + 1));
                                            Thread.sleep(sleep);
                                        }
                                    }
                                    Thread.sleep(sleep);
                                    posliTlacitka("LCLW6"); // ENT
                                    Thread.sleep(longSleep);
                                    if (hlavnyForm.longTouchKtoryMFDPouzijeme() == 1) {
                                        posliTlacitka("LALT4");
                                    }
                                    if (hlavnyForm.longTouchKtoryMFDPouzijeme() == 2) {
                                        posliTlacitka("RALT4");
                                    }
                                    if (hlavnyForm.longTouchKtoryMFDPouzijeme() == 3) {
                                        posliTlacitka("RSFT4");
                                    }
                                    Thread.sleep(sleep);
                                    if (hlavnyForm.longTouchKtoryMFDPouzijeme() == 1) {
                                        posliTlacitka("LALT4");
                                    }
                                    if (hlavnyForm.longTouchKtoryMFDPouzijeme() == 2) {
                                        posliTlacitka("RALT4");
                                    }
                                    if (hlavnyForm.longTouchKtoryMFDPouzijeme() == 3) {
                                        posliTlacitka("RSFT4");
                                    }
                                    Thread.sleep(longSleep);
                                    posliTlacitka("LCLW3"); //PRE
                                    posliTlacitka("LCLW3"); //PRE
                                    posliTlacitka("LCLW3"); //PRE
                                    Thread.sleep(longSleep);
                                    posliTlacitka("LCLW1"); //CRS
                                    posliTlacitka("LCLW1"); //CRS
                                    posliTlacitka("LCLW1"); //CRS
                                    Thread.sleep(longSleep);
                                    posliTlacitka("LCLA2"); //ZONE
                                    Thread.sleep(longSleep);
                                    // Types the first six digits of suradnice.
                                    for (int i = 0; i < 6; i++) {
                                        stlacajUFCtlacitka(suradnice.substring(i, i + 1));
                                        Thread.sleep(sleep);
                                    }
                                    Thread.sleep(sleep);
                                    posliTlacitka("LCLW6"); //ENT
                                    Thread.sleep(sleep);
                                    Thread.sleep(sleep);
                                    // Types the first two characters of precise1 with no pause
                                    // between them.
                                    if (preciseMode == 1) {
                                        for (int i = 0; i < 2; i++) {
                                            stlacajUFCtlacitka(precise1.substring(i, i + 1));
                                        }
                                        Thread.sleep(sleep);
                                    }
                                    posliTlacitka("LCLW6"); //ENT
                                    Thread.sleep(longSleep);
                                    posliTlacitka("LCLW3");
                                    posliTlacitka("LCLW3");
                                    posliTlacitka("LCLW3");
                                    Thread.sleep(longSleep);
                                    // easting presses LCLA6 and westing presses LCLA4. If the OCR
                                    // text set both flags, both keys are pressed.
                                    if (easting) {
                                        posliTlacitka("LCLA6");
                                    }
                                    if (westing) {
                                        posliTlacitka("LCLA4");
                                    }
                                    Thread.sleep(longSleep);
                                    // Types the second group of digits, indexes 6 to 11.
                                    for (int i = 6; i < 12; i++) {
                                        stlacajUFCtlacitka(suradnice.substring(i, i + 1));
                                        Thread.sleep(sleep);
                                    }
                                    Thread.sleep(sleep);
                                    posliTlacitka("LCLW6"); //ENT
                                    Thread.sleep(sleep);
                                    Thread.sleep(sleep);
                                    // Types precise2 the same way precise1 was typed above.
                                    if (preciseMode == 1) {
                                        for (int i = 0; i < 2; i++) {
                                            stlacajUFCtlacitka(precise2.substring(i, i + 1));
                                        }
                                        Thread.sleep(sleep);
                                    }
                                    posliTlacitka("LCLW6"); //ENT
                                    Thread.sleep(sleep);
                                    Thread.sleep(sleep);
                                    if (hlavnyForm.longTouchKtoryMFDPouzijeme() == 1) {
                                        posliTlacitka("LALT4");
                                    }
                                    if (hlavnyForm.longTouchKtoryMFDPouzijeme() == 2) {
                                        posliTlacitka("RALT4");
                                    }
                                    if (hlavnyForm.longTouchKtoryMFDPouzijeme() == 3) {
                                        posliTlacitka("RSFT4");
                                    }
                                }

                                // Waypoint-mode sequence. Here the value 3 picks LSFT, 1 picks
                                // LCRL and 2 picks RCRL for key 5. Its 500 ms and 1000 ms pauses
                                // are fixed, so changing sleep and longSleep leaves them
                                // unchanged.
                                if ((hlavnyForm.longTouchWaypointMode() == true) && hlavnyForm.totoJeHornet()) {
                                    Thread.sleep(sleep);
                                    if (hlavnyForm.longTouchKtoryMFDPouzijeme() == 3) {
                                        posliTlacitka("LSFT5");
                                    }
                                    if (hlavnyForm.longTouchKtoryMFDPouzijeme() == 1) {
                                        posliTlacitka("LCRL5");
                                    }
                                    if (hlavnyForm.longTouchKtoryMFDPouzijeme() == 2) {
                                        posliTlacitka("RCRL5");
                                    }
                                    Thread.sleep(sleep);
                                    posliTlacitka("LCLW1"); //CRS
                                    Thread.sleep(sleep);
                                    posliTlacitka("LCLA2"); //ZONE
                                    Thread.sleep(sleep);
                                    for (int i = 0; i < 6; i++) {
                                        stlacajUFCtlacitka(suradnice.substring(i, i + 1));
                                        Thread.sleep(sleep);
                                    }
                                    Thread.sleep(500);
                                    posliTlacitka("LCLW6"); //ENT
                                    Thread.sleep(1000);
                                    if (easting) {
                                        posliTlacitka("LCLA6");
                                    }
                                    if (westing) {
                                        posliTlacitka("LCLA4");
                                    }
                                    Thread.sleep(sleep);
                                    for (int i = 6; i < 12; i++) {
                                        stlacajUFCtlacitka(suradnice.substring(i, i + 1));
                                        Thread.sleep(sleep);
                                    }
                                    Thread.sleep(500);
                                    posliTlacitka("LCLW6"); //ENT
                                    Thread.sleep(1000);
                                    // Metres and detekovaneStopy differ only in the key pressed
                                    // after PRE: LCLW2 or LCLW1. The digits from index 12 follow
                                    // either way.
                                    if (detekovaneMetre) {
                                        posliTlacitka("LCLW3"); //PRE
                                        Thread.sleep(1000);
                                        posliTlacitka("LCLW2"); //METRIC
                                        for (int i = 12; i < suradnice.length(); i++) {
                                            stlacajUFCtlacitka(suradnice.substring(i, i + 1));
                                            Thread.sleep(sleep);
                                        }
                                    }
                                    if (detekovaneStopy) {
                                        posliTlacitka("LCLW3"); //PRE
                                        Thread.sleep(1000);
                                        posliTlacitka("LCLW1"); //CRS
                                        for (int i = 12; i < suradnice.length(); i++) {
                                            stlacajUFCtlacitka(suradnice.substring(i, i + 1));
                                            Thread.sleep(sleep);
                                        }
                                    }
                                    Thread.sleep(500);
                                    posliTlacitka("LCLW6"); //ENT
                                    Thread.sleep(1000);
                                    posliTlacitka("LCLW7"); //INS
                                    Thread.sleep(sleep);
                                    posliTlacitka("LCLW7"); //INS
                                }

                                // This sequence confirms each group with LSFT8 and presses LCLA0
                                // before the second group. It never types the digits from index
                                // 12.
                                if ((hlavnyForm.longTouchWaypointMode() == true) && hlavnyForm.totoJeHarrier()) {
                                    Thread.sleep(sleep);
                                    posliTlacitka("LCLW1"); //CRS
                                    Thread.sleep(sleep);
                                    posliTlacitka("LCLA2"); //ZONE
                                    Thread.sleep(sleep);
                                    for (int i = 0; i < 6; i++) {
                                        stlacajUFCtlacitka(suradnice.substring(i, i + 1));
                                        Thread.sleep(sleep);
                                    }
                                    posliTlacitka("LSFT8"); //. na potvrdenie ZONE
                                    Thread.sleep(sleep);
                                    Thread.sleep(sleep);
                                    posliTlacitka("LCLW1"); //CRS na dalsie ENT
                                    Thread.sleep(sleep);
                                    if (easting) {
                                        posliTlacitka("LCLA6");
                                    }
                                    if (westing) {
                                        posliTlacitka("LCLA4");
                                    }
                                    Thread.sleep(sleep);
                                    posliTlacitka("LCLA0"); //SST
                                    Thread.sleep(sleep);
                                    for (int i = 6; i < 12; i++) {
                                        stlacajUFCtlacitka(suradnice.substring(i, i + 1));
                                        Thread.sleep(sleep);
                                    }
                                    Thread.sleep(sleep);
                                    posliTlacitka("LSFT8"); //. na potvrdenie SST
                                    Thread.sleep(sleep);
                                    posliTlacitka("LCLW1"); //CRS na ukoncenie
                                }
                            } else {
                                client.posliHlaskuKlientovi("ERRMA" + prijatyStringPaket.substring(3));
                            }
                        }
                    }
                    // Screen packets carry a code and then a client address. Each slot whose
                    // address matches, and whose form permission is set, gets its region switched.
                    // posielamCDU is cleared even when no slot matches.
                    if (prijatyStringPaket.substring(0, 3).equals("246")) {
                        posielamCDU = false;
                        if (ipKlienta[0].equals(prijatyStringPaket.substring(3))) {
                            if (hlavnyForm.klient1maMatleftMFCD()) {
                                // Both generators of a slot are switched together, so a later
                                // change of metodaGenerovaniaObrazu keeps the same region.
                                obrazRobot.zmenMFCD(leftMFCDx, leftMFCDy, leftMFCDw, leftMFCDh);
                                obrazJNA.zmenMFCD(leftMFCDx, leftMFCDy, leftMFCDw, leftMFCDh);
                                obrazovka = 246;
                            }
                        }
                        if (ipKlienta[1].equals(prijatyStringPaket.substring(3))) {
                            if (hlavnyForm.klient2maMatleftMFCD()) {
                                obrazRobot2.zmenMFCD(leftMFCDx, leftMFCDy, leftMFCDw, leftMFCDh);
                                obrazJNA2.zmenMFCD(leftMFCDx, leftMFCDy, leftMFCDw, leftMFCDh);
                                obrazovka = 246;
                            }
                        }
                        if (ipKlienta[2].equals(prijatyStringPaket.substring(3))) {
                            if (hlavnyForm.klient3maMatleftMFCD()) {
                                obrazRobot3.zmenMFCD(leftMFCDx, leftMFCDy, leftMFCDw, leftMFCDh);
                                obrazJNA3.zmenMFCD(leftMFCDx, leftMFCDy, leftMFCDw, leftMFCDh);
                                obrazovka = 246;
                            }
                        }
                    }
                    // Same as "246" but selects the right region. Like "246", it leaves dualMFCD
                    // as it is.
                    if (prijatyStringPaket.substring(0, 3).equals("247")) {
                        posielamCDU = false;
                        if (ipKlienta[0].equals(prijatyStringPaket.substring(3))) {
                            if (hlavnyForm.klient1maMatRightMFCD()) {
                                obrazRobot.zmenMFCD(rightMFCDx, rightMFCDy, rightMFCDw, rightMFCDh);
                                obrazJNA.zmenMFCD(rightMFCDx, rightMFCDy, rightMFCDw, rightMFCDh);
                                obrazovka = 247;
                            }
                        }
                        if (ipKlienta[1].equals(prijatyStringPaket.substring(3))) {
                            if (hlavnyForm.klient2maMatRightMFCD()) {
                                obrazRobot2.zmenMFCD(rightMFCDx, rightMFCDy, rightMFCDw, rightMFCDh);
                                obrazJNA2.zmenMFCD(rightMFCDx, rightMFCDy, rightMFCDw, rightMFCDh);
                                obrazovka = 247;
                            }
                        }
                        if (ipKlienta[2].equals(prijatyStringPaket.substring(3))) {
                            if (hlavnyForm.klient3maMatRightMFCD()) {
                                obrazRobot3.zmenMFCD(rightMFCDx, rightMFCDy, rightMFCDw, rightMFCDh);
                                obrazJNA3.zmenMFCD(rightMFCDx, rightMFCDy, rightMFCDw, rightMFCDh);
                                obrazovka = 247;
                            }
                        }
                    }
                    // Bottom region. Unlike "246" and "247", it also ends dual mode.
                    if (prijatyStringPaket.substring(0, 3).equals("248")) {
                        dualMFCD = false;
                        posielamCDU = false;
                        if (ipKlienta[0].equals(prijatyStringPaket.substring(3))) {
                            if (hlavnyForm.klient1maMatBottomMFCD()) {
                                obrazRobot.zmenMFCD(bottomAMPCDx, bottomAMPCDy, bottomAMPCDw, bottomAMPCDh);
                                obrazJNA.zmenMFCD(bottomAMPCDx, bottomAMPCDy, bottomAMPCDw, bottomAMPCDh);
                                obrazovka = 248;
                            }
                        }
                        if (ipKlienta[1].equals(prijatyStringPaket.substring(3))) {
                            if (hlavnyForm.klient2maMatBottomMFCD()) {
                                obrazRobot2.zmenMFCD(bottomAMPCDx, bottomAMPCDy, bottomAMPCDw, bottomAMPCDh);
                                obrazJNA2.zmenMFCD(bottomAMPCDx, bottomAMPCDy, bottomAMPCDw, bottomAMPCDh);
                                obrazovka = 248;
                            }
                        }
                        if (ipKlienta[2].equals(prijatyStringPaket.substring(3))) {
                            if (hlavnyForm.klient3maMatBottomMFCD()) {
                                obrazRobot3.zmenMFCD(bottomAMPCDx, bottomAMPCDy, bottomAMPCDw, bottomAMPCDh);
                                obrazJNA3.zmenMFCD(bottomAMPCDx, bottomAMPCDy, bottomAMPCDw, bottomAMPCDh);
                                obrazovka = 248;
                            }
                        }
                    }
                    // Selects the CDU region, ends dual mode, and sets posielamCDU so the
                    // generators receive true.
                    if (prijatyStringPaket.substring(0, 3).equals("249")) {
                        dualMFCD = false;
                        posielamCDU = true;
                        if (ipKlienta[0].equals(prijatyStringPaket.substring(3))) {
                            if (hlavnyForm.klient1maMatCDU()) {
                                obrazRobot.zmenMFCD(cduX, cduY, cduW, cduH);
                                obrazJNA.zmenMFCD(cduX, cduY, cduW, cduH);
                                obrazovka = 249;
                            }
                        }
                        if (ipKlienta[1].equals(prijatyStringPaket.substring(3))) {
                            if (hlavnyForm.klient2maMatCDU()) {
                                obrazRobot2.zmenMFCD(cduX, cduY, cduW, cduH);
                                obrazJNA2.zmenMFCD(cduX, cduY, cduW, cduH);
                                obrazovka = 249;
                            }
                        }
                        if (ipKlienta[2].equals(prijatyStringPaket.substring(3))) {
                            if (hlavnyForm.klient3maMatCDU()) {
                                obrazRobot3.zmenMFCD(cduX, cduY, cduW, cduH);
                                obrazJNA3.zmenMFCD(cduX, cduY, cduW, cduH);
                                obrazovka = 249;
                            }
                        }
                    }
                    // Same as "249", including storing 249 in obrazovka. It also sends the form's
                    // CDU width and height to the matched client.
                    if (prijatyStringPaket.substring(0, 3).equals("245")) {
                        dualMFCD = false;
                        posielamCDU = true;
                        if (ipKlienta[0].equals(prijatyStringPaket.substring(3))) {
                            if (hlavnyForm.klient1maMatCDU()) {
                                obrazRobot.zmenMFCD(cduX, cduY, cduW, cduH);
                                obrazJNA.zmenMFCD(cduX, cduY, cduW, cduH);
                                obrazovka = 249;
                                client.posliUFCrozmerX(ipKlienta[0], hlavnyForm.dajSirkuCDU());
                                client.posliUFCrozmerY(ipKlienta[0], hlavnyForm.dajVyskuCDU());
                            }
                        }
                        if (ipKlienta[1].equals(prijatyStringPaket.substring(3))) {
                            if (hlavnyForm.klient2maMatCDU()) {
                                obrazRobot2.zmenMFCD(cduX, cduY, cduW, cduH);
                                obrazJNA2.zmenMFCD(cduX, cduY, cduW, cduH);
                                obrazovka = 249;
                                client.posliUFCrozmerX(ipKlienta[1], hlavnyForm.dajSirkuCDU());
                                client.posliUFCrozmerY(ipKlienta[1], hlavnyForm.dajVyskuCDU());
                            }
                        }
                        if (ipKlienta[2].equals(prijatyStringPaket.substring(3))) {
                            if (hlavnyForm.klient3maMatCDU()) {
                                obrazRobot3.zmenMFCD(cduX, cduY, cduW, cduH);
                                obrazJNA3.zmenMFCD(cduX, cduY, cduW, cduH);
                                obrazovka = 249;
                                client.posliUFCrozmerX(ipKlienta[2], hlavnyForm.dajSirkuCDU());
                                client.posliUFCrozmerY(ipKlienta[2], hlavnyForm.dajVyskuCDU());
                            }
                        }
                    }
                    // The flags and form buttons change even when no slot matches. Only the first
                    // slot can be switched to dual capture. It needs both left and right
                    // permission and vybraneLietadlo equal to "A10", "F18" or "HAR".
                    if (prijatyStringPaket.substring(0, 3).equals("250")) {
                        dualMFCD = true;
                        posielamCDU = false;
                        hlavnyForm.nastavButtonyPoDualMFCDrestarte();
                        //KED JE DUAL MFCD TAK POVOLENY LEN LEFT A RIGHT
                        if (ipKlienta[0].equals(prijatyStringPaket.substring(3))) {
                            if (hlavnyForm.klient1maMatleftMFCD() && hlavnyForm.klient1maMatRightMFCD()) {
                                if (HlavnyForm.vybraneLietadlo.equals("A10") || HlavnyForm.vybraneLietadlo.equals("F18") || HlavnyForm.vybraneLietadlo.equals("HAR")) {
                                    obrazRobot.zmenDualMFCD(leftMFCDx, leftMFCDy, leftMFCDw, leftMFCDh, rightMFCDx, rightMFCDy, rightMFCDw, rightMFCDh);
                                    obrazJNA.zmenDualMFCD(leftMFCDx, leftMFCDy, leftMFCDw, leftMFCDh, rightMFCDx, rightMFCDy, rightMFCDw, rightMFCDh);
                                    obrazovka = 250;
                                }
                            }
                        }
                    }
                    // DIS puts its address in the next free slot. A fourth one is ignored.
                    // Addresses are not checked for repeats, so a second DIS from the same address
                    // takes another slot.
                    if (prijatyStringPaket.substring(0, 3).equals("DIS")) {
                        if (pocetKlientov < 3) {
                            ipKlienta[pocetKlientov] = prijatyStringPaket.substring(3);
                            pocetKlientov++;
                            hlavnyForm.enableMonitorSetupButton(true);
                            // The first client also gets its kneeboard pages and a dual-mode
                            // status request. The third client gets no such request.
                            if (pocetKlientov == 1) {
                                hlavnyForm.vsetkyRotationButtonyNaFalse();
                                hlavnyForm.povolRotationButtonyT1();
                                hlavnyForm.posliTextDoZoznamuTabletov("T1: " + ipKlienta[0] + "\n");
                                hlavnyForm.posliTextDoHlavnehoOkna("Client with IP " + ipKlienta[0] + " connected\n");
                                posliKodyPovolenychObrazoviekNaKlienta(ipKlienta[0]);
                                posliObrazovkyKneeboardu(ipKlienta[0]);
                                client.posliPoziadavkuStavDualMFCD(ipKlienta[0]);
                            }
                            if (pocetKlientov == 2) {
                                hlavnyForm.vsetkyRotationButtonyNaFalse();
                                hlavnyForm.povolRotationButtonyT1();
                                hlavnyForm.povolRotationButtonyT2();
                                // The second generator pair is built only now, from the right
                                // region. The Robot variant gets the right region for both of its
                                // rectangles.
                                obrazRobot2 = new GenerujObraz(rightMFCDx, rightMFCDy, rightMFCDw, rightMFCDh, rightMFCDx, rightMFCDy, rightMFCDw, rightMFCDh);
                                obrazJNA2 = new GenerujObrazJNA(rightMFCDx, rightMFCDy, rightMFCDw, rightMFCDh);
                                hlavnyForm.nastav2klientov();
                                hlavnyForm.posliTextDoZoznamuTabletov("T2: " + ipKlienta[1] + "\n");
                                hlavnyForm.posliTextDoHlavnehoOkna("Client with IP " + ipKlienta[1] + " connected\n");
                                posliKodyPovolenychObrazoviekNaKlienta(ipKlienta[1]);
                                posliObrazovkyKneeboardu(ipKlienta[1]);
                                client.posliPoziadavkuStavDualMFCD(ipKlienta[1]);
                            }
                            if (pocetKlientov == 3) {
                                // A third client is refused in dual mode. The count goes back to
                                // 2, but the address stays in ipKlienta[2] until the next DIS
                                // overwrites it.
                                if (dualMFCD == true) {
                                    JOptionPane.showMessageDialog(new JFrame(), "Dual MFCD mode supported only with 1 or 2 tablets !");
                                    pocetKlientov--;
                                } else {
                                    hlavnyForm.vsetkyRotationButtonyNaFalse();
                                    hlavnyForm.povolRotationButtonyT1();
                                    hlavnyForm.povolRotationButtonyT2();
                                    hlavnyForm.povolRotationButtonyT3();
                                    // The third generator pair starts on the bottom region.
                                    obrazRobot3 = new GenerujObraz(bottomAMPCDx, bottomAMPCDy, bottomAMPCDw, bottomAMPCDh, rightMFCDx, rightMFCDy, rightMFCDw, rightMFCDh);
                                    obrazJNA3 = new GenerujObrazJNA(bottomAMPCDx, bottomAMPCDy, bottomAMPCDw, bottomAMPCDh);
                                    hlavnyForm.nastav3klientov();
                                    hlavnyForm.posliTextDoZoznamuTabletov("T3: " + ipKlienta[2] + "\n");
                                    hlavnyForm.posliTextDoHlavnehoOkna("Client with IP " + ipKlienta[2] + " connected\n");
                                    posliKodyPovolenychObrazoviekNaKlienta(ipKlienta[2]);
                                    posliObrazovkyKneeboardu(ipKlienta[2]);
                                }
                            }
                            // After each DIS that found a free slot, every counted client gets
                            // rotation and offsets again. This happens even when the third client
                            // was refused.
                            odosliRotaciu();
                            posliOffset("X", offsetX);
                            posliOffset("Y", offsetY);
                        }
                    }
                } else if (prijatyStringPaket.length() >= 5) {
                    // A five- or six-character packet is sent as a key token. For example, "LALT4"
                    // becomes the LALT code followed by the code for "4".
                    posliTlacitka(prijatyStringPaket);
                }
                // Skipped when anything above throws, because the catch follows it.
                client.vymazBufferPrePrijatyPaket();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, 0, delayPrijimaniaTlacitok, TimeUnit.MILLISECONDS);
    }

    /**
     * Turns one digit character into the matching LCLA token. Any other string, including an empty
     * one, presses nothing.
     */
    private static void stlacajUFCtlacitka(String ufcTlacitko) {
        if (ufcTlacitko.equals("0")) {
            posliTlacitka("LCLA0");
        }
        if (ufcTlacitko.equals("1")) {
            posliTlacitka("LCLA1");
        }
        if (ufcTlacitko.equals("2")) {
            posliTlacitka("LCLA2");
        }
        if (ufcTlacitko.equals("3")) {
            posliTlacitka("LCLA3");
        }
        if (ufcTlacitko.equals("4")) {
            posliTlacitka("LCLA4");
        }
        if (ufcTlacitko.equals("5")) {
            posliTlacitka("LCLA5");
        }
        if (ufcTlacitko.equals("6")) {
            posliTlacitka("LCLA6");
        }
        if (ufcTlacitko.equals("7")) {
            posliTlacitka("LCLA7");
        }
        if (ufcTlacitko.equals("8")) {
            posliTlacitka("LCLA8");
        }
        if (ufcTlacitko.equals("9")) {
            posliTlacitka("LCLA9");
        }
    }

    /**
     * Translates a token into codes and hands them to the sender in one call. "LALT4" gives 56
     * then 5, and "SOLOF" gives just 59. Tokens shorter than four characters make substring throw.
     * The list is emptied afterwards, so the next call starts fresh.
     */
    private static void posliTlacitka(String textovyKodTlacitok) {
        if (!textovyKodTlacitok.substring(0, 4).equals("SOLO")) {
            ciselneKodyTlacitok.add(virtualKeyCodes.get(textovyKodTlacitok.substring(0, 4)));
            ciselneKodyTlacitok.add(virtualKeyCodes.get(textovyKodTlacitok.substring(4)));
        } else {
            ciselneKodyTlacitok.add(virtualKeyCodes.get(textovyKodTlacitok));
        }
        posliTlacitka.posliTlacika(ciselneKodyTlacitok);
        ciselneKodyTlacitok.clear();
    }

    /**
     * Sends the aircraft code to each counted client in slot order. With no clients nothing is
     * sent.
     */
    static void zmenLietadlo(String kodLietadla) {
        if (pocetKlientov == 1) {
            client.posliZmenaLiedadlaPaket(ipKlienta[0], kodLietadla);
        }
        if (pocetKlientov == 2) {
            client.posliZmenaLiedadlaPaket(ipKlienta[0], kodLietadla);
            client.posliZmenaLiedadlaPaket(ipKlienta[1], kodLietadla);
        }
        if (pocetKlientov == 3) {
            client.posliZmenaLiedadlaPaket(ipKlienta[0], kodLietadla);
            client.posliZmenaLiedadlaPaket(ipKlienta[1], kodLietadla);
            client.posliZmenaLiedadlaPaket(ipKlienta[2], kodLietadla);
        }
    }

    /**
     * Builds one code per tablet as "RO" plus three digits, then sends each counted client its own
     * code. For example, rotationT2 = 180 sends "RO180" to ipKlienta[1] when there are at least
     * two clients. A rotation of 45 would go out as "RO000".
     */
    private static void odosliRotaciu() {
        String[] kodRotacie = {"RO000", "RO000", "RO000"};

        if (rotationT1 == 90) {
            kodRotacie[0] = "RO090";
        }
        if (rotationT2 == 90) {
            kodRotacie[1] = "RO090";
        }
        if (rotationT3 == 90) {
            kodRotacie[2] = "RO090";
        }
        if (rotationT1 == 180) {
            kodRotacie[0] = "RO180";
        }
        if (rotationT2 == 180) {
            kodRotacie[1] = "RO180";
        }
        if (rotationT3 == 180) {
            kodRotacie[2] = "RO180";
        }
        if (rotationT1 == 270) {
            kodRotacie[0] = "RO270";
        }
        if (rotationT2 == 270) {
            kodRotacie[1] = "RO270";
        }
        if (rotationT3 == 270) {
            kodRotacie[2] = "RO270";
        }

        if (pocetKlientov == 1) {
            client.posliRotaciu(ipKlienta[0], kodRotacie[0]);
        }
        if (pocetKlientov == 2) {
            client.posliRotaciu(ipKlienta[0], kodRotacie[0]);
            client.posliRotaciu(ipKlienta[1], kodRotacie[1]);
        }
        if (pocetKlientov == 3) {
            client.posliRotaciu(ipKlienta[0], kodRotacie[0]);
            client.posliRotaciu(ipKlienta[1], kodRotacie[1]);
            client.posliRotaciu(ipKlienta[2], kodRotacie[2]);
        }
    }

    /**
     * Pads the offset to four characters with %04d: 25 becomes "0025" and -25 becomes "-025". The
     * axis letter is prefixed, giving "X0025". Values of 1000 or more, or -1000 or less, are not
     * sent at all.
     */
    private static void posliOffset(String suradnica, int offset) {
        if ((offset < 1000) && (offset > -1000)) {
            String zarovnaneCislo = String.format("%04d", offset);
            if (pocetKlientov == 1) {
                client.posliOffset(ipKlienta[0], suradnica + zarovnaneCislo);
            }
            if (pocetKlientov == 2) {
                client.posliOffset(ipKlienta[0], suradnica + zarovnaneCislo);
                client.posliOffset(ipKlienta[1], suradnica + zarovnaneCislo);
            }
            if (pocetKlientov == 3) {
                client.posliOffset(ipKlienta[0], suradnica + zarovnaneCislo);
                client.posliOffset(ipKlienta[1], suradnica + zarovnaneCislo);
                client.posliOffset(ipKlienta[2], suradnica + zarovnaneCislo);
            }
        }
    }

    /**
     * Looks for exactly one usable IPv4 address on the local interfaces and probes every host
     * address in its subnet. With zero or several candidates, it only logs a message and sends
     * nothing.
     */
    static void najdiIPadresuKlienta() throws IOException {
        String ipAdressa = "";
        int pocetIP4adries = 0;
        Enumeration<NetworkInterface> n = NetworkInterface.getNetworkInterfaces();
        while (n.hasMoreElements()) {
            NetworkInterface e = n.nextElement();
            for (InterfaceAddress address : e.getInterfaceAddresses()) {
                // The length test applies to the whole address text, including any host-name part
                // before the slash. Longer IPv6 texts never pass it.
                if (address.getAddress().toString().length() < 17) {
                    String jeToOKadresa = address.getAddress().toString().split("/")[1] + "/" + address.getNetworkPrefixLength();
                    System.out.println(jeToOKadresa);
                    // Skips any address containing ':', link-local addresses starting with
                    // 169.254, and loopback addresses starting with 127.
                    if (!jeToOKadresa.contains(":") && !jeToOKadresa.startsWith("169.254") && !jeToOKadresa.startsWith("127")) {
                        ipAdressa = jeToOKadresa;
                        pocetIP4adries++;
                        System.out.println("Internal IP: " + ipAdressa);
                    }
                }
            }
        }
        if (pocetIP4adries != 1) {
            System.out.println("UNKNOWN IP ADDRESS OF SERVER !");
        } else {
            SubnetUtils utils = new SubnetUtils(ipAdressa);
            String[] allIps = utils.getInfo().getAllAddresses();
            for (String ip : allIps) {
                client.posliVyhladavaciPaket(ip);
            }
        }
    }

    /**
     * Both tasks read the new method on their next run.
     */
    static void zmenGrabovaciuMetodu(int metoda) {
        metodaGenerovaniaObrazu = metoda;
    }

    /**
     * With the count at 0, the sending task sends nothing, and the next DIS fills slot 0 again.
     * The old addresses stay in the array until they are overwritten.
     */
    static void prepniNaManaulneIP() {
        autodiscover = false;
        pocetKlientov = 0;
    }

    /**
     * Runs on a new thread, so the receive task does not wait for the pauses. Reads .jpg, .jpeg
     * and .png files, in any case, from the Kneeboard folder under the working directory. A
     * missing folder makes listFiles return null, and nothing is sent.
     */
    private static void posliObrazovkyKneeboardu(String ipcka) {
        new Thread(() -> {
            File dir = new File("Kneeboard/");
            File[] files = dir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(final File dir, final String name) {
                    if (name.toLowerCase().endsWith(".jpg") || name.toLowerCase().endsWith(".jpeg") || name.toLowerCase().endsWith(".png")) {
                        return true;
                    } else {
                        return false;
                    }
                }
            });
            if (files != null && files.length > 0) {
                for (File f : files) {
                    try {
                        byte[] fileContent = Files.readAllBytes(f.toPath());
                        // Files over 716800 bytes are skipped. Larger files are split into
                        // 50000-byte chunks, and each chunk gets a seven-character header. For
                        // example, 120000 bytes gives 3 chunks, headed "KNE0301", "KNE0302" and
                        // "KNE0303". The largest file allowed gives 15 chunks, headed "KNE1501" to
                        // "KNE1515".
                        if (fileContent.length <= 716800) {
                            if (fileContent.length > 50000) {
                                int pocetVysielani = (fileContent.length / 50000) + 1;
                                String kod;
                                if (pocetVysielani < 10) {
                                    kod = "KNE0";
                                } else {
                                    kod = "KNE";
                                }
                                for (int i = 0; i < pocetVysielani; i++) {
                                    try {
                                        Thread.sleep(600);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // Every chunk but the last is a full 50000 bytes. The last one
                                    // runs to the end of the file.
                                    if (i < pocetVysielani - 1) {
                                        if (i < 9) {
                                            client.posliStrankyKneeboardu(ipcka, kod + (pocetVysielani) + "0" + (i + 1), Arrays.copyOfRange(fileContent, i * 50000, (i * 50000) + 50000));
                                        } else {
                                            client.posliStrankyKneeboardu(ipcka, kod + (pocetVysielani) + (i + 1), Arrays.copyOfRange(fileContent, i * 50000, (i * 50000) + 50000));
                                        }
                                    } else {
                                        if (i < 9) {
                                            client.posliStrankyKneeboardu(ipcka, kod + (pocetVysielani) + "0" + (i + 1), Arrays.copyOfRange(fileContent, i * 50000, (fileContent.length)));
                                        } else {
                                            client.posliStrankyKneeboardu(ipcka, kod + (pocetVysielani) + (i + 1), Arrays.copyOfRange(fileContent, i * 50000, (fileContent.length)));
                                        }
                                    }
                                }
                            } else {
                                try {
                                    Thread.sleep(600);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // A file of 50000 bytes or less goes out in one piece, headed
                                // "KNE0000".
                                client.posliStrankyKneeboardu(ipcka, "KNE0000", fileContent);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Reports every slot index whose address equals the given one, passing 9 along with it. An
     * address that is in no slot reports nothing.
     */
    private static void posliKodyPovolenychObrazoviekNaKlienta(String ipcka) {
        int cisloTabletu = 0;
        if (ipKlienta.length > 1) {
            for (String ip : ipKlienta) {
                if (ipcka.equals(ip)) {
                    try {
                        hlavnyForm.posliKtorePristrojeMajuMatKlienti(9, cisloTabletu);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                cisloTabletu++;
            }
        }
    }

    /**
     * Posts an MGRS reference to a public converter form and reads the whole response as UTF-8. It
     * returns the first line that contains both a double quote and "deg", after removing '&', ';',
     * spaces, "nbsp", "deg", apostrophes and quotes. For example, 41&deg; 12' 30" becomes 411230.
     * Any exception, or no matching line, returns "prd".
     */
    private static String dajPrepocitaneSuradnice(String mgrs) {
        try {
            HttpClient httpclient = HttpClients.createDefault();
            HttpPost httppost = new HttpPost("http://www.legallandconverter.com/cgi-bin/shopmgrs201807.cgi");
            List<BasicNameValuePair> params = new ArrayList<>(2);
            params.add(new BasicNameValuePair("reference", mgrs));
            params.add(new BasicNameValuePair("cmd", "forward"));
            httppost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            HttpResponse response = httpclient.execute(httppost);
            HttpEntity entity = response.getEntity();
            if (entity != null) {
                try (InputStream instream = entity.getContent()) {
                    ByteArrayOutputStream result = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    int length;
                    while ((length = instream.read(buffer)) != -1) {
                        result.write(buffer, 0, length);
                    }
                    String[] lines = result.toString(StandardCharsets.UTF_8.name()).split("\\r?\\n");
                    for (String line : lines) {
                        if (line.contains("\"") && line.contains("deg")) {
                            line = line.replaceAll("&", "");
                            line = line.replaceAll(";", "");
                            line = line.replaceAll(" ", "");
                            line = line.replaceAll("nbsp", "");
                            line = line.replaceAll("deg", "");
                            line = line.replaceAll("'", "");
                            line = line.replaceAll("\"", "");
                            line = line.trim();
                            System.out.println(line);
                            return line;
                        }
                    }
                }
            }
        } catch (Exception e) {
            return "prd";
        }
        return "prd";
    }

}
