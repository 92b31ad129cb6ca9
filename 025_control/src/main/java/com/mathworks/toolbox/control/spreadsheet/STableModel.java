/*
 * Holds a copy of a SheetObject's string cells, size, edit flags and menu names, loaded by
 * setModel and reloaded by writeUDDdata when the UDD celldata property changes. The model listens
 * to its own events. Each setValueAt therefore leads to tableChanged, which writes the whole cell
 * array back to the sheet object and sends "tablecellchanged", unless the model is read-only. Rows
 * flagged as not editable count as blank, and STable uses that to tint cells and block selection.
 */
package com.mathworks.toolbox.control.spreadsheet;

import com.mathworks.jmi.bean.UDDObject;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;

public class STableModel extends AbstractTableModel
    implements TableModelListener, STableModelInterface {

  private String[][] cellData;
  private int numCols;
  private int numRows;
  private UDDObject thisObject;
  protected boolean leadingcol;
  private boolean readonly;
  /**
   * A cell is editable only when both its column flag and its row flag are true.
   */
  private Boolean[] editableCols;
  private Boolean[] editableRows;
  private SheetObjectListener listener;
  private String[] menuNames;
  private boolean menuStatus[];

  public STableModel(UDDObject thisObject) {
    setModel(thisObject);
    this.addTableModelListener(this);
  }

  /**     Called whenever new data is sent to Java.
      *         The old data is replaced and lost.
      */
  public void setModel(UDDObject thisObject) {
    // The object passed in must also implement SheetObject.
    readonly = ((SheetObject)thisObject).getreadonly();
    leadingcol = ((SheetObject)thisObject).getleadingcolumn();
    editableCols = ((SheetObject)thisObject).geteditcols();
    editableRows = ((SheetObject)thisObject).geteditrows();
    Object[] intvec = ((SheetObject)thisObject).sizeof();
    // sizeof gives Doubles holding row and column counts; they are cast down to int.
    numRows = (int) ((Double) intvec[0]).doubleValue();
    numCols = (int) ((Double) intvec[1]).doubleValue();
    this.thisObject = thisObject;
    cellData = new String[numRows][numCols];
    // When either dimension is zero there are no cells, and getValueAt returns "" everywhere.
    if (numRows > 0 && numCols > 0) {
      cellData = ((SheetObject)thisObject).getCells();
    }else{
      cellData = null;
    }
    menuNames = ((SheetObject)this.thisObject).getmenus();
    // Starts all false, sized to the menu names; setMenuStatus copies flags into it.
    menuStatus = new boolean[menuNames.length];
  }

  public int getRowCount() {
    return numRows;
  }

  public int getColumnCount() {
    return numCols;
  }

  public Object getValueAt(int rowIndex, int columnIndex) {
    // Returns "" instead of failing when there is no data or the row is out of range.
    if (cellData != null && rowIndex < numRows &&
        columnIndex <= numCols) {
      return cellData[rowIndex][columnIndex];
    }else{
      return "";
    }
  }

  public boolean isCellEditable(int rowIndex, int columnIndex) {
    if (editableCols[columnIndex] && editableRows[rowIndex]) {
      return true;
    }else{
      return false;
    }
  }

  public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
    cellData[rowIndex][columnIndex] = aValue.toString();
    fireTableCellUpdated(rowIndex, columnIndex);
  }

  /**
   * Fires for this model's own events, including each setValueAt. The whole array is sent back,
   * then "tablecellchanged" is sent with a single-space argument.
   */
  public void tableChanged(TableModelEvent e) {
    if (readonly) {
    }else{
      ((SheetObject)thisObject).resetCells(cellData);
      javasend("tablecellchanged"," ");
    }
  }

  public String getColumnName(int thisColumn) {
    return ((SheetObject)this.thisObject).getColNames()[thisColumn];
  }

  public void javasend(String command, String arg) {
    String[] mytemp = new String[2];
    mytemp[0] = command;
    mytemp[1] = arg;
    try {
      new Thread(new MLthread(
          (SheetObject)thisObject,"javasend",
          (Object[])mytemp )).start();
    }catch (NoSuchMethodException excep) {}
  }

  public String[] getMenus() {
    return menuNames;
  }

  public boolean[] getMenuStatus() {
    return menuStatus;
  }

  public void setMenuStatus(boolean[] thisMenuStatus) {
    for (int i = 0; i < thisMenuStatus.length; i++) {
      menuStatus[i] = thisMenuStatus[i];
    }
  }

  public void addSheetObjectListener(STable thisTable) {
    // Watches PostSet on "celldata"; the listener's execute calls writeUDDdata and queues a single
    // table repaint. The field keeps the listener referenced.
    listener = new SheetObjectListener(
        thisObject,
        thisObject.findProperty("celldata"),
        "PropertyPostSet",
        thisTable);

  }

  /** Reload the <code>cellData</code> info from the
      *   <code>UDDobject</code>. This is needed when
      * the <code>UDD</code> in another window is updated.
      */
  public void writeUDDdata() {
    // Reloads only the size and the cells; edit flags and menus stay as setModel loaded them, and
    // no table event is fired.
    Object[] intvec = ((SheetObject)thisObject).sizeof();
    numRows = (int) ((Double) intvec[0]).doubleValue();
    numCols = (int) ((Double) intvec[1]).doubleValue();
    cellData = ((SheetObject)thisObject).getCells();
  }

  public boolean getLeadingCol() {
    return leadingcol;
  }

  public boolean getBlankCell(int rowIndex, int columnIndex) {
    // With a leading column, column 0 of a non-editable row stays unblank so it keeps the header
    // look. For example, with row 3 not editable, column 0 gives false and column 2 gives true.
    if (!editableRows[rowIndex] &&
        ((leadingcol && columnIndex > 0) || !leadingcol ) ) {
      return true;
    }else{
      return false;
    }
  }

  public boolean getBlankRow(int rowIndex) {
    if (!editableRows[rowIndex]) {
      return true;
    }else{
      return false;
    }
  }
}
