/*
 * Shows a JavaFX window in which the monitors are drawn to scale, and in which the user sizes a
 * play area and drags four instrument rectangles, then saves their real pixel positions. start
 * reads the monitor layout, either from detection or from the preset static fields, and picks the
 * MIERKA divisor before it builds any node. It then creates the context menus, rectangles and
 * labels and attaches the handlers. Every drawn size is a real pixel value divided by MIERKA,
 * while the real* fields keep the undivided values that are saved. The press, drag and release
 * handlers share the org* and newTranslate* fields, so they must run in that order, and release
 * sets the per-instrument flags that the save button requires.
 */
package sk.mironex.ainstruments;

import java.util.Optional;
import java.util.prefs.Preferences;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Cursor;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.image.Image;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.scene.paint.ImagePattern;
import javafx.scene.shape.Rectangle;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;
import javafx.stage.Stage;

/**
 * JavaFX creates this instance itself through launch, so data from the caller can reach it only
 * through static fields such as hlavnyFormOdkaz and the manual monitor settings below.
 */
public class MonitorGUI extends Application {

    /**
     * Fixed scene size in window pixels. The stage is made non-resizable, and the label column and
     * several caption heights are absolute numbers that assume this 1200 x 700 area.
     */
    private static final int sirkaCelkovehoZobrazenia = 1200;
    private static final int vyskaCelkovehoZobrazenia = 700;

    /**
     * Strict lower bound, in real pixels, used by the playscreen shrink actions. Because the test
     * is a strict greater-than, a width of 350 may drop by 50 only if the result stays above 300,
     * so 350 cannot become 300.
     */
    private static final double MINIMALNA_SIRKA_OBRAZU_NA_HRANIE = 300; //limit for playscreen size in pixels
    private static final double MINIMALNA_VYSKA_OBRAZU_NA_HRANIE = 300; //limit for playscreen size in pixels

    /**
     * Bounds for the three square instruments, tested before a step is applied, so a step that
     * starts at a bound passes it. From 100, a shrink by 100 gives 0, and from 300, an enlarge by
     * 100 gives 400.
     */
    private static final double MINIMALNA_SIRKA_MFCDov = 100;
    private static final double MAXIMALNA_SIRKA_MFCDov = 300;

    /**
     * CDU width bounds, tested before each 100 px step. 100 can shrink to 0 and 300 can grow to
     * 400.
     */
    private static final double MINIMALNA_SIRKA_CDU = 100;
    private static final double MAXIMALNA_SIRKA_CDU = 300;

    /**
     * CDU height bounds, tested before each 50 px step. 50 can shrink to 0 and 300 can grow to
     * 350.
     */
    private static final double MINIMALNA_VYSKA_CDU = 50;
    private static final double MAXIMALNA_VYSKA_CDU = 300;

    /**
     * Label line spacing in real units, divided by MIERKANAPISOV rather than MIERKA. Each row is
     * therefore 100 / 6.4 = 15.625 window pixels apart, whichever scale the monitors use.
     */
    private static final double ODSTUP_NAPISOV = 100;

    /**
     * Divisor from real screen pixels to window pixels. It is static and may be switched to
     * MIERKANAPISOV in start before any rectangle exists, and every later conversion in both
     * directions assumes it no longer changes.
     */
    private static double MIERKA = 3.4; //dopocitane v runtime

    /**
     * Also serves as the fixed divisor for label spacing, so the text layout does not move when
     * the monitor scale changes.
     */
    private static final double MIERKANAPISOV = 6.4; //scale used when the resolution is too large

    /**
     * Translate computed during the latest drag step. Release adds it to the rectangle's getX/getY
     * to get the final window position, and press resets it to the current translate so that a
     * click alone does not move anything.
     */
    private double newTranslateX;
    private double newTranslateY;

    /**
     * Rectangle under the current drag. It is set on press and on each drag event, and release
     * uses its id to decide which instrument's real fields to update.
     */
    private Rectangle ktorymHybeme;

    //vsetky rozmery v pixeloch vrtane samotneho playscreenu
    private double realMfcd1X;
    private double realMfcd1Y;
    private double realMfcd2X;
    private double realMfcd2Y;
    private double realAmpcdX;
    private double realAmpcdY;
    private double realCduX;
    private double realCduY;
    /**
     * Real-pixel instrument sizes. The three square instruments start at 300 x 300 and the CDU at
     * 300 x 150. A value of 0 is left after "Don't use" removes the instrument.
     */
    private double realMfcd1size = 300;
    private double realMfcd2size = 300;
    private double realAmpcdSize = 300;
    private double realCDUwidth = 300;
    private double realCDUheight = 150;
    /**
     * Real play area size. It starts at monitor 1's resolution and only changes through the
     * playscreen context menu, never by dragging.
     */
    private double realPlayscreenWidth;
    private double realPlayscreenHeight;

    private Group root;

    /**
     * The play area is anchored at monitor 1's origin. It gets no drag handlers, but the drag
     * overlap check treats it as an obstacle like any other non-monitor rectangle.
     */
    private Rectangle playscreen;

    /**
     * Background rectangles for the monitors. monitor2 stays null with a single monitor, and the
     * drag loop skips both by identity.
     */
    private Rectangle monitor1;
    private Rectangle monitor2;

    private Rectangle mfcd1;
    private Rectangle mfcd2;
    private Rectangle ampcd;
    private Rectangle cdu;
    
    private double orgSceneX, orgSceneY;
    private double orgTranslateX, orgTranslateY;

    /**
     * Each menu is built once in start and shown at the pointer on every right click. cmPristroje
     * is shared by the three square instruments.
     */
    private final ContextMenu cmPlayscreen = new ContextMenu();      
    private final ContextMenu cmPristroje = new ContextMenu();      
    private final ContextMenu cmCDU = new ContextMenu();      
    private MenuItem menuItem1;
    private MenuItem menuItem2;
    private MenuItem menuItem3;
    private MenuItem menuItem4;
    private MenuItem menuItem5;
    private MenuItem menuItem6;
    private MenuItem menuItem7;
    private MenuItem menuItem8;
    private MenuItem menuItem9;
    private MenuItem menuItem10;
    private MenuItem menuItem11;
    private MenuItem menuItem0;
    private MenuItem menuItem55;

    private MenuItem menuItemCDU1;
    private MenuItem menuItemCDU2;
    private MenuItem menuItemCDU3;
    private MenuItem menuItemCDU4;
    private MenuItem menuItemCDU5;

    private MenuItem menuItemPristroje1;
    private MenuItem menuItemPristroje2;
    private MenuItem menuItemPristroje3;
    private MenuItem menuItemPristroje4;
    private MenuItem menuItemPristroje5;

    private StackPane stackMonitor1;
    private StackPane stackMonitor2;

    /**
     * Id of the square instrument whose menu was opened last. While it is still empty, the
     * instrument actions fall through to their default branch and do nothing. Only the mfcd1,
     * mfcd2 and ampcd cases set it.
     */
    private String nadKtorymPristrojomBoloVyvolaneMenu = "";

    private boolean overlaps = false; //set while the dragged instrument overlaps another one
    /**
     * Rectangle that hit an obstacle during the current drag. Release moves it back to its
     * press-time translate.
     */
    private Rectangle ktoryToBol;

    /**
     * Each flag stays false until its instrument is released fully inside a monitor or is marked
     * "Don't use". The save button requires all four.
     */
    private boolean mfcd1OK = false;
    private boolean mfcd2OK = false;
    private boolean ampcdOK = false;
    private boolean cduOK = false;

    /**
     * Largest right edge and bottom edge over the monitors, in real pixels. They are passed on as
     * the last two saved values.
     */
    private int totalX;
    private int totalY;

    private Text textCisloPrvehoMonitora;
    private Text textCisloDruhehoMonitora;
    private Text textCopyright;
    private Text textNazovProduktu;

    private Text textRealMonitor1Data;
    private Text textRealMonitor2Data;
    private Text textRealMFCD1data;
    private Text textRealMFCD2data;
    private Text textRealAMPCDdata;
    private Text textRealCDUdata;
    private Text textPlayscreenData;
    private Text textOznacenieMFCD1;
    private Text textOznacenieMFCD2;
    private Text textOznacenieAMPCD;
    private Text textOznacenieCDU;
    private Text textNadpis; //Position on the screen

    private CheckBox checkBoxMakeDefaultMonitorConfig;

    private MonitorDetect monitorDetect;

    private double monitor1width;
    private double monitor1height;
    private double monitor2width;
    private double monitor2height;
    private double monitor1x;
    private double monitor1y;
    private double monitor2x;
    private double monitor2y;
    private int pocetMonitorov;

    /**
     * AWT rectangles in real pixel space, rebuilt on every release for the containment test.
     * rectangleMonitor2 is built only when there are two monitors.
     */
    private java.awt.Rectangle rectanglePristroj;
    private java.awt.Rectangle rectangleMonitor1;
    private java.awt.Rectangle rectangleMonitor2;

    /**
     * Created at field initialisation so that start can disable it, after a failed preference
     * write or on too many monitors, before it is placed in the scene.
     */
    private Button buttonSaveConfig = new Button ("Save config");

    /**
     * Set by main before launch and used only by the save handler.
     */
    private static HlavnyForm hlavnyFormOdkaz;

    //Monitor test variables
    static boolean rucnyConfigMonitorov = false; //Set to TRUE to run custom test monitor config
    /**
     * One row per monitor, with columns in the order x, y, width, height, as they are read back
     * into monitor1x and the related fields. Only two rows exist, so at most two monitors are
     * stored.
     */
    static int[][] parametreMonitora = new int[2][4];
    /**
     * With rucnyConfigMonitorov set, this count and parametreMonitora must be filled in before
     * launch, because detection is skipped.
     */
    static int rucnyPocetMonitorov = 0;


    /**
     * Builds and shows the whole window. The context menu handlers refer to playscreen and to
     * label fields that are only created further down, which works because the handlers first run
     * after the stage is shown.
     */
    @Override
    public void start(Stage primaryStage) {

        // Writes, removes and flushes a throwaway key in the system preference root to find out
        // whether system-level writes succeed before the user spends time positioning instruments.
        final Preferences prefs = Preferences.systemRoot();
        try {
            prefs.put("foo", "bar");
            prefs.remove("foo");
            prefs.flush();
            
            // Debug only, shown when the write succeeded. The images further down are loaded from
            // relative file:Gfx/ paths, so this directory decides whether they are found.
            if (Main.debug) {
                Alert alertNieJeAdmin = new Alert(Alert.AlertType.INFORMATION);
                alertNieJeAdmin.setTitle("");
                alertNieJeAdmin.setHeaderText("Working dir: " + System.getProperty("user.dir"));
                alertNieJeAdmin.showAndWait();
            }
            
        } catch (Exception e) {
                // Any exception from the probe write lands here. The user gets a notice, saving is
                // blocked, and the rest of setup still runs so that positions can be viewed.
                Alert alertNieJeAdmin = new Alert(Alert.AlertType.INFORMATION);
                alertNieJeAdmin.setTitle("");
                if (Main.debug) alertNieJeAdmin.setHeaderText("Working dir: " + System.getProperty("user.dir") + "\nYou are not running monitor config with admin privileges - DCS World monitor config will be not written !\nRe-run aInstruments by right-click on aInstruments.bat and select \"Run as Administrator\"\nRunning as Administrator is only needed for monitor configuration.");
                else alertNieJeAdmin.setHeaderText("\nYou are not running monitor config with admin privileges - DCS World monitor config will be not written !\nRe-run aInstruments by right-click on aInstruments.bat and select \"Run as Administrator\"\nRunning as Administrator is only needed for monitor configuration.");
                alertNieJeAdmin.showAndWait();
                buttonSaveConfig.setDisable(true); //System cannot write to system registry as normal user - No button SaveConfig
        }

        // Manual mode takes the preset static values as they are and never creates MonitorDetect.
        if (rucnyConfigMonitorov) {
           pocetMonitorov = rucnyPocetMonitorov;
        } else {
            //monitor detection begin - start
            monitorDetect = new MonitorDetect();
            // Only the first two monitors are copied, four values each. The second row is filled
            // only when more than one monitor is reported and otherwise keeps its zero defaults.
            pocetMonitorov = monitorDetect.getPocetMonitorov();

            parametreMonitora[0][0] = monitorDetect.dajParametreMonitora(0)[0];
            parametreMonitora[0][1] = monitorDetect.dajParametreMonitora(0)[1];
            parametreMonitora[0][2] = monitorDetect.dajParametreMonitora(0)[2];
            parametreMonitora[0][3] = monitorDetect.dajParametreMonitora(0)[3];
            if (pocetMonitorov > 1) {
                    parametreMonitora[1][0] = monitorDetect.dajParametreMonitora(1)[0];
                    parametreMonitora[1][1] = monitorDetect.dajParametreMonitora(1)[1];
                    parametreMonitora[1][2] = monitorDetect.dajParametreMonitora(1)[2];
                    parametreMonitora[1][3] = monitorDetect.dajParametreMonitora(1)[3];
            }
            //monitor detection end - end
        }

        //Find out which screen ratio to use
        //If the resolution is too large => bigger scale to save screen size
        if ((pocetMonitorov > 1) && ((parametreMonitora[1][0] + parametreMonitora[1][2]) > 4000)) {
            // Second monitor's right edge (x + width) above 4000. For example, x 1920 with width
            // 2560 gives 4480, so MIERKA becomes 6.4 and a 1920 px wide monitor is drawn 300 px
            // wide instead of about 565.
            MIERKA = MIERKANAPISOV;
        }
            // Same switch when the second monitor's bottom edge (y + height) exceeds 2380 real
            // pixels.
            if ((pocetMonitorov > 1) && ((parametreMonitora[1][1] + parametreMonitora[1][3]) > 2380)) {
                MIERKA = MIERKANAPISOV;
            }
        // With a single monitor, only its width is tested. A 3840 wide screen exceeds 3000 and
        // uses 6.4, giving a drawn width of 600.
        if ((pocetMonitorov == 1) && (parametreMonitora[0][2] > 3000)) {
            MIERKA = MIERKANAPISOV;
        }

        primaryStage.setTitle("aInstruments");
        root = new Group();

        // The scene keeps the fixed 1200 x 700 size because the stage is made non-resizable
        // further down.
        Scene scene = new Scene(root, sirkaCelkovehoZobrazenia, vyskaCelkovehoZobrazenia, Color.WHITE);

        //right click context menu for playscreen
        menuItem0 = getMenuItemForLine("Shrink Width by 50");
        // Every item gets its text through getMenuItemForLine, which places a Label as the item's
        // graphic instead of setting the item's own text.
        menuItem1 = getMenuItemForLine("Shrink Width by 100");
        menuItem2  = getMenuItemForLine("Shrink Width by 200");
        menuItem3  = getMenuItemForLine("Shrink Width by 300");
        menuItem4 = getMenuItemForLine("Shrink Width to 2/3");
        menuItem5 = getMenuItemForLine("Shrink Width to 3/4");
        menuItem55 = getMenuItemForLine("Shrink Height by 50");
        menuItem6 = getMenuItemForLine("Shrink Height by 100");
        menuItem7 = getMenuItemForLine("Shrink Height by 200");
        menuItem8 = getMenuItemForLine("Shrink Height by 300");
        menuItem9 = getMenuItemForLine("Shrink Height to 2/3");
        menuItem10 = getMenuItemForLine("Shrink Height to 3/4");
        menuItem11 = getMenuItemForLine("Default");

        // Separators split the menu into width steps, height steps and the reset to defaults.
        cmPlayscreen.getItems().addAll(menuItem0, menuItem1, menuItem2, menuItem3, menuItem4, menuItem5, new SeparatorMenuItem(), menuItem55, menuItem6, menuItem7, menuItem8, menuItem9, menuItem10, new SeparatorMenuItem(), menuItem11);
       
        //right click context menu for instruments
        
        menuItemPristroje1 = getMenuItemForLine("Don't use");
        // These labels are shared by mfcd1, mfcd2 and ampcd. Each action decides its target from
        // nadKtorymPristrojomBoloVyvolaneMenu rather than from the menu's owner node.
        menuItemPristroje2 = getMenuItemForLine("Shrink by 100");
        menuItemPristroje3 = getMenuItemForLine("Enlarge by 100");
        menuItemPristroje4 = getMenuItemForLine("Shrink by 10");
        menuItemPristroje5 = getMenuItemForLine("Enlarge by 10");

        cmPristroje.getItems().addAll(menuItemPristroje1, new SeparatorMenuItem(),menuItemPristroje2, menuItemPristroje3, menuItemPristroje4, menuItemPristroje5);

        //right click context menu for CDU
        
        menuItemCDU1 = getMenuItemForLine("Don't use");
        menuItemCDU2 = getMenuItemForLine("Shrink width by 100");
        menuItemCDU3 = getMenuItemForLine("Enlarge width by 100");
        menuItemCDU4 = getMenuItemForLine("Shrink height by 50");
        menuItemCDU5 = getMenuItemForLine("Enlarge height by 50");

        // The CDU has its own menu because it is resized in width and height separately. Its
        // actions always act on cdu, so no id is recorded for it.
        cmCDU.getItems().addAll(menuItemCDU1, new SeparatorMenuItem(), menuItemCDU2, menuItemCDU3, new SeparatorMenuItem(), menuItemCDU4, menuItemCDU5);

        //playscreen
        menuItem0.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                // Converts the drawn width back to real pixels before testing. A real width of 400
                // passes (350 > 300), but a width of 350 does not (300 is not above 300).
                if ((playscreen.getWidth()*MIERKA - 50) > MINIMALNA_SIRKA_OBRAZU_NA_HRANIE){
                    // The drawn width and the real width are updated separately, the drawn one by
                    // 50 / MIERKA. At 3.4 that is about 14.7 window pixels.
                    playscreen.setWidth(playscreen.getWidth() - (50 / MIERKA));
                    realPlayscreenWidth = realPlayscreenWidth - 50;
                    // The label truncates to int, so fractional widths left by the 2/3 and 3/4
                    // steps show rounded down.
                    textPlayscreenData.setText("Playscreen area: " + (int) realPlayscreenWidth+ " x " + (int) realPlayscreenHeight);
                }
            }
        });

        menuItem1.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                if ((playscreen.getWidth()*MIERKA - 100) > MINIMALNA_SIRKA_OBRAZU_NA_HRANIE){
                    playscreen.setWidth(playscreen.getWidth() - (100 / MIERKA));
                    realPlayscreenWidth = realPlayscreenWidth - 100;
                    textPlayscreenData.setText("Playscreen area: " + (int) realPlayscreenWidth + " x " + (int) realPlayscreenHeight);
                }
            }
        });

        menuItem2.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                if ((playscreen.getWidth()*MIERKA - 200) > MINIMALNA_SIRKA_OBRAZU_NA_HRANIE){
                    playscreen.setWidth(playscreen.getWidth() - (200 / MIERKA));
                    realPlayscreenWidth = realPlayscreenWidth - 200;
                    textPlayscreenData.setText("Playscreen area: " + (int) realPlayscreenWidth + " x " + (int) realPlayscreenHeight);
                }
            }
        });

        menuItem3.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                if ((playscreen.getWidth()*MIERKA - 300) > MINIMALNA_SIRKA_OBRAZU_NA_HRANIE){
                    playscreen.setWidth(playscreen.getWidth() - (300 / MIERKA));
                    realPlayscreenWidth = realPlayscreenWidth - 300;
                    textPlayscreenData.setText("Playscreen area: " + (int) realPlayscreenWidth + " x " + (int) realPlayscreenHeight);
                }
            }
        });

        menuItem4.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                // Tests the width after the cut. Starting at 1920: 1280, then 853.3, then 568.9,
                // then 379.3. The next result, 252.8, is below 300, so the item stops working
                // there.
                if ((playscreen.getWidth()*MIERKA * 2.0 / 3.0) > MINIMALNA_SIRKA_OBRAZU_NA_HRANIE){
                    playscreen.setWidth(playscreen.getWidth() * 2.0 / 3.0);
                    // The real width keeps its fraction, so repeated cuts do not pile up rounding.
                    // Only the label and the saved value are truncated.
                    realPlayscreenWidth = realPlayscreenWidth * 2.0 / 3.0;
                    textPlayscreenData.setText("Playscreen area: " + (int) realPlayscreenWidth + " x " + (int) realPlayscreenHeight);
                }
            }
        });

        menuItem5.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                // Same rule with 3/4. For example, 1920 becomes 1440, then 1080, 810, 607.5 and
                // 455.6, and the next result, 341.7, still passes.
                if ((playscreen.getWidth()*MIERKA * 3.0 / 4.0) > MINIMALNA_SIRKA_OBRAZU_NA_HRANIE){
                    playscreen.setWidth(playscreen.getWidth() * 3.0 / 4.0);
                    realPlayscreenWidth = realPlayscreenWidth * 3.0 / 4.0;
                    textPlayscreenData.setText("Playscreen area: " + (int) realPlayscreenWidth + " x " + (int) realPlayscreenHeight);
                }
            }
        });

        menuItem55.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                // Height steps follow the same strict rule against
                // MINIMALNA_VYSKA_OBRAZU_NA_HRANIE. A height of 350 cannot drop by 50.
                if ((playscreen.getHeight()*MIERKA - 50) > MINIMALNA_VYSKA_OBRAZU_NA_HRANIE){
                    playscreen.setHeight(playscreen.getHeight() - (50 / MIERKA));
                    realPlayscreenHeight = realPlayscreenHeight - 50;
                    textPlayscreenData.setText("Playscreen area: " + (int) realPlayscreenWidth + " x " + (int) realPlayscreenHeight);
                }
            }
        });

        menuItem6.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                if ((playscreen.getHeight()*MIERKA - 100) > MINIMALNA_VYSKA_OBRAZU_NA_HRANIE){
                    playscreen.setHeight(playscreen.getHeight() - (100 / MIERKA));
                    realPlayscreenHeight = realPlayscreenHeight - 100;
                    textPlayscreenData.setText("Playscreen area: " + (int) realPlayscreenWidth + " x " + (int) realPlayscreenHeight);
                }
            }
        });

        menuItem7.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                if ((playscreen.getHeight()*MIERKA- 200) > MINIMALNA_VYSKA_OBRAZU_NA_HRANIE){
                    playscreen.setHeight(playscreen.getHeight() - (200 / MIERKA));
                    realPlayscreenHeight = realPlayscreenHeight - 200;
                    textPlayscreenData.setText("Playscreen area: " + (int) realPlayscreenWidth + " x " + (int) realPlayscreenHeight);
                }
            }
        });

        menuItem8.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                if ((playscreen.getHeight()*MIERKA- 300) > MINIMALNA_VYSKA_OBRAZU_NA_HRANIE){
                    playscreen.setHeight(playscreen.getHeight() - (300 / MIERKA));
                    realPlayscreenHeight = realPlayscreenHeight - 300;
                    textPlayscreenData.setText("Playscreen area: " + (int) realPlayscreenWidth + " x " + (int) realPlayscreenHeight);
                }
            }
        });

        menuItem9.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                // Starting at 1080: 720, then 480, then 320. The next result, 213.3, is below 300,
                // so the height stays at 320.
                if ((playscreen.getHeight()*MIERKA * 2.0 / 3.0) > MINIMALNA_VYSKA_OBRAZU_NA_HRANIE){
                    playscreen.setHeight(playscreen.getHeight() * 2.0 / 3.0);
                    realPlayscreenHeight = realPlayscreenHeight * 2.0 / 3.0;
                    textPlayscreenData.setText("Playscreen area: " + (int) realPlayscreenWidth + " x " + (int) realPlayscreenHeight);
                }
            }
        });

        menuItem10.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                if ((playscreen.getHeight()*MIERKA * 3.0 / 4.0) > MINIMALNA_VYSKA_OBRAZU_NA_HRANIE){
                    playscreen.setHeight(playscreen.getHeight() * 3.0 / 4.0);
                    realPlayscreenHeight = realPlayscreenHeight * 3.0 / 4.0;
                    textPlayscreenData.setText("Playscreen area: " + (int) realPlayscreenWidth + " x " + (int) realPlayscreenHeight);
                }
            }
        });

        menuItem11.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                // Restores the play area to monitor 1's full resolution. Its position is unchanged
                // because the playscreen is never moved.
                playscreen.setWidth(parametreMonitora[0][2] / MIERKA);
                playscreen.setHeight(parametreMonitora[0][3] / MIERKA);
                realPlayscreenWidth = parametreMonitora[0][2];
                realPlayscreenHeight = parametreMonitora[0][3];
                textPlayscreenData.setText("Playscreen area: " + (int) realPlayscreenWidth + " x " + (int) realPlayscreenHeight);
            }
        });
       
        //instrumenty    
        menuItemPristroje1.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
               // Acts on the instrument whose menu was opened last. With no recorded id, nothing
               // happens.
               switch (nadKtorymPristrojomBoloVyvolaneMenu) {
                    case ("mfcd1"): {
                        // Removing the node from root also takes it out of the drag obstacle loop,
                        // which walks root's children.
                        root.getChildren().remove(mfcd1); //vymaz mfcd1 z Groupy
                        root.getChildren().remove(textRealMFCD1data); //vymaz mfcd1 data z Groupy
                        realMfcd1X = 0;
                        realMfcd1Y = 0;
                        realMfcd1size = 0;
                        // Marks the instrument as acceptable for saving. Its saved position and
                        // size are the zeros set just above.
                        mfcd1OK = true;                        
                        break;
                    }
                    case ("mfcd2"): {
                        root.getChildren().remove(mfcd2); //vymaz mfcd2 z Groupy
                        root.getChildren().remove(textRealMFCD2data); //vymaz mfcd2 data z Groupy
                        realMfcd2X = 0;
                        realMfcd2Y = 0;
                        realMfcd2size = 0;
                        mfcd2OK = true;                        
                        break;
                    }
                    case ("ampcd"): {
                        root.getChildren().remove(ampcd); //vymaz ampcd z Groupy
                        root.getChildren().remove(textRealAMPCDdata); //vymaz ampcd data z Groupy
                        realAmpcdX = 0;
                        realAmpcdY = 0;
                        realAmpcdSize = 0;
                        ampcdOK = true;                        
                        break;
                    }
                  default: {
                  }
                  
                }
            }
        });    
       
        menuItemPristroje2.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                switch (nadKtorymPristrojomBoloVyvolaneMenu) {
                    case ("mfcd1"): {
                        // Tested before the step. 300 becomes 200, then 100, and 100 still passes
                        // and becomes 0, after which further clicks only refresh the label.
                        if (realMfcd1size >= MINIMALNA_SIRKA_MFCDov) {
                            realMfcd1size = realMfcd1size - 100;
                            mfcd1.setWidth(realMfcd1size / MIERKA);
                            mfcd1.setHeight(realMfcd1size / MIERKA);
                        }
                        // The label is refreshed even when the step is refused. It shows
                        // realMfcd1X/Y, which stay 0 until the instrument is first released after
                        // a drag. Resizing does not rerun the containment test, so mfcd1OK keeps
                        // the result of the last release.
                        textRealMFCD1data.setText("MFCD1 : " + (int) realMfcd1size + "x" + (int) realMfcd1size + " [ " + (int) realMfcd1X + " , " + (int) realMfcd1Y + " ]");
                        break;
                    }
                    case ("mfcd2"): {
                        if (realMfcd2size >= MINIMALNA_SIRKA_MFCDov) {
                            realMfcd2size = realMfcd2size - 100;
                            mfcd2.setWidth(realMfcd2size / MIERKA);
                            mfcd2.setHeight(realMfcd2size / MIERKA);
                        }
                        textRealMFCD2data.setText("MFCD2 : " + (int) realMfcd2size + "x" + (int) realMfcd2size + " [ " + (int) realMfcd2X + " , " + (int) realMfcd2Y + " ]");
                        break;
                    }
                    case ("ampcd"): {
                        if (realAmpcdSize >= MINIMALNA_SIRKA_MFCDov) {
                            realAmpcdSize = realAmpcdSize - 100;
                            ampcd.setWidth(realAmpcdSize / MIERKA);
                            ampcd.setHeight(realAmpcdSize / MIERKA);
                        }
                        textRealAMPCDdata.setText("AMPCD : " + (int) realAmpcdSize + "x" + (int) realAmpcdSize + " [ " + (int) realAmpcdX + " , " + (int) realAmpcdY + " ]");
                        break;
                    }
                  default: {
                  }
                    
                }
            }
        });
        
        menuItemPristroje3.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
               switch (nadKtorymPristrojomBoloVyvolaneMenu) {
                    case ("mfcd1"): {
                        // Tested before the step. 300 passes and becomes 400, and any further
                        // click is refused.
                        if (realMfcd1size <= MAXIMALNA_SIRKA_MFCDov) {
                            realMfcd1size = realMfcd1size + 100;
                            mfcd1.setWidth(realMfcd1size / MIERKA);
                            mfcd1.setHeight(realMfcd1size / MIERKA);
                        }
                        textRealMFCD1data.setText("MFCD1 : " + (int) realMfcd1size + "x" + (int) realMfcd1size + " [ " + (int) realMfcd1X + " , " + (int) realMfcd1Y + " ]");
                        break;
                    }
                    case ("mfcd2"): {
                        if (realMfcd2size <= MAXIMALNA_SIRKA_MFCDov) {
                            realMfcd2size = realMfcd2size + 100;
                            mfcd2.setWidth(realMfcd2size / MIERKA);
                            mfcd2.setHeight(realMfcd2size / MIERKA);
                        }
                        textRealMFCD2data.setText("MFCD2 : " + (int) realMfcd2size + "x" + (int) realMfcd2size + " [ " + (int) realMfcd2X + " , " + (int) realMfcd2Y + " ]");
                        break;
                    }
                    case ("ampcd"): {
                        if (realAmpcdSize <= MAXIMALNA_SIRKA_MFCDov) {
                            realAmpcdSize = realAmpcdSize + 100;
                            ampcd.setWidth(realAmpcdSize / MIERKA);
                            ampcd.setHeight(realAmpcdSize / MIERKA);
                        }
                        textRealAMPCDdata.setText("AMPCD : " + (int) realAmpcdSize + "x" + (int) realAmpcdSize + " [ " + (int) realAmpcdX + " , " + (int) realAmpcdY + " ]");
                        break;
                    }
                  default: {
                  }
                }
            }
        });
                
        menuItemPristroje4.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                  switch (nadKtorymPristrojomBoloVyvolaneMenu) {
                    case ("mfcd1"): {
                        // A step of 10 from 100 gives 90. From 90, the test fails and the size
                        // stays.
                        if (realMfcd1size >= MINIMALNA_SIRKA_MFCDov) {
                            realMfcd1size = realMfcd1size - 10;
                            mfcd1.setWidth(realMfcd1size / MIERKA);
                            mfcd1.setHeight(realMfcd1size / MIERKA);
                        }
                        textRealMFCD1data.setText("MFCD1 : " + (int) realMfcd1size + "x" + (int) realMfcd1size + " [ " + (int) realMfcd1X + " , " + (int) realMfcd1Y + " ]");
                        break;
                    }
                    case ("mfcd2"): {
                        if (realMfcd2size >= MINIMALNA_SIRKA_MFCDov) {
                            realMfcd2size = realMfcd2size - 10;
                            mfcd2.setWidth(realMfcd2size / MIERKA);
                            mfcd2.setHeight(realMfcd2size / MIERKA);
                        }
                        textRealMFCD2data.setText("MFCD2 : " + (int) realMfcd2size + "x" + (int) realMfcd2size + " [ " + (int) realMfcd2X + " , " + (int) realMfcd2Y + " ]");
                        break;
                    }
                    case ("ampcd"): {
                        if (realAmpcdSize >= MINIMALNA_SIRKA_MFCDov) {
                            realAmpcdSize = realAmpcdSize - 10;
                            ampcd.setWidth(realAmpcdSize / MIERKA);
                            ampcd.setHeight(realAmpcdSize / MIERKA);
                        }
                        textRealAMPCDdata.setText("AMPCD : " + (int) realAmpcdSize + "x" + (int) realAmpcdSize + " [ " + (int) realAmpcdX + " , " + (int) realAmpcdY + " ]");
                        break;
                    }
                  default: {
                  }
                    
                }
            }
        });
        
        menuItemPristroje5.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                 switch (nadKtorymPristrojomBoloVyvolaneMenu) {
                    case ("mfcd1"): {
                        // A step of 10 from 300 gives 310. From 310, the test fails, so sizes
                        // above 310 can only be reached by the step of 100.
                        if (realMfcd1size <= MAXIMALNA_SIRKA_MFCDov) {
                            realMfcd1size = realMfcd1size + 10;
                            mfcd1.setWidth(realMfcd1size / MIERKA);
                            mfcd1.setHeight(realMfcd1size / MIERKA);
                        }
                        textRealMFCD1data.setText("MFCD1 : " + (int) realMfcd1size + "x" + (int) realMfcd1size + " [ " + (int) realMfcd1X + " , " + (int) realMfcd1Y + " ]");
                        break;
                    }
                    case ("mfcd2"): {
                        if (realMfcd2size <= MAXIMALNA_SIRKA_MFCDov) {
                            realMfcd2size = realMfcd2size + 10;
                            mfcd2.setWidth(realMfcd2size / MIERKA);
                            mfcd2.setHeight(realMfcd2size / MIERKA);
                        }
                        textRealMFCD2data.setText("MFCD2 : " + (int) realMfcd2size + "x" + (int) realMfcd2size + " [ " + (int) realMfcd2X + " , " + (int) realMfcd2Y + " ]");
                        break;
                    }
                    case ("ampcd"): {
                        if (realAmpcdSize <= MAXIMALNA_SIRKA_MFCDov) {
                            realAmpcdSize = realAmpcdSize + 10;
                            ampcd.setWidth(realAmpcdSize / MIERKA);
                            ampcd.setHeight(realAmpcdSize / MIERKA);
                        }
                        textRealAMPCDdata.setText("AMPCD : " + (int) realAmpcdSize + "x" + (int) realAmpcdSize + " [ " + (int) realAmpcdX + " , " + (int) realAmpcdY + " ]");
                        break;
                    }
                  default: {
                  }
                    
                }
            }
        });
               
        //cdu
        menuItemCDU1.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                // Removes the CDU and its data label from the scene and zeros its values. cduOK is
                // set so that saving is allowed, and zeros are what will be saved for it.
                root.getChildren().remove(cdu); //vymaz cdu z Groupy
                root.getChildren().remove(textRealCDUdata); //vymaz cdu data z Groupy
                realCduX = 0;
                realCduY = 0;
                realCDUwidth = 0;
                realCDUheight = 0;
                cduOK = true;
            }
        });
        
        menuItemCDU2.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                //width
                if (realCDUwidth >= MINIMALNA_SIRKA_CDU) {
                    realCDUwidth = realCDUwidth - 100;
                }
                // The width is reapplied even when the step was refused, which then leaves the
                // drawn width unchanged.
                cdu.setWidth(realCDUwidth / MIERKA);
                textRealCDUdata.setText("CDU : " + (int) realCDUwidth + "x" +(int) realCDUheight +" [ " + (int) realCduX + " , " + (int) realCduY + " ]");
            }
        });
        
        menuItemCDU3.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                //width
                if (realCDUwidth <= MAXIMALNA_SIRKA_CDU) {
                    realCDUwidth = realCDUwidth + 100;
                }
                cdu.setWidth(realCDUwidth / MIERKA);
                textRealCDUdata.setText("CDU : " + (int) realCDUwidth + "x" + (int) realCDUheight +" [ " + (int) realCduX + " , " + (int) realCduY + " ]");
            }
        });
        
        menuItemCDU4.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                //height
                if (realCDUheight >= MINIMALNA_VYSKA_CDU) {
                    // Tested before the step. 100 becomes 50, and 50 still passes and becomes 0.
                    realCDUheight = realCDUheight - 50;
                }
                cdu.setHeight(realCDUheight / MIERKA);
                textRealCDUdata.setText("CDU : " + (int) realCDUwidth + "x" + (int) realCDUheight +" [ " + (int) realCduX + " , " + (int) realCduY + " ]");
            }
        });
        
         menuItemCDU5.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                //height
                if (realCDUheight <= MAXIMALNA_VYSKA_CDU) {
                    // 300 passes and becomes 350, after which the height no longer grows.
                    realCDUheight = realCDUheight + 50;
                }
                cdu.setHeight(realCDUheight / MIERKA);
                textRealCDUdata.setText("CDU : " + (int) realCDUwidth + "x" + (int) realCDUheight +" [ " + (int) realCduX + " , " + (int) realCduY + " ]");
            }
        });       
       
        // Only two monitor rows are handled. Above two, the user is told, saving is disabled and
        // the JavaFX runtime is asked to exit.
        if (pocetMonitorov > 2) {
            Alert alertPocetMonitorov = new Alert(Alert.AlertType.CONFIRMATION);
            alertPocetMonitorov.setTitle("");
            alertPocetMonitorov.setHeaderText("Sorry, currently max 2 monitors are supported, you must configure monitors manually");
            alertPocetMonitorov.showAndWait();
            buttonSaveConfig.setDisable(true);
            Platform.exit();
        }
        
        // Monitor 1 values are read back from row 0 as x, y, width and height.
        monitor1x = parametreMonitora[0][0];
        monitor1y = parametreMonitora[0][1];
        monitor1width = parametreMonitora[0][2];
        monitor1height = parametreMonitora[0][3];
        
        // Starts with monitor 1's right and bottom edges. The second monitor can only increase
        // them.
        totalX = (int) monitor1x + (int) monitor1width;
        totalY = (int) monitor1y + (int) monitor1height;
        
        // The play area starts as exactly monitor 1's resolution.
        realPlayscreenWidth = parametreMonitora[0][2];
        realPlayscreenHeight = parametreMonitora[0][3];
        
        // Zeros stand for "no second monitor" in the width comparison and the debug paths below.
        monitor2x = 0.;
        monitor2y = 0.;
        monitor2width = 0.;
        monitor2height = 0.;
        
        if (pocetMonitorov > 1) {
            monitor2x = parametreMonitora[1][0];
            monitor2y = parametreMonitora[1][1];
            monitor2width = parametreMonitora[1][2];
            monitor2height = parametreMonitora[1][3];
            
            // For example, monitor 1 at 0,0 with size 1920 x 1080 and monitor 2 at 1920,0 with
            // size 1280 x 1024 give totalX 3200 and totalY 1080.
            if ((int) monitor2x + (int) monitor2width > totalX) {
                totalX = (int) monitor2x + (int) monitor2width;
            }
            
            if ((int) monitor2y + (int) monitor2height > totalY) {
                totalY = (int) monitor2y + (int) monitor2height;
            }
        }
            
        System.out.println("Totals: " + totalX + "," + totalY);
                        
        // Monitor coordinates map straight onto the window: real x, y and size divided by MIERKA,
        // with real 0,0 at the scene's top-left corner.
        monitor1 = new Rectangle(monitor1x/MIERKA, monitor1y/MIERKA, monitor1width/MIERKA, monitor1height/MIERKA);
        monitor1.setFill(Color.rgb(52, 186, 143));
        monitor1.setId("monitor1");
               
        // The play area shares monitor 1's top-left corner and starts at the same size, so it
        // covers monitor 1 until it is shrunk.
        playscreen = new Rectangle(monitor1x / MIERKA, monitor1y / MIERKA, realPlayscreenWidth /MIERKA, realPlayscreenHeight /MIERKA);
        playscreen.setFill(new ImagePattern(new Image("file:Gfx/playscreen.jpg")));
        // Only the click handler is attached, which gives the play area its context menu but no
        // dragging.
        playscreen.setOnMouseClicked(menuPraveTlacitko);
        playscreen.setId("playscreen");           
         
        if (pocetMonitorov > 1) {
            monitor2 = new Rectangle(monitor2x/MIERKA, monitor2y/MIERKA, monitor2width/MIERKA, monitor2height/MIERKA);
            monitor2.setFill(Color.rgb(52, 103, 186));
            monitor2.setId("monitor2");
        }
              
        //instrumenty
        double poziciaXprePristroje;
        if (monitor1width > monitor2width ) {
            // The instruments start in a column 300 real pixels to the right of monitor 1's
            // drawing. For 1920 px at 3.4, that is 564.7 + 88.2, about 652.9 window pixels.
            poziciaXprePristroje = (monitor1width / MIERKA) + (300 / MIERKA);
        } else {
            poziciaXprePristroje = (monitor1width / MIERKA) + (300 / MIERKA);
        }
            
        // Fixed window coordinates of the label column, independent of MIERKA.
        double poziciaYtextov = 418.75;
        double poziciaXtextov = 1012.5;
                   
        // Start height counted up from the window bottom in real units. At 3.4, the rectangle sits
        // at 700 - 617.6, about 82.4, and at 6.4 at about 371.9.
        mfcd1 = new Rectangle(poziciaXprePristroje, vyskaCelkovehoZobrazenia - 2100/MIERKA, (realMfcd1size/MIERKA), realMfcd1size/MIERKA);
        mfcd1.setCursor(Cursor.MOVE);
        mfcd1.setOnMousePressed(pristrojOnMousePressedEventHandler);
        mfcd1.setOnMouseDragged(pristrojOnMouseDraggedEventHandler);
        mfcd1.setOnMouseReleased(pristrojOnMouseReleasedEventHandler); 
        mfcd1.setOnMouseClicked(menuPraveTlacitko);
        mfcd1.setFill(new ImagePattern(new Image("file:Gfx/MFCD1.jpg")));
        mfcd1.setId("mfcd1");
        
        // The caption shares the rectangle's top-left point. Because a Text's y is its baseline,
        // the caption sits just above the rectangle.
        textOznacenieMFCD1 = new Text();
        textOznacenieMFCD1.setX(poziciaXprePristroje);
        textOznacenieMFCD1.setY(vyskaCelkovehoZobrazenia - 2100/MIERKA);
        textOznacenieMFCD1.setCache(true);
        textOznacenieMFCD1.setText("MFCD1 / Ka-50 Shkval / Viggen radar / Mirage RWR");
        textOznacenieMFCD1.setFill(Color.RED);
        textOznacenieMFCD1.setFont(Font.font(null, FontWeight.BOLD, 20));
        
        // Starts 600 real pixels lower than mfcd1, at about 258.8 when MIERKA is 3.4. Its size is
        // taken from realMfcd1size, which has the same 300 start value as realMfcd2size.
        mfcd2 = new Rectangle(poziciaXprePristroje, vyskaCelkovehoZobrazenia - 1500/MIERKA, (realMfcd1size/MIERKA), realMfcd1size/MIERKA);
        mfcd2.setCursor(Cursor.MOVE);
        mfcd2.setOnMousePressed(pristrojOnMousePressedEventHandler);
        mfcd2.setOnMouseDragged(pristrojOnMouseDraggedEventHandler);
        mfcd2.setOnMouseReleased(pristrojOnMouseReleasedEventHandler); 
        mfcd2.setOnMouseClicked(menuPraveTlacitko);
        mfcd2.setFill(new ImagePattern(new Image("file:Gfx/MFCD2.jpg")));
        mfcd2.setId("mfcd2");
        
        textOznacenieMFCD2 = new Text();
        textOznacenieMFCD2.setX(poziciaXprePristroje);
        textOznacenieMFCD2.setY(vyskaCelkovehoZobrazenia - 1500/MIERKA);
        textOznacenieMFCD2.setCache(true);
        textOznacenieMFCD2.setText("MFCD2 / Ka-50 Abris / Mirage Radar");
        textOznacenieMFCD2.setFill(Color.RED);
        textOznacenieMFCD2.setFont(Font.font(null, FontWeight.BOLD, 20));
        
        // Starts 600 real pixels below mfcd2, at about 435.3 when MIERKA is 3.4, also sized from
        // realMfcd1size.
        ampcd = new Rectangle(poziciaXprePristroje, vyskaCelkovehoZobrazenia - 900/MIERKA, (realMfcd1size/MIERKA), realMfcd1size/MIERKA);
        ampcd.setCursor(Cursor.MOVE);
        ampcd.setOnMousePressed(pristrojOnMousePressedEventHandler);
        ampcd.setOnMouseDragged(pristrojOnMouseDraggedEventHandler);
        ampcd.setOnMouseReleased(pristrojOnMouseReleasedEventHandler); 
        ampcd.setOnMouseClicked(menuPraveTlacitko);
        ampcd.setFill(new ImagePattern(new Image("file:Gfx/AMPCD.jpg")));
        ampcd.setId("ampcd");
        
        textOznacenieAMPCD = new Text();
        textOznacenieAMPCD.setX(poziciaXprePristroje);
        textOznacenieAMPCD.setY(vyskaCelkovehoZobrazenia - 900/MIERKA);
        textOznacenieAMPCD.setCache(true);
        textOznacenieAMPCD.setText("Hornet bottom AMPCD");
        textOznacenieAMPCD.setFill(Color.RED);
        textOznacenieAMPCD.setFont(Font.font(null, FontWeight.BOLD, 20));
        
        // The CDU is the only non-square instrument, drawn from its own width and height. At 3.4
        // it starts at about 611.8.
        cdu = new Rectangle(poziciaXprePristroje, vyskaCelkovehoZobrazenia - 300/MIERKA, (realCDUwidth /MIERKA), (realCDUheight /MIERKA));
        cdu.setCursor(Cursor.MOVE);
        cdu.setOnMousePressed(pristrojOnMousePressedEventHandler);
        cdu.setOnMouseDragged(pristrojOnMouseDraggedEventHandler);
        cdu.setOnMouseReleased(pristrojOnMouseReleasedEventHandler); 
        cdu.setOnMouseClicked(menuPraveTlacitko);
        cdu.setFill(new ImagePattern(new Image("file:Gfx/CDU.jpg")));
        cdu.setId("cdu");
        
        textOznacenieCDU = new Text();
        textOznacenieCDU.setX(poziciaXprePristroje);
        textOznacenieCDU.setY(vyskaCelkovehoZobrazenia - 300/MIERKA);
        textOznacenieCDU.setCache(true);
        textOznacenieCDU.setText("A10C CDU / Viggen NAV / AV8,F16,F18 UFC / Mirage PCA");
        textOznacenieCDU.setFill(Color.RED);
        textOznacenieCDU.setFont(Font.font(null, FontWeight.BOLD, 20));
        
        //textove udaje
        textCisloPrvehoMonitora = new Text();
        // Placed at the bottom-left corner of monitor 1's drawing. With the baseline on the bottom
        // edge, the large digit sits just inside the monitor.
        textCisloPrvehoMonitora.setX(parametreMonitora[0][0]/MIERKA);
        textCisloPrvehoMonitora.setY(parametreMonitora[0][1]/MIERKA + parametreMonitora[0][3]/MIERKA);
        textCisloPrvehoMonitora.setCache(true);
        textCisloPrvehoMonitora.setText("1");
        textCisloPrvehoMonitora.setFill(Color.RED);
        textCisloPrvehoMonitora.setFont(Font.font(null, FontWeight.BOLD, 170));
        
        if (pocetMonitorov > 1) {
            textCisloDruhehoMonitora = new Text();
            textCisloDruhehoMonitora.setX(parametreMonitora[1][0]/MIERKA);
            textCisloDruhehoMonitora.setY(parametreMonitora[1][1]/MIERKA + parametreMonitora[1][3]/MIERKA );
            textCisloDruhehoMonitora.setCache(true);
            textCisloDruhehoMonitora.setText("2");
            textCisloDruhehoMonitora.setFill(Color.RED);
            textCisloDruhehoMonitora.setFont(Font.font(null, FontWeight.BOLD, 170));
        } 
        
        textRealMonitor1Data = new Text();
        textRealMonitor1Data.setCache(true);
        textRealMonitor1Data.setText("Monitor 1 resolution: " + parametreMonitora[0][2] + " x " + parametreMonitora[0][3]);        
               
        // The StackPane gives the resolution text a background in the same color as monitor1's
        // fill, written as CSS hex, so it acts as a legend.
        stackMonitor1 = new StackPane();
        stackMonitor1.getChildren().addAll(textRealMonitor1Data);
        stackMonitor1.setStyle("-fx-background-color: #34BA8F");
        stackMonitor1.setLayoutX(poziciaXtextov);
        stackMonitor1.setLayoutY(poziciaYtextov);
        
        if (pocetMonitorov > 1) {          
            textRealMonitor2Data = new Text();
            textRealMonitor2Data.setCache(true);
            textRealMonitor2Data.setText("Monitor 2 resolution: " + parametreMonitora[1][2] + " x " + parametreMonitora[1][3]);
            textRealMonitor2Data.setFill(Color.WHITE);
            
            stackMonitor2 = new StackPane();
            stackMonitor2.getChildren().addAll(textRealMonitor2Data);
            stackMonitor2.setStyle("-fx-background-color: #3467BA");
            stackMonitor2.setLayoutX(poziciaXtextov);
            // One spacing row (15.625 window pixels) below the first monitor's entry.
            stackMonitor2.setLayoutY(poziciaYtextov + ODSTUP_NAPISOV/MIERKANAPISOV);
        }
        
        textPlayscreenData = new Text();
        textPlayscreenData.setX(poziciaXtextov);
        // Row 3 of the label column, at 418.75 + 3 × 15.625 = 465.625.
        textPlayscreenData.setY(poziciaYtextov + (ODSTUP_NAPISOV/MIERKANAPISOV * 3.));
        textPlayscreenData.setCache(true);
        textPlayscreenData.setText("Playscreen area: " + (int) realPlayscreenWidth + " x " + (int) realPlayscreenHeight);
        textPlayscreenData.setFill(Color.BLACK);
        
        textNadpis = new Text();
        textNadpis.setX(poziciaXtextov);
        textNadpis.setY(poziciaYtextov + (ODSTUP_NAPISOV/MIERKANAPISOV * 5.));
        textNadpis.setCache(true);
        textNadpis.setText("Instruments size and [position]:");
        
        textRealMFCD1data = new Text();
        textRealMFCD1data.setX(poziciaXtextov);
        textRealMFCD1data.setY(poziciaYtextov + (ODSTUP_NAPISOV/MIERKANAPISOV * 6.));
        textRealMFCD1data.setCache(true);
        // The initial text converts the drawn start position back to real pixels, for example
        // 652.9 × 3.4, about 2220. realMfcd1X itself stays 0 until a release.
        textRealMFCD1data.setText("MFCD1 : " + (int) realMfcd1size + " x " + (int) realMfcd1size + " [ " + (int) (mfcd1.getX()*MIERKA) + " , " + (int) (mfcd1.getY()*MIERKA) + " ]");
        textRealMFCD1data.setFill(Color.RED);
        
        textRealMFCD2data = new Text();
        textRealMFCD2data.setX(poziciaXtextov);
        textRealMFCD2data.setY(poziciaYtextov + (ODSTUP_NAPISOV/MIERKANAPISOV * 7.));
        textRealMFCD2data.setCache(true);
        textRealMFCD2data.setText("MFCD2 : " + (int) realMfcd2size + " x " + (int) realMfcd2size + " [ " + (int) (mfcd2.getX()*MIERKA) + " , " + (int) (mfcd2.getY()*MIERKA) + " ]");
        textRealMFCD2data.setFill(Color.RED);
        
        textRealAMPCDdata = new Text();
        textRealAMPCDdata.setX(poziciaXtextov);
        textRealAMPCDdata.setY(poziciaYtextov + (ODSTUP_NAPISOV/MIERKANAPISOV * 8.));
        textRealAMPCDdata.setCache(true);
        textRealAMPCDdata.setText("AMPCD : " + (int) realAmpcdSize + " x " + (int) realAmpcdSize + " [ " + (int) (ampcd.getX()*MIERKA) + " , " + (int) (ampcd.getY()*MIERKA) + " ]");
        textRealAMPCDdata.setFill(Color.RED);
        
        textRealCDUdata = new Text();
        textRealCDUdata.setX(poziciaXtextov);
        textRealCDUdata.setY(poziciaYtextov + (ODSTUP_NAPISOV/MIERKANAPISOV * 9.));
        textRealCDUdata.setCache(true);
        textRealCDUdata.setText("CDU : " + (int) realCDUwidth + " x " + (int) realCDUheight + " [ " + (int) (cdu.getX()*MIERKA) + " , " + (int) (cdu.getY()*MIERKA) + " ]");
        textRealCDUdata.setFill(Color.RED);
        
        textCopyright = new Text();
        textCopyright.setX(poziciaXtextov);
        // Baseline at the window's bottom edge, in the label column.
        textCopyright.setY(vyskaCelkovehoZobrazenia);
        textCopyright.setCache(true);
        textCopyright.setText("Copyright(c) 2019 \"dev\" www.vendor.example");
        textCopyright.setFill(Color.BLACK);
        textCopyright.setFont(Font.font(null, FontWeight.BOLD, 10));
        
        textNazovProduktu = new Text();
        textNazovProduktu.setX(poziciaXtextov);
        textNazovProduktu.setY(684.375);
        textNazovProduktu.setCache(true);
        textNazovProduktu.setText("aInstruments");
        textNazovProduktu.setFill(Color.BLACK);
        textNazovProduktu.setFont(Font.font(null, FontWeight.BOLD, 31));
        
        // Read only when the save button is pressed, where it decides the first saved value.
        checkBoxMakeDefaultMonitorConfig = new CheckBox("Make this profile default in DCS");
        checkBoxMakeDefaultMonitorConfig.setLayoutX(poziciaXtextov);
        checkBoxMakeDefaultMonitorConfig.setLayoutY(poziciaYtextov + (ODSTUP_NAPISOV/MIERKANAPISOV * 10.));
        checkBoxMakeDefaultMonitorConfig.setScaleX(1.);
        checkBoxMakeDefaultMonitorConfig.setScaleY(1.);
                
        buttonSaveConfig.setLayoutX(poziciaXtextov);
        buttonSaveConfig.setLayoutY(poziciaYtextov + (ODSTUP_NAPISOV/MIERKANAPISOV * 12.));
        buttonSaveConfig.setScaleX(1.);
        buttonSaveConfig.setScaleY(1.);
        // Saves only when all four instruments are acceptable and the user confirms. On success,
        // the application exits after the message is acknowledged.
        buttonSaveConfig.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
                alert.setTitle("");
                
                // Each flag is set by a release inside a monitor or by "Don't use". Any instrument
                // never released since start keeps its flag false.
                if (mfcd1OK && mfcd2OK && ampcdOK && cduOK) {
                    
                    if (checkBoxMakeDefaultMonitorConfig.isSelected()) {
                        alert.setHeaderText("Save profile to DCS and make it default monitor config ?");
                    } else {
                        alert.setHeaderText("Save instruments positions ?");
                    }
                    
                    Optional<ButtonType> result = alert.showAndWait();
                    if (result.get() == ButtonType.OK) {
                        // Layout: [0] the "make default" flag, [1] and [2] zero, [3..4] play area
                        // size, [5..7] mfcd1 x, y and size, [8..10] mfcd2, [11..13] ampcd,
                        // [14..17] CDU x, y, width and height, [18..19] totalX and totalY. Every
                        // value is truncated to int.
                        int[] suradnice = new int[20];
                        
                        suradnice[0] = 1;   //make this config as default
                        suradnice[1] = 0;
                        suradnice[2] = 0;
                        suradnice[3] = (int) realPlayscreenWidth;
                        suradnice[4] = (int) realPlayscreenHeight;
                        suradnice[5] = (int) realMfcd1X;
                        suradnice[6] = (int) realMfcd1Y;
                        suradnice[7] = (int) realMfcd1size;
                        suradnice[8] = (int) realMfcd2X;
                        suradnice[9] = (int) realMfcd2Y;
                        suradnice[10] = (int) realMfcd2size;
                        suradnice[11] = (int) realAmpcdX;
                        suradnice[12] = (int) realAmpcdY;
                        suradnice[13] = (int) realAmpcdSize;
                        suradnice[14] = (int) realCduX;
                        suradnice[15] = (int) realCduY;
                        suradnice[16] = (int) realCDUwidth;
                        suradnice[17] = (int) realCDUheight;
                        suradnice[18] = totalX;
                        suradnice[19] = totalY;
                        
                        // Index 0 starts at 1 and is cleared here when the checkbox is off. The
                        // success message below is chosen from it.
                        if (!checkBoxMakeDefaultMonitorConfig.isSelected()) {
                            suradnice[0] = 0;
                        }
                        // FXchyba is cleared before the call, so any text found afterwards was set
                        // during this save and is treated as an error.
                        hlavnyFormOdkaz.FX = true;
                        hlavnyFormOdkaz.FXchyba = "";
                        hlavnyFormOdkaz.ulozParametreMonitorovAjPristrojov(suradnice);
                        // A non-empty error text is shown in the same confirmation dialog, and OK
                        // then ends the application.
                        if (hlavnyFormOdkaz.FXchyba.length() > 0) {
                            alert.setHeaderText(hlavnyFormOdkaz.FXchyba);
                        
                            Optional<ButtonType> resultERR = alert.showAndWait();
                            if (resultERR.get() == ButtonType.OK) {
                                Platform.exit();
                            }
                            
                        } else {
                            // The message differs only by whether the profile was also made the
                            // default.
                            if (suradnice[0] == 0)  {
                                alert.setHeaderText("Instruments position saved to config.txt\n\"aInstruments\" monitor profile in DCS World has been updated");
                                Optional<ButtonType> resultOK1 = alert.showAndWait();
                                if (resultOK1.get() == ButtonType.OK) Platform.exit();
                            } else {
                                alert.setHeaderText("Instruments position saved to config.txt\n\"aInstruments\" monitor profile in DCS World has been updated and selected as default config in DCS World");
                                Optional<ButtonType> resultOK2 = alert.showAndWait();
                                if (resultOK2.get() == ButtonType.OK) Platform.exit();
                            }
                        }
                        
                        // Reached when the user dismisses a dialog without OK. The flags are reset
                        // so the window stays usable for another attempt.
                        hlavnyFormOdkaz.FX = false;
                        hlavnyFormOdkaz.FXchyba = "";
                    }
                } else {
                    // Shown while any instrument's label is still red, meaning its flag is false.
                    Alert alertError = new Alert(Alert.AlertType.ERROR);
                    alertError.setHeaderText("All instruments must be positioned within monitor(s) area - instrument positions cannot be shown in red colour ! ");
                    alertError.showAndWait();
                    
                }
            }
        });
        
        
        // Children are drawn in insertion order, so monitor1 goes first to lie behind everything
        // else.
        root.getChildren().add(monitor1);  
        if (pocetMonitorov > 1) {
           // Added only with two monitors, because these three nodes are null otherwise.
           root.getChildren().addAll(stackMonitor2, monitor2, textCisloDruhehoMonitora);   
        }
        // The play area is added after the instruments and so is drawn above them. The drag check
        // refuses overlaps between them anyway.
        root.getChildren().addAll(mfcd1, mfcd2, ampcd, cdu, playscreen, textCisloPrvehoMonitora, textCopyright, textNazovProduktu, buttonSaveConfig,checkBoxMakeDefaultMonitorConfig, textRealMFCD1data,  textRealMFCD2data, textRealAMPCDdata, textRealCDUdata, textPlayscreenData, textNadpis, textOznacenieMFCD1, textOznacenieMFCD2, textOznacenieAMPCD, textOznacenieCDU, stackMonitor1);
                 
        // Fixed size keeps the absolute label and caption positions valid.
        primaryStage.setResizable(false);        
        primaryStage.setScene(scene);
        primaryStage.show();
    }

 
    //MENU pre PLAYSCEEN a pristroje
    private EventHandler<MouseEvent> menuPraveTlacitko = new EventHandler<MouseEvent>() {
        // Attached to the play area and to every instrument. Any click, with either button, hides
        // the monitor numbers and the instrument captions, and nothing in this class makes them
        // visible again.
        @Override
        public void handle(MouseEvent event) {          
            
            textCisloPrvehoMonitora.setVisible(false);
            if (pocetMonitorov > 1) textCisloDruhehoMonitora.setVisible(false);
            textOznacenieMFCD1.setVisible(false);
            textOznacenieMFCD2.setVisible(false);
            textOznacenieAMPCD.setVisible(false);
            textOznacenieCDU.setVisible(false);                    
            
            // Only a right click opens a menu. Left clicks end here after hiding the captions.
            if (event.getButton() == MouseButton.SECONDARY) {
                // The ids given at creation must match these strings exactly. Any other id is
                // ignored.
                switch (((Rectangle)event.getSource()).getId()) {
                    case ("playscreen"):{
                        cmPlayscreen.show(playscreen,event.getScreenX(), event.getScreenY());
                        break;
                    }
                    case ("mfcd1"): {
                        cmPristroje.show(mfcd1, event.getScreenX(), event.getScreenY());                        
                        // Recorded after showing the menu so that the shared instrument actions
                        // know their target when an item is chosen.
                        nadKtorymPristrojomBoloVyvolaneMenu = "mfcd1";
                        break;
                    }
                    case ("mfcd2"): {
                        cmPristroje.show(mfcd2, event.getScreenX(), event.getScreenY());
                        nadKtorymPristrojomBoloVyvolaneMenu = "mfcd2";
                        break;
                    }
                    case ("ampcd"): {
                        cmPristroje.show(ampcd,event.getScreenX(), event.getScreenY());
                        nadKtorymPristrojomBoloVyvolaneMenu = "ampcd";
                        break;
                    }
                    case ("cdu"): {
                        cmCDU.show(cdu,event.getScreenX(), event.getScreenY());
                        // No id is recorded for the CDU, because the CDU actions always act on
                        // cdu.
                        break;
                    }
                    default:
                      break;
                    }
            }
        }
    };

    /**
     * On primary press, this records the pressed node, the mouse position in scene coordinates
     * and the node's current translate. The drag and release handlers measure everything from
     * these values, so a release without a drag keeps the node where it is.
     */
    private EventHandler<MouseEvent> pristrojOnMousePressedEventHandler = new EventHandler<MouseEvent>() {
        @Override
        public void handle(MouseEvent event) {
            
            // A press with any other button leaves the stored origin untouched, so a right click
            // never disturbs a drag in progress.
            if(event.getButton() == MouseButton.PRIMARY){
                orgSceneX = event.getSceneX();
                orgSceneY = event.getSceneY();
                orgTranslateX = ((Rectangle) event.getSource()).getTranslateX();
                orgTranslateY = ((Rectangle) event.getSource()).getTranslateY();
                ktorymHybeme = (Rectangle) event.getSource();
                newTranslateX = orgTranslateX;
                newTranslateY = orgTranslateY;
          }
        }
     };
    
    /**
     * Moves the pressed rectangle with the mouse unless it touches an obstacle. Once overlaps is
     * set, it stays set until release, which then moves the rectangle back.
     */
    private EventHandler<MouseEvent> pristrojOnMouseDraggedEventHandler = new EventHandler<MouseEvent>() {
        @Override
        public void handle(MouseEvent event) {
            if(event.getButton() == MouseButton.PRIMARY){
                ktorymHybeme = (Rectangle) event.getSource();

                // Text, StackPane, Button and CheckBox children are skipped. Only Rectangle
                // children count as obstacles.
                for (Node node : root.getChildren()) {
                    if (node instanceof Rectangle) {
                        // Obstacles are the play area and the other instruments. Monitor
                        // backgrounds and the dragged rectangle itself are excluded by identity.
                        // Bounds in parent include the translate, so the test uses the rectangle's
                        // current on-screen place.
                        if (node != ktorymHybeme && node != monitor1 && node != monitor2 && ktorymHybeme.getBoundsInParent().intersects(node.getBoundsInParent())) {
                            overlaps = true;
                            ktoryToBol = ktorymHybeme;
                        } else {
                          // The offset is measured from the press point, not from the previous
                          // event, so setting it again for several nodes in one pass gives the
                          // same result. For example, a press at 700,100 and a pointer at 750,130
                          // give a translate of 50,30.
                          double offsetX = event.getSceneX() - orgSceneX;
                          double offsetY = event.getSceneY() - orgSceneY;
                          newTranslateX = orgTranslateX + offsetX;
                          newTranslateY = orgTranslateY + offsetY;
                          ((Rectangle) event.getSource()).setTranslateX(newTranslateX);                                            
                          ((Rectangle) event.getSource()).setTranslateY(newTranslateY);      
                        }
                    }
                }
             }
        }      
    };
    
    /**
     * Finishes a drag. The rectangle either goes back to its press-time place or gets its real
     * position computed and checked against the monitors.
     */
    private EventHandler<MouseEvent> pristrojOnMouseReleasedEventHandler = new EventHandler<MouseEvent>() {
        @Override
        public void handle(MouseEvent event) {
            if(event.getButton() == MouseButton.PRIMARY){
                // Restores the translate recorded on press and clears the flag for the next drag.
                // The real fields keep their previous values.
                if (overlaps) {
                    ktoryToBol.setTranslateX(orgTranslateX);
                    ktoryToBol.setTranslateY(orgTranslateY);
                    overlaps = false;
                } else {                    
                    // The monitors in real pixel space, matching the units of the instrument
                    // rectangles built below.
                    rectangleMonitor1 = new java.awt.Rectangle((int) monitor1x, (int) monitor1y, (int) monitor1width, (int) monitor1height);
                    if (pocetMonitorov > 1) rectangleMonitor2 = new java.awt.Rectangle((int) monitor2x, (int) monitor2y, (int) monitor2width, (int) monitor2height);
                    
                    switch (ktorymHybeme.getId()) {
                        case ("mfcd1"): {
                            // Drawn position plus translate, times MIERKA, gives real pixels. For
                            // example, (652.9 + 50) × 3.4 is about 2390.
                            realMfcd1X = (((Rectangle) event.getSource()).getX() + newTranslateX) * MIERKA;
                            realMfcd1Y = (((Rectangle) event.getSource()).getY() + newTranslateY) * MIERKA;                           
                            textRealMFCD1data.setText("MFCD1 : " + (int) realMfcd1size + "x" + (int) realMfcd1size + " [ " + (int) realMfcd1X + " , " + (int) realMfcd1Y + " ]");                            
                            // java.awt.Rectangle takes ints, so the containment test uses
                            // truncated coordinates and sizes.
                            rectanglePristroj = new java.awt.Rectangle((int) realMfcd1X, (int) realMfcd1Y, (int) realMfcd1size, (int) realMfcd1size);
                            //one monitor
                            if (pocetMonitorov == 1) {
                                // contains requires the whole instrument inside monitor 1.
                                // Touching the edge from inside still counts.
                                if(rectangleMonitor1.contains(rectanglePristroj)) { 
                                    textRealMFCD1data.setFill(Color.BLACK);
                                    mfcd1OK = true;
                                } else { 
                                    textRealMFCD1data.setFill(Color.RED);
                                    mfcd1OK = false;
                                }    
                            }                                
                                 
                            //two monitors
                            if (pocetMonitorov > 1) {
                                //totalX = je cely displej
                                if (!rectangleMonitor1.contains(rectanglePristroj) && !rectangleMonitor2.contains(rectanglePristroj)) {
                                    // Reached when neither monitor alone fully contains the
                                    // instrument. One that straddles the border between two
                                    // monitors is therefore rejected even if every part of it is
                                    // on some screen.
                                    textRealMFCD1data.setFill(Color.RED);
                                    mfcd1OK = false;
                                } else {
                                    textRealMFCD1data.setFill(Color.BLACK);
                                    mfcd1OK = true;
                                }
                            }                                      
                            break;
                        }
                        case ("mfcd2"): {
                            realMfcd2X = (((Rectangle) event.getSource()).getX() + newTranslateX) * MIERKA;
                            realMfcd2Y = (((Rectangle) event.getSource()).getY() + newTranslateY) * MIERKA;
                            textRealMFCD2data.setText("MFCD2 : " + (int) realMfcd2size + "x" + (int) realMfcd2size + " [ " + (int) realMfcd2X + " , " + (int) realMfcd2Y + " ]");
                            rectanglePristroj = new java.awt.Rectangle((int) realMfcd2X, (int) realMfcd2Y, (int) realMfcd2size, (int) realMfcd2size);
                            
                            //one monitor
                            if (pocetMonitorov == 1) {
                                if(rectangleMonitor1.contains(rectanglePristroj)) { 
                                    textRealMFCD2data.setFill(Color.BLACK);
                                    mfcd2OK = true;
                                } else { 
                                    textRealMFCD2data.setFill(Color.RED);
                                    mfcd2OK = false;
                                }    
                            }                                
                            
                            //two monitors
                            if (pocetMonitorov > 1) {
                                //totalX = je cely displej
                                if (!rectangleMonitor1.contains(rectanglePristroj) && !rectangleMonitor2.contains(rectanglePristroj)) {
                                    textRealMFCD2data.setFill(Color.RED);
                                    mfcd2OK = false;
                                } else {
                                    textRealMFCD2data.setFill(Color.BLACK);
                                    mfcd2OK = true;
                                }
                            }                          
                            break;
                        }
                        case ("ampcd"): {
                            realAmpcdX = (((Rectangle) event.getSource()).getX() + newTranslateX) * MIERKA;
                            realAmpcdY = (((Rectangle) event.getSource()).getY() + newTranslateY) * MIERKA;
                            textRealAMPCDdata.setText("AMPCD : " + (int) realAmpcdSize + "x" + (int) realAmpcdSize + " [ " + (int) realAmpcdX + " , " + (int) realAmpcdY + " ]");
                            rectanglePristroj = new java.awt.Rectangle((int) realAmpcdX, (int) realAmpcdY, (int) realAmpcdSize, (int) realAmpcdSize);
                            
                            //one monitor
                            if (pocetMonitorov == 1) {
                                if(rectangleMonitor1.contains(rectanglePristroj)) { 
                                    textRealAMPCDdata.setFill(Color.BLACK);
                                    ampcdOK = true;
                                } else { 
                                    textRealAMPCDdata.setFill(Color.RED);
                                    ampcdOK = false;
                                }    
                            }                                
                            
                            //two monitors
                            if (pocetMonitorov > 1) {
                                //totalX = je cely displej
                                if (!rectangleMonitor1.contains(rectanglePristroj) && !rectangleMonitor2.contains(rectanglePristroj)) {
                                    textRealAMPCDdata.setFill(Color.RED);
                                    ampcdOK = false;
                                } else {
                                    textRealAMPCDdata.setFill(Color.BLACK);
                                    ampcdOK = true;
                                }
                            }                            
                            break;
                        }
                        case ("cdu"): {
                            // Same conversion as the square instruments, but the test rectangle
                            // uses the CDU's separate width and height.
                            realCduX = (((Rectangle) event.getSource()).getX() + newTranslateX) * MIERKA;
                            realCduY = (((Rectangle) event.getSource()).getY() + newTranslateY) * MIERKA;
                            textRealCDUdata.setText("CDU : " + (int) realCDUwidth + "x" + (int) realCDUheight + " [ " + (int) realCduX + " , " + (int) realCduY + " ]");
                            rectanglePristroj = new java.awt.Rectangle((int) realCduX, (int) realCduY, (int) realCDUwidth, (int) realCDUheight);

                            //one monitor
                            if (pocetMonitorov == 1) {
                                if(rectangleMonitor1.contains(rectanglePristroj)) { 
                                    textRealCDUdata.setFill(Color.BLACK);
                                    cduOK = true;
                                } else {
                                    textRealCDUdata.setFill(Color.RED);
                                    cduOK = false;
                                }    
                            }                                
                            
                            //two monitors
                            if (pocetMonitorov > 1) {
                                //totalX = je cely displej
                                if (!rectangleMonitor1.contains(rectanglePristroj) && !rectangleMonitor2.contains(rectanglePristroj)) {
                                    textRealCDUdata.setFill(Color.RED);
                                    cduOK = false;
                                } else {
                                    textRealCDUdata.setFill(Color.BLACK);
                                    cduOK = true;
                                }
                            }                                                                                        
                            break;
                        }
                       default: {
                        }
                    }
                
                // Debug output repeats the computed real position of the rectangle just released.
                if (Main.debug) {
                    System.out.println(ktorymHybeme.getId());
                    System.out.println((((Rectangle) event.getSource()).getX() + newTranslateX) * MIERKA);
                    System.out.println((((Rectangle) event.getSource()).getY() + newTranslateY) * MIERKA);
                }
            }
          }
       }
    };
    
    /**
     * Wraps the text in a Label set as the item's graphic. The MenuItem's own text property stays
     * empty.
     */
    private MenuItem getMenuItemForLine(String menuName){
        Label menuLabel = new Label(menuName);
        MenuItem menuItem = new MenuItem();
        menuItem.setGraphic(menuLabel);
        return menuItem;
    }
      
    /**
     * Stores the caller's form before launch, because the instance JavaFX creates has no other way
     * to receive it.
     */
    static void main(HlavnyForm hlavnyForm) {
        hlavnyFormOdkaz = hlavnyForm;
        // Application.launch blocks until the JavaFX application exits and may only be called once
        // per JVM, so this method cannot open the window a second time.
        launch();
    }
    
}
