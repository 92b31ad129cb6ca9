package com.mathworks.toolbox.instrument.guiutil;

import javax.swing.SwingUtilities;

/**
 * Run once the engine is ready, after the first new object dialog opened: the engine has handed
 * the hardware and driver lists to NewObjectDialog.initHardwareForLayout by then, so the dialog
 * fills its lists from them and leaves its waiting view.
 */
public class CreationDialogRunnable implements Runnable {

    private final NewObjectDialog dialog;

    public CreationDialogRunnable(NewObjectDialog dialog) {
        this.dialog = dialog;
    }

    public void run() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                dialog.updateDeviceComponents();
                dialog.updateForData();
                dialog.setMode(1);
            }
        });
    }
}
