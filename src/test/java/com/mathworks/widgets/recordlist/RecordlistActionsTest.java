package com.mathworks.widgets.recordlist;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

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
}
