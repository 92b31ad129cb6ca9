/*
 * Wraps one action that compares exactly two selected files: the info object supplies the current
 * selection, updateActionStatus re-evaluates whether the action is enabled, and performing it
 * passes the pair to showDiff.
 */
package com.mathworks.mde.difftool;

import com.mathworks.mwswing.MJAbstractAction;

import java.awt.event.ActionEvent;
import java.io.File;

public class SelectedFilesDiffToolAction extends DiffToolControl {

    private final SelectedFilesAction fAction;
    
    public SelectedFilesDiffToolAction(SelectedFilesDiffToolInfo selectedFilesDiffToolInfo) {
        fAction = new SelectedFilesAction(selectedFilesDiffToolInfo);
    }

    public MJAbstractAction getAction() {
        return fAction;
    }

    public void updateActionStatus() {
        fAction.updateState();
    }
    
    // Context menu entry for comparing two selected files and related methods
    private class SelectedFilesAction extends MJAbstractAction {

        private final SelectedFilesDiffToolInfo iInfo;
        
        public SelectedFilesAction(SelectedFilesDiffToolInfo info) {
            super(DiffToolUtils.intlString("selectedFilesAction.actionName")); //$NON-NLS-1$
            setComponentName("SelectedFilesDiffAction"); //$NON-NLS-1$
            iInfo = info;
            updateState();
        }

        /**
         * Enabled only when the selection holds exactly two entries and both are regular files;
         * null, one or three entries, or any directory, disables it.
         */
        private void updateState() {
            File[] selectedFiles = iInfo.getFiles();
            setEnabled(selectedFiles != null && selectedFiles.length == 2 
                    && selectedFiles[0].isFile() && selectedFiles[1].isFile());
        }
        
        /**
         * Reads the selection afresh and checks only the count, then passes the two files to
         * showDiff in selection order.
         */
        public void actionPerformed(ActionEvent e) {
            File[] selectedFiles = iInfo.getFiles();
            if (selectedFiles != null && selectedFiles.length == 2) {
                showDiff(selectedFiles[0], selectedFiles[1]);
            }
        }
    }
}
