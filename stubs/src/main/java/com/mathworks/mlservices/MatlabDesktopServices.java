/*
 * Stand-in for the host's desktop services (com.mathworks.mlservices.MatlabDesktopServices):
 * no host desktop runs here, so its main frame is null (dialogs centre on the screen).
 */
package com.mathworks.mlservices;

import javax.swing.JFrame;

public final class MatlabDesktopServices {
    private static final Desktop DESKTOP = new Desktop();

    private MatlabDesktopServices() {
    }

    public static Desktop getDesktop() {
        return DESKTOP;
    }

    public static final class Desktop {
        public JFrame getMainFrame() {
            return null;
        }
    }
}
