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

import javax.swing.DefaultListSelectionModel;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * A panel containing a JTable with a context menu. The contained table is a
 * jide SortableTable.
 */
public class TablePanel extends StyleGuideRelatedPanel implements PropertyChangeListener {


    /* The height of each row in the table. */
    private static final int TABLE_ROW_HEIGHT = ResolutionUtils.scaleSize(23);

    /* The table model that represents the actual data. */
    private final AbstractTableModel fTableModel;

    /* The table being displayed. */
    private final SortableTable fTable;

    /* A popup menu to be displayed by right clicking on the table. */
    private JPopupMenu fContextMenu;

    /* Whether the context menu is enabled. */
    private boolean fIsContextMenuEnabled;

    /* Whether a cell is put into edit mode when it is selected. */
    private boolean fEditOnCellSelect;

    /**
     * Constructs a table panel for a table model.
     *
     * @param tableModel
     *            The table model to view.
     * @param name
     *            The name of the table.
     */
    public TablePanel(final AbstractTableModel tableModel, final String name) {
        fTableModel = tableModel;
        // createTable reads fTableModel, so the model must be assigned first.
        fTable = createTable();
        fIsContextMenuEnabled = true;
        fEditOnCellSelect = false;

        final JScrollPane scrollPane = new JScrollPane(fTable);
        scrollPane.getViewport().setBackground(Color.WHITE);
        // Set a preferred size that will help to display all the table rows.
        // The +4 is for the border.
        scrollPane.setPreferredSize(new Dimension((int)fTable.getPreferredSize().getWidth(), (int)fTable.getPreferredSize().getHeight()
                + (int)fTable.getTableHeader().getPreferredSize().getHeight() + ResolutionUtils.scaleSize(4)));
        // The preferred height counts only the rows present now. For example, 5 rows of 23 plus a
        // 24-pixel header gives 115 + 24 + 4 = 143 at 1x scale; rows added later scroll.
        addLine(scrollPane, 8);

        fTable.setName(name);
    }

    /**
     * Sets a context menu for this table.
     *
     * @param contextMenu
     *            The context menu.
     */
    public void setContextMenu(JPopupMenu contextMenu) {
        fContextMenu = contextMenu;
    }

    /**
     * Controls whether the context menu on this panel is enabled.
     *
     * @param isEnabled
     *            Whether to enable it.
     */
    public void setContextMenuEnabled(boolean isEnabled) {
        fIsContextMenuEnabled = isEnabled;
    }

    /**
     * Enables or disables sorting of the table.
     *
     * @param isAutoResort
     *            Whether sorting is enabled.
     */
    public void setSortingEnabled(boolean isAutoResort) {
        fTable.setSortingEnabled(isAutoResort);
    }

    /**
     * Add a selection listener to the internal table.
     *
     * @param listener
     *            The list selection listener to add.
     */
    public void addListSelectionListener(ListSelectionListener listener) {
        fTable.getSelectionModel().addListSelectionListener(listener);
    }

    /**
     * Remove a selection listener from the internal table.
     *
     * @param listener
     *            The list selection listener to remove.
     */
    public void removeListSelectionListener(ListSelectionListener listener) {
        fTable.getSelectionModel().removeListSelectionListener(listener);
    }

    /**
     * Helper method to return the number of rows the underlying table model says
     * it has.
     *
     * @return Number of data rows.
     * @see getTable()
     */
    public int getRowCount() {
        return fTableModel.getRowCount();
    }

    /**
     * Helper method to get the value at the table model cell.  This is similar
     * to calling getValueAt() from getTable(), except in that the model coordinates
     * are used, so the column may not match a view coordinate.
     *
     * @param rowIndex Model row coordinate.
     * @param colIndex Model column coordinate.
     * @return Object value at the model coordinates.
     * @see getTable()
     */
    public Object getValueAt(int rowIndex, int colIndex) {
        return fTableModel.getValueAt(rowIndex, colIndex);
    }

    /**
     * Helper method to get the row index of the selected row.
     *
     * @return Model row index of selected row.
     * @see getTable()
     */
    public int getSelectedRow() {
        int selectedSortedRow = fTable.getSelectedRow();
        // Sorting reorders the view rows, so the view index is mapped back to the model index.
        int selectedRow = fTable.getActualRowAt(selectedSortedRow);
        return selectedRow;
    }

    /**
     * Clear the row selection.
     *
     * @see #getSelectedRow()
     */
    public void clearSelectedRow() {
        fTable.clearSelection();
    }

    /**
     * Set the row selection. The selection is set via the selected row index in
     * the table model, not in the view.
     *
     * @param modelSelectedRow
     *            Model row index to select.
     * @see getSelectedRow()
     */
    public void setSelectedRow(int modelSelectedRow) {
        // Selection is set in view coordinates, so the model row is mapped first.
        int sortedRow = fTable.getSortedRowAt(modelSelectedRow);


        /*
         * Temporarily remove the list selection listeners so that they are not
         * notified while the selection is set programmatically.
         */
        ListSelectionListener[] listeners = ((DefaultListSelectionModel)fTable.getSelectionModel()).getListSelectionListeners();
        // Listeners are re-added in their original order, so later notification order is
        // unchanged.
        for (ListSelectionListener listener : listeners) {
            fTable.getSelectionModel().removeListSelectionListener(listener);
        }
        fTable.setRowSelectionInterval(sortedRow, sortedRow);
        for (ListSelectionListener listener : listeners) {
            fTable.getSelectionModel().addListSelectionListener(listener);
        }
        TableUtils.ensureRowVisible(fTable, sortedRow);
    }


    /**
     * Starts editing the first cell of the selected row.
     *
     * Also moves focus to the editor component.
     */
    public void editSelectedCell() {

        // Edit the first cell in the selected row
        int selectedRow = fTable.getSelectedRow();
        // Column 0 is a view column. With no selection the row is -1 and editCellAt returns false.
        boolean hasEditableCell = fTable.editCellAt(selectedRow, 0);

        // Set focus to the editable cell.
        if (hasEditableCell) {
            fTable.getEditorComponent().requestFocusInWindow();
        }
    }

    /**
     * Sets whether a cell should be edited when it is selected.
     * @param isEditable Whether to edit a cell on selection.
     */
    public void setEditOnCellSelect(boolean isEditable) {
        fEditOnCellSelect= isEditable;
    }

    /*
     * Creates a table with the right fixed row height and other properties.
     */
    private SortableTable createTable() {
        // The overrides read fTable, which is assigned only after createTable returns.
        // fEditOnCellSelect stays false until then, so the check short-circuits before fTable is
        // used.
        final SortableTable table = new SortableTable(fTableModel) {
            @Override
            public void changeSelection(int rowIndex, int columnIndex, boolean extend, boolean toggle) {
                // Selection is updated before editing starts, so the editor opens on the newly
                // selected cell.
                super.changeSelection(rowIndex, columnIndex, extend, toggle);

                // Put the selected cell into edit mode.
                if (fEditOnCellSelect && (fTable.getEditingRow() != rowIndex || fTable.getEditingColumn() != columnIndex)) {
                    boolean hasEditableCell = fTable.editCellAt(rowIndex, columnIndex);

                    // Set focus to the editor component
                    if (hasEditableCell) {
                        fTable.getEditorComponent().requestFocusInWindow();
                    }
                }
            }
        };
        // getSelectedRow, setSelectedRow and the context menu each deal with a single row.
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setShowSortOrderNumber(false);
        table.setLoadSelectionOnTableDataChanged(true);
        table.setRowHeight(TABLE_ROW_HEIGHT);
        // These are standard Swing client properties: editing stops when the table loses focus,
        // and typing on a cell does not start an edit.
        table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        table.putClientProperty("JTable.autoStartsEdit", Boolean.FALSE);
        ((JLabel)table.getTableHeader().getDefaultRenderer()).setHorizontalAlignment(SwingConstants.CENTER);

        // Show the context menu on right click.
        addRightClickMenuMouseListener(table);
        return table;
    }

    /*
     * Adds a mouse listener to a table such that a right-click menu will
     * be shown.
     */
    private void addRightClickMenuMouseListener(final SortableTable table) {
        MouseAdapter mouseAdapter = new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                showPopup(e);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                showPopup(e);
            }

            /*
             * Selects a row and shows a popup menu at the mouse if the right-click
             * trigger is registered.
             */
            private void showPopup(MouseEvent e) {
                if (e.isPopupTrigger() && fContextMenu != null && fIsContextMenuEnabled) {
                    table.requestFocusInWindow();
                    // Editing is stopped before the menu opens so its actions see the committed
                    // value.
                    if (table.isEditing()) {
                        // Stop any edit in progress.
                        table.getCellEditor().stopCellEditing();
                    }
                    int sortedRow = fTable.rowAtPoint(e.getPoint());
                    int actualRow = fTable.getActualRowAt(sortedRow);
                    // The menu shows only when the click maps to a model row.
                    if (actualRow != -1) {
                        // Right-clicking another row selects it first, so menu actions apply to
                        // the row under the pointer. Rows are compared as model indices.
                        if (fTable.getActualRowAt(fTable.getSelectedRow()) != actualRow) {
                            // Set the correct row to be selected if we have suddenly clicked a different one.
                            int correctRow = fTable.getSortedRowAt(actualRow);
                            fTable.setRowSelectionInterval(correctRow, correctRow);
                        }
                        // The coordinates are relative to the event's component, the table.
                        fContextMenu.show(e.getComponent(), e.getX(), e.getY());
                    }
                }
            }
        };
        table.addMouseListener(mouseAdapter);
    }

    /**
     * Sets the custom cell renderer to be used for a particular column.
     *
     * @param colIndex
     *            The column index.
     * @param cellRenderer
     *            The renderer to use when drawing cells in that column.
     */

    public void setCustomRenderer(int colIndex, TableCellRenderer cellRenderer) {
        // colIndex is a view position in the column model, which can differ from the model column
        // once columns are moved.
        fTable.getColumnModel().getColumn(colIndex).setCellRenderer(cellRenderer);
    }

    /**
     * Sets the custom cell editor to be used for a particular column.
     *
     * @param colIndex
     *            The column index.
     * @param cellEditor
     *            The editor to use when editing cells in that column.
     */

    public void setCustomEditor(int colIndex, TableCellEditor cellEditor) {
        // This uses the same view-position indexing as setCustomRenderer.
        fTable.getColumnModel().getColumn(colIndex).setCellEditor(cellEditor);
    }

    /**
     * Returns the jide table displayed by this panel.
     *
     * @return The table view.
     */
    public JTable getTable() {
        return fTable;
    }

    /**
     * Helper method to get the model row index from the view row.
     * @param viewRow The view row index.
     * @return Model row index
     */
    public int getActualRowAt(final int viewRow) {
        return fTable.getActualRowAt(viewRow);
    }

    /**
     * Helper method to get the view row index from the model row.
     * @param modelRow The model row index.
     * @return View row index
     */
    public int getSortedRowAt(final int modelRow) {
        return fTable.getSortedRowAt(modelRow);
    }

    /**
     * Notifies other components that the table has been updated and its values may have
     * also changed.
     *
     */
    public void updateTable() {
        ((AbstractTableModel)TableModelWrapperUtils.getActualTableModel(fTable.getModel())).fireTableDataChanged();
    }

    /**
     * Does nothing.
     */
    @Override
    public void propertyChange(PropertyChangeEvent event) {
        // Intentionally empty
    }



    /**
     * Specifies the preferred width of the column at the given index.
     */
    public void setColumnWidth(int column, int preferredWidth) {
        // Only the preferred width is set; the table's resize mode may still change the width
        // shown.
        fTable.getColumnModel().getColumn(column).setPreferredWidth(preferredWidth);
    }

    /**
     * Packs the column at columnIndex and sets the width to be
     * equal to size of the text in the column with some padding
     */
    public void packColumn(int columnIndex, int padding) {
        // The cast requires a DefaultTableColumnModel, and columnIndex is a view position.
        TableColumn column = ((DefaultTableColumnModel)fTable.getColumnModel()).getColumn(columnIndex);
        TableCellRenderer renderer = column.getHeaderRenderer();
        if (renderer == null) {
            renderer = fTable.getTableHeader().getDefaultRenderer();
        }

        // The header is measured first, so the column is never narrower than its header.
        int width =0;
        if (renderer != null) {
            Component comp = renderer.getTableCellRendererComponent(
                    fTable, column.getHeaderValue(),
                    false, false, 0, 0);
            width = comp.getPreferredSize().width;
        }
        // The row indices and columnIndex are view coordinates, matching fTable.getValueAt.
        for (int i = 0; i < fTable.getRowCount(); i++) {
            renderer = fTable.getCellRenderer(i, columnIndex);
            Component comp = renderer.getTableCellRendererComponent(
                fTable, fTable.getValueAt(i, columnIndex),
                false, false, i, columnIndex);
            width = Math.max(width, comp.getPreferredSize().width);
        }

        // Padding is added on both sides: a widest cell of 60 with padding 5 gives 70.
        width += 2*padding;

        // Equal minimum and maximum fix the column at this width, so the user cannot resize it.
        column.setMaxWidth(width);
        column.setMinWidth(width);

    }
}
