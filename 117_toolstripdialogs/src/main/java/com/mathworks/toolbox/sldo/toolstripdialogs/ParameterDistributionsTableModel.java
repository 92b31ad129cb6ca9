package com.mathworks.toolbox.sldo.toolstripdialogs;

import com.mathworks.toolbox.control.tableclasses.AttributiveCellTableModel;
import com.mathworks.toolbox.control.tableclasses.DefaultCellAttribute;

/**
 * The ParameterDistributionsTableModel class is the UI component that describes
 * the format and behavior of the Parameter Distribution table.
 */
public class ParameterDistributionsTableModel extends AttributiveCellTableModel {
  /* Private class data */
  /** Serial number. */
  private static final long serialVersionUID = 24362462;


  /* Class constructor */
  /**
   * Constructor of the class.
   */
  public ParameterDistributionsTableModel(String[] columnNames, int rowCount) {
    // invoke the super class constructor
    super(new Object[rowCount][columnNames.length], columnNames);

    // set cell attributes specific to the data in this table
    cellAtt = new DefaultCellAttribute(rowCount, columnNames.length);
  } // ParameterDistributionsTableModel()


  /**
   * Returns true for all the editable cells in the table
   *
   * @param rowIndex    Index of the row (0-based)
   * @param columnIndex Index of the column (0-based)
   *
   * @return            true if the cell is editable
   */
  public boolean isCellEditable(int rowIndex, int columnIndex) {
    // Columns 0, 2, 4 and 6 (the parameter name and the pair labels) are never editable.
    boolean edit = false;

    // the distribution, the first parameter value and the cross correlation column
    // are always editable; the other parameter values only when they are not empty
    if (columnIndex == 1 || columnIndex == 3 || columnIndex == 8) {
      edit = true;
    } else if (columnIndex == 5 || columnIndex ==7) {
      // Example: for the row "Gain, Uniform, lower:, 0.72, upper:, 0.88", column 5 holds "0.88"
      // and is editable. For a Poisson row, column 5 holds "" and is not.
      String text = (String)getValueAt(rowIndex, columnIndex);
      edit = text != null && !text.isEmpty();
    }
    return edit;
  } // isCellEditable()


  /**
   * Sets the data in the cell specified by the given row and column.
   * This flavor of the setValueAt() method allows the caller to
   * suppress the automatic firing of a TableChangedEvent, useful
   * for the callback method when the change is originated from the
   * user editing the value of the cell (calling the fireTable*_()
   * methods here might result in re-entrancy problems)
   *
   * @param value       Value to be set on the cell
   * @param rowIndex    Index of the row (0-based)
   * @param columnIndex Index of the column (0-based)
   * @param fireEvent   Fire a TableChangedEvent when true
   */
  public void setValueAt(Object value, int rowIndex, int columnIndex,
                         boolean fireEvent) {
    // Writes straight into the backing array. Indices are 0-based, and out-of-range values throw
    // ArrayIndexOutOfBoundsException.
    data[rowIndex][columnIndex] = value;
    // Pass false when called from the table's own edit callback, to avoid re-entrant events.
    if (fireEvent) {
      fireTableCellUpdated(rowIndex, columnIndex);
    }
  } // setValueAt()

} // ParameterDistributionsTableModel()
