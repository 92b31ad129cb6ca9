package com.mathworks.toolbox.distcomp.configui.properties;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.SwingUtilities;

/**
 * Implements the <code>MatlabCommitObserver</code> interface.  This object
 * handles all methods of the interface in a thread-safe fashion by
 * making sure they get called on the AWT event dispatch thread.  Once any
 * of the methods have been called the other methods do nothing.
 */
class DialogCommitObserver implements MatlabCommitObserver {
    /**
     * Flag tracking if this object has been used yet or not.
     */
    private AtomicBoolean fHasBeenSet;
    
    /**
     * The dialog to inform of commit success/failure.
     */
    private PropertyDialog fDialog;
    
    
    /**
     * Creates an uninitialized object.
     * 
     * @param dialog the dialog to inform if the commit succeeds or fails.
     */
    public DialogCommitObserver(final PropertyDialog dialog) {
        fDialog = dialog;
        fHasBeenSet = new AtomicBoolean(false);
    }



    
    /**
     * The commit of changes represented by this object succeeded.
     */
    public synchronized void commitSucceeded() {
        // getAndSet lets only the first of the three notifications through. Any later call, of any
        // kind, returns without telling the dialog.
        if (fHasBeenSet.getAndSet(true)) {
            return;
        }

        // The dialog handler runs later on the event dispatch thread, so this method may be called
        // from any thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                fDialog.handleCommitSucceeded();
            }
        });
    }
    

    /**
     * The commit of changes represented by this object failed.
     */
    public synchronized void commitFailed(final ConfigSectionName section,
        final String propertyName, final String reason) {
        // Same single-use rule as commitSucceeded.
        if (fHasBeenSet.getAndSet(true)) {
            return;
        }

        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                fDialog.handleCommitFailure(section, propertyName, reason);
            }
        });
    }


    /**
     * Cannot save the current configuration.
     */
    public synchronized void saveFailed(final String message) {
        // Same single-use rule as commitSucceeded.
        if (fHasBeenSet.getAndSet(true)) {
            return;
        }

        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                fDialog.handleSaveFailure(message);
            }
        });
    }
}
