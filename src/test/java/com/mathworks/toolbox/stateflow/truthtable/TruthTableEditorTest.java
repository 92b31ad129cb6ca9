package com.mathworks.toolbox.stateflow.truthtable;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.jmi.NativeMatlab;

import java.awt.EventQueue;
import java.util.Collections;

import javax.swing.JTable;

import org.junit.jupiter.api.Test;

/** The engine opens the truth-table editor on a chart's tables: a condition row is added, sent to sf, and undone. */
class TruthTableEditorTest {

    private static int sfCalls() {
        return Collections.frequency(NativeMatlab.evaluated(), "sf");
    }

    @Test
    void addConditionRowThenUndo() throws Exception {
        NativeMatlab.startEngine(false);
        String[][] conditions = {{"x is positive", "x > 0", "T", "F"}, {"", "", "1", "2"}};
        String[][] actions = {{"set a", "a = 1;"}, {"set b", "b = 2;"}};
        TruthTableEditor[] t = new TruthTableEditor[1];
        EventQueue.invokeAndWait(() -> {
            t[0] = new TruthTableEditor(7, conditions, actions);
            t[0].setVisible(true);
        });
        try {
            PredicateTableModel model = t[0].getPredicateTableEditor().getPredicateTableModel();
            assertEquals("x > 0", model.getValueAt(0, PredicateTableModel.CIDX_CONDITION));
            int rows = model.getRowCount();
            int sent = sfCalls();
            EventQueue.invokeAndWait(() -> {
                t[0].setActiveTable(TruthTableEditor.EDIT_TABLE_PREDICATE);
                t[0].btnAddRow.doClick();
            });
            assertEquals(rows + 1, model.getRowCount());
            for (int i = 0; i < 50 && sfCalls() == sent; i++) {
                Thread.sleep(100);
            }
            assertTrue(sfCalls() > sent);
            EventQueue.invokeAndWait(() -> t[0].btnUndo.doClick());
            assertEquals(rows, model.getRowCount());
        } finally {
            EventQueue.invokeAndWait(() -> t[0].dispose());
        }
    }

    @Test
    void deletingTheFirstActionRowTakesItsHeightAlong() throws Exception {
        String[][] actions = {{"set a", "a = 1;"}, {"set b", "b = 2;"}, {"set c", "c = 3;"}};
        int[][] heights = new int[1][];
        EventQueue.invokeAndWait(() -> {
            ActionTableModel model = new ActionTableModel(actions);
            JTable table = new JTable(model);
            table.setRowHeight(0, 50);
            model.deleteRow(0);
            heights[0] = new int[] {table.getRowHeight(), table.getRowHeight(0), table.getRowHeight(1)};
        });
        assertEquals(heights[0][0], heights[0][1], "the row that moved up keeps its own height");
        assertEquals(heights[0][0], heights[0][2]);
    }

    @Test
    void deletingTheFirstConditionRowTakesItsHeightAlong() throws Exception {
        String[][] conditions = {{"x is positive", "x > 0", "T"}, {"y is positive", "y > 0", "F"}, {"", "", "1"}};
        int[][] heights = new int[1][];
        EventQueue.invokeAndWait(() -> {
            PredicateTableModel model = new PredicateTableModel(conditions);
            JTable table = new JTable(model);
            table.setRowHeight(0, 50);
            model.deleteRow(0);
            heights[0] = new int[] {table.getRowHeight(), table.getRowHeight(0), table.getRowHeight(1)};
        });
        assertEquals(heights[0][0], heights[0][1], "the row that moved up keeps its own height");
        assertEquals(heights[0][0], heights[0][2], "the actions row keeps its own height");
    }
}
