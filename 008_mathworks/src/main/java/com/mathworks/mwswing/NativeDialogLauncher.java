package com.mathworks.mwswing;

/**
 * A Launcher interface with the viewmodel level
 * <p/>
 */
public interface NativeDialogLauncher {
    /**
     * @return dialogTitle
     */
    public String getDialogTitle();

    /**
     * Notifies the model that the dialog has been closed
     */
    public void dialogClosed();
}
