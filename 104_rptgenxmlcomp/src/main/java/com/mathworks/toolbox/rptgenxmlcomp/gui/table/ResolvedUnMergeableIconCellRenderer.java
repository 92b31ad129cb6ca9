/*
 * Table cell decorator that replaces the second column's content with a fixed icon when the
 * supplied predicate holds for the row's difference; otherwise the delegate's output is left
 * untouched.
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

public class ResolvedUnMergeableIconCellRenderer<S, T extends Difference<S>>
    extends ConditionalDifferenceCellRenderer<S, T>
{
    private static final String NAME = "Icon.cellRenderer";

    private final Predicate<T> fIsResolvedUnMergeablePredicate;
    private final JLabel fResolvedIconLabel;

    public ResolvedUnMergeableIconCellRenderer(TableCellRenderer delegate, Predicate<T> isResolvedUnMergeablePredicate)
    {
        super(delegate);
        fIsResolvedUnMergeablePredicate = isResolvedUnMergeablePredicate;

        // One label is built here and returned for every matching cell; it is made non-opaque so
        // the row background painted beneath it stays visible.
        fResolvedIconLabel = new JLabel();
        fResolvedIconLabel.setIcon(ThreeWayGUIUtil.getResolvedUnmergeableIcon());
        fResolvedIconLabel.setOpaque(false);
        fResolvedIconLabel.setName(NAME);
    }

    protected boolean appliesTo(T object, int row, int column)
    {
        // Only column index 1 qualifies, and the predicate is not evaluated for any other column.
        return 1 == column && fIsResolvedUnMergeablePredicate.evaluate(object);
    }

    protected Component decorateCellRendererComponent(JComponent defaultComp, T object)
    {
        // The delegate's component is discarded, so the whole cell shows only the icon.
        return fResolvedIconLabel;
    }
}
