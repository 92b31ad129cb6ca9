package com.mathworks.mde.difftool;

import com.mathworks.mwswing.MJAbstractAction;

import java.awt.event.ActionEvent;

/**
 * Compares the unsaved text of a document with its file on disk.
 */
public class UnsavedChangesDiffToolAction extends DiffToolControl {

    private final UnsavedChangesAction fAction;

    public UnsavedChangesDiffToolAction(UnsavedChangesDiffToolInfo info) {
        fAction = new UnsavedChangesAction(info);
    }

    public MJAbstractAction getAction() {
        return fAction;
    }

    public void updateActionStatus() {
        fAction.updateState();
    }

    private class UnsavedChangesAction extends MJAbstractAction {

        private final UnsavedChangesDiffToolInfo iInfo;

        public UnsavedChangesAction(UnsavedChangesDiffToolInfo info) {
            super(DiffToolUtils.intlString("unsavedChangesAction.actionName")); //$NON-NLS-1$
            setComponentName("UnsavedChangesDiffAction"); //$NON-NLS-1$
            iInfo = info;
            updateState();
        }

        private void updateState() {
            // Only a changed document that has a file on disk can be compared.
            setEnabled(iInfo.isDirty() && !iInfo.isBuffer() && iInfo.getFile().isFile());
        }

        public void actionPerformed(ActionEvent e) {
            if (iInfo.getFile().isFile()) {
                showUnsavedChangesDiff(iInfo.getText(), iInfo.getFile());
            }
        }
    }
}
