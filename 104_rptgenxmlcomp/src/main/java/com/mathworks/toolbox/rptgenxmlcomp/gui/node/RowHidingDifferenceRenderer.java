package com.mathworks.toolbox.rptgenxmlcomp.gui.node;

import com.mathworks.comparisons.difference.Difference;
import com.mathworks.comparisons.gui.hierarchical.DifferenceCellRenderer;
import com.mathworks.comparisons.util.ColorUtils;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightParameter;

import java.awt.Color;
import java.awt.Component;
import java.util.Collections;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import org.apache.commons.collections15.Predicate;

/**
 * Extension of a Difference cell renderer, so that cells in a table can
 * be totally hidden if they do not match the desired criteria to be
 * displayed.  In which case, an 'empty' panel is returned instead.
 */
public class RowHidingDifferenceRenderer<T extends Difference<LightweightParameter>> extends DifferenceCellRenderer<LightweightParameter, T> {

    private static final Color UNMODIFIED_COLOR = ColorUtils.UNMODIFIED_COLOR;

    private final TableCellRenderer fBaseRenderer;
    private final Predicate<T> fIsDisplayable;
    private final JPanel fBlankComponent;

    /**
     * Construct a new row hiding difference renderer
     *
     * @param baseRenderer the real renderer used for displaying the difference
     * @param displayable  a predicate to test whether the row should be visible (or hidden)
     */
    public RowHidingDifferenceRenderer(TableCellRenderer baseRenderer, Predicate<T> displayable) {
        fBaseRenderer = baseRenderer;
        fIsDisplayable = displayable;
        fBlankComponent = new JPanel();
        // Not opaque, so the table background shows through hidden cells.
        fBlankComponent.setOpaque(false);
        // Client properties mark the blank panel as an empty, unmodified cell with no colour bars,
        // for code that reads them off the rendered component.
        fBlankComponent.putClientProperty("Color", UNMODIFIED_COLOR);
        fBlankComponent.putClientProperty("ColorBarColors", Collections.<Color>emptyList());
        fBlankComponent.putClientProperty("isEmpty", true);
    }

    @Override
    protected Component getDifferenceRendererComponent(
        JTable table,
        T difference,
        boolean selected,
        boolean hasFocus,
        int row,
        int column) {
        // Rows failing the predicate get the single shared blank panel instead of the base
        // renderer's component. The same panel is returned for every hidden cell.
        if (fIsDisplayable.evaluate(difference)) {
            return fBaseRenderer.getTableCellRendererComponent(table, difference, selected, hasFocus, row, column);
        } else {
            return fBlankComponent;
        }
    }

}
