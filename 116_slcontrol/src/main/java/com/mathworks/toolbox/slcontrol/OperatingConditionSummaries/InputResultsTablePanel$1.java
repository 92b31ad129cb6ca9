/*
 * A multi-span-cell table for the input results panel that replaces the default column header with
 * a GroupableTableHeader.
 */
package com.mathworks.toolbox.slcontrol.OperatingConditionSummaries;

import com.mathworks.toolbox.control.tableclasses.GroupableTableHeader;
import com.mathworks.toolbox.control.tableclasses.MultiSpanCellTable;

import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

class InputResultsTablePanel$1 extends MultiSpanCellTable
	{
	private final InputResultsTablePanel panel;
	
InputResultsTablePanel$1(InputResultsTablePanel panel, TableModel tablemodel)
{
	super(tablemodel);
	this.panel = panel;
}

/**
 * JTable's constructor calls this hook, so it runs before panel is assigned and must not use it;
 * the header is built on columnModel, which is already installed by then.
 */
protected JTableHeader createDefaultTableHeader() {  
    return new GroupableTableHeader(columnModel);  
	}
	}
