package com.mathworks.widgets.spreadsheet;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.table.TableCellRenderer;

/**
 * Renderer for spreadsheet row and column headers. Implementations hold resources until cleanup is
 * called, so cleanup should be the last call made on one.
 */
public interface IHeaderRenderer extends TableCellRenderer
{
    /**
     * returns the preferred width of a column header.  This method is typically called when
     * the View is attempting to automatically resize a column
     * @param fontMetrics
     * @param value
     * @return
     */
    public int getPreferredWidth(FontMetrics fontMetrics, Object value);

    /**
     * Sets the font used to render the header.
     *
     * @param font
     */
    public void setFont(Font font);

    /**
     * Get this header cell renderer's preferred grid color.
     */
    public Color getPreferredGridColor();

    /**
     * Releases the resources held by this renderer, such as a SpreadsheetColor instance
     * registered for color interests.
     */
    public void cleanup();
}
