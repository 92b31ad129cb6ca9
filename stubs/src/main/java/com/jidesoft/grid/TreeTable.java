package com.jidesoft.grid;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.UIManager;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;
import javax.swing.tree.TreePath;

/*
 * Stand-in for the commercial JIDE Grids class com.jidesoft.grid.TreeTable, which no registry serves
 * (jide-oss on Maven Central lacks the grid package). Called members only, written from the
 * grouping table's calls: a table of a TreeTableModel whose first column shows each row indented by its level, with an expand or collapse handle that a click toggles.
 */
public class TreeTable extends CellSpanTable {
    private static final int INDENT = 16;

    private final List<TreeExpansionListener> _expansionListeners = new ArrayList<TreeExpansionListener>();
    private TreeTableCellRenderer _treeRenderer;
    private Icon _expandedIcon = new HandleIcon(true);
    private Icon _collapsedIcon = new HandleIcon(false);
    private boolean _showTreeLines = true;
    private boolean _sortable = true;
    private boolean _doubleClickEnabled;

    public TreeTable(TableModel model) {
        super(model);
    }

    public TreeTable() {
        this(new javax.swing.table.DefaultTableModel());
    }

    public TreeTable(int rows, int columns) {
        this(new javax.swing.table.DefaultTableModel(rows, columns));
    }

    public TreeTable(Object[][] rows, Object[] columnNames) {
        this(new javax.swing.table.DefaultTableModel(rows, columnNames));
    }

    public TreeTable(java.util.Vector rows, java.util.Vector columnNames) {
        this(new javax.swing.table.DefaultTableModel(rows, columnNames));
    }

    public TreeTable(TableModel model, javax.swing.table.TableColumnModel columns) {
        super(model, columns);
    }

    public TreeTable(TableModel model, javax.swing.table.TableColumnModel columns, javax.swing.ListSelectionModel selection) {
        super(model, columns, selection);
    }

    public Row getRowAt(int row) {
        TableModel model = getModel();
        return model instanceof TreeTableModel ? ((TreeTableModel<?>) model).getRowAt(row) : null;
    }

    public int getRowIndex(Row row) {
        TableModel model = getModel();
        return model instanceof TreeTableModel ? ((TreeTableModel<?>) model).getRowIndex(row) : -1;
    }

    /** Selects only the given row. */
    public void setSelectedRow(Row row) {
        int index = getRowIndex(row);
        if (index >= 0) {
            getSelectionModel().setSelectionInterval(index, index);
        }
    }

    /** Expands or collapses the row at the index and tells the expansion listeners. */
    public void expandRow(int row, boolean expand) {
        Row rowObject = getRowAt(row);
        if (!(rowObject instanceof Expandable) || ((Expandable) rowObject).isExpanded() == expand) {
            return;
        }
        ((Expandable) rowObject).setExpanded(expand);
        TreeExpansionEvent event = new TreeExpansionEvent(this, new TreePath(rowObject));
        for (TreeExpansionListener listener : new ArrayList<TreeExpansionListener>(_expansionListeners)) {
            if (expand) {
                listener.treeExpanded(event);
            } else {
                listener.treeCollapsed(event);
            }
        }
    }

    public void collapseAll() {
        TableModel model = getModel();
        if (model instanceof TreeTableModel) {
            ((TreeTableModel<?>) model).collapseAll();
        }
    }

    /** Expands the root rows. */
    public void expandFirstLevel() {
        for (int row = getRowCount() - 1; row >= 0; row--) {
            Row rowObject = getRowAt(row);
            if (rowObject != null && rowObject.getLevel() == 0) {
                expandRow(row, true);
            }
        }
    }

    public void addTreeExpansionListener(TreeExpansionListener listener) {
        _expansionListeners.add(listener);
    }

    public void removeTreeExpansionListener(TreeExpansionListener listener) {
        _expansionListeners.remove(listener);
    }

    public int getIndent() {
        return INDENT;
    }

    public Icon getExpandedIcon() {
        return _expandedIcon;
    }

    public void setExpandedIcon(Icon icon) {
        _expandedIcon = icon;
    }

    public Icon getCollapsedIcon() {
        return _collapsedIcon;
    }

    public void setCollapsedIcon(Icon icon) {
        _collapsedIcon = icon;
    }

    public void setShowTreeLines(boolean show) {
        _showTreeLines = show;
    }

    public boolean isShowTreeLines() {
        return _showTreeLines;
    }

    public void setSortable(boolean sortable) {
        _sortable = sortable;
    }

    public boolean isSortable() {
        return _sortable;
    }

    public void setSortingEnabled(boolean enabled) {
        setSortable(enabled);
    }

    /** When enabled, a double click on an expandable row expands or collapses it. */
    public void setDoubleClickEnabled(boolean enabled) {
        _doubleClickEnabled = enabled;
    }

    public boolean isDoubleClickEnabled() {
        return _doubleClickEnabled;
    }

    /** The bounds of the cell at the point; in the tree column, less the indent and handle of its row. */
    public java.awt.Rectangle getCellRect(java.awt.Point point) {
        int row = rowAtPoint(point);
        int column = columnAtPoint(point);
        java.awt.Rectangle rect = getCellRect(row, column, true);
        Row rowObject = getRowAt(row);
        if (column == 0 && rowObject != null) {
            int handle = (rowObject.getLevel() + 1) * getIndent();
            rect.x += handle;
            rect.width = Math.max(0, rect.width - handle);
        }
        return rect;
    }

    /** The column's own renderer, which the tree column's renderer draws inside the tree. */
    public TableCellRenderer getActualCellRenderer(int row, int column) {
        return super.getCellRenderer(row, column);
    }

    /** The renderer that draws the tree column around the column's own renderer. */
    protected TableCellRenderer createCellRenderer() {
        return new TreeTableCellRenderer();
    }

    /** The first view column is the tree column: its renderer is wrapped by the tree renderer. */
    @Override
    public TableCellRenderer getCellRenderer(int row, int column) {
        TableCellRenderer renderer = getActualCellRenderer(row, column);
        if (column != 0) {
            return renderer;
        }
        if (_treeRenderer == null) {
            TableCellRenderer created = createCellRenderer();
            if (!(created instanceof TreeTableCellRenderer)) {
                return renderer;
            }
            _treeRenderer = (TreeTableCellRenderer) created;
        }
        _treeRenderer._actualCellRenderer = renderer;
        return _treeRenderer;
    }

    /** A press on the handle of an expandable row in the tree column toggles it. */
    @Override
    protected void processMouseEvent(MouseEvent e) {
        if (e.getID() == MouseEvent.MOUSE_PRESSED && e.getButton() == MouseEvent.BUTTON1) {
            int row = originalRowAtPoint(e.getPoint());
            int column = originalColumnAtPoint(e.getPoint());
            Row rowObject = getRowAt(row);
            if (column == 0 && rowObject instanceof Expandable && ((Expandable) rowObject).isExpandable()) {
                int x = e.getX() - originalGetCellRect(row, 0, true).x;
                if (x >= rowObject.getLevel() * getIndent() && x < (rowObject.getLevel() + 1) * getIndent()) {
                    expandRow(row, !((Expandable) rowObject).isExpanded());
                    e.consume();
                    return;
                }
            }
        }
        if (_doubleClickEnabled && e.getID() == MouseEvent.MOUSE_CLICKED && e.getClickCount() == 2) {
            int row = rowAtPoint(e.getPoint());
            Row rowObject = getRowAt(row);
            if (rowObject instanceof Expandable && ((Expandable) rowObject).isExpandable()) {
                expandRow(row, !((Expandable) rowObject).isExpanded());
            }
        }
        super.processMouseEvent(e);
    }

    /** A triangle pointing down when expanded, right when collapsed. */
    private static final class HandleIcon implements Icon {
        private final boolean _expanded;

        HandleIcon(boolean expanded) {
            _expanded = expanded;
        }

        @Override
        public void paintIcon(Component c, Graphics g, int x, int y) {
            Color color = UIManager.getColor("Table.foreground");
            g.setColor(color == null ? Color.DARK_GRAY : color);
            if (_expanded) {
                g.fillPolygon(new int[]{x + 1, x + 8, x + 4}, new int[]{y + 2, y + 2, y + 7}, 3);
            } else {
                g.fillPolygon(new int[]{x + 2, x + 2, x + 7}, new int[]{y + 1, y + 8, y + 4}, 3);
            }
        }

        @Override
        public int getIconWidth() {
            return 9;
        }

        @Override
        public int getIconHeight() {
            return 9;
        }
    }
}
