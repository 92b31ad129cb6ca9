package com.mathworks.toolbox.instrument.device.guiutil.midtool;

import com.mathworks.mwswing.MJFrame;

/**
 * The window that holds the driver editor's panels: their dialogs open over its frame.
 */
public interface DriverClient {

    MJFrame getBrowserFrame();
}
