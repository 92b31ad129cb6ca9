/*
 * Wraps a table model and presents its rows in sorted order through an index array that maps each
 * displayed row to a row of the wrapped model. Reads, edits and removals translate the view row
 * through this array, and most of them first rebuild it when the wrapped model has gained rows.
 * sort reorders only the array, comparing rows through the wrapped model cast to
 * FileViewTableModel, with name as tie-breaker and folders kept before files. Column metadata and
 * listener registration pass straight to the wrapped model.
 */
package com.mathworks.mde.filebrowser;

import javax.swing.Icon;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

public class FileViewSortDecorator implements TableModel, TableModelListener{
    private TableModel realModel;
    /**
     * Entry i is the wrapped-model row shown at view row i; null until allocate runs and again
     * after clearAllocation.
     */
    private int[] indexes;
    /**
     * Read by compare to decide which side folders sort to, so sort sets it before reordering.
     */
    private boolean fSortedForwards = true;
    
    public FileViewSortDecorator(TableModel realModel){
        if (realModel == null) {
            throw new IllegalArgumentException("null models are not allowed");
        }
        this.realModel = realModel;
        // tableChanged ignores these events, so the readers below grow the array themselves when
        // they find more model rows than it maps.
        this.realModel.addTableModelListener(this);
        allocate();
    }

    public Icon getIconAt(int row){
        synchronized (realModel){
	   // Grows the array when the wrapped model has more rows than it maps; a row outside the
	   // array returns null instead of throwing.
	   if ( indexes == null || ((realModel.getRowCount() > indexes.length)) )
	       allocate();
	   if (row >= indexes.length || row<0) {
	       return null;
	   }
	   return ((FileViewTableModel)realModel).getIconAt(indexes[row]);
	}
    }                                                    
                                                      
    public Object getValueAt(int row, int column){
        synchronized (realModel){
	   // Same growth check as getIconAt; rows outside the array read as an empty string.
	   if ( indexes == null || ((realModel.getRowCount() > indexes.length)) ) {
	       allocate();
	   }
	   if (row >= indexes.length || row<0) {
	       return "";
	   }
	   return realModel.getValueAt(indexes[row], column);
        }
    }
    
    public void removeRow(int row){
        // With no index array yet, one is built first.
        if (indexes == null) {
            allocate();
        }
        // The wrapped row is removed before deallocate, which still needs the old mapping to know
        // which real row went away.
        if (row < indexes.length && row >= 0) {
            ((FileViewTableModel) realModel).removeRow(indexes[row]);
            deallocate(row);
        }
    }
    
    public void setValueAt(Object o, int row, int col){
        // Only an upper bound is checked, and the array is grown before and after the write in
        // case the write changed the model's row count.
        if (row < realModel.getRowCount()){
            if ( indexes == null || ((realModel.getRowCount() > indexes.length)) ) {
                allocate();
            }
            realModel.setValueAt(o, indexes[row], col);
            if (realModel.getRowCount() > indexes.length){
                allocate();
            }
        }
    }
    
    public void tableChanged(TableModelEvent e){
        return;
    }
    
    boolean getSortDirection() {
        return fSortedForwards;
    }
    
    /**
     * Sorts ascending when sortedForwards is true and descending otherwise, each with a quadratic
     * exchange sort over the index array. Forwards, each pass leaves the largest of positions 0 to
     * ir-1 at ir-1: [3,1,2] becomes [2,1,3], then [1,2,3]. Backwards, each pass leaves the largest
     * remaining value at position ir: [1,3,2] becomes [3,1,2], then [3,2,1].
     */
    public void sort(int column, boolean sortedForwards)
    {
        synchronized (realModel){
            if ( indexes == null || (realModel.getRowCount() > indexes.length) ) {
                allocate();
            }
            int ir, jr;
            int rowCount = getRowCount();
            fSortedForwards = sortedForwards;
        
            if (sortedForwards) {
                // Exchange sort over the index array, walking from the end
                for (ir=rowCount; ir > 0; ir--)
                    for (jr = ir-1; jr > 0; jr--) {
                        if (compare(indexes[ir-1],indexes[jr-1],column) < 0)
                            swap(jr-1, ir-1);
                    }
            }
            else {
                // Exchange sort over the index array, walking from the start
                for (ir=0; ir < rowCount; ir++)
                    for (jr = ir+1; jr < rowCount; jr++) {
                        if (compare(indexes[ir],indexes[jr],column) < 0)
                            swap(ir, jr);
                    }
            }
        }
    }
    
    public void swap(int left, int right){
        
        int swapBuffer = indexes[left];
        
        indexes[left] = indexes[right];
        indexes[right] = swapBuffer;
    }
    
    /**
     * Returns -1, 0 or 1 in ascending sense: for names "a" and "b", "b".compareToIgnoreCase("a")
     * is positive, so the result is -1. Column 1 compares type, 2 size, 3 modification time, 4 the
     * H1 text with null read as empty, and any other column compares by name.
     */
    public int compare(int row1, int row2, int sortColumn){
        
        boolean folderRow1 = false;
        boolean folderRow2 = false;
        int returnValue = 0;
        String value1;
        String value2;
                
        if (sortColumn == 2) {
            // Size column
            long sizeRow1 = ((FileViewTableModel) realModel).getSizeForRow(row1);
            long sizeRow2 = ((FileViewTableModel) realModel).getSizeForRow(row2);
            
            if (sizeRow2 < sizeRow1) {
                returnValue = 1;
            } else if (sizeRow1 < sizeRow2) {
                returnValue = -1;
            }
        } else if (sortColumn == 1) {
            // Type column
            value1 = ((FileViewTableModel) realModel).getTypeForRow(row1);
            value2 = ((FileViewTableModel) realModel).getTypeForRow(row2);
            
            returnValue = value2.compareToIgnoreCase(value1);
            
            if (returnValue < 0){
                returnValue = 1;
            } else if (returnValue > 0){
                returnValue = -1;
            } else {
                returnValue = 0;
            }             
        } else if (sortColumn == 3) {
            // Modification time column
            long modRow1 = ((FileViewTableModel) realModel).getModForRow(row1);
            long modRow2 = ((FileViewTableModel) realModel).getModForRow(row2);
            
            if (modRow2 < modRow1) {
                returnValue = 1;
            } else if (modRow1 < modRow2) {
                returnValue = -1;
            }
        } else if (sortColumn == 4) {
            // Short description column
            value1 = ((FileViewTableModel) realModel).getH1ForRow(row1);
            value2 = ((FileViewTableModel) realModel).getH1ForRow(row2);

            if (value1 == null) value1 = "";
            if (value2 == null) value2 = "";

            returnValue = value2.compareToIgnoreCase(value1);
            
            if (returnValue < 0){
                returnValue = 1;
            } else if (returnValue > 0){
                returnValue = -1;
            } else {
                returnValue = 0;
            }             
        } else {
            value1 = ((FileViewTableModel) realModel).getNameForRows(row1);
            value2 = ((FileViewTableModel) realModel).getNameForRows(row2);
            
            returnValue = value2.compareToIgnoreCase(value1);

            if (returnValue < 0){
                returnValue = 1;
            } else if (returnValue > 0){
                returnValue = -1;
            } else {
                returnValue = 0;
            }             
        }

        // Break ties by name unless already sorting by the name column
        if (returnValue == 0 && sortColumn != 0){
            value1 = ((FileViewTableModel) realModel).getNameForRows(row1);
            value2 = ((FileViewTableModel) realModel).getNameForRows(row2);
            
            returnValue = value2.compareToIgnoreCase(value1);

            if (returnValue < 0){
                returnValue = 1;
            } else if (returnValue > 0){
                returnValue = -1;
            } else {
                returnValue = 0;
            }
        }
        
        // Keep folders grouped apart from files
        folderRow1 = ((FileViewTableModel) realModel).isFolder(row1);
        folderRow2 = ((FileViewTableModel) realModel).isFolder(row2);

        if (folderRow1 && folderRow2)
            return returnValue;
        else if (!folderRow1 && !folderRow2)
            return returnValue;
        else if (fSortedForwards)
            return (folderRow1) ? -1 : (folderRow2) ? 1 : returnValue;
        else
            return (folderRow1) ? 1 : (folderRow2) ? -1 : returnValue;
    }
    
    void stopSortRequest(){
    }
    
    /**
     * Discards the mapping so the next reader that checks for null rebuilds it in model order.
     */
    void clearAllocation(){
        indexes = null;
    }
    
    /**
     * Removes view position index and lowers every real row number above the removed one, so the
     * array still maps onto the shorter model: [2,0,1] with index 1 removes real row 0 and gives
     * [1,0].
     */
    void deallocate(int index){
        int oneLess = indexes.length-1;
        int totalDifference = 0;
        
        int[] newIndexes = new int[oneLess];
        
        for (int i = 0; i < indexes.length; i++){
            if (indexes== null){
               newIndexes[i] = i;
            } else if (i != index){
                
                if (indexes[i] > indexes[index]){
                    indexes[i] = indexes[i] - 1;
                }
                newIndexes[i-totalDifference] = indexes[i];
            } else {
                totalDifference++;
            }
        }
        
        indexes = newIndexes;
    }
    
    /**
     * Sizes the array to the current row count, keeping existing entries at their positions and
     * mapping new positions to themselves: [2,0,1] with five model rows becomes [2,0,1,3,4].
     */
    void allocate(){
        int size = getRowCount();
        int[] newIndexes = new int[size];
        for (int i = 0; i < newIndexes.length; i++){
            if ((indexes != null) && (i < indexes.length)) {
                newIndexes[i] = indexes[i];
            } else {
                newIndexes[i] = i;
            }
        }
      
        indexes = newIndexes;
    }

    public int getRowCount() {
        return realModel.getRowCount();
    }

    public int getColumnCount() {
        return realModel.getColumnCount();
    }

    public String getColumnName(int colNum)
    {
        return realModel.getColumnName(colNum);
    }
                                                         
    public Class getColumnClass(int column) {
        return realModel.getColumnClass(column);
    }

    public boolean isCellEditable(int row, int column) {
        return realModel.isCellEditable(row, column);
    }

    /**
     * Listeners are registered on the wrapped model, so they receive its events directly rather
     * than events raised by this decorator.
     */
    public void addTableModelListener(TableModelListener listener) {
        realModel.addTableModelListener(listener);
    }

    public void removeTableModelListener(TableModelListener listener) {
        realModel.removeTableModelListener(listener);
    }

    /**
     * Maps a view row to its wrapped-model row with no range or null check.
     */
    public int getRealRow(int row)
    {
        return indexes[row];
    }

}
