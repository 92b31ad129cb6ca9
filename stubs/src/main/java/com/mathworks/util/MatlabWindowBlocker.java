package com.mathworks.util;

import java.awt.event.ComponentAdapter;

/*
 * Stand-in for the host library class com.mathworks.util.MatlabWindowBlocker (not in any part).
 * Called members only: while a modal dialog shows it disables the engine's own windows, through
 * the hooks the engine bridge installs in FactoryUtils.
 */
public class MatlabWindowBlocker extends ComponentAdapter {
    public void componentShown(java.awt.event.ComponentEvent e) {
        FactoryUtils.disableMatlabWindows();
    }

    public void componentHidden(java.awt.event.ComponentEvent e) {
        FactoryUtils.restoreMatlabWindows();
    }
}
