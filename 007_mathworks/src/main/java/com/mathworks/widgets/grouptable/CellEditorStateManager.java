/*
 * Decides whether a table cell editor should end its edit when focus is lost: on a permanent loss,
 * or on a temporary one while no menu path is selected, it tries to commit and cancels if the
 * commit is refused.
 */
package com.mathworks.widgets.grouptable;

import java.awt.event.FocusEvent;

import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.table.TableCellEditor;

public final class CellEditorStateManager
{
    private TableCellEditor fCellEditor;
    private FocusEvent fEvent;

    public CellEditorStateManager(final TableCellEditor cellEditor, final FocusEvent event)
    {
        fCellEditor = cellEditor;
        fEvent = event;
    }

    public void stopEditing()
    {
        // A temporary loss while a menu is open, such as a context menu, leaves the edit running.
        boolean cellEditorHasNoContextMenu = isFocusLossPermanent() || hasNoContextMenu();
        if (cellEditorHasNoContextMenu) {
            stopOrCancelCellEditing();
        }
    }

    private boolean hasNoContextMenu()
    {
        MenuElement[] menuElements = MenuSelectionManager.defaultManager().getSelectedPath();
        return menuElements.length < 1;
    }

    private boolean isFocusLossPermanent()
    {
        return !fEvent.isTemporary();
    }

    private void stopOrCancelCellEditing()
    {
        if (!fCellEditor.stopCellEditing()) {
            fCellEditor.cancelCellEditing();
        }
    }

}
