/*
 * Renders each cell of a grouping table, painting group header rows, indented data with any loaded
 * vertical attribute lines under it, and checkboxes for Boolean columns.
 * getTableCellRendererComponent stores the row, column, focus, selection, display effects and
 * header group of the current cell in fields. It then returns the checkbox, the inner panel or the
 * renderer itself. The panel's paint reads those fields, and while painting data it rebuilds
 * iMainDataRect and iDataArea, which the tooltip and right-click hit tests read afterwards. So a
 * cell must be configured before it is painted, and painted before it is hit-tested. Off the event
 * dispatch thread only a label holding accessible text is returned.
 */
package com.mathworks.widgets.grouptable;

import com.jidesoft.plaf.UIDefaultsLookup;
import com.mathworks.mwswing.GraphicsUtils;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.util.IconUtils;
import com.mathworks.util.ResolutionUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Area;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.ColorUIResource;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renderer for the GroupingTable. In addition to general cell
 * rendering such as coloring fonts and icons based on the display
 * effects assigned to rows and cells, this class
 * "glues" the data added through VerticalAttributes onto the cell data.
 * It also paints group headers and applies indentation based on the
 * row's level.
 */
final class GroupingTableCellRenderer<T> extends DefaultTableCellRenderer implements NonRectangularCellRenderer {
    private final GroupingTableColumn<T> iColumn;
    private final boolean iPairing;
    private final boolean iShowVerticalAttributes;
    private final MJPanel iPanel;
    private final MJLabel iAttributeLabel;
    /**
     * Returned instead of the normal components when rendering off the event dispatch thread; it
     * carries only the accessible text of the row.
     */
    private final MJLabel iJawsLabel = new MJLabel();
    private final MJCheckBox iCheckBox;
    /**
     * Preferred panel width: reset to the cell width in setCellRect, then raised during painting
     * to the widest painted label plus its left margin.
     */
    private int iMaximumPreferredWidth;
    private GroupingTable<T> iTable;
    /**
     * Non-null only for a row with no item rendered in column 0; it is cleared at the start of
     * every full render call, and while set the panel paints a header instead of data.
     */
    private Group<T> iGroupToPaintHeader;
    /**
     * Set only while null during rendering, so later renders keep the first rectangle; in column 0
     * with expansion providers it is shifted right by the indentation.
     */
    private Rectangle iCell;
    private boolean iHasFocus;
    private boolean iIsSelected;
    private int iColumnIndex;
    private int iRowIndex;
    private GroupingTableRow<T> iRowObject;
    private boolean iAnyVerticalAttributes;
    private DisplayEffects iDisplayEffects;
    private Rectangle iMainDataRect;
    /**
     * Union of the main text rectangle and every attribute line rectangle, rebuilt on each data
     * paint and used for right-click hit tests.
     */
    private Area iDataArea;
    private int iIndentation;
    /**
     * True only for the duration of getUnfocusedRenderer, so checkbox columns, which ignore the
     * hasFocus argument, also render without focus.
     */
    private boolean iForceNoFocus;
    /**
     * Set only when the cell has an icon; otherwise it keeps the value from the last icon painted
     * and still offsets the text of non-first columns.
     */
    private int iIconWidthInCurrentColumn;

    //Scaled for the screen resolution
    private static final int ICON_SIZE = ResolutionUtils.scaleSize(16);
    private static final int ICON_PADDING = ResolutionUtils.scaleSize(3);

    /**
     * Only Boolean columns get a checkbox; the panel's size and paint depend on iCell, iTable and
     * the other fields set during rendering.
     */
    GroupingTableCellRenderer(GroupingTableColumn<T> column, boolean pairing, boolean showVerticalAttributes) {
        iShowVerticalAttributes = showVerticalAttributes;
        iColumn = column;
        iPairing = pairing;
        iCheckBox = !column.getType().equals(Boolean.class) ? null : new FocusableCheckBox();
        iPanel = new MJPanel() {

            @Override
            public Dimension getPreferredSize() {
                // Full cell height when vertical attributes are shown, so all attribute lines fit;
                // otherwise one table line.
                return new Dimension(iMaximumPreferredWidth, iShowVerticalAttributes ? (int) iCell.getHeight() :
                                                             iTable.getLineHeight());
            }

            @Override
            public void paint(Graphics g) {

                if (iGroupToPaintHeader != null) {
                    paintGroupHeader(this, g);

                } else {
                    paintDataAndVerticalAttributes(iTable, iRowObject, iCell, g);
                }

                // With expansion providers, column 0 never paints the focus border; every other
                // column paints it when its row has focus.
                if (rowHasFocus() &&
                    (iTable.getConfiguration().getExpansionProviders().isEmpty() || iColumnIndex > 0)) {
                    paintFocus(this, g, iColumnIndex >= iTable.getColumnCount() - 1);
                }
            }
        };

        // One label is reused to paint the main text and then each attribute line, so its font,
        // colors, text and size are reset before each use.
        iAttributeLabel = new MJLabel("", false);
        iAttributeLabel.setOpaque(true);
    }

    public Component getUnfocusedRenderer(JTable table, Object value, boolean sel, int row, int col) {
        iForceNoFocus = true;
        final Component result = getTableCellRendererComponent(table, value, sel, false, row, col);
        iForceNoFocus = false;
        return result;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table,
                                                   Object value,
                                                   boolean sel,
                                                   boolean hasFocus,
                                                   int row,
                                                   int column) {
        // The number of columns can change and have
        // the renderer still work.
        if (row < 0 || row >= table.getRowCount() || column < 0 || column >= table.getColumnCount()) {
            return super.getTableCellRendererComponent(table, value, sel, iHasFocus, row, column);
        }

        iTable = castToGroupingTable(table);

        if (!SwingUtilities.isEventDispatchThread()) {
            iJawsLabel.setText(getAccessibleText(iTable, row));
            iJawsLabel.getAccessibleContext().setAccessibleName(iJawsLabel.getText());
            return iJawsLabel;
        }

        iGroupToPaintHeader = null;
        iColumnIndex = column;
        iRowIndex = row;

        // Checkbox columns derive focus from the whole row rather than from the single focused
        // cell.
        if (iCheckBox != null) {
            iHasFocus = rowHasFocus();
        } else {
            iHasFocus = hasFocus;
        }

        if (iForceNoFocus) {
            iHasFocus = false;
        }

        // The base call sets colors, border and text from the value; the steps below override the
        // foreground, font, icon and text as needed.
        super.getTableCellRendererComponent(table, value, sel, iHasFocus, row, column);

        iIsSelected = sel;
        iAnyVerticalAttributes = iTable.getConfiguration().getVisibleVerticalAttributeCount() > 0;

        iRowObject = iTable.getRowAt(row);
        iIndentation = iRowObject.getLevel() + 1;

        T item = iTable.get(row);
        iDisplayEffects = iTable.getAffordanceManager().getEffects(iRowObject);

        // Foreground priority: selection, then a column-specific style, then the row's color
        // style, then the table foreground.
        if (sel) {
            setForeground(table.getSelectionForeground());
        } else {
            if (iDisplayEffects != null && iDisplayEffects.getColumnSpecificColorStyle(iColumn.getKey()) != null) {
                setForeground(iDisplayEffects.getColumnSpecificColorStyle(iColumn.getKey()).getForegroundColor(table));
            } else {
                setForeground(iDisplayEffects == null ? table.getForeground() :
                              iDisplayEffects.getColorStyle().getForegroundColor(table));
            }
        }

        // May set iGroupToPaintHeader, so it must run after the reset above and before the panel
        // paints.
        displayActualCellData(iTable, item, value, row, column);

        if (iCell == null) {
            setCellRect(iTable, iRowObject, column, table.getCellRect(row, column, false));
        }

        if (value instanceof Boolean && iCheckBox != null) {
            iCheckBox.setSelected((Boolean) value);
            iCheckBox.setBackground(getBackground());
            return iCheckBox;
        }

        // Set the font for the base class
        setFont(iTable.getFont());

        iPanel.getAccessibleContext().setAccessibleName(getAccessibleText(iTable, row));
        iPanel.setBackground(getBackground());
        // The panel is needed whenever paired text or loaded vertical attributes must be painted;
        // the renderer's own size is set to match it.
        if (iPairing || (iShowVerticalAttributes && iAnyVerticalAttributes &&
                         iRowObject.getLoadedVerticalAttributeCount() > 0)) {
            setSize(iPanel.getPreferredSize());
            return iPanel;
        }

        return this;
    }

    @SuppressWarnings({"unchecked",})
    private GroupingTable<T> castToGroupingTable(JTable table) {
        return (GroupingTable<T>) table;
    }

    /**
     * True when the table owns focus, this row is the lead selection, and the table is not editing
     * a String column in this row. For example, while a String cell of row 4 is edited, row 4
     * reports no focus.
     */
    boolean rowHasFocus() {
        return iTable.isFocusOwner() &&
               iTable.getSelectionModel().getLeadSelectionIndex() == iRowIndex &&
               (!iTable.isEditing() ||
                iTable.getEditingRow() != iRowIndex ||
                iTable.getColumnClass(iTable.getEditingColumn()) != String.class);
    }

    /**
     * Example with expansion providers in column 0: indent 10 and level 1 give indent 20, so a
     * cell at x 0 with width 200 becomes x 20 with width 179.
     */
    void setCellRect(GroupingTable<T> table, GroupingTableRow<T> row, int column, Rectangle cell) {
        iCell = cell;
        if (iCell != null) {
            if (column == 0 && !table.getConfiguration().getExpansionProviders().isEmpty()) {
                // In the 0th column with an expansion provider, indent the cell by the row's level.
                int indent = table.getIndent() * (row.getLevel() + 1);
                iCell = new Rectangle((int) (iCell.getX() + indent), (int) iCell.getY(), (int) (iCell.getWidth() - indent - 1),
                                      (int) iCell.getHeight());
            }
            iMaximumPreferredWidth = (int) iCell.getWidth();
        }
    }

    @Override
    public void setForeground(Color c) {
        // A ColorUIResource is replaced by a plain Color with the same red, green and blue values,
        // so the stored foreground is no longer a UIResource and any alpha is dropped.
        if (c instanceof ColorUIResource) {
            super.setForeground(new Color(c.getRed(), c.getGreen(), c.getBlue()));
        } else {
            super.setForeground(c);
        }
    }

    /**
     * The border starts left of the component by the left inset, which pushes the left edge out of
     * view. Non-last columns also extend past the right edge, so only top and bottom show; for
     * width 100 and insets of 1, the last column paints x -1 with width 101 and others width 102.
     */
    private static void paintFocus(JComponent component, Graphics g, boolean lastColumn) {
        Border b = UIDefaultsLookup.getBorder("Table.focusCellHighlightBorder");
        if (b != null) {
            Insets insets = b.getBorderInsets(component);
            if (lastColumn) {
                b.paintBorder(component, g, -insets.left, 0, component.getWidth() + insets.left, component.getHeight());
            } else {
                b.paintBorder(component, g, -insets.left, 0, component.getWidth() + insets.left + insets.right,
                              component.getHeight());
            }
        }
    }

    /**
     * Fills a gradient, draws the group's icon and bold name, then restores the font and any
     * replaced rendering hints.
     */
    private void paintGroupHeader(Component c, Graphics g) {

        Rectangle rect = new Rectangle(0, 0, c.getWidth(), c.getHeight());
        Graphics2D g2d = (Graphics2D) g;

        Font oldFont = g2d.getFont();

        Paint oldPaint = g2d.getPaint();
        g2d.setPaint(GroupingTableUtils.getGroupHeaderGradient(rect));
        g2d.fill(rect);
        g2d.setPaint(oldPaint);

        g2d.setFont(oldFont.deriveFont(Font.BOLD));

        // Old hints are saved only when antialiasing hints exist, and restored only in that case.
        RenderingHints oldHints = null;
        RenderingHints hints = GraphicsUtils.getAntialiasingRenderingHints();
        if (hints != null) {
            oldHints = g2d.getRenderingHints();
            g2d.addRenderingHints(hints);
        }

        Icon icon = iGroupToPaintHeader.getIcon();
        if (icon != null) {
            // The icon sits 2 pixels from the left, centered on the renderer's height, and the
            // text then starts 6 pixels past the icon.
            icon.paintIcon(c, g2d, 2, getHeight() / 2 - icon.getIconHeight() / 2);

            // Update the rect accordingly
            rect.setBounds((int) (rect.getX() + icon.getIconWidth() + 6), (int) rect.getY(), (int) rect.getWidth(),
                           (int) rect.getHeight());
        }

        g2d.setColor(UIManager.getColor("Label.foreground"));
        // The baseline is placed so the text's ascent is centered vertically within the header.
        g2d.drawString(iGroupToPaintHeader.getName(), (float) (rect.getX() + 1),
                       (float) (rect.getHeight() / 2 + g2d.getFontMetrics().getAscent() / 2 - 1));

        // Restore the original state
        g2d.setFont(oldFont);
        if (oldHints != null) {
            g2d.setRenderingHints(oldHints);
        }
    }

    /**
     * Paints the background, the optional icon, the main text, then one line per loaded vertical
     * attribute, while recording the painted rectangles for hit testing.
     */
    private <T> void paintDataAndVerticalAttributes(GroupingTable<T> table,
                                                    GroupingTableRow<T> rowObject,
                                                    Rectangle cell,
                                                    Graphics g) {

        iAttributeLabel.setFont(getFont());
        iAttributeLabel.setBackground(getBackground());

        // Columns other than the first and the last keep a one pixel margin.
        int margin = (iColumnIndex != 0 && iColumnIndex < iTable.getColumnCount() - 1) ? 1 : 0;

        g.setColor(getBackground());
        g.fillRect(0, 0, getWidth() - margin, getHeight());

        if (getIcon() != null) {
            Icon i = getIcon();
            // Icons shorter than ICON_SIZE are scaled up only when resolution scaling is enabled.
            if (i.getIconHeight() < ICON_SIZE && ResolutionUtils.scalingEnabled()) {
                i = IconUtils.createScaledIcon(i, ICON_SIZE, ICON_SIZE);
            }
            iIconWidthInCurrentColumn = i.getIconWidth() + ICON_PADDING;
            int y = Math.max(0, iTable.getLineHeight() / 2 - i.getIconHeight() / 2);
            i.paintIcon(this, g, 3, y);
        }

        // Left offset for attribute lines: the expansion indentation plus, when the first visible
        // column holds icons, that column's width. With indent 10, level 0, ICON_SIZE 16 and
        // padding 3, it is 10 + 23 = 33.
        int attributeMargin = 0;

        if (!table.getConfiguration().getExpansionProviders().isEmpty()) {
            attributeMargin += table.getIndent() * (rowObject.getLevel() + 1);
        }

        int iconSize = 0;
        if (table.getConfiguration().getVisibleColumns().get(0).getType() == Icon.class) {
            iconSize = ICON_SIZE + 2 * ICON_PADDING + 1;
            attributeMargin += iconSize;
        }

        // Real Data in 0th column is painted alone before possible
        // vertical attributes are painted in side the cell.

        Map<VerticalAttribute<T>, String> attributes = rowObject.getLoadedVerticalAttributes();

        //Center the data
        int firstLineY = (int) (cell.getHeight() / 2 - (table.getLineHeight() * (1 + attributes.size()) / 2));
        if (!attributes.isEmpty()) {
            firstLineY += 1; // Add a little space between attributes
        }

        Graphics temp;

        temp = g.create();
        iAttributeLabel.setForeground(getForeground());
        iAttributeLabel.setText(getText());

        // Column 0 undoes the cell's x offset and adds the attribute margin; other columns shift
        // right past their own icon.
        int translateX = (int) (iColumnIndex == 0 ? -cell.getX() + attributeMargin : iIconWidthInCurrentColumn);
        temp.translate(translateX, firstLineY);

        // Adjust size of label to accomodate new attribute positioning.
        iAttributeLabel.setSize(new Dimension((int) cell.getWidth() - translateX - margin,
                                              attributes.isEmpty() ? getHeight() : table.getLineHeight()));
        iMaximumPreferredWidth = (int) Math.max(iMaximumPreferredWidth,
                                                iAttributeLabel.getPreferredSize().getWidth() + attributeMargin);

        iAttributeLabel.paint(temp);

        int widthAdjustment = 0;
        if (getIcon() != null) {
            widthAdjustment = iconSize;
        }

        // Starts at the row's indentation rather than at the painted position; its width adds
        // iconSize only when this cell has an icon.
        iMainDataRect = new Rectangle(iIndentation, firstLineY,
                                      (int) (iAttributeLabel.getPreferredSize().getWidth() + widthAdjustment),
                                      iAttributeLabel.getHeight());

        iDataArea = new Area();
        iDataArea.add(new Area(new Rectangle(iMainDataRect)));

        // Don't leave state around that could mess up paint later on
        temp.dispose();

        // The label used for attributes is always the larger of the possible sizes here.
        iAttributeLabel.setSize(new Dimension(table.getWidth() - attributeMargin - margin,
                                              attributes.isEmpty() ? getHeight() : table.getLineHeight()));

        if (iAnyVerticalAttributes) {
            Color forcedForegroundColor = null;
            // Selected rows paint every attribute in the selection foreground instead of the
            // attribute's own color.
            if (iIsSelected) {
                forcedForegroundColor = getForeground();
            }

            int i = 0;
            for (Map.Entry<VerticalAttribute<T>, String> entry : attributes.entrySet()) {
                VerticalAttribute<T> attribute = entry.getKey();

                // Attribute i is drawn i + 1 lines below the main line.
                int y = firstLineY + (table.getLineHeight() * (i + 1));

                temp = g.create();
                temp.translate((int) (-cell.getX() + attributeMargin), y);
                if (forcedForegroundColor != null) {
                    iAttributeLabel.setForeground(forcedForegroundColor);
                } else {
                    iAttributeLabel.setForeground(attribute.getForegroundColor());
                }

                if (attribute.getFont() != null) {
                    iAttributeLabel.setFont(attribute.getFont());
                } else {
                    iAttributeLabel.setFont(getFont());
                }

                iAttributeLabel.setText(entry.getValue());
                iMaximumPreferredWidth = (int) Math.max(iMaximumPreferredWidth,
                                                        iAttributeLabel.getPreferredSize().getWidth() + attributeMargin);
                // Since this text is painted with a pre-translate, we have to take away the first column's "translation" from the width to prevent a double translate and showing the wrong segment of text.
                iAttributeLabel.setSize(new Dimension(table.getWidth() - attributeMargin, table.getLineHeight()));
                iAttributeLabel.paint(temp);

                // Each attribute rectangle starts 3 pixels past the indentation and joins the
                // right-click area.
                iDataArea.add(new Area(new Rectangle(iIndentation + 3, y,
                                                     (int) (iAttributeLabel.getPreferredSize().getWidth() + iconSize),
                                                     iAttributeLabel.getHeight())));
                i++;
                // Don't leave state around that could mess up paint later on
                temp.dispose();
            }
        }
    }

    /**
     * Joins the name and value of every column whose value is neither null nor an Icon, each entry
     * with a leading comma. For example, columns Name with "a.m" and Size with 10 give ", Name
     * a.m, Size 10".
     */
    @SuppressWarnings("unchecked")
    private static <T> String getAccessibleText(GroupingTable<T> table, int row) {
        String jawslabel = "";
        for (int i = 0; i < table.getGroupingModel().getColumnCount(); i++) {
            Object next = table.getGroupingModel().getValueAt(row, i);
            String name = table.getGroupingModel().getColumnName(i);
            if (next != null && !(next instanceof Icon)) {
                jawslabel += ", " + name + " " + next;
            }
        }

        return jawslabel;
    }

    /**
     * Rows with an item get icon, text and font by column type; a row with no item is a group row,
     * and only column 0 marks it for header painting.
     */
    @SuppressWarnings("unchecked")
    private void displayActualCellData(GroupingTable<T> table,
                                       T item,
                                       Object data,
                                       int row,
                                       int column) {
        setIcon(null);
        if (item != null) {
            if (Icon.class.isAssignableFrom(iColumn.getType()) && data instanceof Icon) {
                setIcon(determineIcon(data));

                String pairedText = null;
                // Paired text is used only when pairing is on and the icon cell spans exactly two
                // columns.
                if (iPairing && table.getGroupingModel().getCellSpanAt(row, column).getColumnSpan() == 2) {
                    pairedText = table.getGroupingModel().getPairedValue(row, column).toString();
                }

                if (pairedText != null) {
                    setText(pairedText);
                    setFont(table.getFont());
                } else {
                    setText("");
                    setFont(table.getFont());
                }
            } else if (IconAndText.class.isAssignableFrom(iColumn.getType()) && data instanceof IconAndText) {
                IconAndText iconAndText = (IconAndText) data;
                setIcon(determineIcon(data));
                setText(iconAndText.getText());
                setFont(table.getFont());
            } else {
                setFont(table.getFont());
            }

            setBorder(new EmptyBorder(6, 3, 6, 4));
        } else {
            if (column == 0) {
                setFont(getFont().deriveFont(Font.BOLD));
                iGroupToPaintHeader = table.getGroupingModel().getGroupRows().get(row);
            }
        }
    }

    /**
     * Returns an empty rectangle until a data cell has been painted.
     */
    public Rectangle getRightClickSelectionBoundingRect() {
        return iDataArea != null ? iDataArea.getBounds() : new Rectangle(0, 0, 0, 0);
    }

    public boolean allowRightClickSelection(Point p) {
        return iDataArea != null && iDataArea.contains(p);
    }

    /**
     * True inside the main data rectangle, or, in a non-first icon column, within the icon's width
     * and height measured from the cell origin.
     */
    public boolean allowToolTip(Point p) {
        //First item in Row
        return (iMainDataRect != null && iMainDataRect.contains(p)) ||
               ((iColumnIndex > 0) && Icon.class.isAssignableFrom(iColumn.getType()) && getIcon() != null &&
                p.x <= getIcon().getIconWidth() && p.y <= getIcon().getIconHeight());
    }

    /**
     * A column-specific color style takes precedence over the row's color style; without display
     * effects the icon is returned as given.
     */
    private Icon determineIcon(Object data) {
        final Icon icon = data instanceof Icon ? (Icon) data : ((IconAndText) data).getIcon();

        if (iDisplayEffects != null) {
            if (iDisplayEffects.getColumnSpecificColorStyle(iColumn.getKey()) != null) {
                return iDisplayEffects.getColumnSpecificColorStyle(iColumn.getKey()).getIcon(this, icon);
            } else {
                return iDisplayEffects.getColorStyle().getIcon(this, icon);
            }
        }

        return icon;
    }

    /**
     * Checkbox that paints the table focus border when it was set up
     * as having focus.
     */
    public static class FocusBoundCheckBox extends MJCheckBox {
        private JTable iTable;
        private boolean iHasFocus;
        private int iColumnIndex;

        void setup(JTable table, boolean hasFocus, int columnIndex) {
            iTable = table;
            iHasFocus = hasFocus;
            iColumnIndex = columnIndex;
            setFocusable(false);
        }

        @Override
        public void paint(Graphics g) {
            super.paint(g);

            if (iHasFocus) {
                paintFocus(this, g, iColumnIndex >= iTable.getColumnCount() - 1);
            }
        }
    }

    /**
     * Checks row focus when it paints, using the state the enclosing renderer stored during its
     * last render call.
     */
    private class FocusableCheckBox extends MJCheckBox {
        @Override
        public void paint(Graphics g) {
            super.paint(g);
            if (rowHasFocus()) {
                paintFocus(this, g, iColumnIndex >= iTable.getColumnCount() - 1);
            }
        }
    }
}
