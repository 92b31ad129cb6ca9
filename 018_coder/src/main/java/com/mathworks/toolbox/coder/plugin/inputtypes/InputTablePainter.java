/*
 * Paints the text of each input types table cell: picks a colour from the row state, uses bold for
 * group rows and non-default values, trims the text to the cell, applies highlight, search and
 * fade effects, and optionally aligns numbers on the decimal point. It also draws a dotted outline
 * for selected expandable rows and positions and paints any link component after the text. The
 * start and width of the text painted last are kept in fields for getTextStart and getTextWidth.
 */
package com.mathworks.toolbox.coder.plugin.inputtypes;

import com.mathworks.mwswing.ColorUtils;
import com.mathworks.services.ColorPrefs;
import com.mathworks.toolbox.coder.proj.settingsui.SettingsPaintingUtils;
import com.mathworks.toolbox.coder.proj.table.CellPaintContext;
import com.mathworks.toolbox.coder.proj.table.DefaultPropertyTablePainter;
import com.mathworks.toolbox.coder.proj.table.PropertyTablePaintingUtils;
import com.mathworks.toolbox.coder.proj.table.RowPaintContext;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;
import java.text.AttributedString;

/**
 * Paints the input type property table.
 */
public class InputTablePainter extends DefaultPropertyTablePainter<InputDataProperty> {
    
    /**
     * Overwritten on every paintText call, so they describe only the most recently painted cell.
     */
    private double fTextStart;
    private double fTextWidth;

    InputTablePainter() {
        super(false);
    }
    
    @Override
		@SuppressWarnings("PMD") // UnnecessaryParentheses
    public Color paintText(RowPaintContext<InputDataProperty> rowContext, CellPaintContext<InputDataProperty> cellContext) {
        // Colour precedence: non-leaf group rows first, then disabled cells or locked values in
        // column 1, then selected cells; otherwise the normal text colour.
        Color textColor = isRespectPreferences() ? ColorPrefs.getTextColor() : ColorPrefs.getSystemTextColor();
        if (!cellContext.isLeaf()) {
			textColor = getGroupRowForeground(cellContext, GROUP_LABEL_COLOR);
        } else if (cellContext.isDisabled() || (cellContext.getColumnIndex() == 1 && cellContext.getValue().isLocked())) {
			textColor = isRespectPreferences() ? ColorUtils.getContrastingForegroundVariant(getBackgroundColor(), DISABLED_FOREGROUND_COLOR) : DISABLED_FOREGROUND_COLOR;
        } else if (cellContext.isSelected()) {
			textColor = rowContext.isFocused() ? ColorUtils.getSelectionForegroundColor() : ColorUtils.getUnfocusedSelectionForegroundColor(rowContext.getComponent());
        }

        Graphics2D g2d = cellContext.getGraphics();
        Font font = rowContext.getComponent().getFont();
        g2d.setFont(font);
        FontMetrics fm = g2d.getFontMetrics();
        // Spare vertical space in the line; half of it goes above the baseline to centre the text,
        // e.g. line height 20, ascent 12 and descent 4 give 4, so the baseline sits 14 px below
        // the cell top.
        int leadingSpace = cellContext.getLineHeight() - (fm.getAscent() + fm.getDescent());

        int remainingSpace = calcTextMargin(rowContext, cellContext);
        // TextLayout rejects zero-length text, so an empty cell is painted as a single space.
        String toPaint = cellContext.getText().isEmpty() ? " " : cellContext.getText();
        Font cellFont;
        if (cellContext.isLeaf() && !cellContext.isNonDefault()) {
            cellFont = font.deriveFont(Font.PLAIN);
        } else {
            cellFont = font.deriveFont(Font.BOLD);
        }
        g2d.setFont(cellFont);

        // Trims the text to the cell width left after the margin.
        String displayString = SettingsPaintingUtils.trim(g2d, toPaint, (int)(cellContext.getCellRect().getWidth() - remainingSpace));

        AttributedString as = new AttributedString(displayString);
        as.addAttribute(TextAttribute.FONT, cellFont);
        textColor = PropertyTablePaintingUtils.adjustForegroundColorForHighlight(cellContext, textColor);

        // A change phase below 1.0 fades the text in through alpha, e.g. phase 0.5 gives alpha
        // 127.
        if(cellContext.getDataChangePhase() < 1.0){//fading! 
            textColor = new Color(textColor.getRed(), textColor.getGreen(), textColor.getBlue(), (int)(cellContext.getDataChangePhase() * 255d));
        } 
        as = PropertyTablePaintingUtils.adjustTextForHighlight(cellContext, as, cellFont);
        if (cellContext.matchesSearch()) {
            as = PropertyTablePaintingUtils.markSearchMatch(cellContext, as, displayString);
        }
        g2d.setColor(textColor);
        TextLayout textLayout = new TextLayout(as.getIterator(), g2d.getFontRenderContext());
        
        int startX = (int)cellContext.getCellRect().getX() + remainingSpace;
        // Numeric columns are right-aligned, with a margin chosen by whether a decimal point
        // exists and whether digits are hidden, but never placed left of the normal start; e.g.
        // "3.14" finds the point at index 1.
        if (cellContext.getColumn().isNumericallyAligned()) {
            int decimalIndex = toPaint.indexOf('.');
            if (decimalIndex < 0) {
                decimalIndex = toPaint.length();
            }
            int rightAlignSpacing = cellContext.getColumn().getRightMargin(decimalIndex < toPaint.length(), cellContext.getColumn().hasHiddenDigits(cellContext.getValue(), toPaint, g2d, cellContext.getCellRect()), g2d);
            startX = (int)Math.max((cellContext.getCellRect().getX() + remainingSpace), (cellContext.getCellRect().getX() + cellContext.getCellRect().getWidth() - rightAlignSpacing - textLayout.getBounds().getWidth()));
        }
        textLayout.draw(g2d, startX, (int)(cellContext.getCellRect().getY() + fm.getAscent() + leadingSpace / 2.0));
        fTextStart = startX;
        fTextWidth = textLayout.getBounds().getWidth();

        // Draws a dotted box around the text of a selected expandable row in column 0 when such
        // rows cannot be selected as rows.
        if (cellContext.isSelected() && cellContext.isExpandable() && !cellContext.isSelectingExandableRowsAllowed() && cellContext.getColumnIndex() == 0) {
            Stroke oldStroke = g2d.getStroke();
            g2d.setStroke(new BasicStroke(1, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 1.5f, new float[]{1.5f}, 0.0f));
            g2d.draw(new Rectangle2D.Double(cellContext.getCellRect().getX() + remainingSpace - 1.5, cellContext.getCellRect().getY() + 2, textLayout.getBounds().getWidth() + 3, cellContext.getCellRect().getHeight() - 4));
            g2d.setStroke(oldStroke);
        }
        // Places the link 10 px right of the text, vertically centred, and translates the graphics
        // so the link paints in its own coordinates before translating back.
        if (cellContext.getLink() != null && cellContext.getLink().isVisible()) {
            java.awt.Dimension pref = cellContext.getLink().getPreferredSize();
            cellContext.getLink().setFont(g2d.getFont());
            cellContext.getLink().setBounds(
                            (int)(cellContext.getCellRect().getX() + remainingSpace + textLayout.getBounds().getWidth() + 10),
                            (int)(cellContext.getCellRect().getY() +  cellContext.getCellRect().getHeight() / 2 - pref.getHeight() / 2),
                            (int)pref.getWidth(), (int)pref.getHeight());
            g2d.translate(cellContext.getLink().getX(), cellContext.getLink().getY());
            cellContext.getLink().paint(g2d);
            g2d.translate(-cellContext.getLink().getX(), -cellContext.getLink().getY());
        }
        g2d.setFont(cellFont);
        return textColor;
    }

    public double getTextStart() {
        return fTextStart;
    }

    public double getTextWidth() {
        return fTextWidth;
    }
}
