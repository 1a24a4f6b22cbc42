/*
 * Reports how many screens the local graphics environment has and each screen's bounds in desktop
 * pixels.
 */
package sk.mironex.ainstruments;

import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;

public class MonitorDetect {

    /**
     * Read once per instance, so screens attached later need a new MonitorDetect; valid indexes
     * run from 0 to getPocetMonitorov() - 1.
     */
    private final GraphicsDevice[] monitory = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();

    public int getPocetMonitorov() {
        return monitory.length;
    }

    // x, y, sirka, vyska monitora v pixeloch plochy
    public int[] dajParametreMonitora(int i) {
        Rectangle r = monitory[i].getDefaultConfiguration().getBounds();
        return new int[]{r.x, r.y, r.width, r.height};
    }
}
