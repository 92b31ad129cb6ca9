/*
 * Serves the Recordlist actions by forwarding each request either to the RecordlistList or to the
 * RecordlistTableModel, passing the list's currently selected indices to the model operations.
 */
package com.mathworks.widgets.recordlist;

import com.mathworks.mwswing.MInputMap;

import javax.swing.ActionMap;

final class ActionHelper implements InternalActionHelper {
    private RecordlistList recordlistList;
    private MInputMap mInputMap;
    private final RecordlistSelectionTracker recordlistSelectionTracker;
    private final RecordlistTableModel recordlistTableModel;

    ActionHelper(RecordlistList recordlistList, MInputMap mInputMap,
                 RecordlistSelectionTracker recordlistSelectionTracker,
                 RecordlistTableModel recordlistTableModel) {
        this.recordlistList = recordlistList;
        this.mInputMap = mInputMap;
        this.recordlistSelectionTracker = recordlistSelectionTracker;
        this.recordlistTableModel = recordlistTableModel;
    }

    public void selectAll() {
        recordlistList.selectAll();
    }

    public void openSelection() {
        recordlistTableModel.openRecords(recordlistList.getSelectedIndices());
    }

    public void createRecord() {
        recordlistList.createRecord();
    }

    public void duplicateSelection() {
        // The list remembers all records and the tracker is flagged for a pending duplication
        // before duplicateRecords runs, so both are in place by the time the table model acts on
        // the selection.
        recordlistList.rememberAllRecords();
        recordlistSelectionTracker.setDuplicationPending(true);
        recordlistTableModel.duplicateRecords(recordlistList.getSelectedIndices());
    }

    public void deleteSelection() {
        recordlistTableModel.deleteRecords(recordlistList.getSelectedIndices());
    }

    public void copySelection() {
        recordlistTableModel.copyRecords(recordlistList.getSelectedIndices());
    }

    public MInputMap getMInputMap() {
        return mInputMap;
    }

    /**
     * The action map is the list's own, so actions registered through this helper live on the list
     * component.
     */
    public ActionMap getActionMap() {
        return recordlistList.getActionMap();
    }
}
