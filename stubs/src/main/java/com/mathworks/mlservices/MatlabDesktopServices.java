/*
 * Stand-in for the host's desktop services (com.mathworks.mlservices.MatlabDesktopServices):
 * the desktop it hands out is the program's own desktop object (MLDesktop), as the host's is;
 * until the host opens its main frame (initMainFrame), that desktop has no main frame (null, so
 * dialogs centre on the screen).
 */
package com.mathworks.mlservices;

import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mwswing.desk.Desktop;

public final class MatlabDesktopServices {
    private MatlabDesktopServices() {
    }

    public static Desktop getDesktop() {
        return MLDesktop.getInstance();
    }
}
