package com.mathworks.toolbox.distcomp.ui.widget;

import com.jidesoft.grid.SortableTable;
import com.jidesoft.grid.TableModelWrapperUtils;
import com.jidesoft.grid.TableUtils;
import com.mathworks.toolbox.distcomp.ui.panel.StyleGuideRelatedPanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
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
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Panel displaying a table of some sort.
 */
public class TablePanel extends StyleGuideRelatedPanel implements PropertyChangeListener
{
    private final AbstractTableModel fTableModel;
    private final SortableTable fTable;

    private JPopupMenu fContextMenu;

    private static final int TABLE_ROW_HEIGHT = 23;


    /**
     * Builds the sortable table over tableModel and wraps it in a scroll pane. The name is set on
     * the table, so a lookup by component name finds the table rather than this panel.
     */
    public TablePanel(AbstractTableModel tableModel, String name)
    {
        super();

        fTableModel = tableModel;
        // createTable reads fTableModel, so the model must be assigned before this call.
        fTable = createTable();

        final JScrollPane tableScrollPane = new JScrollPane(fTable);

        // Paints the viewport area below the last row white, matching the table background.
        tableScrollPane.getViewport().setBackground(Color.WHITE);

        // Define the preferred size to include the additional space required by the column header.
        final int headerHeight = (int)fTable.getTableHeader().getPreferredSize().getHeight();
        // The scroll pane is sized to hold every row, the header and a fixed 4 pixels more. For
        // example, 10 rows of 23 and a 24-pixel header give a height of 230 + 24 + 4 = 258.
        final Dimension tableSize = new Dimension((int)fTable.getPreferredSize().getWidth(), (int)fTable.getPreferredSize().getHeight() + headerHeight + 4);
        tableScrollPane.setPreferredSize(tableSize);

        addLine(tableScrollPane, 8);

        // Named after the table exists; the name goes on the table, not the panel.
        fTable.setName(name);
    }

    public void setContextMenu(final JPopupMenu contextMenu)
    {
        fContextMenu = contextMenu;
    }

    /**
     * The events carry displayed (sorted) positions. Call getSelectedRow to get the model row
     * index.
     */
    public void addListSelectionListener(final ListSelectionListener l)
    {
        fTable.getSelectionModel().addListSelectionListener(l);
    }

    public void removeListSelectionListener(final ListSelectionListener l)
    {
        fTable.getSelectionModel().removeListSelectionListener(l);
    }

    /**
     * Get the number of rows in the table.
     *
     * @return the number of rows in the table.
     */
    public int getRowCount()
    {
        return fTableModel.getRowCount();
    }

    /**
     * Get the value at the specified table location.
     *
     * @param rowIndex the row index of the specified location.
     * @param columnIndex the column index of the specified location.
     * @return the value at the specified table location.
     */
    public Object getValueAt(final int rowIndex, final int columnIndex)
    {
        // Indices refer to the model, not to the sorted order on screen.
        return fTableModel.getValueAt(rowIndex, columnIndex);
    }

    /**
     * Get the index of the selected row.
     *
     * @return the index of the selected row.
     */
    public int getSelectedRow()
    {
        final int selectedRowIndex = fTable.getSelectedRow();
        // Converts the displayed position to a model row index. setSelectedRow and getValueAt
        // expect that kind of index.
        return fTable.getActualRowAt(selectedRowIndex);
    }

    /**
     * Clear the selected row.
     */
    public void clearSelectedRow()
    {
        fTable.clearSelection();
    }

    /**
     * Set the selected row.
     *
     * @param rowIndex the index of the row to be selected.
     */
    public void setSelectedRow(final int rowIndex)
    {
        // need to convert from an index working on the TableModel (actual)
        // to an index of a row in the table as displayed (sorted)

        final int displayedIndex = fTable.getSortedRowAt(rowIndex);

        //We need to de-register the listeners from the selection model which
        //is how we determine which row is selected
        //so we can prevent spurious rows from being selected
        final DefaultListSelectionModel selectionModel = (DefaultListSelectionModel)fTable.getSelectionModel();
        // The listeners are captured once so that exactly the same set is reattached afterwards.
        final ListSelectionListener[] listeners = selectionModel.getListSelectionListeners();

        for(ListSelectionListener listener: listeners) {
            fTable.getSelectionModel().removeListSelectionListener(listener);
        }

        // No listener is attached at this point, so this programmatic selection fires no selection
        // events.
        fTable.setRowSelectionInterval(displayedIndex, displayedIndex); //select the row of interest
        
        //Now reattach the listeners
        for(ListSelectionListener listener: listeners) {
            // Listeners are reattached in the order getListSelectionListeners returned them.
            fTable.getSelectionModel().addListSelectionListener(listener);
        }

        TableUtils.ensureRowVisible(fTable, displayedIndex);        
    }

    /**
     * Starts editing in column 0 of the selected row.
     */
    public void editSelectedCell()
    {
        // This is a displayed (sorted) index, because editCellAt and getCellEditor both work in
        // view coordinates.
        final int editedRowIndex = fTable.getSelectedRow();

        // Due to the AutoStartsEdit property of the table being set to false,
        // the selected row must explicitly be put in edit mode.  This ensures
        // the correct cell editor is available and that the edit mode is not
        // terminated immediately by a ListSelectionEvent.

        // Put the selected cell in edit mode and give it focus.
        fTable.editCellAt(editedRowIndex, 0);
        fTable.requestFocus();

        // Ensure the edit mode is not prematurely terminated when the list selection
        // changes as a direct result of starting the edit.
        final TableCellEditor editor = fTable.getCellEditor(editedRowIndex, 0);

        // Because the cell on the row was just selected, the indices are equal.
        editor.shouldSelectCell(new ListSelectionEvent(this, editedRowIndex, 0, true));

        // If the editor is a text field give it focus.
        if (editor instanceof DefaultCellEditor) {
          ((DefaultCellEditor)editor).getComponent().requestFocus();
        }
    }

    private SortableTable createTable()
    {
        final SortableTable table = new SortableTable(fTableModel);

        // With single selection, getSelectedRow always identifies the one selected row.
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setShowSortOrderNumber(false);
        // Keeps the selection across the fireTableDataChanged that updateTable sends.
        table.setLoadSelectionOnTableDataChanged(true);

        table.setRowHeight(TABLE_ROW_HEIGHT);

        // Standard JTable client property: editing stops when the table loses focus.
        table.putClientProperty("terminateEditOnFocusLost", true);
        // With this set, typing never starts an edit, so editSelectedCell is the only way into
        // edit mode.
        table.putClientProperty("JTable.autoStartsEdit", Boolean.FALSE);

        // Centre the column headers.
        ((JLabel)table.getTableHeader().getDefaultRenderer()).setHorizontalAlignment(SwingConstants.CENTER);

        // Add right-click menu support.
        addRightClickMenuMouseListener(table);

        return table;
    }

    /**
     *
     * @param table The table being given a right click menu.
     */
    private void addRightClickMenuMouseListener(final SortableTable table)
    {
        // Both press and release are handled because isPopupTrigger is true on press on some
        // platforms and on release on others.
        table.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mousePressed(final MouseEvent event)
            {
                showPopup(event);
            }

            @Override
            public void mouseReleased(final MouseEvent event)
            {
                showPopup(event);
            }

            private void showPopup(final MouseEvent event)
            {
                // Find the selected row.
                final Point point = event.getPoint();
                // rowAtPoint gives -1 when the click falls below the last row. In that case the
                // selection is left unchanged.
                final int displayedIndex = fTable.rowAtPoint(point);
                final int index = fTable.getActualRowAt(displayedIndex);

                // If it isn't already selected then select it.
                if (index != -1 && fTable.getActualRowAt(fTable.getSelectedRow()) != index)
                {
                    // Maps the model index back to a displayed row, because the selection works in
                    // view coordinates.
                    final int newIndex = fTable.getSortedRowAt(index);
                    // Unlike setSelectedRow, this selection change notifies the listeners. It
                    // happens on any button press, not only on a popup trigger.
                    fTable.setRowSelectionInterval(newIndex, newIndex);
                }

                // Forwards right-clicks to the popup menu.
                if (event.isPopupTrigger() && fContextMenu != null)
                {
                    fContextMenu.show(event.getComponent(), event.getX(), event.getY());
                }
            }
        });
    }

    /**
     * Sets a custom cell renderer for the specified column. As a convention a
     * null renderer can be passed to restore the default renderer.
     *
     * @param columnIndex the index of the column of interest.
     * @param cellRenderer the cell renderer to be set for the specified column, or null.
     */
    public void setCustomRenderer(final int columnIndex, final TableCellRenderer cellRenderer)
    {
        final TableColumnModel columnModel = fTable.getColumnModel();
        // columnIndex is a position in the column model, which follows the on-screen column order.
        final TableColumn tableColumn = columnModel.getColumn(columnIndex);
        tableColumn.setCellRenderer(cellRenderer);
    }

    /**
     * Sets a custom cell editor for the specified column. As a convention a
     * null cell editor can be passed to restore the default cell editor.
     *
     * @param columnIndex the index of the column of interest.
     * @param cellEditor the cell editor to be set for the specified column, or null.
     */
    public void setCustomEditor(final int columnIndex, final TableCellEditor cellEditor)
    {
        final TableColumnModel columnModel = fTable.getColumnModel();
        final TableColumn tableColumn = columnModel.getColumn(columnIndex);
        tableColumn.setCellEditor(cellEditor);
    }

    /**
     * Get the table.
     *
     * @return the sortable table.
     */
    public JTable getTable()
    {
        return fTable;
    }

    /**
     * Notify the table that all of its data may have changed.
     */
    public void updateTable()
    {
        // Unwraps the sorting wrapper and fires on the underlying model, so the sort layer
        // re-sorts from it. The cast holds because the table was built from an AbstractTableModel.
        final AbstractTableModel model = (AbstractTableModel)TableModelWrapperUtils.getActualTableModel(fTable.getModel());
        model.fireTableDataChanged();
    }

    public void propertyChange(final PropertyChangeEvent e)
    {

    }

    /**
     * Set width of column to (a little more than) the preferred width
     *
     * @param columnIndex index of column to pack
     * @param margin extra space added on each side of the column
     */
    public void packColumn(final int columnIndex, final int margin) {
        // Measures the header and every cell with their own renderers and takes the widest
        // preferred width.
        final DefaultTableColumnModel colModel = (DefaultTableColumnModel)fTable.getColumnModel();
        final TableColumn col = colModel.getColumn(columnIndex);

        TableCellRenderer renderer = col.getHeaderRenderer();
        if (renderer == null) {
            renderer = fTable.getTableHeader().getDefaultRenderer();
        }
        int width = 0;
        if (renderer != null) {
            // The header is rendered as unselected and unfocused, with row and column 0 as dummy
            // coordinates.
            final Component comp = renderer.getTableCellRendererComponent(fTable, col.getHeaderValue(), false, false, 0, 0);
            width = comp.getPreferredSize().width;
        }

        // Get maximum width of column data
        for (int r = 0; r < fTable.getRowCount(); r++) {
            // The renderer is looked up per cell because each cell may use a different renderer.
            renderer = fTable.getCellRenderer(r, columnIndex);
            final Component comp = renderer.getTableCellRendererComponent(fTable, fTable.getValueAt(r, columnIndex), false, false, r, columnIndex);
            width = Math.max(width, comp.getPreferredSize().width);
        }

        // The margin is added on both sides. For example, widest content 80 with margin 5 gives
        // 90.
        width += 2*margin;
        // Setting max and min to the same width fixes the column, so neither the user nor
        // auto-resize can change it.
        col.setMaxWidth(width);
        col.setMinWidth(width);
    }
}
