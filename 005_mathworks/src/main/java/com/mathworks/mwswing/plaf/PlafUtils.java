package com.mathworks.mwswing.plaf;

import javax.swing.LookAndFeel;
import javax.swing.UIManager;

/**
 * Questions about the look and feel in use.
 */
public class PlafUtils {

    private PlafUtils() {
    }

    /** @return true when the Plastic look and feel (MJStartup's option) is in use */
    public static boolean isPlasticLookAndFeel() {
        LookAndFeel laf = UIManager.getLookAndFeel();
        return laf != null && laf.getClass().getName().startsWith("com.jgoodies.looks.plastic.");
    }

    /** @return true when the Macintosh (Aqua) look and feel is in use */
    public static boolean isAquaLookAndFeel() {
        LookAndFeel laf = UIManager.getLookAndFeel();
        return laf != null && "Aqua".equals(laf.getID());
    }

    /** @return true when the Metal look and feel (Swing's cross-platform one) is in use */
    public static boolean isMetalLookAndFeel() {
        LookAndFeel laf = UIManager.getLookAndFeel();
        return laf != null && "Metal".equals(laf.getID());
    }

    /** Installs the desktop's look and feel, once, as MJStartup chooses it. */
    public static void setLookAndFeel() {
        new com.mathworks.mwswing.MJStartup();
    }
}
