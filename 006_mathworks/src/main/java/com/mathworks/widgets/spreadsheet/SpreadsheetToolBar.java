package com.mathworks.widgets.spreadsheet;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJToolBar;

import javax.swing.SwingUtilities;

/** Handles spreadsheet-specific tasks like save, print and copy and paste operations. */
public class SpreadsheetToolBar extends MJToolBar {

    /** Saves to a file */
    protected MJButton fSaveButton = null;

    /** Cuts the currently selected row or columns or data cells. */
    protected MJButton fCutButton = null;

    /** Copies the currently selected row or columns or data cells. */
    protected MJButton fCopyButton = null;

    /** Pastes the clipboard into the model. */
    protected MJButton fPasteButton = null;

    /** The graphical presentation of the print action. */
    protected MJButton fPrintButton = null;

    /**
     * Assembles the full tool bar.
     *
     * @param aActionActor the context to which actions are applied
     */
    public SpreadsheetToolBar(Object aActionActor) {
        // Each cast requires add to return an MJButton for the action.
        fSaveButton = (MJButton)add(SpreadsheetActions.getSaveAction(aActionActor));
        addSeparator();
        fCutButton = (MJButton)add(SpreadsheetActions.getCutAction(aActionActor));
        fCopyButton = (MJButton)add(SpreadsheetActions.getCopyAction(aActionActor));
        fPasteButton = (MJButton)add(SpreadsheetActions.getPasteAction(aActionActor));
        // The print button exists only when the actor has a print action; fPrintButton stays null
        // otherwise.
        if (SpreadsheetActions.getPrintAction(aActionActor) != null) {
            addSeparator();
            fPrintButton = (MJButton)add(SpreadsheetActions.getPrintAction(aActionActor));
        }

        // The buttons are built from the actor's actions and then bound to them again through the
        // same path used when the target spreadsheet changes.
        reassociateActions(aActionActor);
    }


    /**
     * Updates which spreadsheet all actions are affecting.
     *
     * @param aSpreadsheet the new spreadsheet to which the actions should apply
     */
    public void reassociateActions(Object aSpreadsheet) {
        fSaveButton.setAction(SpreadsheetActions.getSaveAction(aSpreadsheet));
        fCutButton.setAction(SpreadsheetActions.getCutAction(aSpreadsheet));
        fCopyButton.setAction(SpreadsheetActions.getCopyAction(aSpreadsheet));
        fPasteButton.setAction(SpreadsheetActions.getPasteAction(aSpreadsheet));
        if (fPrintButton != null && SpreadsheetActions.getPrintAction(aSpreadsheet) != null) {
            fPrintButton.setAction(SpreadsheetActions.getPrintAction(aSpreadsheet));
        }
    }

    /** Makes sure that GUI-specific clean up takes place on the event dispatch thread. */
    public void cleanup() {
        // Swing components may be touched only on the event dispatch thread. Off it, the work is
        // queued and runs later, so the fields are still set when cleanup returns.
        if (SwingUtilities.isEventDispatchThread()) {
            cleanupOnDispatch();
        } else {
            SwingUtilities.invokeLater(new CR());
        }
    }

    private class CR implements Runnable {

        public void run() {
            cleanupOnDispatch();
        }
    };

    /** Separates out and allows cleaning tasks outside of the {@link #cleanup()} method to be run on dispatch. */
    private void cleanupOnDispatch() {
        // Setting each action to null detaches the button from the action's listeners, so an
        // action that lives longer does not keep this toolbar reachable.
        removeAll();

        fSaveButton.setAction(null);
        fCutButton.setAction(null);
        fCopyButton.setAction(null);
        fPasteButton.setAction(null);
        if (fPrintButton != null) {
            fPrintButton.setAction(null);
            fPrintButton = null;
        }

        fSaveButton = null;
        fCutButton = null;
        fCopyButton = null;
        fPasteButton = null;
    }
}
