/*
 * Installs a table model on a table when run, and from construction on listens to that model,
 * forwarding each change to the MATLAB function sltbledit as a java_event. The event name depends
 * on the table's toString value: "DataTable" sends doTablePropertyChange, and "DimensionSelector"
 * sends doUpdateTableFromNDSelector. Any other value sends nothing.
 */
package com.mathworks.toolbox.simulink.lookuptable;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJTable;
import com.mathworks.toolbox.simulink.util.simulink.Simulink;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

public class LUTSetModelRunnable implements Runnable, TableModelListener
{
    private LUTCommonTable table;
    private TableModel model;
    private Matlab fMatlab = Simulink.getSimulinkInstance();
	private LUT lutOwner = null;

    //contructors
    LUTSetModelRunnable(LUTCommonTable table, TableModel model)
    {
        this.model = model;
        this.table = table;
        // Because the listener is registered here, changes reach tableChanged even before run
        // installs the model.
        this.model.addTableModelListener(this);
    }
	LUTSetModelRunnable(MJTable table, TableModel model)
	{
		this.model = model;
		// The cast throws ClassCastException if the MJTable is not a LUTCommonTable.
		this.table = (LUTCommonTable)table;
		this.model.addTableModelListener(this);
	}
    LUTSetModelRunnable(LUTTable table, TableModel model)
    {
        this.model = model;
        this.table = table;
        this.model.addTableModelListener(this);
    }
    LUTSetModelRunnable(LUTTable table, TableModel model, LUT lutOwner)
    {
        this(table, model);
		this.lutOwner = lutOwner;
    }

	//interface method
    public void run()
    {
		// LUTTable.setLUTTableModel posts this runnable through SwingUtilities.invokeLater.
		table.setModel(model);
    }
    
	//interface method

	public void tableChanged(TableModelEvent event)
	{
		event.getSource();
		
		String str = null;

        if(table.toString().equals("DataTable"))
        {
			// With no owner, or while the owner is loading data, a data table sends no event.
			if (lutOwner != null && lutOwner.isLoadingData() != true) { // Don't need we need to call this while loading data
			  str = "doTablePropertyChange"; 
			  // Flips the flag on each accepted change, so two changes in a row restore its old
			  // value.
			  table.setDataChanged(!table.getDataChanged());
			}
        }
		else if (table.toString().equals("DimensionSelector"))
		{
		  str = "doUpdateTableFromNDSelector";
		}
		
		if(str != null)
		{
			Object[] eventArgs = new Object[]{"java_event", str};
            // A null observer means no callback when MATLAB finishes.
            fMatlab.feval("sltbledit", eventArgs, (CompletionObserver)null);
		}

	}
} // LUTSetModelRunnable
