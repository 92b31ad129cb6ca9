/*
 * Shows an int or double array as a one-column editable table with Append/Insert and Delete
 * buttons, and tells ValueValidityListeners whether every row holds a number that parses. Each
 * constructor picks the mode by making one of fDoubleArray or fIntArray non-null, and later
 * methods branch on which one is set. Three structures must stay aligned row by row: the table
 * model with the displayed text, the typed list with the last value that parsed, and fValidByRow.
 * The button callbacks grow or shrink all three together. The cell editor updates the list and the
 * row flag when an edit stops, and validityChanged folds the flags into fValid and fires an event
 * only when that total flips.
 */
package com.mathworks.beans.editors;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTable;
import com.mathworks.mwswing.MJTextField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

/**
 * <code>PrimitiveArrayEditPanel</code> is a panel that allows editting of double or
 * integer arrays inside the property editor mechanism
 *
 */
public class PrimitiveArrayEditPanel extends MJPanel implements ValueValiditySource, ActionListener
{
  /**
   * Localized resources -- provides strings for uninternationalized components.
   */
  private final static ResourceBundle fRes = ResourceBundle.
  getBundle("com.mathworks.beans.editors.resources.RES_Editors");

  /**
   * Colour given back to valid or selected cells; the renderer is one shared component, so a red
   * foreground set for one cell would persist to the next unless reset.
   */
  private static Color sDefaultForeground = UIManager.getColor("textText");

  private static final String APPEND_TEXT = fRes.getString("button.append");
  private static final String INSERT_TXT = fRes.getString("button.insert");
  private static final String DEL_TXT = fRes.getString("button.delete");
  /**
   * Command of the single Append/Insert button; its label follows the selection but the command
   * stays the same.
   */
  private static final String DUP_CMD = "AppendInsert";
  private static final String DEL_CMD = "Delete";

  /**
   * Only one list is non-null and it selects the mode; each element is the last value that parsed
   * for its row, so a failed edit keeps the previous number.
   */
  private List<Double> fDoubleArray = null;
  private List<Integer> fIntArray = null;

  private Vector<ValueValidityListener> fEars = new Vector<ValueValidityListener>(2, 5);
  /**
   * Aggregate validity, true only when every entry of fValidByRow is true; starts true.
   */
  private boolean fValid;

  /**
   * Whether or not specific rows are valid (same ordering as the table rows).
   */
  private boolean fValidByRow[];

  private MJTable fTable;
  /**
   * Null until initDouble or initInt runs, which happens for a non-null constructor array or on
   * the first Append.
   */
  private DefaultTableModel fModel;
  private MJButton fDeleteButton;
  private MJButton fAppendInsertBtn;

  public PrimitiveArrayEditPanel(double[] wrappedArray)
  {
    super(new BorderLayout());
    fDoubleArray = new ArrayList<Double>();
    fTable = new MJTable();
    // With a null array no model is built and fValidByRow stays null, which tells actionPerformed
    // that the first Append must build the table.
    if(wrappedArray != null)
    {
      initDouble(wrappedArray);
    }
    finishSetup();
  }

  public PrimitiveArrayEditPanel(int[] wrappedArray)
  {
    super(new BorderLayout());
    fIntArray = new ArrayList<Integer>();
    fTable = new MJTable();
    if(wrappedArray != null)
    {
      initInt(wrappedArray);
    }
    finishSetup();
  }

  private void initDouble(double[] wrappedArray)
  {
    // Rebuilds all three parallel structures from scratch, so actionPerformed can also use it to
    // start a one-row table; every initial value counts as valid.
    fValidByRow = new boolean[wrappedArray.length];
    fDoubleArray.clear();
    fModel = new DefaultTableModel(wrappedArray.length, 1);
    for(int ii = 0; ii < wrappedArray.length; ii++)
    {
      fModel.setValueAt(Double.toString(wrappedArray[ii]), ii, 0);
      fDoubleArray.add(wrappedArray[ii]);
      fValidByRow[ii] = true;
    }
    fTable.setModel(fModel);
    fTable.getColumnModel().getColumn(0).setHeaderValue("Double Values");
    ValidationCellEditor cellEditor = new ValidationCellEditor();
    // Editing needs a double click, so a single click only selects the row and updates the
    // buttons.
    cellEditor.setClickCountToStart(2);
    fTable.getColumnModel().getColumn(0).setCellEditor(cellEditor);
    fTable.getColumnModel().getColumn(0).setCellRenderer(new ValidationCellRenderer());
  }

  private void initInt(int[] wrappedArray)
  {
    fValidByRow = new boolean[wrappedArray.length];
    fIntArray.clear();
    fModel = new DefaultTableModel(wrappedArray.length, 1);
    for(int ii = 0; ii < wrappedArray.length; ii++)
    {
      // The int model starts with Integer objects, while rows added later hold Strings; both
      // display through toString.
      fModel.setValueAt(wrappedArray[ii], ii, 0);
      fIntArray.add(wrappedArray[ii]);
      fValidByRow[ii] = true;
    }
    fTable.setModel(fModel);
    fTable.getColumnModel().getColumn(0).setHeaderValue("Integer Values");
    ValidationCellEditor cellEditor = new ValidationCellEditor();
    cellEditor.setClickCountToStart(2);
    fTable.getColumnModel().getColumn(0).setCellEditor(cellEditor);
    fTable.getColumnModel().getColumn(0).setCellRenderer(new ValidationCellRenderer());
  }

  private void finishSetup()
  {
    fValid = true;

    fTable.setFillsViewportHeight(true);
    fTable.setShowGrid(false);
    fTable.setSelectionMode(DefaultListSelectionModel.SINGLE_SELECTION);
    // Ends an edit when the table loses focus, so stopCellEditing and its validation run before a
    // button acts.
    fTable.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
    fTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
    fTable.setSurrendersFocusOnKeystroke(true);

    MJScrollPane fScrollPane = new MJScrollPane(fTable);
    fScrollPane.setPreferredSize(new Dimension(200, 200));
    fTable.setTableHeader(null);
    fScrollPane.setColumnHeaderView(null);
    add(fScrollPane, BorderLayout.CENTER);

    fAppendInsertBtn = new MJButton(APPEND_TEXT);
    fAppendInsertBtn.setActionCommand(DUP_CMD);
    fAppendInsertBtn.addActionListener(this);

    fDeleteButton = new MJButton(DEL_TXT);
    fDeleteButton.setActionCommand(DEL_CMD);
    fDeleteButton.addActionListener(this);
    // Disabled until a row is selected; processSelectionChange keeps it in step.
    fDeleteButton.setEnabled(false);

    MJPanel jButtons = new MJPanel(new FlowLayout(FlowLayout.LEFT));
    jButtons.add(fAppendInsertBtn);
    jButtons.add(fDeleteButton);
    add(jButtons, BorderLayout.SOUTH);

    // Add our select listener for the buttons.
    fTable.getSelectionModel().addListSelectionListener(
    new ListSelectionListener()
    {
      public void valueChanged(ListSelectionEvent e)
      {
        // Only settled selections update the buttons, skipping intermediate events.
        if(!e.getValueIsAdjusting())
        {
          PrimitiveArrayEditPanel.this.processSelectionChange();
        }
      }
    });
  }

  public double[] getDoubleArray()
  {
    double[] temp = null;
    // Returns null rather than an empty array when there is no model or no rows, e.g. after every
    // row is deleted; IntArrayEditor.apply passes this result to setValue.
    if(fModel != null && fModel.getRowCount() > 0)
    {
      temp = new double[fDoubleArray.size()];
      for(int i = 0; i < fDoubleArray.size(); i++)
      {
        temp[i] = (double)fDoubleArray.get(i);
      }
    }
    return temp;
  }

  public int[] getIntArray()
  {
    int[] temp = null;
    if(fModel != null && fModel.getRowCount() > 0)
    {
      temp = new int[fIntArray.size()];
      for(int i = 0; i < fIntArray.size(); i++)
      {
        temp[i] = fIntArray.get(i);
      }
    }
    return temp;
  }

  /**
   * Callbacks for our append/insert and delete buttons.
   */
  @Override
  public void actionPerformed(ActionEvent ev)
  {
    // -1 when nothing is selected, meaning append at the end; otherwise insert before the selected
    // row.
    int row = fTable.getSelectedRow();
    if(DUP_CMD.equals(ev.getActionCommand()))
    {
      // adding case
      if(fValidByRow == null)
      {
        // First Append on a panel built from a null array: builds a one-row table holding zero,
        // since there are no arrays yet to grow.
        if(fDoubleArray != null)
        {
          initDouble(new double[] { 0.0 });
        }
        else if(fIntArray != null)
        {
          initInt(new int[] { 0 });
        }
      }
      else
      {
        String strValue = "";
        if(fDoubleArray != null)
        {
          double dbVal = 0;
          if(row < 0)
          {
            dbVal = 0.0;
            fDoubleArray.add(dbVal);
          }
          else
          {
            // Inserted case: duplicate the selected value before it.
            dbVal = fDoubleArray.get(row);
            // Example: list [5, 7] with row 1 selected becomes [5, 7, 7]; the copy takes index 1
            // and the original moves to 2.
            fDoubleArray.add(row, dbVal);
          }
          strValue = Double.toString(dbVal);
        }
        else if(fIntArray != null)
        {
          int intVal = 0;
          if(row < 0)
          {
            intVal = 0;
            fIntArray.add(intVal);
          }
          else
          {
            // Inserted case: duplicate the selected value before it.
            intVal = fIntArray.get(row);
            fIntArray.add(row, intVal);
          }
          strValue = Integer.toString(intVal);
        }
        // Add the new table entry and a 'true' entry in fValidByRow at the same position.
        if(row >= 0)
        {
          // Same index as the list insert, so model row i still matches list element i.
          fModel.insertRow(row, new String[]
          {
            strValue
          });
        }
        else
        {
          fModel.insertRow(fModel.getRowCount(), new String[]
          {
            strValue
          });
        }

        // Example: flags [T, F] with row 1 selected become [T, T, F]; a new row is valid because
        // it copies a parsed value or zero.
        boolean[] tmpValByRow = new boolean[fValidByRow.length + 1];
        if(row < 0)
        {
          System.arraycopy(fValidByRow, 0, tmpValByRow, 0, fValidByRow.length);
          tmpValByRow[fValidByRow.length] = true;
        }
        else
        {
          System.arraycopy(fValidByRow, 0, tmpValByRow, 0, row);
          tmpValByRow[row] = true;
          System.arraycopy(fValidByRow, row, tmpValByRow, row + 1, fValidByRow.length - row);
        }
        fValidByRow = tmpValByRow;
      }
    }
    else if(DEL_CMD.equals(ev.getActionCommand()))
    {
      // deleting case, only works for one at a time.

      fModel.removeRow(row);
      // Keeps the deleted index, or the new last row when the last row was deleted; example:
      // deleting row 2 of 3 selects row 1.
      int newSelectedRow = row <= fModel.getRowCount() - 1 ? row : fModel.getRowCount() - 1;
      if(newSelectedRow >= 0)
      {
        fTable.setRowSelectionInterval(newSelectedRow, newSelectedRow);
      }
      // Remove the row from the value list and the tracker array.
      int temp;
      if(fDoubleArray != null)
      {
        // row is an int, so List.remove(int) removes by index, not by value.
        fDoubleArray.remove(row);
      }
      else if(fIntArray != null)
      {
        fIntArray.remove(row);
      }
      boolean[] tmpValByRow2 = new boolean[fValidByRow.length - 1];
      // Copies the flags before the deleted index unchanged, counting down from row - 1 to 0.
      for(temp = row; temp-- > 0;)
      {
        tmpValByRow2[temp] = fValidByRow[temp];
      }
      for(temp = row; temp < tmpValByRow2.length;)
      {
        // The left index is taken before temp++ and the right side reads the incremented temp, so
        // each later flag moves down one; example: deleting row 1 of [T, F, T] gives [T, T].
        tmpValByRow2[temp++] = fValidByRow[temp];
      }
      fValidByRow = tmpValByRow2;
      // Buttons reset as if nothing were selected; the block below restores them when a row
      // remains.
      fAppendInsertBtn.setText(APPEND_TEXT);
      fDeleteButton.setEnabled(false);

      // Keep approximately the same row selected as before.
      if(row >= fTable.getRowCount())
      {
        row = fTable.getRowCount() - 1;
      }
      if(row >= 0)
      {
        fTable.setRowSelectionInterval(row, row);
        fDeleteButton.setEnabled(true);
        fAppendInsertBtn.setText(INSERT_TXT);
      }
    }

    // Let our validity listeners know.
    validityChanged();
  }

  /**
   * Update the button state when selections change.
   */
  private void processSelectionChange()
  {
    int selRow = fTable.getSelectedRow();
    // Delete needs a selected row to remove; the label tells whether a new row goes at the end or
    // before the selection.
    fDeleteButton.setEnabled(selRow >= 0);
    fAppendInsertBtn.setText((selRow >= 0) ? INSERT_TXT : APPEND_TEXT);
  }

  // //////////////////////////////////////////////////////////////
  // Methods for ValueValiditySource
  /**
   * Tell them whether our values are valid.
   */
  @Override
  public boolean isValueValid()
  {
    return fValid;
  }

  /**
   * Tell them when our value changes.
   */
  @Override
  public void addValueValidityListener(ValueValidityListener x)
  {
    fEars.addElement(x);
  }

  /**
   * Tell them when our value changes.
   */
  @Override
  public void removeValueValidityListener(ValueValidityListener x)
  {
    fEars.removeElement(x);
  }

  /**
   * Sends one event with the new aggregate to each listener in registration order, holding the
   * panel's lock while iterating.
   */
  private synchronized void fireValidityEvent(boolean val)
  {
    Enumeration<ValueValidityListener> ee = fEars.elements();
    ValueValidityEvent ev = new ValueValidityEvent(this, val);
    while(ee.hasMoreElements())
    {
      ValueValidityListener crap = ee.nextElement();
      crap.valueValidityChanged(ev);
    }
  }

  // ////////////////////////////////////////////////////////
  // Manager of the table

  /**
   * A TableCellRenderer which displays text in red if the row's value is
   * invalid and the cell is not selected.
   */
  private class ValidationCellRenderer extends DefaultTableCellRenderer
  {
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
      int row, int column)
    {
      Component result = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
      // Don't turn the text red if cell is currently selected; red text is hard to read
      // on a selected row, so just leave it highlighted the regular way in this case.
      if(isSelected || fValidByRow[row])
      {
        result.setForeground(sDefaultForeground);
      }
      else
      {
        // Red marks a row whose last edit did not parse.
        result.setForeground(Color.RED);
      }
      return result;
    }
  }

  /**
   * A composite cell editor which performs validation on the editor on stopping the
   * editing action
   */
  private class ValidationCellEditor extends DefaultCellEditor
  {

    public ValidationCellEditor()
    {
      super(new MJTextField());
      ((JTextField)getComponent()).setHorizontalAlignment(SwingConstants.LEFT);
    }

    @Override
    public boolean stopCellEditing()
    {
      Object myObject = super.getCellEditorValue();
      String strVal = (String)myObject;
      // Uses the selected row as the edited row, relying on single selection and the click that
      // starts editing.
      int row = fTable.getSelectedRow();
      // Validation runs before super.stopCellEditing, which still writes the text into the model,
      // so an unparsed entry stays visible in red.
      checkValidity(strVal, row);
      return super.stopCellEditing();
    }

    /**
     * Override to avoid the cell editor selecting all the text
     */
    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
    {
      // Passes an empty string instead of the cell value, so the field starts blank rather than
      // showing the current number.
      MJTextField result = (MJTextField)super.getTableCellEditorComponent(table, "", isSelected, row, column);
      result.setSelectAllOnFocus(false);

      return result;
    }
  }

  /**
   * When a cell editor terminates, we check its value to see if it's good or
   * not.
   */
  private boolean checkValidity(String str, int row)
  {
    boolean success = false;
    // Null or empty text counts as invalid and leaves the list value unchanged.
    if((str != null) && !str.isEmpty())
    {
      try
      {
        if(fDoubleArray != null)
        {
          // Double.valueOf accepts forms such as "1e3"; Integer.parseInt rejects "1.5" and values
          // outside the int range, both through NumberFormatException.
          double dval = Double.valueOf(str);
          fDoubleArray.set(row, dval);
        }
        else if(fIntArray != null)
        {
          int ival = Integer.parseInt(str);
          fIntArray.set(row, ival);
        }
        success = true;
      }
      catch(NumberFormatException e)
      {
        // Not valid
        success = false;
      }
    }
    // Only a change in this row's flag triggers the aggregate recompute, so retyping a valid
    // number fires nothing.
    if(fValidByRow[row] != success)
    {
      fValidByRow[row] = success;
      validityChanged();
    }
    return success;
  }

  /**
   * Determines our overall validity state and notifies listeners when it changes.
   */
  private void validityChanged()
  {
    // With no rows the loop leaves succ true, so an empty array counts as valid.
    boolean succ = true;
    for(boolean element : fValidByRow)
    {
      succ = succ && element;
    }

    // Listeners hear only flips of the aggregate, not every edit.
    if(succ != fValid)
    {
      fValid = succ;
      fireValidityEvent(fValid);
    }
  }
}
