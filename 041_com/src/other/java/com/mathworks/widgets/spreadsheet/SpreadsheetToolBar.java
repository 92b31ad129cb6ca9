/*
 * Builds a non-floating toolbar with Save, Cut, Copy and Paste buttons, plus a separator and a
 * Print button when SpreadsheetActions supplies a print action for the target. reassociateActions
 * points the same buttons at the actions for a given target and clipboard provider; the
 * constructor calls it once. cleanup clears each button's action and reference, running on the
 * Swing event thread either directly or through invokeLater.
 */
package com.mathworks.widgets.spreadsheet;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJToolBar;

import javax.swing.SwingUtilities;

public class SpreadsheetToolBar extends MJToolBar {
    protected MJButton fSaveButton = null;
    protected MJButton fCutButton = null;
    protected MJButton fCopyButton = null;
    protected MJButton fPasteButton = null;
    protected MJButton fPrintButton = null;

    public SpreadsheetToolBar(Object target,
                              IClipboardOpProvider clipboardProv) {
        setFloatable(false);
        fSaveButton = (MJButton)
            add(SpreadsheetActions.getSaveAction(target));
        addSeparator();
        fCutButton = (MJButton)
            add(SpreadsheetActions.getCutAction(clipboardProv));
        fCopyButton = (MJButton)
            add(SpreadsheetActions.getCopyAction(clipboardProv));
        fPasteButton = (MJButton)
            add(SpreadsheetActions.getPasteAction(clipboardProv));
        // When there is no print action, fPrintButton stays null, and both reassociateActions and
        // cleanupOnDispatch check it before use.
        if (SpreadsheetActions.getPrintAction(target) != null) {
            addSeparator();
            fPrintButton = (MJButton)
                add(SpreadsheetActions.getPrintAction(target));
        }
        reassociateActions(target, clipboardProv);
    }

	public void reassociateActions(Object target,
            IClipboardOpProvider clipboardProv) {
		fSaveButton.setAction(SpreadsheetActions.getSaveAction(target));
		fCutButton.setAction(SpreadsheetActions.getCutAction(clipboardProv));
		fCopyButton.setAction(SpreadsheetActions.getCopyAction(clipboardProv));
		fPasteButton.setAction(SpreadsheetActions.getPasteAction(clipboardProv));
		// An existing Print button keeps its old action if the new target has no print action.
		if (fPrintButton != null && SpreadsheetActions.getPrintAction(target) != null)
			fPrintButton.setAction(SpreadsheetActions.getPrintAction(target));
	}
    public void cleanup() {
        // Off the event thread, the work is queued and cleanup returns before the buttons are
        // actually cleared.
        if (SwingUtilities.isEventDispatchThread()) {
            cleanupOnDispatch();
        } else {
            SwingUtilities.invokeLater(new CleanupTask());
        }
    }

    private class CleanupTask implements Runnable {
        public void run() {
            cleanupOnDispatch();
        }
    }

    private void cleanupOnDispatch() {
        // The buttons are taken off the toolbar first; their actions are then set to null and the
        // fields dropped.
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
