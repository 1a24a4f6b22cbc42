/*
 * Paints a borderless window with four solid quadrants at a known screen position. It then
 * captures that area through GenerujObraz and GenerujObrazJNA and decodes the returned bytes as
 * JPEG. Colours are compared with a per-channel tolerance, because JPEG compression shifts them.
 * The rotated capture is checked quadrant by quadrant to pin down the direction of turning.
 */
package sk.mironex.ainstruments;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.JPanel;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;

/** Capture: a window painted in four known colours at 100,100 (200x100), read by both grab methods. */
@Order(1)
class ObrazTest {

    private static JFrame okno;

    @BeforeAll
    static void namaluj() throws Exception {
        Harness.naEDT(() -> {
            okno = new JFrame("farby");
            okno.setUndecorated(true);
            // The content is 200x100 at screen position 100,100. Each colour fills one 100x50
            // quadrant: red top left, green top right, blue bottom left and yellow bottom right.
            okno.setBounds(100, 100, 200, 100);
            okno.setContentPane(new JPanel() {
                @Override
                protected void paintComponent(Graphics g) {
                    g.setColor(Color.RED);
                    g.fillRect(0, 0, 100, 50);
                    g.setColor(Color.GREEN);
                    g.fillRect(100, 0, 100, 50);
                    g.setColor(Color.BLUE);
                    g.fillRect(0, 50, 100, 50);
                    g.setColor(Color.YELLOW);
                    g.fillRect(100, 50, 100, 50);
                }
            });
            okno.setVisible(true);
        });
        // Gives the window time to appear and paint before anything captures the screen.
        Thread.sleep(1500);
    }

    @AfterAll
    static void zavri() throws Exception {
        Harness.naEDT(() -> okno.dispose());
    }

    private static BufferedImage jpeg(byte[] data) throws IOException {
        // ImageIO.read returns null for bytes it cannot decode, and the assertion turns that into
        // a readable failure.
        BufferedImage obraz = ImageIO.read(new ByteArrayInputStream(data));
        assertTrue(obraz != null, "not a JPEG");
        return obraz;
    }

    private static void farba(BufferedImage obraz, int x, int y, Color ocakavana) {
        Color c = new Color(obraz.getRGB(x, y));
        // Each channel must be within 39 of the expected value, which absorbs JPEG loss.
        assertTrue(Math.abs(c.getRed() - ocakavana.getRed()) < 40 && Math.abs(c.getGreen() - ocakavana.getGreen()) < 40
                && Math.abs(c.getBlue() - ocakavana.getBlue()) < 40, "at " + x + "," + y + " " + c + " instead of " + ocakavana);
    }

    @Test
    void robotDavaOblastAjOtocenu() throws Exception {
        // The first four arguments match the window's bounds, so the capture covers the window
        // exactly.
        GenerujObraz robot = new GenerujObraz(100, 100, 200, 100, 0, 0, 10, 10);
        BufferedImage rovno = jpeg(robot.obrazAkoEncodedString(0, false));
        assertEquals(200, rovno.getWidth());
        assertEquals(100, rovno.getHeight());
        farba(rovno, 50, 25, Color.RED);
        farba(rovno, 150, 25, Color.GREEN);
        farba(rovno, 50, 75, Color.BLUE);
        farba(rovno, 150, 75, Color.YELLOW);

        // A 90 rotation swaps width and height and turns clockwise. Blue at 50,75 moves to about
        // (100 − 75, 50) = 25,50, and green at 150,25 moves to about 75,150.
        BufferedImage otoceny = jpeg(robot.obrazAkoEncodedString(90, false));
        assertEquals(100, otoceny.getWidth());
        assertEquals(200, otoceny.getHeight());
        farba(otoceny, 25, 50, Color.BLUE);
        farba(otoceny, 75, 50, Color.RED);
        farba(otoceny, 25, 150, Color.YELLOW);
        farba(otoceny, 75, 150, Color.GREEN);
    }

    @Test
    void jnaDavaTenIstyObrazAkoRobot() throws Exception {
        GenerujObraz robot = new GenerujObraz(100, 100, 200, 100, 0, 0, 10, 10);
        GenerujObrazJNA jna = new GenerujObrazJNA(0, 0, 10, 10);
        // The JNA grabber gets its area only through zmenMFCD, here set to the window's bounds.
        jna.zmenMFCD(100, 100, 200, 100);
        BufferedImage obraz = jpeg(jna.obrazAkoEncodedString(0, false));
        assertEquals(200, obraz.getWidth());
        assertEquals(100, obraz.getHeight());
        // Harness.rozdiel must report less than 3 between the two captures of the same area.
        assertTrue(Harness.rozdiel(obraz, jpeg(robot.obrazAkoEncodedString(0, false)), 0) < 3);
        farba(obraz, 150, 75, Color.YELLOW);
    }
}
