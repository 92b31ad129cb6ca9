/*
 * A multi-span-cell table for the output results panel that replaces the default column header
 * with a GroupableTableHeader.
 */
package com.mathworks.toolbox.slcontrol.OperatingConditionSummaries;

import com.mathworks.toolbox.control.tableclasses.GroupableTableHeader;
import com.mathworks.toolbox.control.tableclasses.MultiSpanCellTable;

import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

class OutputResultsTablePanel$1 extends MultiSpanCellTable
	{
	private final OutputResultsTablePanel panel;
	
OutputResultsTablePanel$1(OutputResultsTablePanel panel, TableModel tablemodel)
{
	super(tablemodel);
	this.panel = panel;
}

/**
 * This runs inside super(tablemodel), before panel is set, so only inherited state such as
 * columnModel is available here; that model is already installed when JTable calls this hook.
 */
protected JTableHeader createDefaultTableHeader() {  
    return new GroupableTableHeader(columnModel);  
	}
	}
