package com.mathworks.toolstrip.components.gallery.view;

import javax.swing.JComponent;
import javax.swing.JProgressBar;

/**
 * The busy indicator a gallery shows while it fills.
 */
class BusyAffordanceProxy {
    private final JProgressBar fBar = new JProgressBar();

    BusyAffordanceProxy() {
        fBar.setIndeterminate(false);
    }

    JComponent getComponent() {
        return fBar;
    }

    void start() {
        fBar.setIndeterminate(true);
    }

    void stop() {
        fBar.setIndeterminate(false);
    }
}
