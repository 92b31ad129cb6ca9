/*
 * Stand-in for the host's desktop services (com.mathworks.mlservices.MatlabDesktopServices):
 * the desktop it hands out is the host's docking desktop of the widgets' framework
 * (com.mathworks.widgets.desk.Desktop, the fuller of the two desktops in the parts), made on first
 * use; until the host opens its main frame (initMainFrame), that desktop has no main frame (null,
 * so dialogs centre on the screen). Like the host's, it is a toolstrip desktop (its frames carry a
 * toolstrip, and its clients' tabs show there). The program's own older desktop (mde.desk.MLDesktop, on
 * mwswing.desk) is reached through MLDesktop.getInstance().
 */
package com.mathworks.mlservices;

import com.mathworks.widgets.desk.Desktop;

public final class MatlabDesktopServices {
    private static Desktop sDesktop;

    private MatlabDesktopServices() {
    }

    public static synchronized Desktop getDesktop() {
        if (sDesktop == null) {
            sDesktop = new Desktop("Desktop", false) {
                @Override
                public boolean useToolstrip() {
                    return true;
                }
            };
        }
        return sDesktop;
    }
}
