/*
 * Adapts a MATLAB array for STable by adding a row-number column and showing header text in place
 * of NaN values. Model column c > 0 reads array column c-1, so there is always one more column
 * than the array has. Text from the sheet object covers a top-left block whose size comes from
 * sizeof; NaN outside that block shows as a blank. There is always a leading column and never a
 * blank cell or row, and the listener and reload methods do nothing, so the data never reloads
 * from the UDD object.
 */
package com.mathworks.toolbox.control.spreadsheet;

import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.jmi.types.MLArrayRef;
import com.mathworks.mlwidgets.array.MatlabVariableData;

public class SheetTableModel extends MatlabVariableData 
    implements STableModelInterface {

  private int cellLen;
  /**
   * The array's row and column counts, taken at construction.
   */
  private int[] tableSize;
  /**
   * Size of the block of header text; text is used only inside it.
   */
  private int numSheetHeaderRows;
  private int numSheetHeaderCols;
  private UDDObject strcelldata;
  private String[][] textData;
  private String[] menuNames;
  private boolean menuStatus[];
  public SheetTableModel(  MLArrayRef x, UDDObject strcelldata){
    super(x);
    this.strcelldata = strcelldata ;
    int rowHeight = 1 ;
    int rowHeightW = 1 ;
    Object yt = null;
    tableSize = new int[2] ;
    tableSize[0] = x.getM() ;
    tableSize[1] = x.getN()  ;
    Double[] intvec = ((SheetObject)strcelldata).sizeof();
    numSheetHeaderRows = (int)intvec[0].doubleValue();
    numSheetHeaderCols = (int)intvec[1].doubleValue();
    if(numSheetHeaderRows > 0 && numSheetHeaderCols > 0 ){
      textData = ((SheetObject)strcelldata).getCells();
    }else{
      textData = null;
    }
    menuNames = ((SheetObject)this.strcelldata).getmenus();
    menuStatus = new boolean[menuNames.length];
  }

  public Object getValueAt(int row, int col){

    if(col == 0){
      // Row numbers are 1-based: row 0 shows "1".
      return new Integer(row+1).toString();
    }else{
      // A null value shows as a single space.
      if(super.getValueAt(row,col - 1) == null){
        return " ";
      }else{
        String mydata = super.getValueAt(row,col - 1).toString();
        // Example: with a 2-by-3 text block, a NaN at row 0, column 1 shows textData[0][0].
        if(textData != null && mydata.equals("NaN")
            && row < numSheetHeaderRows && col -1 < numSheetHeaderCols){
          return textData[row][col-1];
        }else{
          if(mydata.equals("NaN")){
            return " ";
          }else{
            return mydata;
          }
        }
      }
    }
  }
  public String getColumnName(int thisColumn){
    return ((SheetObject)this.strcelldata).getColNames()[thisColumn];
  }
  public int getColumnCount(){
    // The extra column holds the row numbers.
    return tableSize[1]+1;
  }
  public void javasend(String command, String arg) {
    String[] mytemp = new String[2];
    mytemp[0] = command;
    mytemp[1] = arg;
    try {
      new Thread(new MLthread(
          (SheetObject)strcelldata,"javasend",
          (Object[])mytemp )).start();
    }catch (NoSuchMethodException excep) {}
  }

  public String[] getMenus() {
    return menuNames;
  }

  public boolean[] getMenuStatus() {
    return menuStatus;
  }
  /**
   * Does nothing, so this model never triggers a reload or repaint from the UDD object.
   */
  public void addSheetObjectListener( STable thisTable){
  }
  public void writeUDDdata(){
  }

  public boolean getLeadingCol(){
    return true;
  }

  public boolean getBlankCell(int rowIndex, int columnIndex){
    return false;
  }

  public boolean getBlankRow(int rowIndex){
    return false;
  }
  
  public void setMenuStatus(boolean[] thisMenuStatus){
    for(int i=0;i<thisMenuStatus.length;i++){
      menuStatus[i] = thisMenuStatus[i] ;
    }
  }
  
}
