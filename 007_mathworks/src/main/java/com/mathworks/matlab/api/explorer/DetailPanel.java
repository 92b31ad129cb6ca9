package com.mathworks.matlab.api.explorer;

import javax.swing.JComponent;

/** The panel the details pane shows for one file. */
public interface DetailPanel {

    JComponent getComponent();

    Status getLoadStatus();

    boolean isScrollBarNeeded();
}
