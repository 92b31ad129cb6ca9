/*
 * Declares how a PropertyTable row is drawn: the grid line size and painting, the background
 * colors for group, normal and selected rows, the cell text and its color, and the expander's
 * bounds and painting. Each call gets a row context, plus a cell context where the decision is per
 * cell.
 */
package com.mathworks.toolbox.coder.proj.table;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

/**
 * Encapsulates painting rendering details for {@link PropertyTable}.
 *
 */
public interface PropertyTablePainter<T>
{
    int getGridLineHeight();
    int getGridLineWidth();
    boolean canFitText(RowPaintContext<T> row, CellPaintContext<T> cell);
    void paintGridLine(RowPaintContext<T> row, Graphics2D g, Rectangle2D rect, boolean horizontal);

    Color paintGroupBackground(RowPaintContext<T> row);
    Color paintNormalBackground(RowPaintContext<T> row);
    Color paintSelectedBackground(RowPaintContext<T> row);

    Color paintText(RowPaintContext<T> row, CellPaintContext<T> cell);

    Color getTextColor(RowPaintContext<T> row, CellPaintContext<T> cell);

    int getCollapsedPhaseIndex();
    Rectangle2D getExpanderRect(RowPaintContext<T> row);
    void paintExpander(RowPaintContext<T> row);
}
