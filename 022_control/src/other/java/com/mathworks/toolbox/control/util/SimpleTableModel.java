/*
 * Backs a read-only JTable with a replaceable Object[][] of rows and a fixed set of column names.
 * Events from the batch setData and the tableChanged helpers are posted to the Swing event thread.
 * setValueAt fires its event on the calling thread.
 */
package com.mathworks.toolbox.control.util;

import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

public class SimpleTableModel extends AbstractTableModel {

    /**
	 *  Serial version id
	 */
	private static final long serialVersionUID = 24362462L;

	protected final String[] columnNames;
    protected Object[][] data;
    
    public SimpleTableModel(String[] columnNameList){
        columnNames = columnNameList;
        // Starts with zero rows, so getRowCount is 0 until data is set.
        data = new Object[0][columnNames.length];
    }
    
    public Object[][] getData(){
        return data;
    }
    
    public void setData(Object[][] newData){
        if(newData != null){
            data = newData;
        }else{
            // Null data becomes an empty table instead of making getRowCount throw.
            data = new Object[0][columnNames.length];
        }
    }
    
    public void setData(final Object[][] newData,final int firstRow,final int lastRow){
        // The array swap and the update event both run later on the event thread, in that order.
        // The table never sees the new rows before it is notified.
        SwingUtilities.invokeLater(
                new Runnable(){
                    public void run(){
                        setData(newData);
                        fireTableChanged(new TableModelEvent(SimpleTableModel.this,firstRow,lastRow,TableModelEvent.ALL_COLUMNS,TableModelEvent.UPDATE));
                    }
                }
        );
    }
    
    public void tableRowsUpdated(int firstRow, int lastRow){
        tableChanged(firstRow, lastRow, TableModelEvent.ALL_COLUMNS,TableModelEvent.UPDATE);
    }
    
    public void tableChanged(final int firstRow, final int lastRow, final int column, final int type){
        SwingUtilities.invokeLater(
                new Runnable(){
                    public void run(){
                        fireTableChanged(new TableModelEvent(SimpleTableModel.this,firstRow,lastRow,column,type));
                    }
                }
        );
    }
    
    public void setValueAt(Object value, int row, int col){
        // Writes in place and notifies right away on the caller's thread. The row and column must
        // already exist in data.
        data[row][col] = value;
        fireTableCellUpdated(row,col);
    }
    
    public int getColumnCount(){
        return columnNames.length;
    }
    
    public int getRowCount(){
        return data.length;
    }
    
    public String getColumnName(int col){
        return columnNames[col];
    }
    
    public Class getColumnClass(int col){
        // The type comes from the value in row 0, so this needs at least one row and a non-null
        // value there.
        return getValueAt(0,col).getClass();
    }
    
    public Object getValueAt(int row, int col){
        return data[row][col];
    }
    
    public boolean isCellEditable(int row, int col){
        return false;
    }
    
}
