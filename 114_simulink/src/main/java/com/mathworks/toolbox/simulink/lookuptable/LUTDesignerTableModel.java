/*
 * Holds the design table's cells in a hashtable keyed by "row,column" strings. The row count,
 * column count and data sit in static fields, so every instance shares the same contents and size.
 * Column 0 is computed rather than stored, and columns 4 and 5 get default entries the first time
 * they are read. Each setValueAt rescans the grid and fires a CellEmpty property change saying
 * whether any required cell is empty, delivered to listeners added through
 * addPropertyChangeListener.
 */
package com.mathworks.toolbox.simulink.lookuptable;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Hashtable;

import javax.swing.table.AbstractTableModel;

/**
 * LUTTableModel data model for the lookup table design tables.
 * Defines the data and structure for the LUTDesignerTable.
 * The number of rows can be dynamically set on the fly.
 *
 */
public class LUTDesignerTableModel extends AbstractTableModel  {
    
    private static int        sNumRows;
    private static int        sNumColumns;
    /**
     * Maps keys such as "2,4" to cell values. Each constructor call replaces it with an empty
     * table, which clears the data for every instance.
     */
    private static Hashtable  sHashData;
    /**
     * The design mode last passed to setRowCountWithMode; it decides the extra last row and the
     * range of the empty-cell scan.
     */
    private int fTableMode = 0;
    
    /** The property change support. */
    private transient PropertyChangeSupport fPropertySupport;
    
    /**
     * Constructs a model with the default number of rows.
     */
    public LUTDesignerTableModel() {
        this(2);
    }
    
    /**
     * Constructs a model with numRows+1 rows and six columns.
     */
    public LUTDesignerTableModel(int numRows) {
        // Sets one more row than requested, so the no-argument constructor gives 3 rows;
        // LUTDesignerTable then resets the count through setRowCountWithMode.
        sNumRows = numRows+1;
        sNumColumns = 6;
        sHashData = new Hashtable();
        // Create the support.
        fPropertySupport = new PropertyChangeSupport(this);
    }
    
    public String getColumnName(int columnIndex) {
        switch (columnIndex) {
            case 0:
                return LUTResourceBundle.getString("label.dataItem");
            case 1:
                return LUTResourceBundle.getString("label.param");
            case 2:
                return LUTResourceBundle.getString("label.minValue");
            case 3:
                return LUTResourceBundle.getString("label.maxValue");
            case 4:
                return LUTResourceBundle.getString("label.maxNumBP");
            case 5:
                return LUTResourceBundle.getString("label.spacing");
            default:
                return new Integer(columnIndex).toString();
        }
    }
    /**
     * Returns number of rows
     */
    public int getRowCount() {
        return sNumRows;
    }
    
    /**
     * Modes 0 and 3 get exactly numRows rows, and modes 1 and 2 get one more for the table-data
     * row, so setRowCountWithMode(2,1) gives 3 rows. The structure event makes views rebuild their
     * columns.
     */
    public void setRowCountWithMode(int numRows,int mode){
        fTableMode = mode;
        if( fTableMode == 0 || fTableMode == 3){
            sNumRows = numRows;
        } else{
            sNumRows = numRows+1;
        }
        fireTableStructureChanged();
    }
    /**
     * Returns number of columns
     */
    public int getColumnCount() {
        return sNumColumns;
    }
    /**
     * Returns the value of a given cell
     */
    public Object getValueAt(int row, int column) {
        Object value;
        if (column==0){
            // Column 0 labels are built from the row: rows 0 and 1 get the row and column data
            // labels, and in modes 1 and 2 the last row gets the table-data label. That last-row
            // test comes before the row 2 test, so with three rows in those modes row 2 shows the
            // table-data label. Other rows get an ordinal plus the breakpoint-set label, e.g. "4th
            // " for row 3.
            if(row==0){
                value = new String(LUTResourceBundle.getString("label.rowData"));
            } else if(row==1){
                value = new String(LUTResourceBundle.getString("label.colData"));
            } else if(row==getRowCount()-1 &&
                    (fTableMode==1 ||
                    fTableMode==2)){
                value = new String(LUTResourceBundle.getString("label.tableData"));
            } else if(row==2) {
                value = new String(new StringBuffer()
                .append(new Integer(row+1).toString())
                .append("rd ")
                .append(LUTResourceBundle.getString("label.bpset"))
                .toString());
            } else {
                value = new String(new StringBuffer()
                .append(new Integer(row+1).toString())
                .append("th ")
                .append(LUTResourceBundle.getString("label.bpset"))
                .toString());
            }
            return value;
        }
        try {
            // A missing entry in column 4 or 5 is filled with its default ("Auto" or
            // "Unrestricted") and stored, so even a read changes the map. Columns 1 to 3 stay
            // absent and return null.
            if (sHashData.get(getHashKey(row,column))==null){
                if (row !=getRowCount()){
                    if(column==4 ){
                        sHashData.put(getHashKey(row,column),"Auto");
                    } else if (column==5){
                        sHashData.put(getHashKey(row,column),"Unrestricted");
                    }
                } else {
                    sHashData.put(getHashKey(row,column),"");
                }
            }
            return sHashData.get(getHashKey(row,column));
        }
        catch (ArrayIndexOutOfBoundsException oob ) {
            return null;
        }
    }
    /**
     * Sets and stores the value into the cell.
     */
    public void setValueAt(Object value, int row, int column) {
        // A null value is not stored, but the scan and the event below still run.
        if (value !=null){
            sHashData.put(getHashKey(row,column),value);
        }
        boolean flag = false;
        int numOfRows = getRowCount();
        // The scan covers columns startCol up to endCol-1: columns 1 to 4, or 2 to 4 in mode 0,
        // where column 1 is fixed. In the table-data last row of modes 1 and 2, only column 1 is
        // checked.
        int startCol  = 1;
        int endCol = getColumnCount()-1;
        if (fTableMode==0){
            startCol = 2;
        }
        for(int i=0; i<numOfRows; i++) {
            if( i==numOfRows-1 &&
                    (fTableMode==1 ||
                    fTableMode==2)
                    ){
                endCol = 2;
            }
            for(int j=startCol; j<endCol; j++) {
                // Reading through getValueAt fills the column 4 default for every scanned row. A
                // cell counts as empty when it is null, zero-length or "--".
                if (getValueAt(i,j) == null ||
                getValueAt(i,j).toString().length() == 0 ||
                getValueAt(i,j).toString().equals("--")) {
                    flag = true;
                    break;
                }
            }
        }
        // Because the old value is null, PropertyChangeSupport delivers the event on every call,
        // even when the flag has not changed.
        firePropertyChangeEvent("CellEmpty",null,new Boolean(flag));
    }
    
    /*
     * Constructs a key for the hash table of the form "row,column"
     */
    private Object getHashKey(int row,int column){
        // Row 2 and column 4 give "2,4"; the comma keeps row 1 column 12 apart from row 11 column
        // 2.
        return new String(new StringBuffer()
        .append(row)
        .append(",")
        .append(column)
        .toString());
    }
    public void addPropertyChangeListener(PropertyChangeListener l) {
        fPropertySupport.addPropertyChangeListener(l);
      }

    public void removePropertyChangeListener(PropertyChangeListener l) {
        fPropertySupport.removePropertyChangeListener(l);
      }

    protected void firePropertyChangeEvent(String property, Object oldValue, Object value) {
        fPropertySupport.firePropertyChange(property, oldValue, value);
      }
}
