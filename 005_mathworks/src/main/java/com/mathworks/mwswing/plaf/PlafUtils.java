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
}
