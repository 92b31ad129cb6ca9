/*
 * For differences that a predicate marks as conflicted, puts a conflict-icon label in the cell in
 * column 1. The label is built once in the constructor and returned for every matching cell, so
 * all such cells share one component.
 */
package com.mathworks.toolbox.rptgenxmlcomp.gui.table;

import com.mathworks.comparisons.difference.Difference;
import com.mathworks.comparisons.gui.hierarchical.table.ConditionalDifferenceCellRenderer;
import com.mathworks.comparisons.gui.hierarchical.three.ThreeWayGUIUtil;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.table.TableCellRenderer;

import org.apache.commons.collections15.Predicate;

public class ConflictIconCellRenderer<S, T extends Difference<S>> extends ConditionalDifferenceCellRenderer<S, T> {
    private static final String NAME = "Icon.cellRenderer";

    private final Predicate<T> fIsConflictedPredicate;
    private final JLabel fConflictedIconLabel;

    /**
     * Construct a ConflictIconCellRenderer.
     *
     * @param baseRenderer             The base cell renderer for which the conflicted icon label is displayed.
     * @param isConflictedPredicate    The predicate used to identify the differences which are involved in conflict.
     */
    public ConflictIconCellRenderer(TableCellRenderer baseRenderer, Predicate<T> isConflictedPredicate) {
        super(baseRenderer);
        fIsConflictedPredicate = isConflictedPredicate;
        fConflictedIconLabel = new JLabel();
        fConflictedIconLabel.setIcon(ThreeWayGUIUtil.getConflictIcon());
        fConflictedIconLabel.setOpaque(false);
        fConflictedIconLabel.setName(NAME);
    }

    @Override
    protected boolean appliesTo(T difference, int row, int column) {
        // The column test runs first, so the predicate is only evaluated for column 1. For
        // example, a conflicted difference in column 0 gives false without the predicate being
        // called.
        return 1 == column && fIsConflictedPredicate.evaluate(difference);
    }

    @Override
    protected Component decorateCellRendererComponent(JComponent component, T difference) {
        // Both the base component and the difference are ignored. The label is non-opaque, so the
        // table's own background still shows behind the icon.
        return fConflictedIconLabel;
    }
}
