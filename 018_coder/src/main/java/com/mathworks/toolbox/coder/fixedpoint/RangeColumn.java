/*
 * Shows one end of a variable's range in a numeric, sortable table column. Values come from
 * MetadataTreeUtils.getDouble, given fMin and the chain of metadata-tree suppliers.
 * formatRangeValue shows them with at most two fraction digits, while getFullText keeps many more.
 * When the short text differs from the full one, or is too wide for the cell, the decorator puts
 * an expansion popup holding the full text at the cell's right edge, and hasHiddenDigits and
 * getRightMargin reserve room for it. formatRangeValue is static and also serves the proposed-type
 * column's animation.
 */
package com.mathworks.toolbox.coder.fixedpoint;

import com.mathworks.toolbox.coder.model.MetadataTree;
import com.mathworks.toolbox.coder.model.MetadataTreeUtils;
import com.mathworks.toolbox.coder.model.Range;
import com.mathworks.toolbox.coder.model.Variable;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.proj.table.AbstractPropertyTableColumn;
import com.mathworks.toolbox.coder.proj.table.CellPaintContext;
import com.mathworks.toolbox.coder.proj.table.PropertyTable;
import com.mathworks.toolbox.coder.proj.table.PropertyTableDecorator;
import com.mathworks.toolbox.coder.proj.table.VirtualComponentManager;
import com.mathworks.toolbox.coder.widgets.GuiDefaults;
import com.mathworks.util.ReturnRunnable;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.text.DecimalFormat;
import java.util.List;

import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RangeColumn extends AbstractPropertyTableColumn<Variable> {
    /**
     * Cloned from the varargs array, so later writes to the caller's array do not reach this
     * column.
     */
    private final ReturnRunnable<MetadataTree<Range>>[] fChain;
    /**
     * Passed with the chain to MetadataTreeUtils.getDouble on every value lookup.
     */
    private final boolean fMin;
    private final boolean fEditable;

    private PropertyTable<Variable> fTable;

    /**
     * Display format with at most two fraction digits; FULL_FORMAT keeps far more for the popup.
     * Both are shared statics, and DecimalFormat is not synchronized, so formatRangeValue insists
     * on the event dispatch thread.
     */
    private static final DecimalFormat FORMAT = GuiDefaults.configureDecimalFormat(new DecimalFormat("##########################0.##"));
    private static final DecimalFormat FULL_FORMAT =
            GuiDefaults.configureDecimalFormat(new DecimalFormat("##########################0.#################################################"));

    RangeColumn(boolean min,
                boolean editable,
                @NotNull String title,
                @NotNull ReturnRunnable<MetadataTree<Range>>... chain) {
        super(title);

        fChain = chain.clone();
        fMin = min;
        fEditable = editable;
    }

    public void setTable(PropertyTable<Variable> table) {
        fTable = table;
    }

    @Override
    public PropertyTableDecorator<Variable> getDecorator() {
        return new PropertyTableDecorator<Variable>() {
            public boolean shouldPaintText(Variable key) {
                return true;
            }

            public void paintDecoration(CellPaintContext<Variable> ctx,
                                        final Graphics2D g2d,
                                        VirtualComponentManager manager,
                                        Color normalDecoration,
                                        Color secondaryDecoration) {
                final Variable key = ctx.getValue();
                final Rectangle2D cellRect = ctx.getCellRect();

                if (key == null) {
                    return;
                }

                final Double value = getValue(key);
                if (value == null) {
                    return;
                }

                final String text = getText(key);
                final String fullText = getFullText(key);
                final int rowIndex = ctx.getRowIndex();
                final int columnIndex = ctx.getColumnIndex();

                // A popup is needed when the two texts are different numbers, or when the short
                // text is wider than the cell minus 4 px.
                if (isAbbreviated(fullText, text) || g2d.getFontMetrics().getStringBounds(text, g2d).getWidth() > cellRect.getWidth() - 4.0) {
                    final List components = manager.getComponents(rowIndex, columnIndex);

                    final CellExpansionPopup popup;
                    if (components.isEmpty()) {
                        // The button's left edge sits 19 px (14 + 5) inside the cell's right edge;
                        // for a cell at x=100 that is 80 px wide, it sits at 161.
                        final double buttonXPos = ctx.getCellRect().getX() + ctx.getCellRect().getWidth() - 14.0 - 5.0;

                        popup = new CellExpansionPopup(
                                fTable,
                                ctx,
                                buttonXPos,
                                true,
                                fullText);

                        manager.defineCellComponents(rowIndex, columnIndex, popup);
                    } else {
                        // The popup defined on an earlier paint of this cell is reused.
                        popup = (CellExpansionPopup) components.get(0);
                    }

                    // Unlike the proposed-type badge, this popup is painted at once, together with
                    // this cell.
                    popup.paint(g2d);
                } else {
                    // Defining no components when nothing is hidden drops any popup left from an
                    // earlier paint.
                    manager.defineCellComponents(rowIndex, columnIndex);
                }
            }
        };
    }

    /**
     * True only when both texts parse as doubles and differ as strings, for example 3.14159 and
     * 3.14. Inf makes parseDouble throw, as does null or any other non-number, which gives false.
     */
    private static boolean isAbbreviated(String full, String abbreviated) {
        try {
            Double.parseDouble(full);
            Double.parseDouble(abbreviated);
            return !full.equals(abbreviated);
        } catch (Exception e) {
            // Not plain numbers, so not treated as abbreviated
            return false;
        }
    }

    public String getFullText(Variable key) {
        final Double value = getValue(key);
        // DecimalFormat writes infinity as the infinity sign, which is swapped for Inf to match
        // formatRangeValue.
        return (value == null) ? "" : FULL_FORMAT.format(value).replaceAll("\u221E", "Inf");
    }

    @Override
    public String getText(Variable key) {
        final Double value = getValue(key);

        if (value == null) {
            return "";
        }

        return formatRangeValue(value);
    }

    @Nullable
    private Double getValue(Variable key) {
        return MetadataTreeUtils.getDouble(fMin, key, fChain);
    }

    @Override
    public boolean isNumericallyAligned() {
        return true;
    }

    @Override
    public boolean hasHiddenDigits(Variable key, String text, Graphics2D g2d, Rectangle2D cellRect) {
        if (key == null) {
            return false;
        }

        final Double value = getValue(key);
        final String fullText = getFullText(key);
        // Same test as the decorator's; the isAbbreviated arguments are swapped, which gives the
        // same answer because equals is symmetric.
        return value != null &&
                (isAbbreviated(text, fullText) || g2d.getFontMetrics().getStringBounds(text, g2d).getWidth() > cellRect.getWidth() - 4.0);
    }

    @Override
    public int getRightMargin(boolean selected, boolean hasHiddenDigits, Graphics2D g2d) {
        // 21 px leaves room for the popup button, 5 px otherwise.
        return (hasHiddenDigits) ? 21 : 5;
    }

    @Override
    public boolean isEditable(Variable key) {
        return fEditable;
    }

    @Override
    public int compareForAscendingSort(Variable key1, Variable key2) {
        final Double number1 = getValue(key1);
        final Double number2 = getValue(key2);

        // Nulls sort first and two nulls compare equal. NaN is neither less nor greater, so it
        // compares equal to any value.
        if (number1 == null ^ number2 == null) {
            // A missing value is placed before any present value
            return (number1 == null) ? -1 : 1;

        } else if (number1 == null) {
            return 0;

        } else if (number1 < number2) {
            return -1;

        } else if (number1 > number2) {
            return 1;

        } else {
            return 0;
        }
    }

    @NotNull
    public static String formatRangeValue(final double value) {
        // Every call must come from the event dispatch thread, because the shared formats are not
        // synchronized.
        if (!SwingUtilities.isEventDispatchThread()) {
            throw new IllegalStateException();
        }

        if (value == Double.NEGATIVE_INFINITY) {
            return "-Inf";
        }

        if (value == Double.POSITIVE_INFINITY) {
            return "Inf";
        }

        // NaN shows the localized unknown text.
        if (Double.isNaN(value)) {
            return CoderResources.getString("f2f.range.unknown");
        }

        final String formattedValue = FORMAT.format(value);

        // A small negative such as -0.001 can round to -0 at two fraction digits; it is shown as
        // 0.
        return formattedValue.equals("-0") ? "0" : formattedValue;
    }
}
