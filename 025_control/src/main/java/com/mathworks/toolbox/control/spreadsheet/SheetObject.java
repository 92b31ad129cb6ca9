package com.mathworks.toolbox.control.spreadsheet;

/** 
 *	Interface <code>SheetObject</code> through which
 *  the spreadsheet classes access the UDD sheet object.
 */

public interface SheetObject{
  /**
   * Every model casts its UDD object to this. sizeof gives rows then columns, and the Boolean
   * arrays are indexed by row or column.
   */
  public String[] getColNames();
  public Double[] sizeof();
  public String[] getmenus();
  public void javasend(String command, String arg) ;
  public double resetCells(String[][] cellData);
  public String[][] getCells();
  public boolean getleadingcolumn();
  public boolean getreadonly() ; 
  public Boolean[] geteditcols();
  public Boolean[] geteditrows();
  
}
