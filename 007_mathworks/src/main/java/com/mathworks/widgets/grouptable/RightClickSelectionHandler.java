/*
 * Installs a mouse listener on a JTable or JTree that decides the selection on right-button
 * presses. A press outside any row clears the selection. A press on an unselected row replaces the
 * selection with that row, but only when the click falls on the cell's drawn content. For a
 * GroupingTable, its NonRectangularCellRenderer judges the click in cell-relative coordinates; for
 * other components, the click is checked against the renderer's preferred width. Right-clicks on
 * an already selected row keep the selection as it is. The private helpers hide the JTable/JTree
 * differences, and destroy removes the listener.
 */
package com.mathworks.widgets.grouptable;

import com.mathworks.mwswing.MJUtilities;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

/**
 * Handles selection semantics when right mouse click is done over a JTable or a JTree, and ensures that
 * custom renderer, like renderer for a GroupTable is used for positioning logic.
 */
public final class RightClickSelectionHandler
{
    private final MouseListener fMouseListener;
    private final Component fComponent;

    /**
     * Constructs a right click handler.
     *
     * @param tableOrTree A JTable or a JTree.
     */
    public RightClickSelectionHandler(final Component tableOrTree)
    {
        // The assertion is checked only with assertions enabled. Otherwise, any component that is
        // not a JTable falls into the JTree branches of the helpers and fails there with
        // ClassCastException.
        assert tableOrTree instanceof JTable || tableOrTree instanceof JTree;
        fComponent = tableOrTree;
        fMouseListener = new MouseAdapter()
        {
            @Override
            public void mousePressed(final MouseEvent e)
            {
                if (MJUtilities.isRightMouseButton(e))
                {
                    // For a JTree this is -1 when the point is not on a node's bounds. The column
                    // is always 0 for trees.
                    final int row = rowAtPoint(e.getPoint());
                    final int column = columnAtPoint(e.getPoint());

                    if (row == -1 || column == -1)
                    {
                        clearSelection();
                    }
                    else if (!isRowSelected(row))
                    {
                        // The rectangle is in the component's coordinates. For trees it is the
                        // node's row bounds rather than the full width.
                        final Rectangle rectangle = getCellRect(row, column);

                        final boolean select;
                        // For a GroupingTable, the renderer returned by setupRenderer must be a
                        // NonRectangularCellRenderer, or the cast below throws.
                        if (fComponent instanceof GroupingTable)
                        {
                            // For GroupingTable, renderer used for row is determined by column position
                            final TableCellRenderer renderer =
                                    ((GroupingTable<?>)fComponent).setupRenderer(row, column);
                            // Repurpose point to account for hierarchy level
                            final Point point = e.getPoint();
                            int iconIndent = 0;
                            if (column < 1)
                            {
                                // The indent applies only in column 0. For example, at level 2
                                // with an indent of 16, (2 + 1) * 16 = 48 px are subtracted.
                                iconIndent = (((GroupingTable<?>)fComponent).getRowAt(row).getLevel() + 1) *
                                             ((GroupingTable<?>)fComponent).getIndent();
                            }
                            // For example, a click at x=130 in a column 0 cell starting at x=100,
                            // with level 0 and indent 16, becomes x=14 for the renderer.
                            point.setLocation(point.getX() - rectangle.getX() - iconIndent, (int)(point.getY() - rectangle.getY()));
                            select = ((NonRectangularCellRenderer)renderer).allowRightClickSelection(point);
                        }
                        else
                        {   // Otherwise select only when the click falls within the renderer's preferred width
                            final Component component = getRendererComponent(row, column);
                            // The hit area is clipped to the smaller of the cell width and the
                            // renderer's preferred width. For example, in a 300 px cell whose
                            // renderer prefers 120 px, a click at x=200 inside the cell does not
                            // select the row.
                            rectangle.setSize((int)Math.min(rectangle.getWidth(), component.getPreferredSize().getWidth()),
                                              (int)rectangle.getHeight());
                            clearSelection();
                            select = rectangle.contains(e.getPoint());
                            
                        }
                        // The selection is cleared even when select is false, so a right-click on
                        // the empty part of an unselected row leaves nothing selected.
                        clearSelection();
                        if (select)
                        {
                            addSelectionInterval(row);
                        }
                    }
                }
                else if (rowAtPoint(e.getPoint()) == -1)
                {
                    // Other buttons only clear the selection when pressed outside every row.
                    // Presses on rows are left to the component's own handling.
                    clearSelection();
                }
            }
        };
        // The listener stays installed until destroy removes it.
        fComponent.addMouseListener(fMouseListener);
    }

    /**
     * Disposes this RightClickSelectionHandler
     */
    public void destroy()
    {
        fComponent.removeMouseListener(fMouseListener);
    }

    private int rowAtPoint(final Point p)
    {
        if (fComponent instanceof JTable)
        {
            return ((JTable)fComponent).rowAtPoint(p);
        }
        else
        {
            return ((JTree)fComponent).getRowForLocation((int)p.getX(), (int)p.getY());
        }
    }

    private boolean isRowSelected(final int row)
    {
        if (fComponent instanceof JTable)
        {
            return ((JTable)fComponent).isRowSelected(row);
        }
        else
        {
            return ((JTree)fComponent).isRowSelected(row);
        }
    }

    private void clearSelection()
    {
        if (fComponent instanceof JTable)
        {
            ((JTable)fComponent).clearSelection();
        }
        else
        {
            ((JTree)fComponent).clearSelection();
        }
    }

    private int columnAtPoint(final Point p)
    {
        if (fComponent instanceof JTable)
        {
            return ((JTable)fComponent).columnAtPoint(p);
        }
        else
        {
            // Trees have a single column, so every point maps to column 0.
            return 0;
        }
    }

    private Component getRendererComponent(final int row, final int column)
    {
        if (fComponent instanceof JTable)
        {
            final TableCellRenderer renderer = ((JTable)fComponent).getCellRenderer(row, column);
            // The renderer is asked as unselected and focused. Only its preferred size is used.
            return renderer.getTableCellRendererComponent((JTable)fComponent,
                                                          ((JTable)fComponent).getValueAt(row, column),
                                                          false,
                                                          true,
                                                          row,
                                                          column);
        }
        else
        {
            final JTree tree = ((JTree)fComponent);
            final TreeCellRenderer renderer = tree.getCellRenderer();
            // The row came from a successful rowAtPoint, so it has a path.
            final TreePath path = tree.getPathForRow(row);
            return renderer.getTreeCellRendererComponent((JTree)fComponent,
                                                         path.getLastPathComponent(),
                                                         false,
                                                         tree.isExpanded(path),
                                                         tree.getModel().isLeaf(path.getLastPathComponent()),
                                                         row,
                                                         true);
        }
    }

    private Rectangle getCellRect(final int row, final int column)
    {
        if (fComponent instanceof JTable)
        {
            // includeSpacing is true, so the rectangle covers the intercell spacing, matching the
            // area rowAtPoint and columnAtPoint map to this cell.
            return ((JTable)fComponent).getCellRect(row, column, true);
        }
        else
        {
            return ((JTree)fComponent).getRowBounds(row);
        }
    }

    private void addSelectionInterval(final int row)
    {
        if (fComponent instanceof JTable)
        {
            ((JTable)fComponent).getSelectionModel().addSelectionInterval(row, row);
        }
        else
        {
            ((JTree)fComponent).getSelectionModel().addSelectionPath(((JTree)fComponent).getPathForRow(row));
        }
    }
}
