/*
 * Two-column table model backed by a copy of a list of parameter differences, one row per
 * difference. Every cell returns the whole difference object, so the column renderers decide what
 * to show from it.
 */
package com.mathworks.toolbox.rptgenxmlcomp.gui.node;

import com.mathworks.comparisons.difference.Difference;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightParameter;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class ParameterTableModel<T extends Difference<LightweightParameter>> extends AbstractTableModel {

    private static final int NUM_COLUMNS = 2;

    public static final int NAME_COLUMN = 0;
    public static final int VALUE_COLUMN = 1;

    private final List<T> fParameterDifferences;

    public ParameterTableModel(List<T> paramDiff) {
        // Copied, so later changes to the caller's list do not change this model's rows.
        fParameterDifferences = new ArrayList<T>(paramDiff);
    }

    @Override
    public int getRowCount() {
        return fParameterDifferences.size();
    }

    @Override
    public int getColumnCount() {
        return NUM_COLUMNS;
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // Only columns after the name column are editable
        return NAME_COLUMN < columnIndex;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // The column index is ignored, and a row index outside 0..size-1 throws from List.get.
        return fParameterDifferences.get(rowIndex);
    }
}
