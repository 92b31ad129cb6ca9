/*
 * Paints a property table's grid lines, row backgrounds, tree expanders and cell text, with colors
 * taken from the color preferences when respectPreferences is true and from system colors
 * otherwise. Expander geometry from getExpanderRect feeds calcTextMargin, so canFitText and
 * paintText both start first-column text just right of the expander, and both reserve space for a
 * visible link. paintText bolds group labels and non-default leaf values while the highlight flag
 * is set, then applies highlight and search marks and, for numerically aligned columns,
 * right-aligns the text. Selected expandable rows that may not be selected get a normal background
 * from paintSelectedBackground and a dashed border from paintText.
 */
package com.mathworks.toolbox.coder.proj.table;

import com.mathworks.mwswing.ColorUtils;
import com.mathworks.services.ColorPrefs;
import com.mathworks.toolbox.coder.proj.settingsui.SettingsPaintingUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.text.AttributedString;

import javax.swing.Icon;
import javax.swing.UIManager;

/**
 * Default implementation of {@link PropertyTablePainter}.
 */
public class DefaultPropertyTablePainter<T> implements PropertyTablePainter<T> {

    /**
     * Size of the triangle drawn by paintOldStyleExpander; getExpanderSize uses it only when the
     * tree icons are not used.
     */
    private static final int EXPANDER_HEIGHT = 9;
    private static final int EXPANDER_WIDTH = 5;

    /**
     * Chooses between the look-and-feel tree icons and the drawn triangle, and also sets the
     * result of getCollapsedPhaseIndex.
     */
    private static final boolean USE_DEFAULT_EXPANDER_ICONS = true;

    /**
     * Fixed gray used for group rows when derived colors are off, and as the base color of
     * vertical grid lines.
     */
    private static final Color GRAY_BACKGROUND_COLOR = new Color(0xf0, 0xf0, 0xf0);
    public static final Color DISABLED_FOREGROUND_COLOR = new Color(0x6d, 0x6d, 0x6d);
    public static final Color GROUP_LABEL_COLOR = new Color(0x8f, 0x9e, 0xb1);

    private final Icon fExpandedIcon;
    private final Icon fCollapsedIcon;
    private final int fIndent;
    private final int fExpanderPadding;

    private final boolean fRespectPreferences;

    /**
     * When true, paintText draws group labels and non-default leaf values in bold.
     */
    private boolean fHighlightNonDefaultValues;

    public DefaultPropertyTablePainter(){
        this(true);
    }

    /**
     * Icons and indent are read once from the Swing tree defaults; the Integer cast is unboxed, so
     * a missing "Tree.rightChildIndent" entry throws a NullPointerException here.
     */
    public DefaultPropertyTablePainter(boolean respectPreferences) {
        fRespectPreferences = respectPreferences;
        fExpandedIcon = (Icon) UIManager.get("Tree.expandedIcon");
        fCollapsedIcon = (Icon) UIManager.get("Tree.collapsedIcon");
        fIndent = (Integer) UIManager.get("Tree.rightChildIndent");
        fExpanderPadding = 5;
        setHighlightNonDefaultValues(true);
    }

    public boolean isRespectPreferences() {
        return fRespectPreferences;
    }

	public void setHighlightNonDefaultValues(boolean highlight) {
		fHighlightNonDefaultValues = highlight;
	}

	public boolean isHighlightNonDefaultValues() {
		return fHighlightNonDefaultValues;
	}

    @Override
    public int getGridLineHeight() {
        return 1;
    }

    @Override
    public int getGridLineWidth() {
        return 1;
    }

    /**
     * The expanded and collapsed icons may differ in size, so the expander rectangle can change
     * size with the row's state.
     */
    private Dimension getExpanderSize(boolean expanded) {
        if (!USE_DEFAULT_EXPANDER_ICONS) {
            return new Dimension(EXPANDER_WIDTH, EXPANDER_HEIGHT);
        }

        // Use icon.
        Icon icon = expanded ? fExpandedIcon : fCollapsedIcon;
        return new Dimension(icon.getIconWidth(), icon.getIconHeight());
    }

    @Override
    public void paintGridLine(RowPaintContext<T> row, Graphics2D g, Rectangle2D rect,
                              boolean horizontal) {
        Color color;
        // Horizontal lines are the group background shifted by 0.3; vertical lines are the fixed
        // gray converted to suit the current table background.
        if (horizontal) {
            color = PropertyTablePaintingUtils.brightenOrDarken(getGroupRowBackground(row), 0.3f);
        } else {
            color = ColorUtils.convertToCurrentColorScheme(GRAY_BACKGROUND_COLOR, getBackgroundColor());
        }

        g.setColor(color);
        g.fill(rect);
    }

    @Override
    public Color paintGroupBackground(RowPaintContext<T> row) {
        Graphics2D g = row.getGraphics();
        g.setColor(getGroupRowBackground(row));
        g.fill(row.getRowRect());
        // Returns the color just set, so the caller learns which group background was used.
        return g.getColor();
    }

    @Override
    public Color paintNormalBackground(RowPaintContext<T> row) {
        Color bg = getBackgroundColor();
        
        PropertyTablePaintingUtils.paintBackgroundWithHighlight(row, bg);
        return bg;
    }

    @Override
    public Color paintSelectedBackground(RowPaintContext<T> row) {
        // Such rows show selection only as the dashed border drawn in paintText, so their
        // background is painted as a normal one without highlight.
        if (row.isExpandable() && !row.isSelectingExandableRowsAllowed()) {
            return paintNormalBackground(row.withoutHighlight());
        } else {
            Color bg = ColorUtils.getSelectionBackgroundColor();
            if (!row.isFocused()) {
                bg = ColorUtils.getUnfocusedSelectionBackgroundColor(row.getComponent());
            }
            PropertyTablePaintingUtils.paintBackgroundWithHighlight(row, bg);
            return bg;
        }
    }

    @Override
    public boolean canFitText(RowPaintContext<T> row,
                                 CellPaintContext<T> cell) {
         // Uses the same width budget as paintText, e.g. a 200-pixel cell with a 40-pixel margin
         // and a 50-pixel link leaves 200-40-60=100 pixels; the text fits when trimming to that
         // width leaves it unchanged.
         int textMargin = calcTextMargin(row, cell);
         int miscWidth = 0;
         if ( (cell.getLink() != null) && cell.getLink().isVisible()){
             miscWidth = (int) (cell.getLink().getPreferredSize().getWidth() + 10);
         }
         return SettingsPaintingUtils.trim(cell.getGraphics(), 
                            cell.getText(),
                            (int) (cell.getCellRect().getWidth() - textMargin - miscWidth)).equals(cell.getText());
    }

    @Override
    public Color paintText(RowPaintContext<T> row,
                           CellPaintContext<T> cell) {
        Graphics2D graphics = cell.getGraphics();
        Font font = row.getComponent().getFont();

        // Respect default font.
        graphics.setFont(font);
        FontMetrics fm = graphics.getFontMetrics();
        // yExtra is the spare height; half of it goes above the text to center it, e.g. line
        // height 20 with ascent 12 and descent 4 gives 4, so the baseline is at y+12+2.
        int yExtra = cell.getLineHeight() -
                (fm.getAscent() + fm.getDescent());


        int textMargin = calcTextMargin(row, cell);

        int miscWidth = 0;
        if ( (cell.getLink() != null) && cell.getLink().isVisible()){
            miscWidth = (int) (cell.getLink().getPreferredSize().getWidth() + 10);
        }

        String text = cell.getText();
        // TextLayout rejects empty text, so an empty cell is laid out as a single space.
        if (text.isEmpty()) {
            text = " ";
        }

        //Bolding non-default values.
        Font derivedFont;
        // Plain only when highlighting is off or the cell is a leaf holding its default value;
        // with highlighting on, non-leaf rows are always bold.
        if(!isHighlightNonDefaultValues() || (cell.isLeaf() &&
                                              !cell.isNonDefault())){
            derivedFont= font.deriveFont(Font.PLAIN);

        } else {
            derivedFont= font.deriveFont(Font.BOLD);
        }

        graphics.setFont(derivedFont);


        // Fit text.
        String trimmedText = SettingsPaintingUtils.trim(graphics, text,
                (int) (cell.getCellRect().getWidth() - textMargin - miscWidth));
        AttributedString attrStr = new AttributedString(trimmedText);
        attrStr.addAttribute(TextAttribute.FONT, derivedFont);

        // Set text color.
        Color fg = getTextColor(row, cell);

        // Highlight and search marking are applied after the font attribute, layering on top of
        // it.
        attrStr = PropertyTablePaintingUtils.adjustTextForHighlight(cell, attrStr,
                derivedFont);

		if (cell.matchesSearch()) {
			attrStr = PropertyTablePaintingUtils.markSearchMatch(cell, attrStr,
                    trimmedText);
		}

		graphics.setColor(fg);
        TextLayout layout = new TextLayout(attrStr.getIterator(),
                                            graphics.getFontRenderContext());
        // Default placement is left-aligned at the text margin.
        int xOffset = (int) cell.getCellRect().getX() + textMargin;

        // The decimal point is searched in the untrimmed text; finding one (index < length) and
        // any hidden digits decide the column's right margin.
        if (cell.getColumn().isNumericallyAligned()) {
            int index = text.indexOf('.');
            if (index < 0) {
                index = text.length();
            }

            int margin = cell.getColumn().getRightMargin(
                    index < text.length(),
                    cell.getColumn().hasHiddenDigits(cell.getValue(), text, graphics,
                            cell.getCellRect()),
                    graphics);
            // Right-aligns, e.g. cell x 0, width 100, margin 8, text width 30 gives 62; the max
            // keeps wide text from starting left of the text margin.
            xOffset = (int) (cell.getCellRect().getX() + cell.getCellRect().getWidth() -
                             margin - layout.getBounds().getWidth());
            xOffset = (int) Math.max(cell.getCellRect().getX() + textMargin,
                            xOffset);
        }

        // Text is drawn with the fg color set above; TextLayout.draw takes the baseline, not the
        // top, as its y.
        layout.draw(graphics, xOffset,
        		(int) (cell.getCellRect().getY() + fm.getAscent() + (yExtra / 2.)));

        // Draw dashed border around selected cell.
        // Minus 2 pixels to avoid drawing behind upper grid line
        if (cell.isSelected() && cell.isExpandable() &&
            !cell.isSelectingExandableRowsAllowed() &&
            (cell.getColumnIndex()==0)) {

            // The previous stroke is restored afterwards so later painting is not dashed.
            Stroke old = graphics.getStroke();

            graphics.setStroke(new BasicStroke(1.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 1.5f, new float[]{1.5f}, 0f));

            // The border is 3 pixels wider than the text and starts 1.5 pixels before it.
            graphics.draw(new Rectangle2D.Double(cell.getCellRect().getX() +
                   textMargin - 1.5,
                    cell.getCellRect().getY() + 2,
                    layout.getBounds().getWidth() + 3,
                    cell.getCellRect().getHeight() - 4));

            graphics.setStroke(old);
        }
        
        
        // The link sits 10 pixels right of the text and is centered vertically; the same 10 pixels
        // are reserved in miscWidth.
        if ((cell.getLink() != null) && cell.getLink().isVisible()) {
            Dimension prefSize = cell.getLink().getPreferredSize();
            // The link takes the current, possibly bold, font so it matches the cell text.
            cell.getLink().setFont(graphics.getFont());

            cell.getLink().setBounds(
                    (int) (cell.getCellRect().getX() + textMargin +
                            layout.getBounds().getWidth() + 10),
                    (int) (cell.getCellRect().getY() + (cell.getCellRect().getHeight() / 2) -
                            (prefSize.getHeight() / 2)),
                    (int) prefSize.getWidth(), (int) prefSize.getHeight());

            // The link paints in its own coordinates, so the graphics origin is moved to its
            // bounds and moved back after painting.
            graphics.translate(cell.getLink().getX(), cell.getLink().getY());
            
            cell.getLink().paint(graphics);
            graphics.translate(-cell.getLink().getX(), -cell.getLink().getY());
        }

        // Reset font.
        graphics.setFont(derivedFont);

        return fg;
    }

    @Override
    public Color getTextColor(RowPaintContext<T> row,
                              CellPaintContext<T> cell)
    {
        // Precedence is group row, then disabled, then selected; an enabled, unselected leaf keeps
        // the base text color before the highlight adjustment.
        Color fg = isRespectPreferences() ? ColorPrefs.getTextColor() : ColorPrefs.getSystemTextColor();
        if (!cell.isLeaf()) {
            fg = getGroupRowForeground(cell, GROUP_LABEL_COLOR);
        }
        else if (cell.isDisabled()){
            // Default.
            fg = DISABLED_FOREGROUND_COLOR;
            if (isRespectPreferences()) {
                // Against preference colors the fixed disabled gray is swapped for a variant that
                // contrasts with the background.
                fg = ColorUtils.getContrastingForegroundVariant(getBackgroundColor(), fg);
            }
        }
        else if (cell.isSelected()){
            fg = row.isFocused() ? ColorUtils.getSelectionForegroundColor() :
                                    ColorUtils.getUnfocusedSelectionForegroundColor(row.getComponent());
        }

        fg = PropertyTablePaintingUtils.adjustForegroundColorForHighlight(cell, fg);

        // Adjust for animation phase.
        if (cell.getDataChangePhase() < 1) {
            fg = new Color(fg.getRed(), fg.getGreen(), fg.getBlue(),
                    (int) (cell.getDataChangePhase() * 255));
        }

        return fg;
    }

    @Override
    public int getCollapsedPhaseIndex() {
        // Phase index 1 with the tree icons, 0 with the drawn triangle.
        return USE_DEFAULT_EXPANDER_ICONS ? 1 : 0;
    }

    @Override
    public Rectangle2D getExpanderRect(RowPaintContext<T> row) {
        Rectangle2D r = row.getRowRect();
        // The expanded icon size is used only for expandable, expanded rows; leaves use the
        // collapsed size. The rectangle is centered vertically, e.g. row y 0, height 20 and a
        // 9-pixel icon give y 5.5, and the +1 makes the last pixel row and column part of it.
        Dimension size = getExpanderSize(row.isExpandable() && row.isExpanded());
        double y = r.getY() + r.getHeight() / 2. - size.getHeight() / 2.;
        double x0 = getExpanderX((int) r.getX(), getAdjustedNestLevel(row), size);
        double x1 = x0 + size.width;
        double y1 = y + size.height;

        return new Rectangle2D.Double(x0, y, x1 - x0 + 1, y1 - y + 1);
    }

    private int getExpanderX(int x, int nestLevel, Dimension size) {
        // For example indent 8, nest level 2, icon width 9 and padding 5 place the expander
        // 8+18+5=31 pixels right of the row's x.
        return x + fIndent + nestLevel * size.width + fExpanderPadding;
    }

    @Override
    public void paintExpander(RowPaintContext<T> row) {
        Graphics2D g = row.getGraphics();
        // Antialiasing is switched on only for the expander and then set to off, not back to its
        // earlier value.
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        Rectangle2D r = getExpanderRect(row);
        if (USE_DEFAULT_EXPANDER_ICONS) {
            Icon icon = row.isExpanded() ? fExpandedIcon : fCollapsedIcon;
            icon.paintIcon(row.getComponent(), g, (int) r.getX(), (int) r.getY());
        } else {
            paintOldStyleExpander(g, row, r);
        }
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
    }

    protected Color getGroupRowBackground(RowPaintContext<?> row) {
        // With preferences and derived colors the group background is the preference background
        // shifted by 0.27; otherwise it is the fixed gray.
        return isRespectPreferences() && PropertyTablePaintingUtils.isUseDerivedColors(row) ?
                PropertyTablePaintingUtils.brightenOrDarken(ColorPrefs.getBackgroundColor(), 0.27f) :
               GRAY_BACKGROUND_COLOR;
    }

    protected Color getGroupRowForeground(RowPaintContext<?> row, Color defaultColor) {
        // Group labels use the preference text color under derived colors, otherwise the caller's
        // default.
        return isRespectPreferences() && PropertyTablePaintingUtils.isUseDerivedColors(row) ?
                ColorPrefs.getTextColor() :
                defaultColor;
    }

    protected Color getBackgroundColor() {
        return isRespectPreferences() ? ColorPrefs.getBackgroundColor() : ColorPrefs.getSystemBackgroundColor();
    }    

    /**
     * First-column text starts past the expander's right edge plus padding; other columns start at
     * the tree indent.
     */
    protected int calcTextMargin(RowPaintContext<T> row,
                                           CellPaintContext<?> cell) {
        if (cell.getColumnIndex() == 0) {
            return (int) getExpanderRect(row).getMaxX() + fExpanderPadding;
        } else {
            return fIndent;
        }
    }

    /**
     * Red drop lines and orange spine lines; indentX is the middle of the parent level's expander
     * column, and it stays 0 for top-level rows, so no spine is drawn for them.
     */
    private void paintDropLines(Graphics2D g, RowPaintContext<T> row,
                                CellPaintContext<T> cell, Rectangle2D rect) {
        g.setColor(Color.RED);
        Rectangle2D r = row.getRowRect();
        int adjustedNestLevel = getAdjustedNestLevel(row);
        double indentX = adjustedNestLevel > 0 ?
                getExpanderX((int) r.getX(), adjustedNestLevel-1, rect.getBounds().getSize()) +
                        rect.getWidth() / 2. : 0;
        // A null cell means row-level painting, where an expanded row gets a vertical line through
        // its expander center.
        if (cell == null) {
            double y0 = !row.isExpandable() ? r.getY() : rect.getCenterY();
            double y1 = (row.isExpandable() && row.isExpanded()) || !row.isLastSibling() ?
                    r.getMaxY() : rect.getCenterY();
            if (row.isExpandable() && row.isExpanded()) {
                paintDropLine(g, rect.getCenterX(), y0, rect.getCenterX(), y1);
            }
        } else {
            if (!row.isExpandable() && (indentX > 0)) {
                paintDropLine(g, indentX, rect.getCenterY(), indentX + fExpanderPadding/2, rect.getCenterY());
            }
        }
        // The spine stops at the expander center for the last sibling and runs to the row bottom
        // otherwise, with a branch over to the expander.
        if (indentX > 0 && (cell == null || !row.isExpandable())) {
            // Spine line.
            g.setColor(Color.ORANGE);
            double y1 = row.isLastSibling() ? rect.getCenterY() : r.getMaxY();
            paintDropLine(g, indentX, r.getY(), indentX, y1);
            paintDropLine(g, indentX, rect.getCenterY(), rect.getCenterX(), rect.getCenterY());
        }
    }

    private void paintDropLine(Graphics2D g, double x0, double y0, double x1, double y1) {
        // Every drop line is shifted one pixel left.
        g.drawLine((int) x0-1, (int) y0, (int) x1-1, (int) y1);
    }

    // Triangle expander drawn from line segments.
    private void paintOldStyleExpander(Graphics2D g, RowPaintContext<T> row, Rectangle2D rect) {
        // Phase 0 draws a right triangle 6 pixels on each side, inset 2 pixels from the top; other
        // phases draw a triangle 4 wide and 8 tall pointing right.
        GeneralPath gp = new GeneralPath();
        if (row.getExpansionPhase() == 0){
            double y1 = (int) rect.getY() + 2;
            double x0 = (int) rect.getX();
            double x1 = x0 + 6;
            double y0 = y1 + 6;
            gp.append(new Line2D.Double(x0, y0, x1, y0), true);
            gp.append(new Line2D.Double(x1, y0, x1, y1), true);
            gp.append(new Line2D.Double(x1, y1, x0, y0), true);
        } else {
            double y0 = (int) rect.getY();
            double x0 = (int) rect.getX();
            double x1 = x0 + 4;
            double y1 = y0 + 8;
            double y2 = (y0 + y1) / 2.;
            gp.append(new Line2D.Double(x0, y0, x1, y2), true);
            gp.append(new Line2D.Double(x1, y2, x0, y1), true);
            gp.append(new Line2D.Double(x0, y1, x0, y0), true);
        }

        // A selectable, selected row fills with the selection color; phase 0 fills with the group
        // foreground (black by default); other phases draw only the outline in gray.
        if (row.isSelected() && row.isSelectingExandableRowsAllowed()) {
            g.setColor(ColorUtils.getSelectionForegroundColor());
            g.fill(gp);
        }
        else if (row.getExpansionPhase() == 0){
            g.setColor(getGroupRowForeground(row, Color.BLACK));
            g.fill(gp);
        }
        else {
            g.setColor(getGroupRowForeground(row, new Color(166, 166, 166)));
            g.draw(gp);
        }
    }

    /**
     * Returns the nest level as is; expander placement and drop lines both read it here.
     */
    private static int getAdjustedNestLevel(RowPaintContext<?> row) {
        return row.getNestLevel();
    }

}
