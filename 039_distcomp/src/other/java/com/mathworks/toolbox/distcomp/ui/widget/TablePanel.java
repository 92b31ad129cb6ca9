/*
 * Puts an AbstractTableModel in a single-selection JIDE SortableTable inside a scroll pane sized
 * to the table's initial contents. Callers work in model row indices, and the panel converts them
 * to and from the table's sorted view rows with getActualRowAt and getSortedRowAt. A mouse
 * listener moves the selection to the row under the pointer before it shows the optional context
 * menu. Other members pass calls to the table, start editing in column 0, refresh the underlying
 * model and fix a column's width to fit its content.
 */
package com.mathworks.toolbox.distcomp.ui.widget;

import com.jidesoft.grid.SortableTable;
import com.jidesoft.grid.TableModelWrapperUtils;
import com.jidesoft.grid.TableUtils;
import com.mathworks.toolbox.distcomp.ui.panel.StyleGuideRelatedPanel;
import com.mathworks.util.ResolutionUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class TablePanel extends StyleGuideRelatedPanel implements PropertyChangeListener {

    private final AbstractTableModel fTableModel;
    private final SortableTable fTable;
    private JPopupMenu fContextMenu;
    /**
     * Starts true; the menu shows only when this is true and a menu has been set.
     */
    private boolean fIsContextMenuEnabled;

    /**
     * The 23-pixel base height is passed through ResolutionUtils.scaleSize.
     */
    private static final int TABLE_ROW_HEIGHT = ResolutionUtils.scaleSize(23);

    public TablePanel(AbstractTableModel tableModel, String tableName) {
        super();
        fTableModel = tableModel;
        fTable = createTable();
        fIsContextMenuEnabled = true;

        JScrollPane scrollPane = new JScrollPane(fTable);

        // Set the scroll pane appearance.
        scrollPane.getViewport().setBackground(Color.WHITE);

        // The table's preferred height is its rows times the row height. Adding the header height
        // and 4 makes every row that exists at construction visible without scrolling, for example
        // 3 rows of 23 plus a 20-pixel header gives 93. Rows added later do not change this size.
        int scrollPaneHeight = (int) fTable.getPreferredSize().getHeight() + (int) fTable.getTableHeader().getPreferredSize().getHeight() + 4;
        int scrollPaneWidth = (int) fTable.getPreferredSize().getWidth();
        scrollPane.setPreferredSize(new Dimension(scrollPaneWidth, scrollPaneHeight));
        addLine(scrollPane, 8);
        fTable.setName(tableName);
    }

    public void setContextMenu(JPopupMenu contextMenu) {
        fContextMenu = contextMenu;
    }

    public void setContextMenuEnabled(boolean enabled) {
        fIsContextMenuEnabled = enabled;
    }

    public void setSortingEnabled(boolean enabled) {
        fTable.setSortingEnabled(enabled);
    }

    public void addListSelectionListener(ListSelectionListener listener) {
        fTable.getSelectionModel().addListSelectionListener(listener);
    }

    public void removeListSelectionListener(ListSelectionListener listener) {
        fTable.getSelectionModel().removeListSelectionListener(listener);
    }

    public int getRowCount() {
        return fTableModel.getRowCount();
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        return fTableModel.getValueAt(rowIndex, columnIndex);
    }

    /**
     * Get the selected row index converting for external sorting and filtering.
     * 
     * @return the selected row index converting for external sorting and filtering.
     */
    public int getSelectedRow() {
        int sortedRowIndex = fTable.getSelectedRow();
        // The view row from getSelectedRow is turned into the model row, so the result stays right
        // when the table is sorted.
        return fTable.getActualRowAt(sortedRowIndex);
    }

    public void clearSelectedRow() {
        fTable.clearSelection();
    }

    /**
     * Set the selected row index for external sorting.
     * 
     * @param rowIndex  an external row index.
     */
    public void setSelectedRow(int rowIndex) {
        // The caller's model row is turned into the sorted view row that the selection model works
        // with.
        int sortedRowIndex = fTable.getSortedRowAt(rowIndex);
        // The cast means the table must keep a DefaultListSelectionModel.
        final DefaultListSelectionModel selectionModel = (DefaultListSelectionModel) fTable.getSelectionModel();
        ListSelectionListener[] selectionListeners = selectionModel.getListSelectionListeners();
        // Listeners are detached while the selection is set, so selecting a row from code does not
        // notify them. They are added back afterwards in their original order.
        for (ListSelectionListener listener : selectionListeners) {
            fTable.getSelectionModel().removeListSelectionListener(listener);
        }
        fTable.setRowSelectionInterval(sortedRowIndex, sortedRowIndex);
        for (ListSelectionListener listener : selectionListeners) {
            fTable.getSelectionModel().addListSelectionListener(listener);
        }
        // Scrolls the view so that the newly selected row can be seen.
        TableUtils.ensureRowVisible(fTable, sortedRowIndex);

    }

    public void editSelectedCell() {
        final int selectedRow = fTable.getSelectedRow();
        // The view row is used unchanged because editCellAt takes view coordinates. Editing always
        // starts in column 0.
        fTable.editCellAt(selectedRow, 0);
        fTable.requestFocus();
        TableCellEditor cellEditor = fTable.getCellEditor(selectedRow, 0);
        cellEditor.shouldSelectCell(new ListSelectionEvent(this, selectedRow, 0, true));
        // For a DefaultCellEditor, focus goes to its own component so that typing goes straight
        // into the editor.
        if (cellEditor instanceof DefaultCellEditor) {
            ((DefaultCellEditor) cellEditor).getComponent().requestFocus();
        }
    }

    private SortableTable createTable() {
        final SortableTable table = new SortableTable(fTableModel);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setShowSortOrderNumber(false);
        table.setLoadSelectionOnTableDataChanged(true);
        table.setRowHeight(TABLE_ROW_HEIGHT);

        // With these standard JTable client properties, editing stops when the table loses focus,
        // and typing does not start an edit by itself.
        table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        table.putClientProperty("JTable.autoStartsEdit", Boolean.FALSE);
        ((JLabel) table.getTableHeader().getDefaultRenderer()).setHorizontalAlignment(JLabel.CENTER);
        addRightClickMenuMouseListener(table);
        return table;
    }

    private void addRightClickMenuMouseListener(final SortableTable table) {
        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                // isPopupTrigger is true on press on some platforms and on release on others, so
                // both events are checked.
                showPopup(e);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                showPopup(e);
            }

            private void showPopup(MouseEvent e) {
                //select row before showing menu
                final int sortedRowNum = fTable.rowAtPoint(e.getPoint());
                int actualRow = fTable.getActualRowAt(sortedRowNum);
                // The test compares model rows and skips clicks that hit no row. The selection
                // moves only when the clicked row is not already selected, so a context menu acts
                // on the row under the pointer.
                if (actualRow != -1 && fTable.getActualRowAt(fTable.getSelectedRow()) != actualRow) {
                    //need to update selection
                    int newRowIndex = fTable.getSortedRowAt(actualRow);
                    // The model row is turned back into a view row because setRowSelectionInterval
                    // takes view indices.
                    fTable.setRowSelectionInterval(newRowIndex, newRowIndex);
                }
                if (e.isPopupTrigger() && fContextMenu != null && fIsContextMenuEnabled) {
                    fContextMenu.show(e.getComponent(), e.getX(), e.getY());
                }
            }
        });
    }

    public void setCustomRenderer(int columnIndex, TableCellRenderer cellRenderer) {
        fTable.getColumnModel().getColumn(columnIndex).setCellRenderer(cellRenderer);
    }

    public void setCustomEditor(int columnIndex, TableCellEditor cellEditor) {
        fTable.getColumnModel().getColumn(columnIndex).setCellEditor(cellEditor);
    }

    public JTable getTable() {
        return fTable;
    }

    public void updateTable() {
        ((AbstractTableModel) TableModelWrapperUtils.getActualTableModel(fTable.getModel())).fireTableDataChanged();
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
    }

    /**
     * Sets the column width to the widest of its header and visible cells plus the margin on both
     * sides. For example, a 60-pixel header, a widest cell of 85 and a margin of 5 give 95.
     */
    public void packColumn(int columnIndex, int margin) {
        DefaultTableColumnModel colModel = (DefaultTableColumnModel) fTable.getColumnModel();
        TableColumn col = colModel.getColumn(columnIndex);
        int width;

        // Get width of column header
        TableCellRenderer renderer = col.getHeaderRenderer();
        if (renderer == null) {
            renderer = fTable.getTableHeader().getDefaultRenderer();
        }
        Component comp = null;
        width = 0;
        if (renderer != null) {
            comp = renderer.getTableCellRendererComponent(fTable, col.getHeaderValue(), false, false, 0, 0);
            // The header width is the starting value, or 0 when there is no renderer.
            width = comp.getPreferredSize().width;
        }

        // Get maximum width of column data

        int rowCount = fTable.getRowCount();
        for (int r = 0; r < rowCount; r++) {
            renderer = fTable.getCellRenderer(r, columnIndex);
            comp = renderer.getTableCellRendererComponent(fTable, fTable.getValueAt(r, columnIndex), false, false, r, columnIndex);
            // Rows are measured with view indices, so every row currently in the table counts.
            width = Math.max(width, comp.getPreferredSize().width);
        }

        // Add margin
        width += 2 * margin;

        // Set the width
        col.setMaxWidth(width);
        // Equal minimum and maximum widths fix the column, so neither the user nor a resize of the
        // table can change it.
        col.setMinWidth(width);
    }
}
