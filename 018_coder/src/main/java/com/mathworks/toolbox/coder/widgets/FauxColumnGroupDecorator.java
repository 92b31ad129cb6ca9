package com.mathworks.toolbox.coder.widgets;

import com.mathworks.mwswing.ColorUtils;
import com.mathworks.services.ColorPrefs;
import com.mathworks.toolbox.coder.proj.table.CellPaintContext;
import com.mathworks.toolbox.coder.proj.table.DefaultPropertyTablePainter;
import com.mathworks.toolbox.coder.proj.table.MacPropertyTablePainter;
import com.mathworks.toolbox.coder.proj.table.PropertyTableDecorator;
import com.mathworks.toolbox.coder.proj.table.PropertyTablePainter;
import com.mathworks.toolbox.coder.proj.table.PropertyTablePaintingUtils;
import com.mathworks.toolbox.coder.proj.table.VirtualComponent;
import com.mathworks.toolbox.coder.proj.table.VirtualComponentManager;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.Predicate;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

/**
 * Property table decorator which decorates leaf cells as columns nested under headers.
 *
 * The child column information is derived from the value associated with the leaf cell.
 * The client supplies an interface for extracting child column information from the leaf value.
 *
 * The nested columns are virtualized and rendered on top of the concrete cells in the table.
 *
 * @param <T> Data type corresponding to the top-level concrete values.
 */
public final class FauxColumnGroupDecorator<T> implements PropertyTableDecorator<T> {
    // Adapter for extracting child column data from values.
    private final FauxColumnDataAdapter<T> fDataAdapter;

    // Faux column field renderer
    private final FauxColumnFieldRenderer<T> fRenderer;

    // Layout manager for faux cells
    private final FauxColumnLayout fFauxColumnLayout;

    // Set of predicates the client can use to dynamically decide when to show a decoration
    private final Collection<Predicate<CellPaintContext<T>>> fDecorationPredicates;

    // Set of predicates to use when displaying a header value.
    // If any of these predicates rejects the value, we fall back to default painting.
    private final Collection<Predicate<T>> fValuePredicates;
    
    // Coordinates of the most recently hovered faux cell
    private FauxCoordinates fLastHovered;

    private static final Color HEADER_GRID_LINE_COLOR;
    private static final Color GRID_LINE_COLOR;
    static {
        // On Mac, header gridlines use a fixed tint. Elsewhere they blend into the background
        // preference colour.
        HEADER_GRID_LINE_COLOR = PlatformInfo.isMacintosh() ? new Color(237, 243, 254) :
                                 ColorPrefs.getBackgroundColor();
        // A null colour disables leaf gridlines, which is what happens on Mac.
        GRID_LINE_COLOR = PlatformInfo.isMacintosh() ? null : new Color(240, 240, 240);
    }

    private static final String FILLER_STRING = "...";

    /**
     * Constructor accepting a data adapter only.
     * The faux columns are laid out with an even layout.
     */
    public FauxColumnGroupDecorator(FauxColumnDataAdapter<T> dataAdapter) {
        // EvenLayout gives every faux column the same width.
        this(dataAdapter, new FauxColumnLayout.EvenLayout());
    }

    /**
     * @param dataAdapter Adapter for extracting information about which columns to display.
     * @param fauxColumnLayout Layout manager to manage the distribution of the faux columns.
     */
    public FauxColumnGroupDecorator(FauxColumnDataAdapter<T> dataAdapter, FauxColumnLayout fauxColumnLayout) {
        fDataAdapter = dataAdapter;
        // The renderer is always the default one; neither constructor lets it be replaced.
        fRenderer = new DefaultFauxColumnFieldRenderer<T>();
        fFauxColumnLayout = fauxColumnLayout;
        fDecorationPredicates = new LinkedList<Predicate<CellPaintContext<T>>>();
        fValuePredicates = new LinkedList<Predicate<T>>();
    }

    /**
     * FauxColumnEditorFactory lays out editor components with this same layout, so the editors
     * line up with the painted faux cells.
     */
    public FauxColumnLayout getFauxColumnLayout() {
        return fFauxColumnLayout;
    }

    /**
     * Adds a predicate which will dynamically turn off decoration painting.
     * @param pred Decoration predicate
     */
    public void addDecorationEnabledPredicate(Predicate<CellPaintContext<T>> pred) {
        fDecorationPredicates.add(pred);
    }

    /**
     * Adds a predicate which will dynamically turn off decoration text painting.
     * If any of the added predicates rejects the value, decoration painting will be deferred
     * to the delegate.
     * @param pred Decoration predicate
     */
    public void addDecorationTextPredicate(Predicate<T> pred) {
        fValuePredicates.add(pred);
    }

    /**
     * Helper function for determining if we should decorate.
     * True only if all predicates evaluate to true.
     */
    private boolean shouldDecorateCell(CellPaintContext<T> context) {
        // With no predicates added, every cell is decorated.
        for (Predicate<CellPaintContext<T>> pred : fDecorationPredicates) {
            if (!pred.accept(context)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Helper function for rendering header values.
     * If any of the predicates of fValuePredicates rejects the value,
     * then we can defer painting back to the delegate.
     */
    private boolean shouldDeferTextRendering(T value) {
        // With no predicates added, text rendering is never deferred.
        for (Predicate<T> pred : fValuePredicates) {
            if (!pred.accept(value)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean shouldPaintText(final T value) {
        // This returns true exactly when a value predicate rejects the value. That is a case
        // paintDecoration skips, so the table paints its own text instead of the faux fields.
        return shouldDeferTextRendering(value);
    }

    @Override
    public void paintDecoration(CellPaintContext<T> context,
                                Graphics2D g,
                                VirtualComponentManager manager,
                                final Color backgroundColor,
                                final Color textColor) {
        // Either condition skips the decoration for the whole cell, faux virtual components
        // included.
        if (!shouldDecorateCell(context) || shouldDeferTextRendering(context.getValue())) {
            // Defer to delegate painting
            return;
        }

        // Leaf cells show the row's display objects. Non-leaf cells show the faux field headers
        // for that row.
        if (context.isLeaf()) {
            paintLeafDecorations(context, g, manager, backgroundColor, textColor);
        } else {
            paintHeaderDecorations(context, g, manager, backgroundColor, textColor);
        }
    }

    // Coordinates of the faux cell that was last hovered, or null
    FauxCoordinates getLastHovered() {
        // This is read by FauxColumnEditorFactory through its hover resolver. It is set when a
        // faux component becomes hovered, is not cleared on unhover, and is reset to null when a
        // cell's faux components are replaced.
        return fLastHovered;
    }

    private void paintHeaderDecorations(CellPaintContext<T> context,
                                        Graphics2D g,
                                        VirtualComponentManager manager,
                                        final Color backgroundColor,
                                        final Color textColor) {
        // The header text colour is adjusted for contrast against the background preference
        // colour.
        final Color headerTextColor = ColorUtils.getContrastingForegroundVariant(ColorPrefs.getBackgroundColor(),
                                                                                new Color(143, 158, 177));
        final FauxColumnFieldRenderer.PaintSettings paintSettings = new FauxColumnFieldRenderer.PaintSettings() {
            @Override
            public boolean paintGridlines() {
                return true;
            }

            @Override
            public Color getGridlineColor() {
                return HEADER_GRID_LINE_COLOR;
            }

            @Override
            public int getFontStyle() {
                return Font.ITALIC;
            }

            @Override
            public Color getTextColor() {
                return headerTextColor;
            }

            @Override
            public Color getBackgroundColor() {
                return backgroundColor;
            }
        };
        // The fields are copied into a List<Object> in iteration order. Their count decides how
        // many faux rectangles the header row gets.
        paintFauxCell(Arrays.asList(fDataAdapter.getFauxFieldsForRow(context.getRowIndex())
                                                .toArray()),
                      true,
                      paintSettings,
                      context,
                      g,
                      manager);
    }

    private void paintLeafDecorations(CellPaintContext<T> context,
                                      Graphics2D g,
                                      VirtualComponentManager manager,
                                      final Color backgroundColor,
                                      final Color textColor) {
        final FauxColumnFieldRenderer.PaintSettings paintSettings = new FauxColumnFieldRenderer.PaintSettings() {
            @Override
            public boolean paintGridlines() {
                return GRID_LINE_COLOR != null;
            }

            @Override
            public Color getGridlineColor() {
                return GRID_LINE_COLOR;
            }

            @Override
            public int getFontStyle() {
                // 0 is Font.PLAIN.
                return 0;
            }

            @Override
            public Color getTextColor() {
                return textColor;
            }

            @Override
            public Color getBackgroundColor() {
                return backgroundColor;
            }
        };
        // The number of display objects decides how many faux cells the leaf is split into.
        paintFauxCell(fDataAdapter.getDisplayObjects(context.getRowIndex(), context.getValue()),
                      false,
                      paintSettings,
                      context,
                      g,
                      manager);
    }

    /**
     * The steps run in a fixed order: lay out the rectangles, sync the virtual components to them,
     * then paint. This keeps hover hit areas identical to the painted cells, with faux index i
     * mapping to field i.
     */
    private void paintFauxCell(List<Object> fields,
                               final boolean headerValues,
                               FauxColumnFieldRenderer.PaintSettings paintSettings,
                               CellPaintContext<T> context,
                               Graphics2D g,
                               VirtualComponentManager manager) {
        // Get field rectangles
        List<Rectangle2D> fauxRects = fFauxColumnLayout.layoutFauxCells(fields.size(), context.getCellRect());

        // Make sure that the faux virtual components mimic these rectangles
        getFauxVirtualComponents(manager, context, fauxRects);

        // Paint the cell using the configured instance's render
        fRenderer.renderFauxCell(fields, fauxRects, headerValues, g, context, paintSettings);
    }

    /**
     * Ensures that the cell has a faux virtual component for each faux rectangle,
     * creating new components or updating the shapes of the existing ones.
     *
     * @return The faux virtual components of the cell.
     */
    private List<? extends VirtualComponent> getFauxVirtualComponents(VirtualComponentManager manager,
                                                                              CellPaintContext<?> context,
                                                                              List<Rectangle2D> fauxRects) {
        // Check if there are already faux virtual components attached for this cell
        List<FauxVirtualComponent> result = new ArrayList<FauxVirtualComponent>();
        // Only FauxVirtualComponents are collected, in the order the manager returns them.
        for (VirtualComponent vc : manager.getComponents(context.getRowIndex(),
                                                         context.getColumnIndex())) {
            if (vc instanceof FauxColumnGroupDecorator.FauxVirtualComponent) {
                result.add((FauxVirtualComponent) vc);
            }
        }

        // Verify that there is a faux virtual component for every field
        if (result.size() != fauxRects.size()) {
            // On the first paint of a cell there is nothing to invalidate, so the hover state is
            // kept.
            if (!result.isEmpty()) {
                // The existing faux components are replaced, so the hover state is stale
                fLastHovered = null;
            }
            result.clear();
            List<VirtualComponent> newComponents = new ArrayList<VirtualComponent>();
            // The faux index equals the rectangle index, which is also the field index and the
            // editor index in FauxColumnEditorFactory.
            for (int i = 0; i < fauxRects.size(); i++) {
                FauxVirtualComponent faux = new FauxVirtualComponent(context.getRowIndex(),
                                                                     context.getColumnIndex(),
                                                                     i,
                                                                     fauxRects.get(i));
                result.add(faux);
                newComponents.add(faux);
            }
            // Replace the cell's components with the new faux components
            manager.defineCellComponents(context.getRowIndex(), context.getColumnIndex(), newComponents);
        } else {
            // Just update all of the components because the shape of the components may have changed
            // (size of the array is the same)
            for (int i = 0; i < result.size(); i++) {
                FauxVirtualComponent c = result.get(i);
                // Components are matched to rectangles by position, so the manager's order must
                // stay the order in which they were defined.
                c.setShape(fauxRects.get(i));
            }
        }
        return result;
    }

    /**
     * Draws the string within the correct rectangle and cell margins.
     * @param g Graphics context to paint on
     * @param row Row of text to draw
     * @param fauxRect Rectangle to position the text in
     * @param lineHeight Height the text will be painted within.
     * @param center Whether the text should be horizontally centered; otherwise it is left-aligned with a margin
     */
    private static void drawString(Graphics2D g,
                                   String row,
                                   Rectangle2D fauxRect,
                                   int lineHeight,
                                   boolean center) {
        FontMetrics fontMetrics = g.getFontMetrics();
        Rectangle2D bounds = fontMetrics.getStringBounds(row, g);
        // The text is vertically centred in lineHeight, not in the rectangle height. Example:
        // lineHeight 20, ascent 12, descent 4 gives padding 4, so the baseline is y + 12 + 2 = y +
        // 14.
        int textHeight = fontMetrics.getAscent() + fontMetrics.getDescent();
        int padding = lineHeight - textHeight;
        int rowPaintBaseline = (int) (fauxRect.getY() + fontMetrics.getAscent() + (padding / 2.0));

        // Centred text starts half the spare width in. Otherwise the text starts 4 pixels from the
        // left edge.
        g.drawString(row,
                     center ? (int) (fauxRect.getX() + ((fauxRect.getWidth() - bounds.getWidth()) / 2.0)) :
                                    (int) fauxRect.getX() + 4,
                     rowPaintBaseline);
    }

    /**
     * Both the renderer's gridline width and the editor layout offset come from this painter,
     * which keeps painting and editing aligned.
     */
    static <T> PropertyTablePainter<T> createPlatformPropertyTablePainter() {
        return PlatformInfo.isMacintosh() ? new MacPropertyTablePainter<T>() :
               new DefaultPropertyTablePainter<T>();
    }

    /**
     * Faux-column component extends virtual components to support hover events
     * that are specific to faux columns.
     */
    private class FauxVirtualComponent extends VirtualComponent {
        private final FauxCoordinates fFauxCoordinates;
        private Rectangle2D fFauxRect;

        /**
         * getShape returns fFauxRect rather than the rectangle given to the superclass, so it is
         * set here and later kept current through setShape.
         */
        private FauxVirtualComponent(int row, int col, int fauxIndex, Rectangle2D rect) {
            super(row, col, rect);
            setShape(rect);
            fFauxCoordinates = new FauxCoordinates(row, col, fauxIndex);
        }

        void setShape(Rectangle2D rect) {
            fFauxRect = rect;
        }

        @Override
        public Shape getShape() {
            return fFauxRect;
        }

        @Override
        public void setHovered(boolean hovered) {
            // Only a hover-on is recorded. Losing the hover leaves fLastHovered unchanged.
            super.setHovered(hovered);
            if (hovered) {
                fLastHovered = fFauxCoordinates;
            }
        }
    }

    /**
     * Helper class for holding faux row/col indices
     */
    final static class FauxCoordinates {
        private final int fRowIndex;
        private final int fColIndex;
        private final int fFauxIndex;

        FauxCoordinates(int row, int col, int fauxIndex) {
            fRowIndex = row;
            fColIndex = col;
            fFauxIndex = fauxIndex;
        }

        int getRowIndex() {
            return fRowIndex;
        }

        int getColIndex() {
            return fColIndex;
        }

        int getFauxIndex() {
            return fFauxIndex;
        }
    }

    /**
     * Default implementation of the pseudo column renderer
     */
    private static class DefaultFauxColumnFieldRenderer<T> implements FauxColumnFieldRenderer<T> {
        /**
         * The painter is created once per class load and shared by all renderer instances.
         */
        private static final PropertyTablePainter<?> PAINTER = FauxColumnGroupDecorator.createPlatformPropertyTablePainter();

        @Override
        public void renderFauxCell(List<Object> fields,
                                   List<Rectangle2D> fauxRects,
                                   boolean headerValues,
                                   Graphics2D g,
                                   CellPaintContext<T> context,
                                   PaintSettings paintSettings) {
            // Null or empty fields paint nothing, not even gridlines.
            if (fields == null || fields.isEmpty()) {
                return;
            }

            // The text colour is adjusted for the cell's highlight state.
            Color fieldColor = PropertyTablePaintingUtils.adjustForegroundColorForHighlight(context,
                                                                                            paintSettings.getTextColor());

            // Turn anti-aliasing on to paint all text
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            // The font style and antialiasing hint are set on g itself and remain in effect after
            // this method returns.
            g.setFont(g.getFont().deriveFont(paintSettings.getFontStyle()));

            // Paint each of the faux cells
            for (int i = 0; i < fauxRects.size(); ++i) {
                final Rectangle2D rect = fauxRects.get(i);
                if (paintSettings.paintGridlines() && i > 0) {
                    g.setColor(paintSettings.getGridlineColor());
                    // Paint a gridline between each of the faux columns
                    g.fill(new Rectangle2D.Double(rect.getX(),
                                                  rect.getY(),
                                                  PAINTER.getGridLineWidth(),
                                                  rect.getHeight()));
                }

                // Display the column data trimmed to the cell width
                g.setColor(fieldColor);
                drawString(g,
                           GuiDefaults.trimToLength((i < fields.size() && fields.get(i) != null ?
                                                     fields.get(i) :
                                                     "").toString(),
                                                    g.getFontMetrics(),
                                                    (int) rect.getWidth(),
                                                    true),
                           rect,
                           context.getLineHeight(),
                           !headerValues);
            }
        }
    }
}
