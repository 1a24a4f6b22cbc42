/*
 * Stand-in for DCS World's window (the simulator itself can't run here).
 * java stubs/DcsStandIn.java "<map line>"
 * A full-screen undecorated window titled "Digital Combat Simulator": a grid of coloured
 * 100 px cells, each labelled with its screen position, so a tablet's picture shows which
 * region was captured; and, white on black in the map region (0, 0, 350, 30), the F10 map's
 * coordinate line given as the argument, e.g. "N41-55-22.13 E41-48-02.45, 1234m".
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class DcsStandIn {

    public static void main(String[] args) {
        String riadokMapy = args.length > 0 ? args[0] : "";
        SwingUtilities.invokeLater(() -> {
            Rectangle obrazovka = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
            JFrame okno = new JFrame("Digital Combat Simulator");
            okno.setUndecorated(true);
            okno.setBounds(obrazovka);
            okno.setContentPane(new JPanel() {
                @Override
                protected void paintComponent(Graphics g) {
                    for (int x = 0; x < getWidth(); x += 100) {
                        for (int y = 0; y < getHeight(); y += 100) {
                            int h = (x / 100) * 7919 + (y / 100) * 104729;
                            g.setColor(new Color((h * 37) & 255, (h * 71 + 90) & 255, (h * 113 + 170) & 255));
                            g.fillRect(x, y, 100, 100);
                            g.setColor(Color.BLACK);
                            g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 11));
                            g.drawString(x + "," + y, x + 3, y + 95);
                        }
                    }
                    g.setColor(Color.BLACK);
                    g.fillRect(0, 0, 350, 30);
                    g.setColor(Color.WHITE);
                    int velkost = 22;
                    do {
                        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, velkost--));
                    } while (g.getFontMetrics().stringWidth(riadokMapy) > 340 && velkost > 8);
                    g.drawString(riadokMapy, 5, 22);
                }
            });
            okno.setVisible(true);
            System.out.println("DCS stand-in shown");
        });
    }
}
