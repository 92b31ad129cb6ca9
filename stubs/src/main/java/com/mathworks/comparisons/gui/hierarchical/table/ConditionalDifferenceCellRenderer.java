/*
 * Stand-in for the host comparison tool's conditional cell renderer
 * (com.mathworks.comparisons.gui.hierarchical.table.ConditionalDifferenceCellRenderer): decorates only
 * the cells the subclass applies to; the others are drawn as the given renderer draws them.
 */
package com.mathworks.comparisons.gui.hierarchical.table;

import com.mathworks.comparisons.difference.Difference;

import javax.swing.table.TableCellRenderer;

public abstract class ConditionalDifferenceCellRenderer<S, T extends Difference<S>> extends DifferenceCellRenderer<S, T> {

    protected ConditionalDifferenceCellRenderer(TableCellRenderer renderer) {
        super(renderer);
    }

    @Override
    boolean decorates(T difference, int row, int column) {
        return difference != null && appliesTo(difference, row, column);
    }

    protected abstract boolean appliesTo(T difference, int row, int column);
}
