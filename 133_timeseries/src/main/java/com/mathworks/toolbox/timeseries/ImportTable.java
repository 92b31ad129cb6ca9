package com.mathworks.toolbox.timeseries;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabWorker;
import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.mwswing.MJTable;
import com.mathworks.widgets.spreadsheet.format.FormatIdentifier;

import java.awt.Component;
import java.awt.Cursor;

import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * The ImportTable extends the MJTable class to allow for additional customizations.
 * It overrides the MJTable constructor to set the datamodel as an instance of the 
 * ImportTableModel class.
 */

public class ImportTable extends MJTable {

    /**
     * The UDD object is passed back to MATLAB with every selection change.
     */
    private UDDObject fUddObj;
    private MatlabSelectionUpdater fMatlabSelectionUpdater;
    private ListSelectionListener fSelectionListener;     


    /**
     * Constructor.
     * 
     * @param uddobj ImportTable UDD object
     * @param colNames Column names
     * @param rowCount Number of rows
     * @param colCount Number of columns
     */   
    public ImportTable(UDDObject uddobj, String[] colNames, int rowCount, int colCount) {
        // The model receives uddobj directly. It also gets a back-reference to this table so it
        // can repaint once cached cells arrive.
        super(new ImportTableModel(uddobj, colNames, rowCount, colCount));
        fUddObj = uddobj;
        ((ImportTableModel)getModel()).setTable(this);
	setDefaultRenderer(Object.class, new VariableTableCellRenderer());
        setRowSelectionAllowed(true);
	// Row and column selection together give block selection, and both index arrays are sent to
	// MATLAB.
	setColumnSelectionAllowed(true);
	// Columns cannot be dragged, so view column indices stay equal to model indices.
	getTableHeader().setReorderingAllowed(false);
        clearSelection();
        // Kept in a field so utsetSelectionInterval can detach and re-attach this same listener.
        fSelectionListener = new MatlabSelectionListener();
        getSelectionModel().addListSelectionListener(fSelectionListener);
        getColumnModel().getSelectionModel().addListSelectionListener(fSelectionListener);
    }
    
    
    private class VariableTableCellRenderer extends DefaultTableCellRenderer {

      public Component getTableCellRendererComponent(JTable table, Object value, 
                                                     boolean isSelected, boolean hasFocus, 
                                                     int row, int column) {

	// Cells not yet cached come back as null from the model and are drawn blank until the cache
	// refresh repaints.
	if (value == null) {
	  return super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, column);
        } else if ((value instanceof double[]) && (((double[])value).length == 1)) {
	  String s = FormatIdentifier.SHORT_G.getFormatter().format(((double[])value)[0]);
	  return super.getTableCellRendererComponent(table, s, isSelected, hasFocus, row, column);
	} else {
	  return super.getTableCellRendererComponent(table, value.toString(), isSelected, hasFocus, row, column);
        }
     }
   }


    /* The class MatlabSelectionListener implements a ListSelectionListener interface and defines 
     * the behavior when the user selects a table cell or cells.
     */
    public class MatlabSelectionListener 
	implements ListSelectionListener {

	public Matlab fMatlab = new Matlab();
	public Object[] callbackArgs;

	
	/**
	 * Called when the table selection changes.  Events that are still adjusting are ignored.
	 * Otherwise a worker (fMatlabSelectionUpdater) runs the selection callback on the
	 * MATLAB thread.  While it runs, the cursor is set to busy (hourglass) and the glasspane 
	 * is activated to inhibit any table selection callbacks.  The cursor and glasspane are
	 * restored upon completion.
	 */
	public void valueChanged(ListSelectionEvent e) {

	    // Intermediate events during a drag are skipped, so MATLAB sees only the final selection.
	    if (e.getValueIsAdjusting()) {
		return;
            }
		
	    // Create the selection updater on first use and only start it when not busy
	    if (fMatlabSelectionUpdater == null) {
		fMatlabSelectionUpdater = new MatlabSelectionUpdater();
            }
	    // The cursor acts as the busy flag. A selection that changes while the wait cursor is
	    // showing is not forwarded to MATLAB.
	    if (ImportTable.this.getCursor().getType() == Cursor.DEFAULT_CURSOR) {
		setBusy();
		fMatlabSelectionUpdater.start();
            }		
	}
    }
	
    /**
     * The window ancestor must be a JFrame. Its visible glass pane blocks mouse input until
     * clearBusy.
     */
    private void setBusy() {
     setCursor(new Cursor(Cursor.WAIT_CURSOR));
     ((JFrame)(SwingUtilities.getWindowAncestor(this))).getGlassPane().setVisible(true);
    }

    private void clearBusy() {
     setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
     ((JFrame)(SwingUtilities.getWindowAncestor(this))).getGlassPane().setVisible(false);
    }
    
	
    /**
     * Thread that will run on MATLAB thread.  The overridden methods
     * runOnMatlabThread and runOnAWTEventDispatchThread are from the
     * MatlabWorker abstract class.
     *
     */
    private class MatlabSelectionUpdater extends MatlabWorker {

	/**
         * Additional tasks to run on the event dispatch thread (unlock GUI changes). 
         */
	public void runOnAWTEventDispatchThread(Object result)  {
	    // Runs after runOnMatlabThread returns. Restoring the default cursor lets the next
	    // selection through.
	    clearBusy();
        }

        /**
         * Calls the MATLAB function selectionChanged with the selected rows and columns.
         * Runs on the MATLAB thread. 
         * @return null Return value not used for this method.
         */
	public Object runOnMatlabThread() {
	    try {
               // Arguments are the UDD object, the selected row indices and the selected column
               // indices; no outputs are requested.
               Matlab.mtFeval("selectionChanged",new Object[] {fUddObj,
			                                       getSelectedRows(), getSelectedColumns()},0);
	    } catch (Exception ex) {
	       // errors from the selection callback are ignored
	    }
	    return null;
	    }
    }

    /**
     * Disposes the UDD object of this table.
     */
    public void cleanup() {
	fUddObj.dispose();
        fUddObj = null;
    }

    private void utsetSelectionInterval(final int index0, final int index1) {
       // The listener is detached during the change so this selection does not start the MATLAB
       // callback.
       getSelectionModel().removeListSelectionListener(fSelectionListener);
       getSelectionModel().setSelectionInterval(index0, index1);
       getSelectionModel().addListSelectionListener(fSelectionListener);	
    }
   
    /** 
     * Select rows, index0 to index1.  Calling this method will not trigger
     * the selection update process, that is it just updates the selection
     * models state without calling the selection listener.
     *
     * @param index0 (int)
     * @param index1 (int) 
     */
    public void setSelectionIntervalNoCallback(final int index0, final int index1) { 
	// The selection model is only touched on the event dispatch thread; calls from other threads
	// are posted there.
	if (SwingUtilities.isEventDispatchThread()) {
	    utsetSelectionInterval(index0, index1);
	} else {
	    SwingUtilities.invokeLater(new Runnable() { public void run() { utsetSelectionInterval(index0, index1); } });
	}
    }
    
}
