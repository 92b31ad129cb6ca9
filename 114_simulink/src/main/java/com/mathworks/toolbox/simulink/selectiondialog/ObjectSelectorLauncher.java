/*
 * Builds a selection dialog and starts a LaunchThread on it at once; the no-argument constructor
 * always builds a signal dialog, while the sized one chooses signal or block by comparing the
 * title with localized resource strings.
 */
package com.mathworks.toolbox.simulink.selectiondialog;

import java.util.ResourceBundle;

public class ObjectSelectorLauncher {

    private SelectionDialog fSDialog;

    public SelectionDialog getSelectionDialog() {
        return fSDialog;
    }

    public ObjectSelectorLauncher() {
        fSDialog = new SignalSelectionDialog();
        LaunchThread t = new LaunchThread(fSDialog);
        t.start();
    }

    public ObjectSelectorLauncher(String aDialogTitle, int aSWidth, int aSHeight) {
        // The title must not be null; if it matches neither resource string, no dialog or thread
        // is created and getSelectionDialog returns null.
        if(aDialogTitle.equals(sRes.getString("string.SignalSelectionDialog"))) {
            //output signal selection dialog.
            fSDialog = new SignalSelectionDialog(aSWidth, aSHeight);
            LaunchThread t = new LaunchThread(fSDialog);
            t.start();
        }
        if(aDialogTitle.equals(sRes.getString("string.BlockSelectionDialog"))) {
            //output block selection dialog.
            fSDialog = new BlockSelectionDialog(aSWidth, aSHeight);
            LaunchThread t = new LaunchThread(fSDialog);
            t.start();
        }
    }

    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.toolbox.simulink.selectiondialog.resources.RES_selectiondialog");
}//End of class "ObjectSelectorLauncher".
