/*
 * Table model that passes each user edit to a MATLAB function and controls which cells can be
 * edited. setValueAt stores the value and then calls callbackFcn with the callback arguments, this
 * model, and the row and column; setValueAtNoCallback stores the value without that call.
 * setDataVector replaces all data while keeping each column's editor, renderer and width on the
 * given table. The no-argument constructor leaves callbackFcn and fMatlab null, so edits made
 * through it never reach MATLAB.
 */
package com.mathworks.toolbox.timeseries;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabListener;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class tsMatlabCallbackTableModel extends DefaultTableModel
{

    public Matlab fMatlab;
    public Object[] callbackArgs;      //what arguments to send with the callback
    public String callbackFcn;         //what callback to use, if specified at definiton
    public int[] fnonEditCols = null;  //store the columns user does not get to edit.
    public boolean fEditable = true;   //initially model is editable
    
    public tsMatlabCallbackTableModel(Object[][] data, Object[] columnHeaders, String callback, Object[] callbackargs){
        super(data,columnHeaders);
        //do callback stuff
        callbackFcn = callback;
        callbackArgs = callbackargs;
        fMatlab = new Matlab();
    }
    public tsMatlabCallbackTableModel() {
		super();
	}
	/**
	 * When fEditable is false, every cell is locked. Otherwise a column is locked only if it
	 * appears in fnonEditCols, so with {0, 2} column 1 stays editable.
	 */
	public boolean isCellEditable(int row, int column) {
        if (fEditable==false){
            return false;
            }
        if(fnonEditCols==null){
            return true;
            }
        for(int i=0;i<fnonEditCols.length;i++){
            if (fnonEditCols[i]==column)
                return false;
            }
        return true;
    }
    public void setEditable(boolean option){fEditable = option;}
    public void setNoEditCols(int[] cols){fnonEditCols = cols;}
    /**
     * Returns a new row-by-column array filled from getValueAt; the arrays are new, but the cell
     * objects in them are the same ones the model holds.
     */
    public Object[][] getData(){
        Object[][] data = new Object[getRowCount()][getColumnCount()];
        for(int i=0;i<getRowCount();i++){
            for(int j=0;j<getColumnCount();j++){
                data[i][j] = getValueAt(i,j);
                }
            }
        return data;
        }
    public void setValueAt(Object aValue, int row, int column) {
        super.setValueAt(aValue,row,column);        
        if (callbackFcn==null){
            return;
            }
        // Callback arguments come first, followed by the model and then the row and column as
        // Doubles. With callbackArgs {h}, editing row 3, column 1 sends {h, model, 3.0, 1.0}.
        // callbackArgs must be non-null whenever callbackFcn is set.
        Object[] data = new Object[callbackArgs.length+3];
        for(int i=0;i<callbackArgs.length;i++)
            {data[i] = callbackArgs[i];}            
        data[callbackArgs.length] = this;          
        data[callbackArgs.length+1] = new Double(row);
        data[callbackArgs.length+2] = new Double(column);
        fMatlab.feval(callbackFcn, data, 0, (MatlabListener) null);
        }
    /**
     * Runs the replacement at once when on the event thread and otherwise queues it there.
     */
    public void setDataVector(final Object[][] dataVector,final Object[] columnIdentifiers, final JTable thisTable){
        if(SwingUtilities.isEventDispatchThread())
            utsetDataVector(dataVector,columnIdentifiers,thisTable);
        else
            SwingUtilities.invokeLater(new Runnable(){public void run(){utsetDataVector(dataVector,columnIdentifiers,thisTable);}});
        }
    
    private void utsetDataVector(Object[][] dataVector,Object[] columnIdentifiers, JTable thisTable){
        // Saves each current column's editor, renderer and the larger of its preferred and actual
        // widths; for example, preferred 60 and actual 80 keeps 80. thisTable must have at least
        // getColumnCount() columns.
        TableCellEditor[] editors = new TableCellEditor[getColumnCount()];
        TableCellRenderer[] renderers = new TableCellRenderer[getColumnCount()];
        int[] preferredwidths = new int[getColumnCount()];
        
        for (int i=0;i<getColumnCount();i++){
            editors[i] = thisTable.getColumnModel().getColumn(i).getCellEditor();
            renderers[i] = thisTable.getColumnModel().getColumn(i).getCellRenderer();
            preferredwidths[i] = (thisTable.getColumnModel().getColumn(i).getPreferredWidth()>thisTable.getColumnModel().getColumn(i).getWidth() ? 
                thisTable.getColumnModel().getColumn(i).getPreferredWidth() : thisTable.getColumnModel().getColumn(i).getWidth());
            }
        // DefaultTableModel.setDataVector fires a structure change, and a table that builds its
        // columns from the model recreates them without these settings, so they are saved first.
        super.setDataVector(dataVector,columnIdentifiers);
        for (int i=0;i<getColumnCount();i++){
            // Only columns that existed before the swap get their settings back; any extra new
            // columns keep their defaults.
            if(i<preferredwidths.length){
                thisTable.getColumnModel().getColumn(i).setCellEditor(editors[i]);
                thisTable.getColumnModel().getColumn(i).setCellRenderer(renderers[i]);
                thisTable.getColumnModel().getColumn(i).setPreferredWidth(preferredwidths[i]);
                }
            }        
    }
    private void utsetValueAt(final Object newValue,final int newrow,final int newcol){
        super.setValueAt(newValue,newrow,newcol);        
    }

    /**
     * Goes through utsetValueAt, which calls super.setValueAt directly and so bypasses the
     * override that calls MATLAB; the write is made on the event thread.
     */
    public void setValueAtNoCallback(final Object damdata,final int rwo,final int col){
        // Sets a cell value without invoking the MATLAB callback.
        if(SwingUtilities.isEventDispatchThread())
            utsetValueAt(damdata,rwo,col);
        else
            SwingUtilities.invokeLater(new Runnable(){public void run(){utsetValueAt(damdata,rwo,col);}});
    }


}
