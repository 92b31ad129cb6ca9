/*
 * Renders each spreadsheet cell by formatting its value into text and then layering colors on the
 * default renderer. Selection and lead-cell colors come from a SpreadsheetColor created on first
 * render, a SpreadsheetTable can override the background with an averaged colormap color, and
 * read-only or missing values are drawn in italics with a contrasting color. Borders use each
 * edge's border color from the table's border color model, and selection borders fill the edges
 * left without one. A table that is a SelectionHider can suppress the whole selected look. The
 * SpreadsheetColor stays registered for preference-driven recalculation until cleanup is called.
 */
package com.mathworks.widgets.spreadsheet;

import com.mathworks.mwswing.ColorUtils;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.recordlist.StringClassUtils;
import com.mathworks.widgets.spreadsheet.color.CompositeColorArrayTableModel;
import com.mathworks.widgets.spreadsheet.data.StringScalar;
import com.mathworks.widgets.spreadsheet.format.FormatIdentifier;
import com.mathworks.widgets.spreadsheet.format.Formatter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * A spreadsheet cell renderer
 */
public class SpreadsheetCellRenderer extends DefaultTableCellRenderer {

    /**
     * Fixed at construction; every rendered value passes through it before display.
     */
    private Formatter fFormat;

    /**
     * Built from the first table rendered and reused afterwards, so a renderer shared between
     * tables keeps the first table's selection background.
     */
    private SpreadsheetColor fSpreadsheetColor = null;

    /**
     * Text color for read-only and missing values on light backgrounds.
     */
    public static final Color dataValueColor = Color.decode("#176097");

    /**
     * Constructor
     */
    public SpreadsheetCellRenderer() {
        this(FormatIdentifier.getDefaultInstance());
    }

    /**
     * Constructor
     *
     * @param formatID Format ID
     */
    public SpreadsheetCellRenderer(final FormatIdentifier formatID) {
        // formatID must be non-null because its formatter is fetched here.
        fFormat = formatID.getFormatter();
    }

    // ==========================================================================

    private void initSpreadsheetColor(final JTable table) {
        if (fSpreadsheetColor == null) {
            // Registration must follow creation so background-preference changes recalculate these
            // colors.
            fSpreadsheetColor = new SpreadsheetColor(table);
            fSpreadsheetColor.registerColorInterests();
        }
    }

    /**
     * Unregisters before dropping the reference so the shared weak-reference list holds no entry
     * for it; rendering later creates and registers a new one.
     */
    private void cleanupSpreadsheetColor() {
        if (fSpreadsheetColor != null) {
            fSpreadsheetColor.unregisterColorInterests();
        }
        fSpreadsheetColor = null;
    }

    public void cleanup() {
        cleanupSpreadsheetColor();
    }

    // ==========================================================================

    /**
     * Sets the String object for the cell being rendered to <code>value</code>.  Implements TableCellRenderer.
     *
     * @param table Table
     * @param theValue Value of the table cell
     * @param isSelected Whether cell is selected (can be primary or secondary selection)
     * @param cellHasFocus Whether cell has focus
     * @param row Row index
     * @param column Column index
     * @return Component to display the table cell
     */
    public Component getTableCellRendererComponent(final JTable table,
                                                   final Object theValue,
                                                   final boolean isSelected,
                                                   final boolean cellHasFocus,
                                                   final int row,
                                                   final int column)
    {
        // Check to see if we have a SpreadsheetColor
        initSpreadsheetColor(table);

        // A hidden selection renders the cell as unselected, which also skips anchor detection and
        // the selection colors.
        boolean newIsSelected = isSelected;

        SelectionHider selectionHider = null;
        if (table instanceof SelectionHider)
        {
            selectionHider = (SelectionHider) table;
            newIsSelected = isSelected && !selectionHider.isSelectionHidden();
        }

        // The formatted text, not the raw value, goes to the default renderer; alignment and the
        // read-only or missing checks below still use the raw value.
        final String cellDisplayValue = fFormat.format(theValue);

        final JComponent cmpnt = (JComponent) super.getTableCellRendererComponent(
            table,
            cellDisplayValue, newIsSelected, cellHasFocus, row, column);

        // Is cell the anchor cell?
        //
        boolean isAnchor = false;
        // The anchor is found only for selected cells, which keeps the SpreadsheetColor getters
        // from throwing for an unselected anchor.
        if (newIsSelected) {
            final int leadRow = table.getSelectionModel().getLeadSelectionIndex();
            final int leadColumn = table.getColumnModel().getSelectionModel().getLeadSelectionIndex();

            final boolean leadRowIsSelected = (leadRow == row);
            final boolean leadColumnIsSelected = (leadColumn == column);
            // Both lead indices must match; with lead (3,2), cell (3,2) is the anchor and cell
            // (3,5) is not. A lead index of -1 (no lead) matches no cell.
            isAnchor = leadRowIsSelected && leadColumnIsSelected;
        }

        Color bg, fg;
        bg = fSpreadsheetColor.getCellBackground(newIsSelected, isAnchor);
        fg = fSpreadsheetColor.getCellForeground(newIsSelected, isAnchor);

        // When printing on the Mac (version 8 or higher), the lowest alpha bit of
        // the colors is cleared.
        //
        if (table.isPaintingForPrint() && PlatformInfo.isMacintosh() && PlatformInfo.getVersion() >= 8) {
            // The mask clears the lowest alpha bit, so an alpha of 255 becomes 254; the true flag
            // keeps that alpha in the new Color.
            fg = new Color(fg.getRGB() & 0xfeffffff, true);
            bg = new Color(bg.getRGB() & 0xfeffffff, true);
        }

        setForeground(fg);
        setBackground(bg);
        
        // Runs after the selection colors, so a colormap color replaces the background even of a
        // selected or anchor cell.
        setColorsFromColormap(table, row, column);
        
        setHorizontalAlignment(SpreadsheetUtils.getTextAlignment(theValue));

        cmpnt.setFont(getFont());
        
        // Checks run in order: read-only data first, then missing strings, then other strings; a
        // missing StringScalar never gets escape handling.
        if (theValue instanceof IReadOnlyData && ((IReadOnlyData) theValue).isReadOnly()) {
            displayAsMetadata(cmpnt);
        } else if (theValue instanceof StringScalar && ((StringScalar) theValue).isMissing()) {
            displayAsMetadata(cmpnt);
        } else if (theValue instanceof StringScalar && cmpnt instanceof JLabel) {
            // The current column width lets the label text be fitted to the visible cell.
            TableColumn col = table.getColumnModel().getColumn(column);
            int colWidth = col.getWidth();
            StringClassUtils.updateLabelForStringEscapes(theValue, (JLabel) cmpnt, colWidth);
        }
        
        // Don't paint the selection borders while the selection is hidden.
        if (selectionHider == null || !selectionHider.isSelectionHidden())
        {
            // Runs last so the borders reflect the final selection state.
            setSelectionBorders(table, cmpnt, newIsSelected, row, column);
        }

        return cmpnt;
    }

    private void displayAsMetadata(JComponent cmpnt) {
        // The contrast is computed from the background already set, including any colormap color.
        cmpnt.setForeground(getContrastingColor(cmpnt));
        // Italic marks read-only and missing values
        cmpnt.setFont(cmpnt.getFont().deriveFont(Font.ITALIC));
    }
    
    private void setSelectionBorders(final JTable table, final JComponent cmpnt,
            final boolean isSelected, final int row, final int column) {
        // The following sets the border on the cell renderer to reflect border coloring
        // that may be turned on.
        Color topMax = null;
        Color leftMax = null;
        Color bottomMax = null;
        Color rightMax = null;
        // Only a SpreadsheetTable has border colors; for other tables all four edges start null
        // and can only get selection borders.
        if (table instanceof SpreadsheetTable) {
            final CompositeColorArrayTableModel borderColorArrayTableModel = 
                ((SpreadsheetTable) table).getBorderColorArrayTableModel();
            topMax = combineColors(SpreadsheetUtils.colorsOnCellEdge(
                            borderColorArrayTableModel, row, column, SwingConstants.TOP));
            leftMax = combineColors(SpreadsheetUtils.colorsOnCellEdge(
                            borderColorArrayTableModel, row, column, SwingConstants.LEFT));
            bottomMax = combineColors(SpreadsheetUtils.colorsOnCellEdge(
                            borderColorArrayTableModel, row, column, SwingConstants.BOTTOM));
            rightMax = combineColors(SpreadsheetUtils.colorsOnCellEdge(
                            borderColorArrayTableModel, row, column, SwingConstants.RIGHT));
        }
        
        // Sides without a border color get the selection border where the selection needs one.
        final boolean getBorderHighlightColor = (table instanceof SpreadsheetTable &&
                                                 ((SpreadsheetTable) table).isPrimaryFocusOwner());
        // Only a SpreadsheetTable that is the primary focus owner uses the primary selection
        // border; every other table gets the secondary one.
        final Color selectionBorder = (getBorderHighlightColor ? 
                fSpreadsheetColor.getSelectionBorder() : fSpreadsheetColor.getSecondarySelectionBorder());
                
        // A border color from the model wins; the selection border fills only edges without one.
        if ( topMax == null ) {
            if (isBorderSideNeeded(table, row, column, SwingConstants.TOP, isSelected)) {
                topMax = selectionBorder;
            }
        }
        
        if ( leftMax == null ) {
            if (isBorderSideNeeded(table, row, column, SwingConstants.LEFT, isSelected)) {
                leftMax = selectionBorder;
            }
        }
        
        if ( bottomMax == null ) {
            if (isBorderSideNeeded(table, row, column, SwingConstants.BOTTOM, isSelected)) {
                bottomMax = selectionBorder;
            }
        }
        
        if ( rightMax == null ) {
            if (isBorderSideNeeded(table, row, column, SwingConstants.RIGHT, isSelected)) {
                rightMax = selectionBorder;
            }
        }
        
        // The fifth argument passes the unselected cell background to the border.
        cmpnt.setBorder(new SpreadsheetCellBorder(topMax, leftMax, bottomMax, rightMax,
                fSpreadsheetColor.getCellUnselectedBackground()));
    }

    private void setColorsFromColormap(final JTable table,
                                       final int row,
                                       final int column)
    {
        if (table instanceof SpreadsheetTable)
        {
            final SpreadsheetTable spreadsheetTable = (SpreadsheetTable) table;

            // Null means the model has no colors here or only null entries, leaving the selection
            // colors in place.
            final Color mappedColor = combineColors(
                    spreadsheetTable.getCellColorArrayTableModel().getColorsAt(row, column));
            if (mappedColor != null)
            {
                setBackground(mappedColor);

                final boolean bgIsDark = ColorUtils.isDark(mappedColor);
                final boolean fgIsDark = ColorUtils.isDark(getForeground());

                // The foreground is changed only when it has the same darkness as the background:
                // dark on dark becomes white, light on light becomes black, and a mismatched pair
                // is kept.
                if (bgIsDark)
                {
                    if (fgIsDark)
                    {
                        setForeground(Color.white);
                    }
                }
                else if (!fgIsDark)
                {
                    setForeground(Color.black);
                }
            }
        }
    }

    private static boolean isBorderSideNeeded(
            final JTable table, final int row, final int column, final int edge, final boolean isSelected) {
        // An edge is needed when the selection's inner edge touches it; on Macintosh an outer edge
        // touching it also counts.
        return (SpreadsheetUtils.selectionEdgeIntAbutsCellEdge(table, row, column, edge, isSelected) ||
                (PlatformInfo.isMacintosh() &&
                        SpreadsheetUtils.selectionEdgeExtAbutsCellEdge(table, row, column, edge, isSelected)));
    }
    
    /**
     * Takes and "averages" an array of colors returned by a color array table model
     * 
     * @param colorVector colors to combine; null entries are ignored
     * @return may return null to connote absence of color
     */
    private static Color combineColors(final Color[] colorVector) {
        
        // An empty array gives null and a single entry is returned as is, even when null; longer
        // arrays give the integer average of non-null entries, so (255,0,0) and (0,0,255) give
        // (127,0,127) with alpha dropped.
        if ( colorVector.length == 0 ) return null;
        else if ( colorVector.length == 1 ) return colorVector[0];
        else {
            int c = 0;
            int red = 0;
            int green = 0;
            int blue = 0;
            for (Color oneColor : colorVector) {
                if ( oneColor != null ) {
                    ++c;
                    red += oneColor.getRed();
                    green += oneColor.getGreen();
                    blue += oneColor.getBlue();
                }
            }
            if ( c == 0 ) return null;
            else {
                return new Color(red/c, green/c, blue/c);
            }
        }
        
    }

    /**
     * Returns a text color that stands out against the component's background.
     *
     * @param cmpnt Component whose background is examined
     * @return dataValueColor for white or light backgrounds, white otherwise
     */
    public static Color getContrastingColor(final JComponent cmpnt) {
        final Color background = cmpnt.getBackground();
        // Pure white returns at once; its darkness would be 0 anyway.
        if (background.equals(Color.WHITE)) {
            return dataValueColor;
        }
        // Darkness is one minus weighted luminance over 255; gray (128,128,128) gives about 0.498,
        // which is below 0.5, so it gets dataValueColor.
        final double darkness = 1.0 - (0.299 * background.getRed() + 0.587 * background.getGreen()
                + 0.114 * background.getBlue()) / 255.0;
        if (darkness < 0.5) {
            return dataValueColor;
        }
        return Color.WHITE;
    }

}
