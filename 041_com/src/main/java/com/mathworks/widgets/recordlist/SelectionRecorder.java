package com.mathworks.widgets.recordlist;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jetbrains.annotations.NotNull;

/**
 * SelectionRecorder saves the selection of RecordlistList so that the selection
 * can be restored when the model changes.
 */
final class SelectionRecorder implements ListSelectionListener
{
    private RecordlistList recordlistList;
    private RecordlistSelectionTracker recordlistSelectionTracker;

    SelectionRecorder(@NotNull RecordlistList recordlistList, @NotNull RecordlistSelectionTracker recordlistSelectionTracker)
    {
        this.recordlistList = recordlistList;
        this.recordlistSelectionTracker = recordlistSelectionTracker;
    }

    public void valueChanged(ListSelectionEvent listSelectionEvent)
    {
        // Every selection change overwrites the tracker, including changes made by SelectionSetter
        // while restoring. It also replaces any all-records snapshot taken before a create.
        recordlistSelectionTracker.recordSelection(recordlistList.getSelectedValuesList().toArray());
    }
}
