/*
 * Paints the HDL parameter columns inside a property table cell in place of the table's own text.
 * paintDecoration sends leaf rows to a path that shows each parameter's value for the row's key or
 * function. It sends expanded group rows to a path that shows italic parameter names from the
 * GroupColumnResolver, and collapsed group rows get nothing. Both paths fill in a
 * FauxCellPaintContext for paintFauxCell, which splits the cell evenly into one sub-cell per
 * parameter, draws grid lines between them and centres trimmed text in each. For leaf rows, the
 * column order follows the parameter list given to the constructor.
 */
package com.mathworks.toolbox.coder.wfa.build;

import com.mathworks.mwswing.ColorUtils;
import com.mathworks.toolbox.coder.proj.table.CellPaintContext;
import com.mathworks.toolbox.coder.proj.table.PropertyTableDecorator;
import com.mathworks.toolbox.coder.proj.table.PropertyTablePainter;
import com.mathworks.toolbox.coder.proj.table.PropertyTablePaintingUtils;
import com.mathworks.toolbox.coder.proj.table.VirtualComponentManager;
import com.mathworks.services.ColorPrefs;
import com.mathworks.toolbox.coder.fixedpoint.HDLExtendedModel;
import com.mathworks.toolbox.coder.fixedpoint.HDLExtendedModel.HDLParameter;
import com.mathworks.toolbox.coder.model.Function;
import com.mathworks.toolbox.coder.model.FunctionScopedKey;
import com.mathworks.toolbox.coder.widgets.GuiDefaults;
import com.mathworks.util.PlatformInfo;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Decorator to add property table cell decoration to HDL Property tables. Paints
 * multiple column cells, with grid lines between them where enabled.
 *
 */
public final class HDLPropertyGroupDecorator<T> implements PropertyTableDecorator<T> {

    /**
     * Reports which parameters apply to a given key or function.
     */
    @NotNull
    private final HDLExtendedModel fModel;
    /**
     * Raw type, so the lists it returns are used unchecked.
     */
    @NotNull
    private final GroupColumnResolver fRowResolver;
    /**
     * Used here only for its grid line width.
     */
    @NotNull
    private final PropertyTablePainter<T> fPainter;
    // Might be overkill, but ensure independence from original list.
    @NotNull
    private final List<HDLParameter<?>> fParams;

    /**
     * Header grid lines use a fixed colour on Macintosh and the preference background colour
     * elsewhere.
     */
    private static final Color HEADER_GRID_LINE_COLOR = PlatformInfo.isMacintosh()
            ? new Color(237, 243, 254) : ColorPrefs.getBackgroundColor();
    /**
     * A null colour turns off leaf grid lines through paintGridlines.
     */
    private static final Color GRID_LINE_COLOR = PlatformInfo.isMacintosh()
            ? null // No grid lines on Mac
            : new Color(240, 240, 240); // A very light grey
    private static final String FILLER_STRING = "...";

    public HDLPropertyGroupDecorator(@NotNull final List<HDLParameter<?>> params, @NotNull final HDLExtendedModel model,
            @NotNull final GroupColumnResolver rowResolver) {
        fModel = model;
        fRowResolver = rowResolver;
        fParams = new ArrayList<HDLParameter<?>>(params);
        fPainter = HDLTableUtils.createPropertyTablePainter();
    }

    @Override
    public boolean shouldPaintText(@NotNull final T key) {
        // The table is told not to paint text for any key, because the text comes from the faux
        // cells instead.
        return false;
    }

    @Override
    public void paintDecoration(@NotNull final CellPaintContext<T> context, @NotNull final Graphics2D graphics,
            @NotNull final VirtualComponentManager hitTracker, @NotNull final Color background,
            @NotNull final Color gridLinesColor) {

        // Leaves always take precedence. A non-leaf row is only decorated when it is expanded.
        if (context.isLeaf()) {
            paintLeafDecorations(context, graphics, hitTracker, background, gridLinesColor);

        } else if (context.isExpanded()) {
            paintHeaderDecorations(context, graphics, hitTracker, background, gridLinesColor);
        }
    }

    // Returns the parameters of fParams that apply to the given key or function;
    // an empty list for any other value.
    @SuppressWarnings("unchecked")
    @NotNull
    private List<HDLParameter<?>> filterParameters(@NotNull final Object value) {
        // A set gives fast contains checks below and removes duplicates coming from the model.
        final Collection<HDLParameter<?>> allParams = new HashSet<HDLParameter<?>>();
        if (value instanceof FunctionScopedKey) {
            allParams.addAll(fModel.getHDLParameters((FunctionScopedKey) value));
        } else if (value instanceof Function) {
            allParams.addAll(fModel.getHDLParameters((Function) value));
        } else {
            // Any other value gets an empty list, which paintFauxCell treats as nothing to paint.
            return new LinkedList<HDLParameter<?>>();
        }
        final List<HDLParameter<?>> properParams = new ArrayList<HDLParameter<?>>();
        // Iterating fParams rather than the model's set keeps the constructor's order and drops
        // any parameter not in that list.
        for (@NotNull final HDLParameter<?> currentParam : fParams) {
            if (allParams.contains(currentParam)) {
                properParams.add(currentParam);
            }
        }
        return properParams;
    }

    private void paintHeaderDecorations(@NotNull final CellPaintContext<T> context, @NotNull final Graphics2D graphics,
            @NotNull final VirtualComponentManager hitTracker, @NotNull final Color background,
            @NotNull final Color gridLinesColor) {

        // The header text colour is derived from the background preference and a fixed base
        // colour.
        final Color textColor = ColorUtils.getContrastingForegroundVariant(ColorPrefs.getBackgroundColor(),
                new Color(143, 158, 177));
        paintFauxCell(new FauxCellPaintContext() {

            @Override
            public boolean paintGridlines() {
                return true;
            }

            @Override
            public Color getGridlineColor() {
                return HEADER_GRID_LINE_COLOR;
            }

            @Override
            public Color getTextColor() {
                return textColor;
            }

            @Override
            public int getFontStyle() {
                return Font.ITALIC;
            }

            @NotNull
            @Override
            public String getCellString(@NotNull final HDLParameter<?> param) {
                return HDLExtendedModel.getDisplayString(param);
            }

            @SuppressWarnings("unchecked")
            @NotNull
            @Override
            public List<HDLParameter<?>> getColumnParams() {
                // Header columns come from the resolver for this row, not from fParams.
                return fRowResolver.getLeftoverParametersForGroup(context.getRowIndex());
            }

        }, context, graphics, hitTracker, background);
    }

    private void paintLeafDecorations(@NotNull final CellPaintContext<T> context, @NotNull final Graphics2D graphics,
            @NotNull final VirtualComponentManager hitTracker, @NotNull final Color background,
            @NotNull final Color textColor) {

        paintFauxCell(new FauxCellPaintContext() {

            @Override
            public boolean paintGridlines() {
                // False on Macintosh, where GRID_LINE_COLOR is null.
                return GRID_LINE_COLOR != null;
            }

            @Override
            public Color getGridlineColor() {
                return GRID_LINE_COLOR;
            }

            @Override
            public Color getTextColor() {
                return textColor;
            }

            @Override
            public int getFontStyle() {
                return Font.PLAIN;
            }

            @NotNull
            @Override
            public String getCellString(@NotNull final HDLParameter<?> param) {
                // Shows the parameter's value for this row's key or function.
                return HDLTableUtils.getHDLParameterValueString(param, context.getValue());
            }

            @NotNull
            @Override
            public List<HDLParameter<?>> getColumnParams() {
                return filterParameters(context.getValue());
            }
        }, context, graphics, hitTracker, background);
    }

    private void paintFauxCell(@NotNull final FauxCellPaintContext inContext,
            @NotNull final CellPaintContext<T> tableCellPaintContext, @NotNull final Graphics2D graphics,
            @NotNull final VirtualComponentManager hitTracker, @NotNull final Color background) {
        final List<HDLParameter<?>> params = inContext.getColumnParams();
        // With no parameters nothing is painted, which also avoids dividing the cell width by
        // zero.
        if (params.isEmpty()) {
            return;
        }
        final Rectangle2D cellRect = tableCellPaintContext.getCellRect();
        final double fakeCellWidth = getFakeCellWidth(cellRect, params.size());
        // For example, a cell at x = 10 with width 300 and three params gives sub-cells 100 wide
        // starting at 10, 110 and 210.
        final double[] xCoords = getFakeCellXCoordinates(cellRect, params.size());
        final Color textColor = PropertyTablePaintingUtils
                .adjustForegroundColorForHighlight(tableCellPaintContext, inContext.getTextColor());

        // Set up stuff that won't change
        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // The antialiasing hint and the derived font stay on the passed Graphics2D after this
        // method returns.
        graphics.setFont(graphics.getFont().deriveFont(inContext.getFontStyle()));

        for (int i = 0; i < xCoords.length; ++i) {
            // The first sub-cell has no line; each later one gets a strip of the painter's grid
            // width at its left edge, spanning the full cell height.
            if (inContext.paintGridlines() && i > 0) {
                graphics.setColor(inContext.getGridlineColor());
                graphics.fill(new Rectangle2D.Double(xCoords[i], cellRect.getY(), fPainter.getGridLineWidth(),
                        cellRect.getMaxY() - cellRect.getY()));
            }
            final Rectangle2D fakeCellRect = new Rectangle2D.Double(xCoords[i], cellRect.getY(), fakeCellWidth,
                    cellRect.getHeight());
            graphics.setColor(textColor);

            // Truncate text if too big
            final HDLParameter<?> param = params.get(i);
            // Text wider than the sub-cell is shortened to fit, with filler marking the cut.
            final String displayString = GuiDefaults.trimToLength(inContext.getCellString(param),
                    graphics.getFontMetrics(), (int) fakeCellRect.getWidth(), true /* filler */);
            drawCenteredString(graphics, displayString, fakeCellRect, tableCellPaintContext);
        }
    }

    private double getFakeCellWidth(@NotNull final Rectangle2D cellRect, final int count) {
        // For example, a width of 300 split across 3 gives 100.0. Double division keeps fractional
        // widths.
        return cellRect.getWidth() / count;
    }

    @NotNull
    private double[] getFakeCellXCoordinates(@NotNull final Rectangle2D cellRect, final int count) {
        final double[] xCoords = new double[count];
        final double fakeCellWidth = getFakeCellWidth(cellRect, count);
        for (int i = 0; i < count; ++i) {
            xCoords[i] = cellRect.getX() + (i * fakeCellWidth);
        }
        return xCoords;
    }

    @SuppressWarnings("NumericCastThatLosesPrecision")
    private static void drawCenteredString(@NotNull final Graphics2D graphics, @NotNull final String string,
            @NotNull final Rectangle2D rect, @NotNull final CellPaintContext<?> tableCellContext) {
        final FontMetrics metrics = graphics.getFontMetrics();
        final Rectangle2D metricsRect = metrics.getStringBounds(string, graphics);
        final int lineHeight = tableCellContext.getLineHeight();
        final int space = lineHeight - (metrics.getAscent() + metrics.getDescent());
        // For example, a line height of 20, ascent 12 and descent 4 leave 4 spare pixels, so the
        // baseline sits at y + 12 + 2.
        final int baseline = (int) (rect.getY() + metrics.getAscent() + (double) space / 2.0);
        // For example, a rect at x = 110 with width 100 and a string 40 wide starts drawing at 110
        // + 30 = 140.
        graphics.drawString(string, (int) (rect.getX() + (rect.getWidth() - metricsRect.getWidth()) / 2), baseline);
    }

    private interface FauxCellPaintContext {

        /**
         * Checked for every sub-cell after the first, together with getGridlineColor.
         */
        boolean paintGridlines();

        Color getTextColor();

        Color getGridlineColor();

        int getFontStyle();

        @NotNull
        String getCellString(@NotNull final HDLParameter<?> param);

        /**
         * One sub-cell is painted per entry, in list order.
         */
        @NotNull
        List<HDLParameter<?>> getColumnParams();
    }

    public interface GroupColumnResolver<T> {

        /**
         * Return the parameters left over for the group at the given row.
         */
        @NotNull
        List<HDLParameter<?>> getLeftoverParametersForGroup(final int rowNumber);

    }
}
