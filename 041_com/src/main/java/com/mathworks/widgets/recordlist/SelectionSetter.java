/*
 * Restores a list's selection after the table model reports changed contents. contentsChanged
 * passes the list's current elements to the tracker and gets back the identifiers that should now
 * be selected. It then clears the selection and selects every row whose primary-field value equals
 * one of those identifiers. Insertions and removals are ignored.
 */
package com.mathworks.widgets.recordlist;

import javax.swing.ListSelectionModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.jetbrains.annotations.NotNull;

/**
 * SelectionSetter selects appropriate items in a list after a ListDataEvent.
 */
final class SelectionSetter implements ListDataListener
{
    private RecordlistList recordlistList;
    private RecordlistSelectionTracker recordlistSelectionTracker;
    private RecordlistTableModel recordlistTableModel;

    SelectionSetter(@NotNull RecordlistList recordlistList,
                    @NotNull RecordlistSelectionTracker recordlistSelectionTracker,
                    @NotNull RecordlistTableModel recordlistTableModel)
    {
        this.recordlistList = recordlistList;
        this.recordlistSelectionTracker = recordlistSelectionTracker;
        this.recordlistTableModel = recordlistTableModel;
    }

    public void contentsChanged(ListDataEvent listDataEvent)
    {
        Object[] newSelection = recordlistSelectionTracker.getNewSelection(recordlistList.getPrimaryRecordIdentifiers());
        // An empty answer from the tracker leaves the current selection untouched rather than
        // clearing it.
        if (newSelection.length > 0) {
            ListSelectionModel selMod = recordlistList.getSelectionModel();
            selMod.clearSelection();
            for (Object obj : newSelection) {
                // Want the row
                for (int i = 0; i < recordlistList.getRecordCount(); i++) {
                    Object name = recordlistTableModel.getValueAt(i, recordlistTableModel.getPrimaryFieldIndex());
                    // equals is called on the cell value, so primary-field values must be non-null
                    // here.
                    if (name.equals(obj)) {
                        selMod.addSelectionInterval(i, i);
                    }
                }
            }
        }
    }

    public void intervalAdded(ListDataEvent listDataEvent)
    {
    }

    public void intervalRemoved(ListDataEvent listDataEvent)
    {
    }
}
