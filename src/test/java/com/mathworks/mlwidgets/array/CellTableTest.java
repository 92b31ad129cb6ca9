package com.mathworks.mlwidgets.array;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Cell array table of the variable editor: a selection change reaches its simple-variable
 * listeners, through which the editor's menu bar keeps Create Variable from Selection current.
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
}
