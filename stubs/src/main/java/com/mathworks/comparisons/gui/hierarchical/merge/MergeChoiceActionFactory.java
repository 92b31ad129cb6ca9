/*
 * Stand-in for the host comparison tool's merge of a table cell's choice
 * (com.mathworks.comparisons.gui.hierarchical.merge.MergeChoiceActionFactory): the row's difference takes
 * the column's side into the target.
 */
package com.mathworks.comparisons.gui.hierarchical.merge;

import com.mathworks.comparisons.difference.ComparisonSide;
import com.mathworks.comparisons.exception.ComparisonException;
import com.mathworks.comparisons.exception.SwingExceptionHandler;
import com.mathworks.comparisons.main.ComparisonServiceSet;
import com.mathworks.comparisons.merge.MergeController;

import javax.swing.JTable;

public abstract class MergeChoiceActionFactory<S, T> {
    private final MergeController<S, T> fMergeController;
    private final JTable fTable;

    protected MergeChoiceActionFactory(MergeController<S, T> mergeController, JTable table,
                                       ComparisonServiceSet serviceSet) {
        fMergeController = mergeController;
        fTable = table;
    }

    protected abstract T getDifferenceForRow(int rowIndex);

    protected abstract ComparisonSide getChoice(int selectedColumn);

    /** Merges the row's difference from the column's side; a failure is shown over the table. */
    public void merge(int rowIndex, int column) {
        try {
            fMergeController.merge(getDifferenceForRow(rowIndex), getChoice(column));
        } catch (ComparisonException e) {
            SwingExceptionHandler.handle(e, fTable);
        }
        fTable.repaint();
    }
}
