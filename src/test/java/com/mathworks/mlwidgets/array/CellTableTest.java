package com.mathworks.mlwidgets.array;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.mathworks.mlwidgets.workspace.graphics.GraphingActionFactory;
import com.mathworks.mwswing.MJPopupMenu;

import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Cell array table of the variable editor: a selection change reaches its simple-variable
 * listeners, through which the editor's menu bar keeps Create Variable from Selection current,
 * and the graphing actions of a numeric selection end its popup menu.
 */
class CellTableTest {

    @Test
    void aSelectionChangeReachesTheSimpleVariableListeners() throws Exception {
        int[] heard = new int[1];
        SwingUtilities.invokeAndWait(() -> {
            CellTable table = new CellTable(new MatlabCellTableModel("c"));
            table.addSimpleVariableListener(e -> heard[0]++);
            table.getSelectionModel().setSelectionInterval(0, 0);
        });
        assertEquals(1, heard[0]);
    }

    @Test
    void graphingActionsOfANumericSelectionEndThePopup() throws Exception {
        Action[] actions = new Action[2];
        SwingUtilities.invokeAndWait(() -> {
            CellTable table = new CellTable(new MatlabCellTableModel("c"));
            table.fGraphingActions = GraphingActionFactory.getGraphingActions(
                    new String[] {"cell2mat(c(1:3,1:1))"}, new String[] {"3x1"},
                    new String[] {"double"}, true);
            table.refreshObjectSpecificPopup();
            MJPopupMenu menu = table.getRowHeaderPopupMenu();
            actions[0] = table.fGraphingActions[table.fGraphingActions.length - 1];
            actions[1] = ((JMenuItem) menu.getComponent(menu.getComponentCount() - 1)).getAction();
        });
        assertSame(actions[0], actions[1]);
    }
}
