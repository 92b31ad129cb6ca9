/*
 * Asks the user, in a warning dialog with localized Continue and Cancel buttons, whether to go on
 * to authentication, and returns CONTINUE or CANCEL. showDialog may be called from any thread. It
 * hands the work to the AWT event thread through AWTUtilities.invokeAndWait and carries the answer
 * back in an AtomicReference, while showDialogOnEdtThread builds and shows the dialog there.
 */
package com.mathworks.toolbox.distcomp.mwlogin;

import com.mathworks.common.icons.DialogIcon;
import com.mathworks.jmi.AWTUtilities;
import com.mathworks.mwswing.MJOptionPane;

import java.awt.Component;
import java.util.ResourceBundle;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

final class AuthenticationRequiredDialog {
    /**
     * These values are indexes into the options array built in showDialogOnEdtThread, so the
     * Continue button must stay first and the Cancel button second.
     */
    static final int CONTINUE = 0;
    static final int CANCEL = 1;

    private static final ResourceBundle sRes;

    private AuthenticationRequiredDialog() {}

    static {
        sRes = ResourceBundle.getBundle("com.mathworks.toolbox.distcomp.mwlogin.resources.RES_mwlogin");
    }
    
    static int showDialog(final Component parent) {
        final AtomicReference<Integer> result = new AtomicReference<Integer>();

        try {
            AWTUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    result.set(showDialogOnEdtThread(parent));
                }
            });
        } catch (Throwable e) {
            // Any failure while handing the dialog to the event thread, checked or not, reaches
            // the caller as an unchecked RuntimeException.
            throw new RuntimeException(e);
        }

        return result.get();
    }
    
    private static int showDialogOnEdtThread(final Component parent) {
        assert SwingUtilities.isEventDispatchThread() : "This should only run on the AWT thread";
   
        final String[] options = new String[] {
            sRes.getString("AuthenticationRequiredDialog.ContinueButton"),
            sRes.getString("AuthenticationRequiredDialog.CancelButton")
        };

        return MJOptionPane.showOptionDialog(
            parent,
            sRes.getString("AuthenticationRequiredDialog.Label"),
            sRes.getString("AuthenticationRequiredDialog.Title"),
            MJOptionPane.OK_CANCEL_OPTION,
            MJOptionPane.WARNING_MESSAGE,
            DialogIcon.WARNING_32x32.getIcon(),
            options,
            options[0]);
    }
}
