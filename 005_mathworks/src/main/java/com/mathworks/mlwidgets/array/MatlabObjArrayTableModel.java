package com.mathworks.mlwidgets.array;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mlwidgets.workspace.WorkspaceCommands;
import com.mathworks.widgets.recordlist.IRecordQueryInformant;
import com.mathworks.widgets.spreadsheet.IBlockValueOperator;
import com.mathworks.widgets.spreadsheet.IColumnController;
import com.mathworks.widgets.spreadsheet.IDataClearer;
import com.mathworks.widgets.spreadsheet.IRegionController;
import com.mathworks.widgets.spreadsheet.IRowController;
import com.mathworks.widgets.spreadsheet.ResizingTableModelWrapper;

import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;

public class MatlabObjArrayTableModel extends ResizingTableModelWrapper implements IDataClearer, IRowController,
	 IColumnController, IRegionController, IBlockValueOperator, UpdatableData {

   private Matlab fMatlab;

   private String fVarName= null;

   private Hashtable fNewValues= new Hashtable();

   private Hashtable fOldValues= new Hashtable();

   private IRecordQueryInformant fQueryInformant= null;

   private Runnable fTableUpdater= new TableUpdater();

   /**
    * Creates a model for the variable with the given name.
    */
   public MatlabObjArrayTableModel(String var) {
      this(var, true);
      fNewValues= new Hashtable();
      fOldValues= new Hashtable();
      fTableUpdater= new TableUpdater();
   }

   /**
    * Creates a model wrapping the given MatlabVariableData.
    */
   public MatlabObjArrayTableModel(MatlabVariableData model) {
      this(model, true);
      fNewValues= new Hashtable();
      fOldValues= new Hashtable();
      fTableUpdater= new TableUpdater();
   }

   public MatlabObjArrayTableModel(String varName, boolean updateForResizesUsingEvents) {
      super(ValueTableModel.getAuxillaryModel(varName), updateForResizesUsingEvents);
      fVarName= varName;
      fQueryInformant= new RQI();
      fMatlab= new Matlab();
   }

   public MatlabObjArrayTableModel(MatlabVariableData model, boolean updateForResizesUsingEvents) {
      super(model, updateForResizesUsingEvents);
      fVarName= model.getVariableName();
      fQueryInformant= new RQI();
      fMatlab= new Matlab();
   }

   public void setRecordQueryInformant(IRecordQueryInformant aqi) {
      fQueryInformant= aqi;
   }

   public String getColumnName(int col) {
      // Column headers are 1-based, matching MATLAB indexing.
      return Integer.toString(col + 1);
   }

   public int getMatlabDataType() {
      return ((MatlabVariableData) fModel).getType();
   }

   public String getVariableName() {
      return fVarName;
   }

   public int getStatus() {
      return ((MatlabVariableData) fModel).getStatus();
   }

   public void setFormat(int format) {
      ((MatlabVariableData) fModel).setFormat(format);
   }

   public int getFormat() {
      return ((MatlabVariableData) fModel).getFormat();
   }

   /**
    * The current values become the old set. Cells keep showing them until fresh lookups replace
    * them, and QVCO compares against them to decide whether to refresh.
    */
   public void tableChanged(TableModelEvent e) {
      //If we've updated the table remove our old values and get new ones
      fOldValues= fNewValues;
      fNewValues= new Hashtable();

      super.tableChanged(e);
   }

   public void openCellAt(int row, int column) {

      column++; //base 1
	  row++;
	  // openvar receives both the element's index text and the element itself, in 1-based indices.
	  fMatlab.eval("openvar('"+fVarName+"("+row+","+column+")',"+fVarName+"("+row+","+column+")" +");"
								 ,(CompletionObserver) null);
   }

   public void setValueAt(Object aValue, int row, int column) {

	  // aValue is inserted as MATLAB source text, so it must be a valid expression. A null value
	  // throws. Equal values send nothing.
	  if (!aValue.equals(getValueAt(row, column))) {
		 row++; //base 1
		 column++; //base 1
		 fMatlab.eval(fVarName+"("+row+", "+column+") = "+aValue+";",(CompletionObserver) null);
	  }
   }

   /**
    * The first statement assigns the block's bottom-right value at its 1-based corner. For a 3x2 block at
    * row 2, column 0 that is var(5, 2). Cells equal to the current value are skipped, and a null
    * cell throws.
    */
   public void setValuesAt(Object[][] values, int atRow, int atColumn) {
      int valuesHeight= values.length;
      int valuesWidth= valuesHeight > 0 ? values[0].length : 0;
      if (valuesHeight > 0 && valuesWidth > 0) {
		 //make sure the target is large enough for the whole block
		 StringBuffer cmdBuf= new StringBuffer(fVarName+"("+(atRow+valuesHeight-1+1)+", "+(atColumn+valuesWidth-1+1)+") = "+values[valuesHeight-1][valuesWidth-1]+"; ");

		 for (int r=0; r<valuesHeight; r++) {
			for (int c=0; c<valuesWidth; c++) {
			   Object a= values[r][c];
			   Object aValue= getValueAt(atRow+r,atColumn+c);
			   if (!a.equals(aValue)) {
				  cmdBuf.append(fVarName+"("+(atRow+r+1)+", "+(atColumn+c+1)+") = "+a+"; ");
			   }
			}
		 }
		fMatlab.eval(cmdBuf.toString(),(CompletionObserver) null);
      }
   }

   public boolean areValuesSettable(int atRow, int atColumn, int viewHeight, int viewWidth) {
      return true;
   }

   /**
    * Values are cached under their MATLAB index text, e.g. "a(3,2)". A miss returns the previous
    * value, or "" if there is none, and starts an asynchronous lookup. The real string appears on
    * the refresh that follows.
    */
   public Object getValueAt(int rowIndex, int columnIndex) {

      super.getValueAt(rowIndex, columnIndex);

      // Cells inside the table but outside the variable show "" and trigger no lookup.
      if ((fModel instanceof MatlabVariableData) && (columnIndex >= ((MatlabVariableData) fModel).getVarWidth()
                                                     || rowIndex >= ((MatlabVariableData) fModel).getVarHeight())) {
         return "";
      }
	  else if ((fModel instanceof ValueTableModel) && (columnIndex >= ((ValueTableModel) fModel).getColumnCount()
                                                     || rowIndex >= ((ValueTableModel) fModel).getRowCount())) {
         return "";
	  }

      Object retObj= "";
      String valueKey= ""+fVarName+"("+(rowIndex + 1)+","+(columnIndex+1)+")";
      if (!fNewValues.containsKey(valueKey)) {
         if (fOldValues.containsKey(valueKey)) {
            retObj= fOldValues.get(valueKey);
         }

         // The lookup covers a block of rows around the requested one in this column, not a single
         // cell.
         int[] desiredRegion= getDesiredRegion(fQueryInformant.getForthcomingRequestRegion(rowIndex));
         // Start and end are inclusive, so [7,15] needs 9 slots.
         Object[] namesToChase= new Object[desiredRegion[1]-desiredRegion[0]+1]; //plus one cause we give a start an end
         int chaseIdx= 0;
         for (int r=desiredRegion[0];r<=desiredRegion[1];r++) {
            String newpath= ""+fVarName+"("+(r+1)+","+(columnIndex+1)+")";
            if (!fNewValues.containsKey(newpath)) {
               if (fOldValues.containsKey(newpath)) {
                  fNewValues.put(newpath,fOldValues.get(newpath));
               }
               else {
                  // The "" placeholder marks the row as requested, so later calls before the reply
                  // arrives do not ask MATLAB again.
                  fNewValues.put(newpath,"");
               }
            }
            namesToChase[chaseIdx++]= newpath;
         }
         lookupValueInMatlab(namesToChase);
      }
      else {
         retObj= fNewValues.get(valueKey);
      }
      return retObj;

   }

   public Object[][] getValuesAt(int atRow, int atColumn, int viewHeight, int viewWidth) {
      Object[][] retObjMatrix= new Object[viewHeight][viewWidth];
      for (int r=0; r<viewHeight; r++) {
         for (int c=0; c<viewWidth; c++) {
            retObjMatrix[r][c]= this.getValueAt(atRow+r, atColumn+c);
         }
      }
      return retObjMatrix;
   }

   /**
    * lookupValueInMatlab - asks MATLAB for the short display strings of the
    * named elements. The results arrive asynchronously in QVCO, which stores
    * them and refreshes the table when something changed.
    */
   private void lookupValueInMatlab(Object[] names) {
      String[] namesToChase= new String[names.length];
      for (int i=0;i<names.length;i++) {
         namesToChase[i]= (String) names[i];
      }
      WorkspaceCommands.getVariableShortStringReps(namesToChase, new QVCO(namesToChase));
   }

   class QVCO implements CompletionObserver {
      String[] fNames;
      Hashtable fCache= fNewValues;
      /**
       * The order of names must match the order of values in the reply.
       */
      public QVCO(String[] names) {
         fNames= names;
      }
      /**
       * The first character of the result is the delimiter. The tokens after it must match fNames
       * in count and order, or nextToken throws. An empty result makes charAt throw.
       */
      public void completed(int arg1, Object obj) {
         if (fCache != fNewValues) {
            return;
         }
         boolean gaveNewInfo= false;
         String result= (String) obj;
         char qt= result.charAt(0);
         StringTokenizer st= new StringTokenizer (result.substring(1), String.valueOf(qt));
         for (int i=0; i<fNames.length; i++) {
            String val= "";
            String tok= st.nextToken();
            // A one-character token holds only the trailing quote, so its value is "".
            if (tok.length() == 1) {
               val= "";
            }
            else {
               val= tok.substring(0, tok.length()-1);  //Get rid of last trailing quote
			}
            fNewValues.put(fNames[i],val);
            // A refresh is fired only when at least one name is new or changed. Unchanged replies
            // cause no further repaint and lookup.
            if (!gaveNewInfo) {  //check to see if we should update, but don't recalc if
               //we're already prepared to update
               gaveNewInfo= !fOldValues.containsKey(fNames[i]);
               if (!gaveNewInfo) {
                  gaveNewInfo= !val.equals(fOldValues.get(fNames[i]));
               }
            }
         }

         //If we've got new info for some values let's update the table
         if (gaveNewInfo) {
            // Model events must be fired on the event dispatch thread, so replies arriving on
            // other threads are posted there.
            if (SwingUtilities.isEventDispatchThread()) {
               fireTableDataChanged();
            }
            else {
               SwingUtilities.invokeLater(fTableUpdater);
            }
         }
      }
   }

   class TableUpdater implements Runnable {
      public void run() {
         fireTableDataChanged();
      }
   }

   /**
    * The default informant asks for the single requested row. setRecordQueryInformant can supply a
    * wider range.
    */
   class RQI implements IRecordQueryInformant {
      public int[] getForthcomingRequestRegion(int arg0) {
         int[] requestRegion= new int[2];
         requestRegion[0]= arg0;
         requestRegion[1]= arg0;
         return requestRegion;

      }
   }

   /**
    * Widens the inclusive range by its own length on each side, then clamps it to the rows. For
    * [10,12] with 100 rows the offset is 3, giving [7,15]. For [0,0] with 5 rows the result is
    * [0,1]. A reversed pair is put in order first.
    */
   private int[] getDesiredRegion(int[] startStop) {
      //What we're doing is giving you what you ask for plus the same number
      //ahead and behind

      int start= startStop[0] > startStop[1]? startStop[1]: startStop[0]; //Go smaller
      int stop= startStop[0] > startStop[1]? startStop[0]: startStop[1]; //Go bigger
      int nrows= 0;
      if (fModel instanceof MatlabVariableData) {
         nrows= ((MatlabVariableData) fModel).getRowCount();
      }
      else {
         nrows= ((ValueTableModel) fModel).getRowCount();
      }

      //Lets sort out the boundary conditions.  This can be done in one op, but
      //it's very non-intuitive.  Start and stop are the same if one is off the
      //deep-end
      start= start < 0? 0: start;
      stop= stop > nrows-1? nrows-1: stop;
      // Keeps stop at or above start. With zero rows the result is still [0,0].
      stop= stop < start? start: stop;
      int offset= stop-start+1; //The +1 because start and stop are inclusive

      stop= stop + offset;
      start= start - offset;
      start= start < 0? 0: start;
      stop= stop > nrows-1? nrows-1: stop;
      stop= stop < start? start: stop;
      int[] retVal= new int[2];
      retVal[0]= start;
      retVal[1]= stop;
      return retVal;
   }

   /**
    * Only the bounding box of the selection is removed. Rows {3,1} and column {0} give a(2:4, 1:1)
    * = [].
    */
   public void clearRegion(int[] rows, int[] cols) {
      //Get the bounds of rows and columns to delete.  The user can't select
	  //disjoint regions, so the bounds gives us all we need
	  boolean canProceed= (rows.length > 0 & cols.length > 0);
	  if (canProceed) {
		 int minRow= Integer.MAX_VALUE;
		 int maxRow= -1;
		 int minCol= Integer.MAX_VALUE;
		 int maxCol= -1;
		 for (int i=0; i<rows.length;i++) {
			if (rows[i] < minRow) {
			   minRow= rows[i];
			}
			if (rows[i] > maxRow) {
			   maxRow= rows[i];
			}
		 }
		 for (int i=0; i<cols.length;i++) {
			if (cols[i] < minCol) {
			   minCol= cols[i];
			}
			if (cols[i] > maxCol) {
			   maxCol= cols[i];
			}
		 }
		 /**
		  * For example:
		  *
		  * a(2:2,2:2) = [];
		  *
		  */
		 String cmd= fVarName+"("+(minRow+1)+":"+(maxRow+1)+", "+
		 (minCol+1)+":"+(maxCol+1)+") = [];";
		 fMatlab.evalNoOutput(cmd);
	  }
   }

   public boolean areRowsDeletable(int[] rows) {
      return true;
   }

   public void deleteRows(int[] rows) {
      executeDeleteInsertCommand("removerowsorcolumns"
                                 , createArrayArgFromRowsCols(rows)
                                 , createArrayArgFromRowsCols(null)
                                 , 0);
   }

   public boolean areRowsInsertable(int[] rows) {
      return true;
   }

   public void insertRows(int[] rows) {
      executeDeleteInsertCommand("insertrowsorcolumns"
                                 , createArrayArgFromRowsCols(rows)
                                 , createArrayArgFromRowsCols(null)
                                 , 0);
   }

   public boolean areColumnsDeletable(int[] cols) {
      return true;
   }

   public void deleteColumns(int[] cols) {
      executeDeleteInsertCommand("removerowsorcolumns"
                                 , createArrayArgFromRowsCols(null)
                                 , createArrayArgFromRowsCols(cols)
                                 , 1);
   }

   public boolean areColumnsInsertable(int[] colsToAdd) {
      return true;
   }

   public void insertColumns(int[] cols) {
      executeDeleteInsertCommand("insertrowsorcolumns"
                                 , createArrayArgFromRowsCols(null)
                                 , createArrayArgFromRowsCols(cols)
                                 , 1);
   }

   public boolean isRegionInsertable(int[] rowsToAdd, int[] colsToAdd, int placement) {
      return true;
   }

   public void insertRegion(int[] rowsToAdd, int[] colsToAdd, int placement) {
      executeDeleteInsertCommand("insertrowsorcolumns"
                                 , createArrayArgFromRowsCols(rowsToAdd)
                                 , createArrayArgFromRowsCols(colsToAdd)
                                 , placement);
   }

   public boolean isRegionDeletable(int[] rowsToDelete, int[] colsToDelete, int placement) {
      return true;
   }

   public void deleteRegion(int[] rowsToDelete, int[] colsToDelete, int placement) {
      executeDeleteInsertCommand("removerowsorcolumns"
                                 , createArrayArgFromRowsCols(rowsToDelete)
                                 , createArrayArgFromRowsCols(colsToDelete)
                                 , placement);
   }

   /**
    * createArrayArgFromRowsCols - Take an array of rows or columns and turn them
    * into a text expression Matlab can use to describe that array.  Rows or columns
    * have indexes that are 0-based, but Matlab is 1-based, so each index is
    * incremented.  If the array is null or zero-length we pass ':' in Matlab
    * syntax to indicate all rows or columns
    */
   private String createArrayArgFromRowsCols(int[] rowsOrCols) {
      // For example, {0, 2} becomes "[1, 3]".
      String rowsAsArg= "':'";
      if (rowsOrCols != null && rowsOrCols.length > 0) {
         int len= rowsOrCols.length;
         StringBuffer sb= new StringBuffer("[");

         for(int i= 0; i < len; i++) {
            sb= sb.append(Integer.toString(rowsOrCols[i]+1));
            if (i < len - 1) {
               sb= sb.append(", ");  //No comma on last
            }
         }
         rowsAsArg= sb.append("]").toString();
      }
      return rowsAsArg;
   }

   /**
    * Placement 1 maps to 'left/right', 0 to 'up/down', and any other value to 'none'. The
    * function's result is assigned back to the variable.
    */
   private void executeDeleteInsertCommand(String command, String rowDef, String colDef, int placement) {
      String place= "'none'";


      if (placement == 1) {
         place= "'left/right'";
      }
      if (placement == 0) {
         place= "'up/down'";
      }
      StringBuffer command_line= new StringBuffer();

      command_line
               .append(fVarName + " = arrayviewfunc(")
			   .append("'"+command+"'")
               .append(", " + fVarName)
               .append(", " + rowDef)
               .append(", " + colDef)
               .append(", " + place)
               .append(");");
      fMatlab.evalNoOutput(command_line.toString());
   }

   public int getFirstDataColumn()
   {
      return 0;
   }

   public int getLastDataColumn()
   {
      if (fModel != null) {
		 if (fModel instanceof MatlabVariableData) {
			// A zero-width variable gives -1.
			return ((MatlabVariableData) fModel).getVarWidth() - 1;
		 }
		 else {
			return ((ValueTableModel) fModel).getColumnCount() - 1;
		 }
      }
	  else {
		 return super.getLastDataColumn();
	  }
   }

   public int getFirstDataRow()
   {
      return 0;
   }

   public int getLastDataRow()
   {
      if (fModel != null) {
		 if (fModel instanceof MatlabVariableData) {
			return ((MatlabVariableData) fModel).getVarHeight() - 1;
		 }
		 else {
			return ((ValueTableModel) fModel).getRowCount() - 1;
		 }
      }
	  else {
		 return super.getLastDataRow();
	  }
   }

   public void updateData() {
	  if (fModel instanceof ValueTableModel) {
		 ((ValueTableModel) fModel).updateData();
	  }
   }
}
