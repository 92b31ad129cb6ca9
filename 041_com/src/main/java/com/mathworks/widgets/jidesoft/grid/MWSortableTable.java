/*
 * Wraps the JIDE sortable table so that every constructor ends in one setup step. That step turns
 * on editor focus requests and sizes rows for the font, and the setFont override resizes rows
 * whenever the font is replaced.
 */
package com.mathworks.widgets.jidesoft.grid;

import com.jidesoft.grid.SortableTable;
import com.mathworks.mwswing.TableUtils;

import java.awt.Font;
import java.util.Vector;

import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * JIDE {@link SortableTable} whose row height follows its font.
 */
public class MWSortableTable extends SortableTable
{
    public MWSortableTable()
    {
        initialize();
    }

    public MWSortableTable(TableModel tableModel)
    {
        super(tableModel);
        initialize();
    }

    public MWSortableTable(TableModel tableModel, TableColumnModel tableColumnModel)
    {
        super(tableModel, tableColumnModel);
        initialize();
    }

    public MWSortableTable(TableModel tableModel, TableColumnModel tableColumnModel, ListSelectionModel listSelectionModel)
    {
        super(tableModel, tableColumnModel, listSelectionModel);
        initialize();
    }

    public MWSortableTable(int numRows, int numColumns)
    {
        super(numRows, numColumns);
        initialize();
    }

    /**
     * The raw Vector casts only let the generically typed arguments match the superclass
     * constructor's parameters.
     */
    public MWSortableTable(Vector<? extends Vector> rowData, Vector<?> columnData)
    {
        super((Vector) rowData, (Vector) columnData);
        initialize();
    }

    public MWSortableTable(Object[][] rowData, Object[] columnData)
    {
        super(rowData, columnData);
        initialize();
    }

    private void initialize()
    {
        setAlwaysRequestFocusForEditor(true);
        TableUtils.adjustRowHeight(this);
    }

    @Override
    public void setFont(Font font)
    {
        super.setFont(font);
        TableUtils.adjustRowHeight(this);
    }
}
