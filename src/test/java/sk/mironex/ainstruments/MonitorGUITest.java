/*
 * Opens the monitor-setup window from the main form and drives its JavaFX scene with synthetic
 * mouse events, then answers its dialogs and checks the files written on save. Every scene access
 * goes through naFX, so it runs on the FX application thread while the test thread waits up to 10
 * s for the result. Shapes are found by CSS id and moved with press, drag and release events
 * scaled by MIERKA. Save config is answered dialog by dialog, after which config.txt and the two
 * Lua files are read back. The three tests share the one scene and build on each other's layout.
 */
package sk.mironex.ainstruments;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.shape.Rectangle;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;

/** Monitor setup opened from the form; one window for the whole class, as JavaFX starts once. */
@Order(5)
class MonitorGUITest {

    /**
     * Screen pixels per scene unit. The first test checks it by expecting the 1920-pixel monitor
     * to be 1920 / 3.4 ≈ 564.7 units wide.
     */
    private static final double MIERKA = 3.4; //1920x1080 screen
    /**
     * Both paths are built from Windows environment variables, so the checks on the written files
     * only hold on that platform.
     */
    private static final Path PROFIL = Paths.get(System.getenv("ProgramFiles") + "\\Eagle Dynamics\\DCS World", "Config", "MonitorSetup", "aInstruments.lua");
    private static final Path OPTIONS = Paths.get(System.getenv("USERPROFILE") + "\\Saved Games\\DCS", "Config", "options.lua");
    private static Scene scena;

    @BeforeAll
    static void otvor() throws Exception {
        Harness.spusti();
        HlavnyForm form = Harness.form();
        Harness.naEDT(() -> form.buttonMonitorSetup.doClick());
        // Polls every 200 ms, at most 100 times (about 20 s), until a Stage titled aInstruments
        // exists.
        for (int i = 0; i < 100 && scena == null; i++) {
            Thread.sleep(200);
            try {
                // The window list is read on the FX thread. The first matching Stage supplies the
                // scene, and a null result keeps the loop going.
                scena = naFX(() -> Window.getWindows().stream().filter(w -> w instanceof Stage && "aInstruments".equals(((Stage) w).getTitle()))
                        .map(Window::getScene).findFirst().orElse(null));
            } catch (IllegalStateException e) {
                // JavaFX not started yet
            }
        }
        assertTrue(scena != null, "Monitor setup did not open");
    }

    /**
     * Runs c on the FX application thread and blocks for its result. An exception thrown by c
     * comes back wrapped in an ExecutionException, and the wait ends with a TimeoutException after
     * 10 s.
     */
    private static <T> T naFX(Callable<T> c) throws Exception {
        CompletableFuture<T> f = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                f.complete(c.call());
            } catch (Exception e) {
                f.completeExceptionally(e);
            }
        });
        return f.get(10, TimeUnit.SECONDS);
    }

    private static Rectangle uzol(String id) throws Exception {
        // The cast assumes every id used names a Rectangle, and an unknown id yields null.
        return naFX(() -> (Rectangle) scena.lookup("#" + id));
    }

    private static void mys(Node n, javafx.event.EventType<MouseEvent> typ, MouseButton tlacitko, double x, double y) throws Exception {
        naFX(() -> {
            // Scene and screen coordinates are both set to x,y. The button-down flags follow the
            // button passed, the click count is 1, and the event counts as still since the press.
            n.fireEvent(new MouseEvent(typ, x, y, x, y, tlacitko, 1, false, false, false, false,
                    tlacitko == MouseButton.PRIMARY, false, tlacitko == MouseButton.SECONDARY, false, false, true, null));
            return null;
        });
    }

    /** Drags an instrument so that its top left corner lands on this real screen position. */
    private static void presun(String id, int x, int y) throws Exception {
        Rectangle r = uzol(id);
        // The press lands 5 units inside the top-left corner, so the grab point is inside the
        // shape.
        double sx = r.getX() + 5;
        double sy = r.getY() + 5;
        mys(r, MouseEvent.MOUSE_PRESSED, MouseButton.PRIMARY, sx, sy);
        // The drag offset is the target corner in scene units minus the current corner. For mfcd1
        // to 1400,20 the pointer moves across by 1400.5 / 3.4 − r.getX() ≈ 411.91 − r.getX(),
        // aiming at the middle of the target pixel.
        mys(r, MouseEvent.MOUSE_DRAGGED, MouseButton.PRIMARY, sx + (x + 0.5) / MIERKA - r.getX(), sy + (y + 0.5) / MIERKA - r.getY());
        mys(r, MouseEvent.MOUSE_RELEASED, MouseButton.PRIMARY, sx + (x + 0.5) / MIERKA - r.getX(), sy + (y + 0.5) / MIERKA - r.getY());
    }

    /** Presses and releases the primary button on an instrument without moving it. */
    private static void klikni(String id) throws Exception {
        Rectangle r = uzol(id);
        mys(r, MouseEvent.MOUSE_PRESSED, MouseButton.PRIMARY, r.getX() + 5, r.getY() + 5);
        mys(r, MouseEvent.MOUSE_RELEASED, MouseButton.PRIMARY, r.getX() + 5, r.getY() + 5);
    }

    /** Right-clicks the node and chooses the item of its context menu. */
    private static void menu(String id, String polozka) throws Exception {
        Rectangle r = uzol(id);
        // Only the secondary click is fired. The chosen item is then searched for among all
        // showing context-menu windows.
        mys(r, MouseEvent.MOUSE_CLICKED, MouseButton.SECONDARY, r.getX() + 5, r.getY() + 5);
        naFX(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof ContextMenu && w.isShowing()) {
                    for (MenuItem item : ((ContextMenu) w).getItems()) {
                        // Items are matched by the text of a Label set as their graphic, not by
                        // their own text. If no showing menu holds the item, the exception makes
                        // naFX fail.
                        if (item.getGraphic() instanceof Label && ((Label) item.getGraphic()).getText().equals(polozka)) {
                            item.fire();
                            ((ContextMenu) w).hide();
                            return null;
                        }
                    }
                }
            }
            throw new IllegalStateException("no menu item " + polozka);
        });
    }

    /** Presses Save config; each dialog that follows is answered in turn, and their texts returned. */
    private static List<String> uloz(ButtonType... odpovede) throws Exception {
        // The button is searched for only among the root's direct children, and get() throws if it
        // is missing.
        Button uloz = naFX(() -> (Button) scena.getRoot().getChildrenUnmodifiable().stream()
                .filter(n -> n instanceof Button && ((Button) n).getText().equals("Save config")).findFirst().get());
        // Fired without waiting for the handler, so this thread stays free to answer the dialogs
        // it opens.
        Platform.runLater(uloz::fire);
        List<String> texty = new java.util.ArrayList<>();
        for (ButtonType odpoved : odpovede) {
            texty.add(odpovedz(odpoved));
        }
        return texty;
    }

    private static String odpovedz(ButtonType odpoved) throws Exception {
        // Waits for a showing dialog pane for up to 100 polls of 100 ms (about 10 s). It answers
        // the first pane found and returns that pane's header text.
        for (int i = 0; i < 100; i++) {
            String text = naFX(() -> {
                for (Window w : Window.getWindows()) {
                    Node pane = w.isShowing() && w.getScene() != null ? w.getScene().getRoot().lookup(".dialog-pane") : null;
                    if (pane instanceof DialogPane) {
                        String header = ((DialogPane) pane).getHeaderText();
                        ((Button) ((DialogPane) pane).lookupButton(odpoved)).fire();
                        return header;
                    }
                }
                return null;
            });
            if (text != null) {
                // Pauses before returning, so the answered dialog has closed before the next
                // search.
                Thread.sleep(300);
                return text;
            }
            Thread.sleep(100);
        }
        fail("no dialog");
        return null;
    }

    private static void zaskrtniDefault(boolean ano) throws Exception {
        naFX(() -> {
            // Only the first CheckBox among the root's children is touched. The first value of
            // config.txt follows it: 1 when ticked in the first test, 0 when cleared in the
            // second.
            scena.getRoot().getChildrenUnmodifiable().stream().filter(n -> n instanceof CheckBox).map(n -> (CheckBox) n).findFirst().get().setSelected(ano);
            return null;
        });
    }

    private static List<Integer> config() throws Exception {
        // Reads config.txt from the working directory, one integer per line; any other line makes
        // valueOf throw.
        return Files.readAllLines(Paths.get("config.txt")).stream().map(Integer::valueOf).collect(Collectors.toList());
    }

    @Test
    @Order(1)
    void rozlozenieSaUlozi() throws Exception {
        assertEquals(1920 / MIERKA, uzol("monitor1").getWidth(), 0.01);
        klikni("cdu"); //before any drag
        for (int i = 0; i < 3; i++) {
            // Three shrinks of 300 take the play screen from 1920 to 1020. That width is later
            // expected at index 3 of config.txt and in the profile.
            menu("playscreen", "Shrink Width by 300");
        }
        presun("mfcd1", 1400, 20);
        presun("mfcd2", 1400, 360);
        presun("ampcd", 1400, 700);
        List<Integer> predtym = config();
        // A rejected save must leave config.txt exactly as it was.
        assertTrue(uloz(ButtonType.OK).get(0).startsWith("All instruments must be positioned within monitor(s) area"));
        assertEquals(predtym, config());

        presun("cdu", 1050, 20);
        klikni("mfcd1"); //leaves the CDU where it was dropped
        zaskrtniDefault(true);
        // The first dialog is acknowledged with OK, and the second, about the default config, is
        // cancelled.
        List<String> dialogy = uloz(ButtonType.OK, ButtonType.CANCEL);
        assertTrue(dialogy.get(1).contains("selected as default config"), dialogy.toString());
        // The values run in this order. First come the default flag, two zeros, and the
        // play-screen width and height. Next come position and size for each instrument: left MFCD
        // 1400,20,300; right 1400,360,300; AMPCD 1400,700,300; CDU 1050,20,300,150. Last is the
        // monitor's 1920x1080.
        assertEquals(List.of(1, 0, 0, 1020, 1080, 1400, 20, 300, 1400, 360, 300, 1400, 700, 300, 1050, 20, 300, 150, 1920, 1080), config());
        String profil = Files.readString(PROFIL);
        assertTrue(profil.contains("width = 1020;\n          height = 1080;"), profil);
        assertTrue(profil.contains("LEFT_MFCD =\n{\n     x = 1400;\n     y = 20;\n     width = 300;\n     height = 300;"), profil);
        assertTrue(profil.contains("RIGHT_MFCD =\n{\n     x = 1400;\n     y = 360;"), profil);
        assertTrue(profil.contains("CENTER_MFCD =\n{\n     x = 1400;\n     y = 700;"), profil);
        assertTrue(profil.contains("CDU =\n{\n     x = 1050;\n     y = 20;\n     width = 300;\n     height = 150;"), profil);
        String options = Files.readString(OPTIONS);
        // Saving also selects the profile in options.lua and records the monitor size there.
        assertTrue(options.contains("[\"multiMonitorSetup\"] = \"aInstruments\"") && options.contains("[\"width\"] = 1920")
                && options.contains("[\"height\"] = 1080"), options);
    }

    @Test
    @Order(2)
    void nepouzityPristrojSaVynecha() throws Exception {
        // Marking the right MFCD unused must zero its three values at indices 8 to 10 and leave it
        // out of the profile.
        menu("mfcd2", "Don't use");
        zaskrtniDefault(false);
        uloz(ButtonType.OK, ButtonType.CANCEL);
        assertEquals(List.of(0, 0, 0), config().subList(8, 11));
        assertEquals(0, config().get(0));
        assertFalse(Files.readString(PROFIL).contains("RIGHT_MFCD"));
    }

    @Test
    @Order(3)
    void bezPriecinkaDCSChyba() throws Exception {
        String dcs = Main.DCSworldPath;
        // Main.DCSworldPath is a shared static field, so it is put back in finally even when the
        // assertion fails. Both dialogs are answered with OK.
        Main.DCSworldPath = "NULL";
        try {
            List<String> dialogy = uloz(ButtonType.OK, ButtonType.OK);
            assertTrue(dialogy.get(1).contains("DCS World folder not found"), dialogy.toString());
        } finally {
            Main.DCSworldPath = dcs;
        }
    }
}
