package com.mathworks.toolbox.distcomp.mwlogin;

import com.mathworks.common.icons.DialogIcon;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.toolbox.distcomp.ui.AWTUtilities;

import java.awt.Component;
import java.util.ResourceBundle;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * This class is used to represent a dialog that has the following properties:
 * <ol>
 *  <li>It states that first time authentication is required</li>
 *  <li>It provides the user with two options; Continue or Cancel.</li>
 *  <li>It is implemented using the com.mathworks.common.* APIs.</li>
 * </ol>
 */
final class AuthenticationRequiredDialog {

    /** 
     * Indicates that the user has chosen to continue. 
     */
    static final int CONTINUE = 0;

    /** 
     * Indicates that the user has chosen to cancel. 
     */
    static final int CANCEL = 1;
    
    /**
     * Resource bundle for the dialog text.
     */
    private static final ResourceBundle sRes = 
        ResourceBundle.getBundle("com.mathworks.toolbox.distcomp.mwlogin.resources.RES_mwlogin");

    /** 
     * Private constructor to prevent instantiation. 
     */
    private AuthenticationRequiredDialog() {
    }

    /**
     * Displays a modal dialog informing the user that first time authentication is required and
     * returns which button was clicked.
     *
     * @param aParent The parent Component for the dialog.
     * 
     * @return An {@code AuthenticationRequiredDialog.CONTINUE} if the user has chosen to continue,
     *         {@code AuthenticationRequiredDialog.CANCEL} if the user has chosen to cancel.
     * 
     */
    static int showDialog(final Component aParent) {

        // The dialog is built on the event dispatch thread. This thread then waits on the Future
        // for the chosen option.
        final Future<Integer> theFuture =
            AWTUtilities.<Integer>invokeAndWait(new Callable<Integer>() {
                    public Integer call() throws Exception {
                        return showDialogOnEdtThread(aParent);
                    }
                });

        try {
            return theFuture.get();
        } catch (final InterruptedException anIE) {
            // Should never get an InterruptedException.
            assert false : "Did not expect an InterruptedException" + anIE.getMessage();
            // With assertions disabled, an interrupt is treated as if the user cancelled.
            return CANCEL;
        } catch (final ExecutionException anEE) {
            // The callable throws no checked exceptions, so the cause is expected to be unchecked.
            // It is rethrown unwrapped so callers see the original failure.
            final Throwable theCause = anEE.getCause();

            assert theCause != null : "There must be a cause for the ExecutionException";
            assert theCause instanceof RuntimeException || theCause instanceof Error
                : "Cause must be either RuntimeException or Error";

            if (theCause instanceof Error) {
                throw (Error) theCause;
            } else {
                throw (RuntimeException) theCause;
            }
        }

    }

    /**
     * Displays a modal dialog informing the user that first time authentication is required and
     * returns which button was clicked. Must be called on the event dispatch thread.
     *
     * @param aParent The parent Component for the dialog.
     * 
     * @return An {@code AuthenticationRequiredDialog.CONTINUE} if the user has chosen to continue,
     *         {@code AuthenticationRequiredDialog.CANCEL} if the user has chosen to cancel.
     * 
     */
    private static int showDialogOnEdtThread(final Component aParent) {

        // Swing components must be created and shown on this thread. showDialog arranges that.
        assert SwingUtilities.isEventDispatchThread() : "This should only run on the AWT thread";

        final String[] theOptions = { sRes.getString("AuthenticationRequiredDialog.ContinueButton"),
                                      sRes.getString("AuthenticationRequiredDialog.CancelButton") };
    
        // With custom options the return value is the index of the chosen button. The order in
        // theOptions must therefore match CONTINUE = 0 and CANCEL = 1.
        final int theChosenOption = 
                MJOptionPane.showOptionDialog(aParent,
                                              sRes.getString("AuthenticationRequiredDialog.Label"),
                                              sRes.getString("AuthenticationRequiredDialog.Title"),
                                              JOptionPane.OK_CANCEL_OPTION,
                                              JOptionPane.WARNING_MESSAGE,
                                              DialogIcon.WARNING_32x32.getIcon(),
                                              theOptions,
                                              theOptions[0]);
    
        // Closing the window without choosing returns CLOSED_OPTION (-1), which is mapped to
        // CANCEL.
        return (theChosenOption != JOptionPane.CLOSED_OPTION) ? theChosenOption : 
            CANCEL;
    }

}
