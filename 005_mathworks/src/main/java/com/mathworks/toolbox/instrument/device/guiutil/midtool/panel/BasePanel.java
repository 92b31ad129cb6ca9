/*
 * Base Swing panel for one editor view. It keeps the DriverClient it was built with and a
 * listening flag, and its four hooks do nothing until a subclass overrides them to load a node,
 * save a node, or react to a driver loading or unloading.
 */
package com.mathworks.toolbox.instrument.device.guiutil.midtool.panel;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.instrument.device.guiutil.midtool.DriverClient;
import com.mathworks.toolbox.instrument.device.guiutil.midtool.DriverModel;
import com.mathworks.toolbox.instrument.device.guiutil.midtool.MIDNode;

import java.awt.Insets;

public class BasePanel extends MJPanel {
    public static Insets sTextFieldInsets = new Insets(0, 2, 0, 2);
    protected DriverClient fDriverClient = null;

    /**
     * Starts true; in this class it is changed only by setIsListening and read only by
     * isListening.
     */
    private boolean fListenForChanges = true;

    public BasePanel(DriverClient driverClient) {
        fDriverClient = driverClient;
    }

    public void updatePanel(MIDNode node) {
    }

    public void updateNode(MIDNode node) {
    }

    public void driverDidLoad(DriverModel driver) {
    }

    public void driverWillUnload(DriverModel driver) {
    }

    public void setIsListening(boolean isListening) {
        fListenForChanges = isListening;
    }

    public boolean isListening() {
        return fListenForChanges;
    }
}
