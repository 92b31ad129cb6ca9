/*
 * Table model for the array editor, in which every cell is editable. It exposes the column
 * identifier vector so the editor can delete a column's data directly.
 */
package com.mathworks.toolbox.dastudio.arrayEditor;

import com.mathworks.mwswing.MJTable;

import java.util.Vector;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

class DAArrayEditorTableModel extends DefaultTableModel{



    private int colSize;  // cols are columns
  
    private int rowSize;
    private static MJTable table;
    private static JTable tableView;
    
    public DAArrayEditorTableModel(MJTable table, int textRows, int textCols) {
        super(textRows, textCols);
        this.colSize=textCols;  // cols are columns
        this.rowSize=textRows;
        this.table=table;
    }
    
    /**
     * Only records the count. The model's columns are not resized here.
     */
    public void setColumnCount(int x) {
       colSize=x;
    }
    
      
    public Vector getColumnIdentifiers() {
	return columnIdentifiers;
    }
    

    public boolean isCellEditable(int row, int col) {
        return true;
    }

   
    public void removeRow(int row) {
        super.removeRow(row);
    }

}
