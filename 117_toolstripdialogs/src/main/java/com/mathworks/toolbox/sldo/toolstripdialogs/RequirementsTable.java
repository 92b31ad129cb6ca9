/*
 * Wraps a RequirementsTableModel in a table that allows selecting one row at a time and has a
 * first column fixed at 45 pixels. It replaces or updates its contents through
 * invokeInEventThread. Whole-table setData swaps the model's data array, rebuilds the cell
 * attributes and restores the previous row selection when that row still exists. The single-cell
 * setter and getter take 1-based indices.
 */
package com.mathworks.toolbox.sldo.toolstripdialogs;

import com.mathworks.mwswing.MJTable;
import com.mathworks.toolbox.control.tableclasses.BasicHeader;
import com.mathworks.toolbox.control.tableclasses.CheckBoxHeader;
import com.mathworks.toolbox.control.tableclasses.DefaultCellAttribute;
import com.mathworks.toolbox.control.util.ExplorerUtilities;

import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumn;

/**
 * A single-selection table whose first column is a narrow checkbox column.
 */
public class RequirementsTable extends MJTable
{
    private static final long serialVersionUID = 24362462L;

    private ExplorerUtilities utils;
    private CheckBoxHeader chkHeader;
    

    public RequirementsTable(String[] colNames)
    {
        // The model starts with one empty row, which the first whole-table setData replaces.
        super(new RequirementsTableModel(colNames, 1 ));
        utils = ExplorerUtilities.getInstance();
        chkHeader = new CheckBoxHeader(false);
        setName("tblRequirements");
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        setColumnSelectionAllowed(false);
        setRowSelectionAllowed(true);
        
        // Minimum, maximum and preferred widths are all 45, so the checkbox column cannot be
        // resized.
        TableColumn col = getColumnModel().getColumn(0);
        col.setMinWidth(45);
        col.setMaxWidth(45);
        col.setPreferredWidth(45);
        
        for (int i=0; i<colNames.length; i++)
            {
            TableColumn column = getColumnModel().getColumn(i);
            BasicHeader basicHeader = new BasicHeader();
            column.setHeaderRenderer(basicHeader);
            }
    }
    
    
    public void setData(final Object[][] inData)
    {
        Runnable r = new Runnable()
            {
            public void run() 
            {
                RequirementsTableModel model = (RequirementsTableModel)getModel();
                // The selection is read before the data swap because fireTableDataChanged clears
                // the table's selection.
                int selectedRow = getSelectedRow();
                
                if (inData.length != model.getRowCount())
                    model.clearRows();
                
                // The caller's array is stored as is, so getData later returns that same array;
                // the cell attributes are sized from it, so 3 rows of 2 values give a 3 by 2
                // attribute grid.
                model.data = inData;   
                model.cellAtt = new DefaultCellAttribute(inData.length, inData[0].length);
                model.fireTableDataChanged();
                
                // preserve the row selection:
                if (selectedRow >= 0 & selectedRow < model.getRowCount())
                    setRowSelectionInterval(selectedRow, selectedRow);
            }
            };
        utils.invokeInEventThread(r);
    }
    
    /**
     * Set a single cell; row and col are 1-based.
     */
    public void setData(final Object[] inData, final int row, final int col)
    {
        Runnable r = new Runnable()
            {
            public void run() 
            {
                RequirementsTableModel model = (RequirementsTableModel)getModel();
                // Only inData[0] is written, at model indices, so row 1 and col 2 map to [0][1];
                // no change event is fired.
                model.setValueAt(inData[0],row-1,col-1, false);
            }
            };
        utils.invokeInEventThread(r);
    }
    
    public Object[][] getData()
    {
        return ((RequirementsTableModel)getModel()).data;
    }
    
    /**
     * Get a single cell; row and col are 1-based.
     */
    public Object getData(int row, int col)
    {
        // Unlike the single-cell setter, this reads through the table's view indices.
        return getValueAt(row-1, col-1);
    }
  
    
    public CheckBoxHeader getHeaderCheckbox()
    {
        return chkHeader;
    }
}
