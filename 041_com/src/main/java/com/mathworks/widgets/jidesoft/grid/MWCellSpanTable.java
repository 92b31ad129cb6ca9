/*
 * Wraps the JIDE cell-span table so that every constructor ends in the same setup step. That step
 * turns on editor focus requests and sizes rows for the current font, and the setFont override
 * repeats the sizing whenever the font changes later.
 */
package com.mathworks.widgets.jidesoft.grid;

import com.jidesoft.grid.CellSpanTable;
import com.mathworks.mwswing.TableUtils;

import java.awt.Font;
import java.util.Vector;

import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * JIDE {@link CellSpanTable} whose row height follows its font.
 */
public class MWCellSpanTable extends CellSpanTable
{
    public MWCellSpanTable()
    {
        initialize();
    }

    public MWCellSpanTable(TableModel tableModel)
    {
        super(tableModel);
        initialize();
    }

    public MWCellSpanTable(TableModel tableModel, TableColumnModel tableColumnModel)
    {
        super(tableModel, tableColumnModel);
        initialize();
    }

    public MWCellSpanTable(TableModel tableModel, TableColumnModel tableColumnModel, ListSelectionModel listSelectionModel)
    {
        super(tableModel, tableColumnModel, listSelectionModel);
        initialize();
    }

    public MWCellSpanTable(int numRows, int numColumns)
    {
        super(numRows, numColumns);
        initialize();
    }

    /**
     * The raw Vector casts only let the generically typed arguments match the superclass
     * constructor's parameters.
     */
    public MWCellSpanTable(Vector<? extends Vector> rowData, Vector<?> columnData)
    {
        super((Vector) rowData, (Vector) columnData);
        initialize();
    }

    public MWCellSpanTable(Object[][] rowData, Object[] columnData)
    {
        super(rowData, columnData);
        initialize();
    }

    /**
     * Runs after the superclass constructor has finished, so the model and font it installed are
     * in place before rows are sized.
     */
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
