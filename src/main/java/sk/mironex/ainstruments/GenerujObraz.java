/*
 * Captures screen rectangles with java.awt.Robot and turns them into JPEG bytes for the tablets. A
 * capture of the main area is first turned clockwise by otoc and then compressed by zakoduj, which
 * lowers the quality until the JPEG fits one UDP packet. The right-MFCD capture is only
 * compressed, and the map capture is returned as a raw image. GenerujObrazJNA also uses both
 * static helpers, so their rules hold for either capture method.
 */
package sk.mironex.ainstruments;

import java.awt.AWTException;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

// Grabovacia metoda 1: obraz z obrazovky cez java.awt.Robot
public class GenerujObraz {

    private static final float KVALITA_MFCD = 0.7f;
    private static final float KVALITA_CDU = 0.9f; //text CDU/UFC potrebuje ostrejsi obraz
    /**
     * Upper bound in bytes for one encoded picture, kept under the 65,507-byte UDP payload limit
     * of IPv4.
     */
    private static final int MAX_VELKOST_PAKETU = 65000;

    private final Robot robot;
    /**
     * zmenDualMFCD replaces both areas; zmenMFCD replaces only this main area and leaves the right
     * one where it was.
     */
    private Rectangle oblast;
    private Rectangle oblastPravehoMFCD;

    public GenerujObraz(int lx, int ly, int lw, int lh, int rx, int ry, int rw, int rh) throws AWTException {
        robot = new Robot();
        zmenDualMFCD(lx, ly, lw, lh, rx, ry, rw, rh);
    }

    public void zmenMFCD(int x, int y, int w, int h) {
        oblast = new Rectangle(x, y, w, h);
    }

    public void zmenDualMFCD(int lx, int ly, int lw, int lh, int rx, int ry, int rw, int rh) {
        oblast = new Rectangle(lx, ly, lw, lh);
        oblastPravehoMFCD = new Rectangle(rx, ry, rw, rh);
    }

    public byte[] obrazAkoEncodedString(int rotacia, boolean cdu) throws IOException {
        return zakoduj(otoc(robot.createScreenCapture(oblast), rotacia), cdu);
    }

    public byte[] obrazPravehoAkoEncodedString() throws IOException {
        return zakoduj(robot.createScreenCapture(oblastPravehoMFCD), false);
    }

    public BufferedImage posliObrazMapy(int x, int y, int w, int h) {
        return robot.createScreenCapture(new Rectangle(x, y, w, h));
    }

    // otoci obraz v smere hodinovych ruciciek o 0, 90, 180 alebo 270 stupnov
    static BufferedImage otoc(BufferedImage obraz, int rotacia) {
        // Any multiple of 360, negative ones included, returns the very same image object
        // unchanged.
        if (rotacia % 360 == 0) {
            return obraz;
        }
        // For 90 and 270 the sides swap, so a 400x300 capture becomes a 300x400 canvas.
        boolean naVysku = rotacia % 180 != 0;
        int w = naVysku ? obraz.getHeight() : obraz.getWidth();
        int h = naVysku ? obraz.getWidth() : obraz.getHeight();
        BufferedImage otoceny = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = otoceny.createGraphics();
        // Moving the origin to the canvas centre, rotating there and drawing the source centred on
        // that point turns the picture about its middle, so it fills the new canvas exactly.
        g.translate(w / 2.0, h / 2.0);
        g.rotate(Math.toRadians(rotacia));
        g.drawImage(obraz, -obraz.getWidth() / 2, -obraz.getHeight() / 2, null);
        g.dispose();
        return otoceny;
    }

    // JPEG, ktory sa zmesti do jedneho UDP paketu
    static byte[] zakoduj(BufferedImage obraz, boolean cdu) throws IOException {
        float kvalita = cdu ? KVALITA_CDU : KVALITA_MFCD;
        byte[] jpeg;
        // Each pass builds a new writer and stream. Quality starts at 0.7 (0.9 for CDU) and falls
        // by 0.1 per pass, so an MFCD picture gets about seven tries, down to 0.1. The last result
        // is returned even if it is still above the limit.
        do {
            ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
            ImageWriteParam param = writer.getDefaultWriteParam();
            param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            param.setCompressionQuality(kvalita);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ImageOutputStream ios = ImageIO.createImageOutputStream(out)) {
                writer.setOutput(ios);
                writer.write(null, new IIOImage(obraz, null, null), param);
            } finally {
                writer.dispose();
            }
            jpeg = out.toByteArray();
            kvalita -= 0.1f;
        } while (jpeg.length > MAX_VELKOST_PAKETU && kvalita > 0.05f);
        return jpeg;
    }
}
