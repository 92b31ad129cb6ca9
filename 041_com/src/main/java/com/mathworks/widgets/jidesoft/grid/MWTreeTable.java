/*
 * Wraps the JIDE tree table so that each of its seven constructors sizes rows for the current
 * font, and the setFont override resizes them after any later font change. Editor focus settings
 * are left at the table's default.
 */
package com.mathworks.widgets.jidesoft.grid;

import com.jidesoft.grid.TreeTable;
import com.mathworks.mwswing.TableUtils;

import java.awt.Font;
import java.util.Vector;

import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * JIDE {@link TreeTable} whose row height follows its font.
 */
public class MWTreeTable extends TreeTable
{
    public MWTreeTable()
    {
        super();
        initialize();
    }

    public MWTreeTable(int numRows, int numColumns)
    {
        super(numRows, numColumns);
        initialize();
    }

    public MWTreeTable(TableModel tableModel)
    {
        super(tableModel);
        initialize();
    }

    public MWTreeTable(Object[][] rowData, Object[] columnData)
    {
        super(rowData, columnData);
        initialize();
    }

    /**
     * The raw Vector casts only let the generically typed arguments match the superclass
     * constructor's parameters.
     */
    public MWTreeTable(Vector<? extends Vector> rowData, Vector<?> columnData)
    {
        super((Vector) rowData, (Vector) columnData);
        initialize();
    }

    public MWTreeTable(TableModel tableModel, TableColumnModel tableColumnModel)
    {
        super(tableModel, tableColumnModel);
        initialize();
    }

    public MWTreeTable(TableModel tableModel, TableColumnModel tableColumnModel, ListSelectionModel listSelectionModel)
    {
        super(tableModel, tableColumnModel, listSelectionModel);
        initialize();
    }

    private void initialize()
    {
        TableUtils.adjustRowHeight(this);
    }

    @Override
    public void setFont(Font font)
    {
        super.setFont(font);
        TableUtils.adjustRowHeight(this);
    }
}
