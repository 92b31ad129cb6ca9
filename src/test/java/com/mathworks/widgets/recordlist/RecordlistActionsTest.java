package com.mathworks.widgets.recordlist;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.mwswing.MInputMap;
import com.mathworks.widgets.action.AbstractUndoAction;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The action framework: the record list's actions and the desktop's edit actions take their keys
 * from the key-binding manager under their context, and a key reaches the action's handler.
 */
class RecordlistActionsTest {

    private static final class Helper implements InternalActionHelper {
        final List<String> calls = new ArrayList<>();
        final MInputMap inputMap = new MInputMap();
        final ActionMap actionMap = new ActionMap();
        public void selectAll() { calls.add("selectAll"); }
        public void openSelection() { calls.add("open"); }
        public void createRecord() { calls.add("create"); }
        public void duplicateSelection() { calls.add("duplicate"); }
        public void deleteSelection() { calls.add("delete"); }
        public void copySelection() { calls.add("copy"); }
        public MInputMap getMInputMap() { return inputMap; }
        public ActionMap getActionMap() { return actionMap; }
    }

    @Test
    void recordListKeysReachTheirHandlers() {
        Helper helper = new Helper();
        ActionUtils.SelectAllAction selectAll = new ActionUtils.SelectAllAction(helper);
        new ActionUtils.DeletionAction(helper);

        assertEquals("Recordlist", selectAll.getContextID());
        for (KeyStroke key : new KeyStroke[] {
                KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.CTRL_DOWN_MASK),
                KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0)}) {
            Object id = helper.inputMap.get(key);
            Action action = helper.actionMap.get(id);
            action.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, null));
        }
        assertEquals(List.of("selectAll", "delete"), helper.calls);
        assertEquals("RecordSelectAll", selectAll.getComponentName());
    }

    @Test
    void desktopEditActionTakesItsAcceleratorAndDropsIt() {
        AbstractUndoAction undo = new AbstractUndoAction() {
            public void actionPerformed(ActionEvent e) { }
        };
        assertEquals("undo", undo.getActionID());
        assertEquals("MATLABDesktop", undo.getContextID());
        assertEquals(KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK), undo.getAccelerator());

        undo.clearKeyBinding();
        assertNull(undo.getAccelerator());
    }

    /** A list of two records with the fields Name (the primary field), Size and Class. */
    private static final class Records implements IRecordlistModel {
        public void addRecordlistListener(IRecordlistListener listener) { }
        public void removeRecordlistListener(IRecordlistListener listener) { }
        public Object getValueAt(int row, int col) { return "r" + row + "c" + col; }
        public int getPrimaryFieldIndex() { return 0; }
        public int getPresortFieldIndex() { return SORT_INDEX_NONE; }
        public int getPresortFieldOrder() { return SORT_ORDER_NONE; }
        public Object getSemaphore() { return this; }
        public int getRecordCount() { return 2; }
        public int getFieldCount() { return 3; }
        public String getFieldName(int fieldIndex) { return new String[] {"Name", "Size", "Class"}[fieldIndex]; }
        public Class getFieldClass(int fieldIndex) { return String.class; }
    }

    @Test
    void selectAllAndAClickOnTheMovedNameColumnSelectRows() throws Exception {
        boolean[][] selected = new boolean[2][];
        SwingUtilities.invokeAndWait(() -> {
            RecordlistTable table = new RecordlistTable(new Records());
            // the user drags the Name column to the right end
            table.moveColumn(0, 2);
            table.selectAll();
            selected[0] = new boolean[] {table.isRowSelected(0), table.isRowSelected(1)};
            table.clearSelection();
            table.changeSelection(1, 2, false, false);
            selected[1] = new boolean[] {table.isRowSelected(0), table.isRowSelected(1)};
        });
        assertTrue(selected[0][0] && selected[0][1], "Select All selects both records");
        assertTrue(!selected[1][0] && selected[1][1], "a click on the Name cell selects its record");
    }
}
