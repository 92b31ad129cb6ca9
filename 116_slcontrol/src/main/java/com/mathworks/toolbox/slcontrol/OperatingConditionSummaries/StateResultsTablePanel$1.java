/*
 * A multi-span-cell table for the state results panel whose default column header is replaced by a
 * GroupableTableHeader.
 */
package com.mathworks.toolbox.slcontrol.OperatingConditionSummaries;

import com.mathworks.toolbox.control.tableclasses.GroupableTableHeader;
import com.mathworks.toolbox.control.tableclasses.MultiSpanCellTable;

import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

class StateResultsTablePanel$1 extends MultiSpanCellTable
	{
	private final StateResultsTablePanel panel;
	
StateResultsTablePanel$1(StateResultsTablePanel panel, TableModel tablemodel)
{
	super(tablemodel);
	this.panel = panel;
}

/**
 * JTable calls this from its constructor, so panel is still null here; the returned header shares
 * this table's columnModel, which is set before this hook runs.
 */
protected JTableHeader createDefaultTableHeader() {  
    return new GroupableTableHeader(columnModel);  
	}
	}
