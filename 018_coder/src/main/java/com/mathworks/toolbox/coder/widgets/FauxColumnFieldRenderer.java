package com.mathworks.toolbox.coder.widgets;

import com.mathworks.toolbox.coder.proj.table.CellPaintContext;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.List;

/**
 * Interface responsible for rendering a row of pseudo columns.
 */
public interface FauxColumnFieldRenderer<T> {
    /**
     * Paints a row of faux columns
     * @param fields The content for each column
     * @param fauxRects A rectangle corresponding to each field in the row.
     * @param header Whether or not this row represents a collection of header values.
     * @param g Graphics context to paint on.
     * @param context Context for the cell being painted.
     * @param paintSettings Additional paint settings (e.g., color scheme).
     */
    void renderFauxCell(List<Object> fields,
                        List<Rectangle2D> fauxRects,
                        boolean header,
                        Graphics2D g,
                        CellPaintContext<T> context,
                        PaintSettings paintSettings);

    /**
     * Paint settings for rendering pseudo columns
     */
    interface PaintSettings {
        /**
         * When true, a gridline is drawn at the left edge of every faux cell except the first.
         */
        boolean paintGridlines();
        /**
         * Only read when paintGridlines returns true. The leaf settings return null here exactly
         * when gridlines are off.
         */
        Color getGridlineColor();
        Color getTextColor();
        Color getBackgroundColor();
        /**
         * This value is passed to Font.deriveFont(int), so it is a style such as Font.PLAIN or
         * Font.ITALIC, not a size.
         */
        int getFontStyle();
    }
}
