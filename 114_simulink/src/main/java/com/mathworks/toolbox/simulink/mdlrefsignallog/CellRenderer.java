/*
 * Draws a table cell whose data is a DataCheckbox as a checkbox glyph at the cell's left margin
 * followed by its label, each centred vertically within the cell's margins. render asks
 * getLocations for both positions, fills a rectangle behind the label, draws the checkbox, then
 * draws the label. Cells holding any other data draw nothing. The ModelReferenceSignalLog owner
 * supplies the background written into the style, and the negation of its default data logging
 * setting is passed as the last flag to drawCheckbox.
 */
package com.mathworks.toolbox.simulink.mdlrefsignallog;

import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.mwt.table.CellMWCheckbox;
import com.mathworks.mwt.table.Style;
import com.mathworks.mwt.table.Table;
import com.mathworks.util.PlatformInfo;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;

/**
 *  Cell renderer knows how to handle the MWCheckboxes in the Model Reference Logging Config Tool table.
 * This is more of a renderer as view than renderer as model.
 */
 /* package */ class CellRenderer extends CellMWCheckbox {
    private Color fSelectionColor = new Color(204, 204, 255);
    private ModelReferenceSignalLog fMRSL = null;

    public CellRenderer(Table table, ModelReferenceSignalLog mrsl) {
        super(table);
        fMRSL = mrsl;
    }

    /**
     * Writes results into the two caller-supplied Points rather than returning them. If the style
     * has no font, dom and asc stay 0, so the text baseline lands at the vertical centre of the
     * cell.
     */
    private void getLocations(Rectangle cellBounds, Style style, Point checkBounds, Point textBounds) {
        FontMetrics metrics;
        int checkSize = Decorations.getChecksize();
        int asc = 0;
        int dom = 0;
        Toolkit toolkit;
        Insets margins = style.getMargins();

        toolkit = Toolkit.getDefaultToolkit();
        if (style.getFont() != null) {
            metrics = toolkit.getFontMetrics(style.getFont());
            if (metrics != null) {
                dom = metrics.getHeight();
                asc = metrics.getAscent() + metrics.getLeading();
            }
        }

        checkBounds.x = cellBounds.x + margins.left;
        // Example: cell y 0, height 20, margins 2 and 2, check size 12 gives 0 + 2 + (20 - 4 - 12)
        // / 2 = 4.
        checkBounds.y = cellBounds.y + margins.top + (cellBounds.height - margins.top - margins.bottom - checkSize) / 2;
        // Checks wider than 15 pixels get a 5-pixel gap after them; smaller ones put the text at a
        // fixed 18 pixels from the check's x.
        textBounds.x = (checkSize > 15) ? checkBounds.x + checkSize + 5 : checkBounds.x + 18;
        // Centres the font's line height and then drops by the ascent to reach the baseline: cell
        // y 0, height 20, margins 2 and 2, height 14, ascent 11 gives 2 + 1 + 11 = 14.
        textBounds.y = cellBounds.y + margins.top + (cellBounds.height - margins.top - margins.bottom - dom) / 2 + asc;

    }

    public void render(
        Graphics g,
        int column,
        int row,
        Rectangle cellBounds,
        Object data,
        Style style,
        boolean isSelected)
    {
        if (data instanceof DataCheckbox) {
            DataCheckbox box = (DataCheckbox) data;
            Point checkBounds = new Point();
            Point textBounds = new Point();

            getLocations(cellBounds, style, checkBounds, textBounds);

            FontMetrics metrics = g.getFontMetrics();
            int width = metrics.stringWidth(box.getLabel()); // Width of the label in pixels
            // The label box starts at the baseline minus the maximum ascent and spans maximum
            // ascent plus maximum descent.
            int y0 = textBounds.y - metrics.getMaxAscent();
            int height = metrics.getMaxAscent() + metrics.getMaxDescent();

            // Fill in the background
            if (isSelected) {
                g.setColor(Decorations.getColor(4, true, null));
            } else {
                // When unselected, the fill below uses the style's background whether checked or not.
                g.setColor(style.getBackground());
            }

            // Runs after the unselected fill colour has already been read, so it changes the style
            // for later reads, not for this fill.
            style.setBackground(fMRSL.getSignalPanelBackGroundColor());


            // Pads the label box by one pixel on every side.
            g.fillRect(textBounds.x - 1, y0 - 1, width + 2, height + 2);

            Decorations.drawCheckbox(g, checkBounds.x, checkBounds.y,
                    false, box.getState(), !fMRSL.getDefaultDataLogging());

            Font font = null;

            if (isSelected &&
                    (PlatformInfo.getAppearance() != 0))
            {
                g.setColor(Decorations.getColor(5, true, null));
            } else {
                g.setColor(Color.black);
            }

                g.setFont(font == null ? style.getFont() : font);
                g.drawString(box.getLabel(), textBounds.x + 0, textBounds.y);
            // Leaves the graphics colour black for any painting that follows.
            g.setColor(Color.black);
        }
    }
}
