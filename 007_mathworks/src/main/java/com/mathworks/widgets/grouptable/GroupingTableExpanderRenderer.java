/*
 * Renders the tree column of a grouping table on top of JIDE's TreeTableCellRenderer. It replaces
 * the expandable panel so that group header rows, whose getGroup() is non-null, get a gradient
 * background. The same panel draws the focus border only on the lead selection row. Each render
 * call tells the populator that the row is visible, records the row index for paintFocus and
 * clears selection for header rows. It then uses either the expandable panel or the wrapped
 * renderer directly. The NonRectangularCellRenderer queries delegate to _actualCellRenderer, which
 * must implement that interface.
 */
package com.mathworks.widgets.grouptable;

import com.jidesoft.grid.TreeExpandablePanel;
import com.jidesoft.grid.TreeTableCellRenderer;
import com.jidesoft.plaf.UIDefaultsLookup;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JTable;
import javax.swing.border.Border;

final class GroupingTableExpanderRenderer<T> extends TreeTableCellRenderer implements NonRectangularCellRenderer
{
    private final GroupingTable<T> fTable;

    /**
     * Written in getTableCellRendererComponent and read in paintFocus, so painting relies on the
     * render call for the same row coming first, as Swing's renderer protocol does.
     */
    private int fRowIndex;

    private boolean fPaintAsHeader;

    GroupingTableExpanderRenderer(final GroupingTable<T> table)
    {
        super();

        fTable = table;

        _cellRenderer = new TreeExpandablePanel(table)
        {
            @Override
            public void paintBackground(final Graphics g)
            {
                final GroupingTableRow<T> node = getNode();

              //--- Adjust depending on whether or not this is a header node
                if (node.getGroup() == null) {
                    super.paintBackground(g);
                } else {
                    final Rectangle rect = new Rectangle(0, 0, getWidth(), getHeight());
                    final Graphics2D g2d = (Graphics2D)g;

                    g2d.setPaint(GroupingTableUtils.getGroupHeaderGradient(rect));
                    g2d.fill(rect);
                    // Clears the paint so the gradient does not carry over into later drawing on
                    // this Graphics.
                    g2d.setPaint(null);
                }
            }

            private GroupingTableRow<T> getNode()
            {
                return (GroupingTableRow<T>)_node;
            }

            @Override
            protected void paintFocus(final Graphics g)
            {
                // The panel is reused for every row, so the background is saved here and restored
                // at the end. Otherwise the selection color would leak into unselected rows.
                final Color background = super.getBackground();

              //--- If the cell is selected, reset background to selection color
                if (this.isSelected()) {
                    super.setBackground(_table.getSelectionBackground());
                } else {
                    super.setBackground(background);
                }

              //--- If the cell has focus, then paint the cell's focus border.
                if (fTable.hasFocus()) {
                    // The focus border appears only while the table has focus, and only on the
                    // lead selection row recorded by the last render call.
                    if (fRowIndex == fTable.getSelectionModel().getLeadSelectionIndex()) {
                        final Border border = UIDefaultsLookup.getBorder("Table.focusCellHighlightBorder");
                        if (border != null) {
                            final Insets insets = border.getBorderInsets(this);
                            // Widening by the right inset pushes the border's right edge past the
                            // panel width, so only the top, left and bottom edges are drawn inside
                            // it.
                            border.paintBorder(this, g, 0, 0, getWidth() + insets.right, getHeight());
                        }
                    }
                }

              //--- Reset background to its original state before exiting.
                super.setBackground(background);
            }
        };
    }

    @Override
    public Component getTableCellRendererComponent(final JTable table,
                                                   final Object value,
                                                   boolean sel,
                                                   final boolean focus,
                                                   final int row,
                                                   final int column)
    {
        final GroupingTableRow<T> rowObject = fTable.getRowAt(row);
        fTable.getGroupingModel().getPopulator().notifyVisible(rowObject);

        fPaintAsHeader = rowObject.getGroup() != null;
        // Header rows are never painted as selected, even when selected in the selection model.
        sel &= !fPaintAsHeader;

        // Remember the row index for paintFocus(), which doesn't receive it and needs it
        // to decide whether this cell is the lead selection.
        fRowIndex = row;

        // The expandable tree panel is used when fTable.get(row) is null or any expansion provider
        // is configured. Otherwise the wrapped renderer paints the cell directly, without the
        // expander.
        if (fTable.get(row) == null || !fTable.getConfiguration().getExpansionProviders().isEmpty()) {
            return super.getTableCellRendererComponent(table, value, sel, focus, row, column);
        }

        return _actualCellRenderer.getTableCellRendererComponent(table, value, sel, focus, row, column);
    }

    @Override
    public Rectangle getRightClickSelectionBoundingRect()
    {
        // The cast throws ClassCastException if the wrapped renderer does not implement
        // NonRectangularCellRenderer.
        return ((NonRectangularCellRenderer)_actualCellRenderer).getRightClickSelectionBoundingRect();
    }

    @Override
    public boolean allowRightClickSelection(final Point p)
    {
        return ((NonRectangularCellRenderer)_actualCellRenderer).allowRightClickSelection(p);
    }

    @Override
    public boolean allowToolTip(final Point p)
    {
        return ((NonRectangularCellRenderer)_actualCellRenderer).allowToolTip(p);
    }

    /**
     * @return the wrapped GroupingTableCellRenderer
     */
    public GroupingTableCellRenderer<T> getGroupingTableCellRenderer()
    {
        // The cast throws ClassCastException if the wrapped renderer is some other type.
        return (GroupingTableCellRenderer<T>)_actualCellRenderer;
    }

}
