package com.mathworks.mwswing;

import com.mathworks.mwswing.plaf.PlafUtils;

/**
 * Not intended for direct consumption. Loads necessary resources to set up GUI
 * look and feel.
 */
public class InitPlafAndJIDE {

    /**
     * Set only after both steps finish, so a failed step leaves it false and a later call tries
     * again.
     */
    private static boolean sInitialized = false;

    static {
        // Loading this class is enough to trigger initialization.
        init();
    }

    private InitPlafAndJIDE() { }

    /**
     * Main entry point to initialize other GUI things.
     */
    static void init() {
        if (sInitialized) {
            return;
        }

        // The look and feel is installed before JIDE is set up.
        PlafUtils.setLookAndFeel();
        MJUtilities.initJIDE();

        sInitialized = true;
    }
}
