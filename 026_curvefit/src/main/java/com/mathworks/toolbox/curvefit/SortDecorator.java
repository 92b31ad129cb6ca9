package com.mathworks.toolbox.curvefit;

import com.mathworks.jmi.Matlab;

import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

/**
 * <p>SortDecorator class.</p>
 */
class SortDecorator implements TableModel, TableModelListener {   
   /**
    * Table model that shows the rows of realModel in a sortable order without moving the real
    * rows.
    */
   private DefaultTableModel realModel;
   
   /**
    * indexes[v] is the real model row shown at view row v, and must be a permutation of
    * 0..rowCount-1. Only addRow, removeRow and removeAllRows keep it in step; tableChanged ignores
    * changes made directly on realModel.
    */
   private int[] indexes;
   
   /**
    * <p>Constructor for SortDecorator.</p>
    *
    * @param dataModel a {@link javax.swing.table.DefaultTableModel} object.
    */
   public SortDecorator(DefaultTableModel dataModel) {
     
     if (dataModel == null) {
       throw new IllegalArgumentException("null models are not allowed");
     }
     realModel = dataModel;
     if ( realModel != null ) {
       realModel.addTableModelListener(this);
     } 
     allocate();
   }
   
   /** {@inheritDoc} */
   public Object getValueAt(int aRow, int aColumn) {
     // View rows past the map read as null instead of throwing.
     if ( aRow >= indexes.length ) {
       return null;
     } 
     return realModel.getValueAt(indexes[aRow],aColumn);
   }

   /** {@inheritDoc} */
   public void setValueAt(Object aVal,int aRow,int aColumn) {
     realModel.setValueAt(aVal,indexes[aRow],aColumn);
    }
   
   /**
    * <p>addRow.</p>
    *
    * @param data an array of {@link java.lang.Object} objects.
    */
   public void addRow(final Object[] data){
     // The new row goes at the end of the view and maps to the new real index, which equals the
     // old length. For example, three rows give a new entry of 3.
     int newIndexes[] = new int[indexes.length+1];
     
     int i = 0;
     for ( i = 0 ; i < indexes.length ; i++ ) {
       newIndexes[i] = indexes[i];
     }
     newIndexes[i] = i;
     indexes = newIndexes;
     
     final Runnable addRow = new Runnable(){
       public void run() {
         realModel.addRow(data);
       }
     };
     
     // Off the event thread the real add is deferred, so indexes can briefly be longer than
     // realModel.
     if(SwingUtilities.isEventDispatchThread())
       addRow.run();
     else Matlab.whenMatlabReady(addRow);
   }
   
   /**
    * <p>removeRow.</p>
    *
    * @param row a int.
    */
   public void removeRow(int row) {
     int[] x = new int[1];
     x[0] = row;
     removeRow(x);
   }
   
   /**
    * Removes the given view rows, updating the index map before each removal.
    *
    * @param row an array of int.
    */
   public void removeRow(int[] row) {
     
     // Remove from the highest row down so earlier removals do not shift later ones
	 CurveFitting cf = CurveFitting.getCurveFitting();
     // Removing from the highest view row down keeps the remaining view indexes valid.
     int[] rows = cf.sortDescending(row);
     
     int newRownum = indexes.length;
     for (int i = 0; i<rows.length; i++) {
         // Update indexes and numrows before refreshing JTable      
         int[] newIndexes = new int[newRownum-1];
         int mRow = rows[i];
         int valAtRow = indexes[mRow];
         // Reindex the index array
         int count = 0;
         // Example: indexes {2,0,1} with view row 1 (real row 0) removed. Row 1 is skipped and
         // real rows above 0 drop by one, giving {1,0}.
         for (int j = 0; j< indexes.length; j ++){
            // After the skipped slot, count becomes -1 so later entries shift one place left.
            if (j==mRow) count = -1;
            else{
               int tmpRow = indexes[j];
               // Minus one for all above the row we delete
               if (tmpRow > valAtRow) 
                  tmpRow = tmpRow - 1;
               newIndexes[count+j] = tmpRow;
            }
         }
         indexes = newIndexes;
         newRownum = newRownum - 1;
         // Remove the matching row of the real model
         int curRow = valAtRow;
         // Removal uses the real index. Off the event thread it is queued, so realModel can
         // briefly have more rows than indexes.
         safeRemoveRow(curRow);
         }
     }
   
   /**
    * Run the actual removeRow method on event-thread.
    *
    * @param row a int.
    */
   private void safeRemoveRow(int row){
      if (SwingUtilities.isEventDispatchThread()){
          realModel.removeRow(row);  
       }
      else{
          SwingUtilities.invokeLater(new RunnableRemoveRow(row));
       }
   }
   
   /**
    * Case for removing a row using AWT-event thread
    *
    */
   private class RunnableRemoveRow implements Runnable{
       int row;
       public RunnableRemoveRow(int r){
           row = r;
       }
       
       public void run(){realModel.removeRow(row);}
   }

   /**
    * Case for removing all rows using AWT-event thread.
    *
    */
   public void removeAllRows() {
	   // The map is emptied at once, while the real rows may be cleared later.
	   indexes = new int[0];
	   safeSetNumRows(0);
   }
   
   /**
    * Run the actual setNumRows method on event-thread.
    *
    * @param num a int.
    */
   private void safeSetNumRows(int num){
      if (SwingUtilities.isEventDispatchThread()){
          realModel.setNumRows(0);  
       }
      else{
          SwingUtilities.invokeLater(new RunnableSetNumRows(num));
       }
   }
   
   /**
    * Case for removing all rows using AWT-event thread
    *
    */
   private class RunnableSetNumRows implements Runnable{
       int num;
       public RunnableSetNumRows(int n){
           num = n;
       }
       
       public void run(){realModel.setNumRows(num);}
   }
   /**
    * Changes of the underlying model are not handled.
    *
    * @param e a {@link javax.swing.event.TableModelEvent} object.
    */
   public void tableChanged(TableModelEvent e) { 
   }
   
   
   /**
    * <p>sort.</p>
    *
    * @param column a int.
    * @param sortOrder a int.
    */
   public void sort(int column, int sortOrder) {
     // Exchange sort, O(n²) compares and not stable. Order 1 sorts ascending, and any other value
     // sorts descending.
     int count = getRowCount();
     for (int i =0 ; i < count ; i++) {
       for (int j = i+1 ; j < count ; j++) {
         if ( sortOrder == 1 ) { 
           if ( compare(indexes[i],indexes[j],column) < 0 ) {
             swap(i,j);
           } 
         }
         else {
           if ( compare(indexes[i],indexes[j],column) > 0 ) {
             swap(i,j);
           } 
         }
         
       }
     }
   }
   
   private void swap(int i, int j) {
     int tmp = indexes[i];
     indexes[i] = indexes[j];
     indexes[j] = tmp;
   }
   
   private int compare(int row1, int row2, int aColumn) {
       //check if column object is instance of double.
       //if it is cast to double and get the double val for comparison
       //if its not, just get the value and compare strings.
       Object o1 = realModel.getValueAt(row1,aColumn);
       Object o2 = realModel.getValueAt(row2,aColumn);
       
       // The type of o1 decides the branch, and o2 is cast to that same type.
       if( (o1 instanceof Double) ){
           //get the double val representation for comparison when it is a Double instance.
           Double n1 = (Double) o1;
           Double n2 = (Double) o2;
           double val1 = n1.doubleValue();
           double val2 = n2.doubleValue();
           
           // compare returns -1 when o1 is greater, so swapping on < 0 puts the smaller value
           // first.
           if (!n2.isNaN() && !n1.isNaN()){
               //n2 preceeds n1 if numerically greater
               if(val2 < val1){
                   return -1;
               }
               else if (val2 > val1){
                   return 1;
               }
               return 0;
           }
           else{
               //all NaN's are at the end
               if (n2.isNaN() && !n1.isNaN()) return 1;
               if (!n2.isNaN() && n1.isNaN()) return -1;
               return 0;
           }
       }
       //condition is true for integer objects
       else if( (o1 instanceof Integer) ){
           double val1 = ((Integer) o1).intValue();
           double val2 = ((Integer) o2).intValue();
           if(val2 < val1){
               return -1;
           }
           else if (val2 > val1){
               return 1;
           }
           return 0;
       }
       else{
           //compareTo method of String class.        
           String s1,s2;
           // A null cell compares as "", so it sorts first in ascending order.
           if(o2==null) o2 = "";
           if(o1==null) o1 = "";
           // The operands are swapped to keep the numeric convention: -1 when o1 is greater.
           s1 = o2.toString();
           s2 = o1.toString();
           if ( s1.compareTo(s2) < 0 ) {
               return -1;
           } 
           else if ( s1.compareTo(s2) > 0 ) {
               return 1;
           } 
           else {
               return 0;
           }
       }
   }
   
   private void allocate() {
     indexes = new int[getRowCount()];
     for ( int i = 0 ; i < indexes.length ; i ++ ) {
       indexes[i] = i;
     }
   }
   
   /** {@inheritDoc} */
   public int getRowCount() {
     return realModel.getRowCount();
   }
   
   /** {@inheritDoc} */
   public int getColumnCount() {
     return realModel.getColumnCount();
   }
   
   /** {@inheritDoc} */
   public String getColumnName(int aColumn) {
     return realModel.getColumnName(aColumn);
   }
   
   /** {@inheritDoc} */
   public Class getColumnClass(int columnIndex) {
     return realModel.getColumnClass(columnIndex);
   }
   
   /** {@inheritDoc} */
   public boolean isCellEditable(int rowIndex, int columnIndex) {
     return realModel.isCellEditable(indexes[rowIndex],columnIndex);
   }
   
   /** {@inheritDoc} */
   public void addTableModelListener(TableModelListener l) {
     // Listeners are registered on realModel, so their events carry real row indexes, not view
     // rows.
     realModel.addTableModelListener(l);

   }
   
   /** {@inheritDoc} */
   public void removeTableModelListener(TableModelListener l) {
     realModel.removeTableModelListener(l);

   }
   
   /**
    * Maps a view row index to the row index of the real model.
    *
    * @param viewIndex a int.
    * @return a int.
    */
   public int convertRowIndexToModel(int viewIndex) {
     // Callers must map view rows through this before touching realModel directly.
     return indexes[viewIndex];
   }
 }
