package com.mathworks.installer;

import java.io.File;

/**
 * Stand-in for the installer's native install library (mwinstall, not in any part): it holds the
 * keys that check a File Installation Key and decode the product archives. This stand-in holds no
 * keys: it accepts no installation key and decodes nothing. Called members only.
 */
public final class mwinstall {

    private mwinstall() {
    }

    /**
     * 1 where the installing user may write the destination folder (or the nearest folder above it
     * that is there), else -1.
     */
    public static int RunningAsAdministrator() {
        File dest = new File(util.getDestinationPath().length() == 0 ? util.getSourcePath() : util.getDestinationPath());
        while (dest != null && !dest.exists()) {
            dest = dest.getAbsoluteFile().getParentFile();
        }
        return dest != null && dest.canWrite() ? 1 : -1;
    }

    /**
     * Accepts no key: this stand-in holds none.
     */
    public static boolean checkFIK(String key) {
        return false;
    }

    public static boolean isNetworkKey(String key) {
        return false;
    }

    public static boolean isDemoKey(String key) {
        return false;
    }

    /**
     * The archive keys' length and count: none here.
     */
    public static int getKeyLength() {
        return 0;
    }

    public static int getKeyCount() {
        return 0;
    }
}
