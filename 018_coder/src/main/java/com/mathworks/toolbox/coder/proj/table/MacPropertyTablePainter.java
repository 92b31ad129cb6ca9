/*
 * Paints the rows, cell text and expander icons of a property table with fixed colors and no grid
 * lines. Each background method fills the row through PropertyTablePaintingUtils and returns the
 * color it treats as that row's background. paintText draws a cell's trimmed text, optional
 * up/down arrows and an optional link component, then returns the color chosen by getTextColor.
 * canFitText repeats paintText's width arithmetic so a caller can tell whether a cell's text would
 * be cut. The only state is static colors and sizes; methods that turn antialiasing on restore the
 * earlier hint before returning, but paintText leaves its chosen font set on the graphics.
 */
package com.mathworks.toolbox.coder.proj.table;

import com.mathworks.toolbox.coder.proj.settingsui.SettingsPaintingUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.text.AttributedString;

import javax.swing.JComponent;
import javax.swing.UIManager;

public class MacPropertyTablePainter<T> implements PropertyTablePainter<T> {

    /**
     * Stroke color for the border that paintGroupBackground draws around group rows.
     */
    private static final Color MAC_GROUP_BORDER_COLOR = new Color(192, 192, 192);

    /**
     * These four colors are passed in this order to PropertyTablePaintingUtils.gradientFill for
     * group rows; TOP_1 is also the color that paintGroupBackground reports as the row background.
     */
    private static final Color MAC_GROUP_BACKGROUND_TOP_1 = new Color(236, 238, 249);
    private static final Color MAC_GROUP_BACKGROUND_TOP_2 = new Color(225, 229, 242);
    private static final Color MAC_GROUP_BACKGROUND_BOTTOM_1 = new Color(217, 220, 236);
    private static final Color MAC_GROUP_BACKGROUND_BOTTOM_2 = new Color(189, 193, 211);
    private static final Color MAC_GROUP_HEADER_FOREGROUND = new Color(56, 57, 59);

    private static final Color MAC_ROW_BACKGROUND_1 = new Color(237, 243, 254);
    /**
     * Read from UIManager once, when the class loads, so a later change of the table background in
     * UIManager is not picked up here.
     */
    private static final Color MAC_ROW_BACKGROUND_2 = UIManager.getColor("Table.background");

    private static final Color MAC_SELECTED_ROW_BACKGROUND = new Color(56, 117, 215);
    private static final Color MAC_SELECTED_UNFOCUSED_ROW_BACKGROUND = new Color(215, 215, 215);

    private static final Color MAC_SELECTED_FOREGROUND = Color.WHITE;
    private static final Color MAC_SELECTED_UNFOCUSED_FOREGROUND = Color.BLACK;

    private static final Color MAC_REGULAR_EXPANDER_COLOR = new Color(152, 152, 152);
    private static final Color MAC_REGULAR_FINITE_DROPDOWN_COLOR = new Color(81, 81, 81);

    private static final Color MAC_DEFAULT_FOREGROUND = Color.BLACK;
    private static final Color MAC_DISABLED_FOREGROUND = new Color(109, 109, 109);

    /**
     * With these sizes getExpanderRect always yields a box 11 wide and 9 high, because one pixel
     * is added to each dimension.
     */
    private static final double MAC_EXPANDER_HEIGHT = 8;
    private static final double MAC_EXPANDER_WIDTH = 10;


    /**
     * Both grid line sizes are zero and paintGridLine draws nothing, so no grid appears between
     * rows or cells.
     */
    public int getGridLineHeight() {
        return 0;
    }

    public int getGridLineWidth() {
        return 0;
    }

    public void paintGridLine(RowPaintContext<T> context, Graphics2D g2, Rectangle2D r, boolean isHorizontal) { }

    /**
     * Fills the whole row rectangle with the four-color gradient, then draws its border; the
     * returned color lets callers match other drawing to the top of the gradient.
     */
    public Color paintGroupBackground(RowPaintContext<T> context) {
        PropertyTablePaintingUtils.gradientFill(
            context.getGraphics(),
            context.getRowRect(),
            MAC_GROUP_BACKGROUND_TOP_1, MAC_GROUP_BACKGROUND_TOP_2,
            MAC_GROUP_BACKGROUND_BOTTOM_1, MAC_GROUP_BACKGROUND_BOTTOM_2);

        // The flag passed to drawBorder is false only for the row at index 0.
        PropertyTablePaintingUtils.drawBorder(context, MAC_GROUP_BORDER_COLOR, context.getRowIndex() > 0);

        return MAC_GROUP_BACKGROUND_TOP_1;
    }

    public Color paintNormalBackground(RowPaintContext<T> context) {
        // Odd marked indexes get the tinted color and even ones the table background: 3 % 2 is 1,
        // so BACKGROUND_1, while 4 and 0 give BACKGROUND_2. Java's % keeps the sign, so -3 % 2 is
        // -1 and also gets BACKGROUND_2.
        final Color background = context.getMarkedRowIndex() % 2 > 0 ? MAC_ROW_BACKGROUND_1 : MAC_ROW_BACKGROUND_2;
        PropertyTablePaintingUtils.paintBackgroundWithHighlight(context, background);
        return background;
    }

    /**
     * A selected row is blue while the table has focus and light gray otherwise; the same choice
     * is handed to the highlight-aware fill and returned.
     */
    public Color paintSelectedBackground(RowPaintContext<T> context) {
        Color background = MAC_SELECTED_ROW_BACKGROUND;
        if (!context.isFocused()) {
            background = MAC_SELECTED_UNFOCUSED_ROW_BACKGROUND;
        }
        PropertyTablePaintingUtils.paintBackgroundWithHighlight(context, background);
        return background;
    }

    /**
     * Uses the same available width as paintText and reports true only when trimming to that width
     * leaves the text unchanged. Example: in column 0 at nest level 2, a cell 200 wide with a
     * finite value and a 40-wide visible link leaves 200 - 35 - 9 - 54 = 102 pixels for the text.
     */
    public boolean canFitText(RowPaintContext<T> context, CellPaintContext<T> cell) {
        // The first column indents by 16 per nest level, treating levels 0 and 1 alike: both give
        // 19, and level 3 gives 51. Other columns use a fixed 3.
        final int initialMarginWidth = cell.getColumnIndex() == 0 ? 3 + 16 * Math.max(cell.getNestLevel(), 1) : 3;
        int linkWidth = 0;
        if (cell.getLink() != null && cell.getLink().isVisible()) {
            // The extra 14 is the gap between text and link; paintText places the link the same 14
            // pixels after the text.
            linkWidth = (int) (cell.getLink().getPreferredSize().getWidth() + 14);
        }
        final String trimmedText = SettingsPaintingUtils.trim(
            cell.getGraphics(),
            cell.getText(),
            (int) (cell.getCellRect().getWidth() - initialMarginWidth - (cell.isFiniteValue() ? 9 : 0) - linkWidth));
        return trimmedText.equals(cell.getText());
    }

    /**
     * Draws one cell's text, then any finite-value arrows, then any visible link, all with
     * antialiasing on. It returns the text color so the caller can reuse it for the cell.
     */
    public Color paintText(RowPaintContext<T> context, CellPaintContext<T> cell) {
        final Graphics2D g2 = cell.getGraphics();

        // The hint saved here is put back at the end of the method, so other painting keeps its
        // own antialiasing setting.
        Object oldAntialiasing = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        final Rectangle2D cellRect = cell.getCellRect();
        final FontMetrics metrics = g2.getFontMetrics();
        // Half of the spare line height is added below the ascent to center the text vertically.
        // For example, line height 20, ascent 12 and descent 4 give excess 4 and a baseline at top
        // + 12 + 2.
        final int excessHeight = cell.getLineHeight() - (metrics.getAscent() + metrics.getDescent());

        final int initialMarginWidth = (cell.getColumnIndex() == 0
                                           ? 3 + 16 * Math.max(cell.getNestLevel(), 1) : 3);

        Font font = g2.getFont();
        // Rows that are not leaves, and cells flagged non-default, are drawn bold. The font is set
        // on g2 and left there, so the link painted later picks it up too.
        if (!cell.isLeaf() || cell.isNonDefault()) {
            font = font.deriveFont(Font.BOLD);
        } else {
            font = font.deriveFont(Font.PLAIN);
        }
        g2.setFont(font);

        int linkWidth = 0;
        if (cell.getLink() != null && cell.getLink().isVisible()) {
            linkWidth = (int) (cell.getLink().getPreferredSize().getWidth() + 14);
        }

        // An empty string is swapped for one space because TextLayout rejects zero-length text
        // with an IllegalArgumentException.
        final String userText = cell.getText().isEmpty() ? " " : cell.getText();

        // The width here must stay in step with canFitText, or that method would report fits that
        // this one trims.
        final String trimmedText = PropertyTablePaintingUtils.trim(g2, userText,
            (int) (cellRect.getWidth() - initialMarginWidth - (cell.isFiniteValue() ? 9 : 0) - linkWidth));

        final AttributedString attrText = new AttributedString(trimmedText);
        // The font is attached to the whole string so TextLayout measures and draws with the bold
        // or plain choice rather than a default font.
        attrText.addAttribute(TextAttribute.FONT, font);

        final Color textColor = getTextColor(context, cell);

        // Highlight adjustments come first and the search match is marked on top, measured against
        // the trimmed text so marked ranges line up with what is drawn.
        AttributedString trimmedAndMarkedText =
            PropertyTablePaintingUtils.adjustTextForHighlight(cell, attrText, font);
        if (cell.matchesSearch()) {
            trimmedAndMarkedText = PropertyTablePaintingUtils.markSearchMatch(
                cell,
                trimmedAndMarkedText,
                trimmedText);
        }

        g2.setColor(textColor);

        final TextLayout textLayout = new TextLayout(trimmedAndMarkedText.getIterator(), g2.getFontRenderContext());

        // Text starts left-aligned just after the margin unless the column asks for numeric
        // alignment.
        int textStart = (int) cell.getCellRect().getX() + initialMarginWidth;

        // Numeric columns are right-aligned so the text ends editorInset from the cell's right
        // edge. The inset depends on whether the text has a decimal point and whether digits would
        // be hidden. Example: a cell at x 0 and width 100 with inset 6 and text 30 wide starts at
        // 64; text 95 wide would start at -1, so it is clamped back to the left margin.
        if (cell.getColumn().isNumericallyAligned()) {
            final int decimalPoint = userText.indexOf(".");
            final boolean hasDecimalPart = (decimalPoint >= 0);
            final int editorInset = cell.getColumn().getRightMargin(
                hasDecimalPart,
                cell.getColumn().hasHiddenDigits(
                    cell.getValue(), userText, g2, cell.getCellRect()),
                g2);
            final int rightAlignedStart = (int) (cell.getCellRect().getX()
                + cell.getCellRect().getWidth()
                - editorInset
                - textLayout.getBounds().getWidth());
            textStart = (int) Math.max(cell.getCellRect().getX() + initialMarginWidth, rightAlignedStart);
        }

        textLayout.draw(g2, textStart, (int) (cellRect.getY() + metrics.getAscent() + (excessHeight) / 2.0));

        // Two small filled triangles, each 5 wide and 4 high, sit 4 pixels after the text's width
        // measured from the left margin. The upward one spans from center - 6 to center - 2 and
        // the downward one from center + 1 to center + 5, leaving a 3-pixel gap.
        if (cell.isFiniteValue()) {
            // A disabled cell keeps the gray arrows even when it is selected; only a selected cell
            // in a focused table gets the selected foreground.
            Color foreground = MAC_REGULAR_FINITE_DROPDOWN_COLOR;
            if (cell.isDisabled()) {
                foreground = MAC_DISABLED_FOREGROUND;
            } else if (cell.isSelected() && cell.isFocused()) {
                foreground = MAC_SELECTED_FOREGROUND;
            }

            g2.setColor(foreground);
            final double xLeft = cellRect.getX() + initialMarginWidth
                             + textLayout.getBounds().getWidth() + 4;
            final double xRight = xLeft + 5;
            final double xHalfLeft = (xLeft + xRight)/2;
            final double yUp = cellRect.getY() + cellRect.getHeight()/2 - 6;
            final double yDown = cellRect.getY() + cellRect.getHeight()/2 + 1;
            final double yUpLowerEnd = yUp + 4;
            final double yDownLowerEnd = yDown + 4;

            final GeneralPath up = new GeneralPath();
            up.append(new Line2D.Double(xLeft, yUpLowerEnd, xHalfLeft, yUp), true);
            up.append(new Line2D.Double(xHalfLeft, yUp, xRight, yUpLowerEnd), true);
            up.append(new Line2D.Double(xRight, yUpLowerEnd, xLeft, yUpLowerEnd), true);

            final GeneralPath down = new GeneralPath();
            down.append(new Line2D.Double(xLeft, yDown, xRight, yDown), true);
            down.append(new Line2D.Double(xRight, yDown, xHalfLeft, yDownLowerEnd), true);
            down.append(new Line2D.Double(xHalfLeft, yDownLowerEnd, xLeft, yDown), true);

            Object oldAntiAliasing = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.fill(up);
            g2.fill(down);
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, oldAntiAliasing);
        }

        // The link is sized to its preferred size, placed 14 pixels after the text and centered
        // vertically, then painted straight onto g2. g2 is moved to the link's origin first so the
        // component paints in its own coordinates, and moved back afterwards.
        if (cell.getLink() != null && cell.getLink().isVisible()) {
            final JComponent link = cell.getLink();
            final Dimension dim = link.getPreferredSize();
            link.setFont(g2.getFont());
            link.setBounds(
                (int) (cellRect.getX() + initialMarginWidth + textLayout.getBounds().getWidth() + 14),
                (int) (cellRect.getY() + cellRect.getHeight()/2 - dim.getHeight()/2),
                (int) dim.getWidth(),
                (int) dim.getHeight());

            g2.translate(cell.getLink().getX(), cell.getLink().getY());
            cell.getLink().paint(g2);
            g2.translate(-cell.getLink().getX(), -cell.getLink().getY());
        }

        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, oldAntialiasing);

        return textColor;
    }

    /**
     * Priority is disabled, then selected (white when focused, black when not), then unselected
     * leaf (default black), and otherwise the group-header color. The result then passes through
     * the highlight adjustment.
     */
    public Color getTextColor(RowPaintContext<T> row, CellPaintContext<T> cell) {
        Color color = MAC_DEFAULT_FOREGROUND;

        if (cell.isDisabled()) {
            color = MAC_DISABLED_FOREGROUND;
        } else if (cell.isLeaf() || cell.isSelected()) {

            if (cell.isSelected()) {
                if (cell.isFocused()) {
                    color = MAC_SELECTED_FOREGROUND;
                } else {
                    color = MAC_SELECTED_UNFOCUSED_FOREGROUND;
                }
            }
        } else {
            color = MAC_GROUP_HEADER_FOREGROUND;
        }

        color = PropertyTablePaintingUtils.adjustForegroundColorForHighlight(cell, color);

        // A data change phase below 1.0 becomes the alpha: 0.5 gives 127, and values of 1.0 or
        // more leave the color opaque. The phase must not be negative, because Color rejects alpha
        // values outside 0-255.
        if (cell.getDataChangePhase() < 1.0) {
            color = new Color(
                color.getRed(), color.getGreen(), color.getBlue(), (int) (cell.getDataChangePhase()*255));
        }

        return color;
    }

    /**
     * paintExpander divides the expansion phase by this value, so phase 6 gives a full quarter
     * turn.
     */
    public int getCollapsedPhaseIndex() {
        return 6;
    }

    /**
     * The box is centered vertically in the row. Its left edge is max(8, 3 + 16 * (nest - 1)), so
     * nest levels 0 to 1 give 8 and level 2 gives 19.
     */
    public Rectangle2D getExpanderRect(RowPaintContext<T> context) {
        final Rectangle2D rowRect = context.getRowRect();

        final double expanderTop = rowRect.getY() + rowRect.getHeight()/2 - MAC_EXPANDER_HEIGHT/2;
        final double expanderLeft = rowRect.getX() + Math.max(MAC_EXPANDER_HEIGHT,
            3 + (Math.max(0, context.getNestLevel() - 1)*16));

        Rectangle2D expanderRect = new Rectangle2D.Double(
            expanderLeft,
            expanderTop,
            expanderLeft + MAC_EXPANDER_WIDTH - (expanderLeft) + 1,
            expanderTop + MAC_EXPANDER_HEIGHT - (expanderTop) + 1);
        return expanderRect;
    }

    /**
     * Builds a triangle in local coordinates with its apex at the bottom middle, colors it by
     * selection, focus and press state, rotates it by the expansion phase and paints it as an icon
     * at the expander box's top-left.
     */
    public void paintExpander(RowPaintContext<T> context) {
        final Graphics2D g = context.getGraphics();

        Object oldAntiAliasing = g.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        final GeneralPath path = new GeneralPath();

        final Rectangle2D expanderRect = getExpanderRect(context);

        final int x1 = 0;
        final int y1 = 0;

        // For the 11 by 9 box, x2 is 10, y2 is 8 and the apex x is 5.
        final int x2 = (int) (expanderRect.getWidth() - 1);
        final int y2 = (int) (expanderRect.getHeight() - 1);

        final int medium = (int) (expanderRect.getWidth()/2);
        path.append(new Line2D.Double(x1, y1, medium, y2), true);
        path.append(new Line2D.Double(medium, y2, x2, y1), true);
        path.append(new Line2D.Double(x2, y1, x1, y1), true);

        Color color = MAC_REGULAR_EXPANDER_COLOR;

        // When pressed, the arrow on a selected row in a focused table turns gray; on other rows
        // it turns black.
        if (context.isSelected() && context.isFocused()) {
            color = MAC_SELECTED_FOREGROUND;
            if (context.isPressed()) {
                color = MAC_DISABLED_FOREGROUND;
            }
        } else if (context.isPressed()) {
            color = Color.BLACK;
        }

        // The angle grows linearly to pi/2: phase 0 gives 0 and phase 3 gives pi/4. The angle is
        // negated before it is passed to rotate.
        final double phase = (0.5*Math.PI*(context.getExpansionPhase()))/getCollapsedPhaseIndex();

        PropertyTablePaintingUtils.rotate(path, color, -phase, true, false).paintIcon(null, g,
            (int) expanderRect.getX(), (int) expanderRect.getY());

        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, oldAntiAliasing);
    }

}
