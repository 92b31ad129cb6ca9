package com.mathworks.toolbox.curvefit;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.NativeMatlab;
import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJTable;
import com.mathworks.services.message.MWLooper;

import java.awt.Component;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;

/**
 * This class starts Curve Fitting.  A single instance is created,
 * which creates the fitting control panel.
 */
public class CurveFitting
{
  static boolean showColors = false;

  private MWLooper fLooper = new MWLooper("Looper-CurveFitting");

  /**
   * MATLAB calls are queued on this class's own looper, which releaseLooper stops.
   */
  Matlab MATLAB = new Matlab(fLooper);
    ControlPanel controlPanel = null;
    static ResourceBundle fRes = java.util.ResourceBundle.getBundle("com.mathworks.toolbox.curvefit.resources.RES_CurveFit");

  /**
   * Static instance of this tool.
   */
static CurveFitting curveFitting = null;

  /**
   * Command to get this tool started.
   */
  public static void showCurveFitting()
  {
      // Only the first call creates the tool; later calls do nothing while an instance exists.
      if (curveFitting == null)
      {
          curveFitting = new CurveFitting();
      }
  }

  /**
   * Returns the running instance, or null if the tool has not been started.
   */
  public static CurveFitting getCurveFitting()
  {
      return curveFitting;
  }

  /**
   * Constructor for the CurveFitting class.
   * Creates the control panel (the Model) if it does not exist yet.
   */
  public CurveFitting()
  {
      // Each new CurveFitting builds its own ControlPanel, which also replaces the shared
      // ControlPanel.controlPanel.
      if (controlPanel == null)
      {
          controlPanel = new ControlPanel(MATLAB);
      }
  }

  /**
   * Method to tell the looper to quit.
   */
  public void releaseLooper()
  {
      fLooper.quit();
  }

  /**
   * Method to access strings from the resource file.
   */
  static String getString(final String key)
  {
    // A missing key or any other lookup failure yields a marker string containing the key instead
    // of an exception, so callers always get text to show.
    try
    {
      return fRes.getString(key);
    }
    catch (Exception e)
    {
      return "MISSING RESOURCE: " + key;
    }
  }

  /**
   * Method to allow Warning Dialogs to be thrown.
   */
  public void CFWarnDlg(String message, String title)
  {
      MJOptionPane.showMessageDialog(new CFFrame(), message, title, JOptionPane.WARNING_MESSAGE);
  }

  //method to check a name for badness :)
  static String nameChecker(Component cfFrame, String type, String name)
  {
      // Both rejections return an empty string after showing an error; an accepted name comes back
      // trimmed, e.g. "  fit 1 " becomes "fit 1". A null name throws NullPointerException.
      if (name.equals(""))
      {
          MJOptionPane.showMessageDialog(cfFrame, CurveFitting.format("error.noName", type), CurveFitting.getString("title.noName"), JOptionPane.ERROR_MESSAGE);
          return name;
      }
      name = name.trim();
      if (name.equals(""))
      {
          MJOptionPane.showMessageDialog(cfFrame, CurveFitting.getString("error.noOnlySpacesAllowed"), CurveFitting.getString("title.invalidName"), JOptionPane.ERROR_MESSAGE);
          return name;
      }
      return name;
  }

  //method to sort the numbers of the selected table rows in descending order;
  //use for removing multiple rows from tables
  public int[] sortDescending(int[] data)
  {
      // Sorts the given array in place and returns that same array, so the caller's array is
      // reordered. Duplicates are kept, e.g. {1, 4, 2, 4} becomes {4, 4, 2, 1}.
      int temp = 0;
      for (int i = 0; i < data.length; i++)
      {
          for (int j = (i + 1); j < data.length; j++)
          {
              if (data[i] < data[j])
              {
                  temp = data[i];
                  data[i] = data[j];
                  data[j] = temp;
              }
          }
      }
      return data;
  }

  static String format(String key)
  {
    // Fills {0}, {1}, {2} in the resource pattern with the arguments in order. MessageFormat
    // treats single quotes in the pattern as escapes, so a literal quote must be written twice.
    return formatHelper(key, new Object[0]);
  }
  static String format(String key, String str)
  {
    return formatHelper(key, new Object[] { str });
  }
  static String format(String key, String str1, String str2)
  {
    return formatHelper(key, new Object[] { str1, str2 });
  }
  static String format(String key, String str1, String str2, String str3)
  {
      return formatHelper(key, new Object[] { str1, str2, str3 });
  }
  private static String formatHelper(String key, Object[] params)
  {
    return MessageFormat.format(getString(key), params);
  }

  //method to ensure that setPropertyValue calls from the event dispatch thread happen when MATLAB is ready
  public void setSafePropertyValue(UDDObject uddObj, String property, Object value)
  {
      // From the event dispatch thread the property is set later, once MATLAB is ready; from any
      // other thread it is set before this method returns.
      if (SwingUtilities.isEventDispatchThread())
          Matlab.whenMatlabReady(new RunnableSetSafePropertyValue(uddObj, property, value));
      else
          uddObj.setPropertyValue(property, value);
  }
  //runnable that sets the property once MATLAB is ready
  private class RunnableSetSafePropertyValue implements Runnable
  {
      UDDObject uddObj;
      String property;
      Object value;

      //constructor
      public RunnableSetSafePropertyValue(UDDObject uddObj, String property, Object value)
      {
          this.uddObj = uddObj;
          this.property = property;
          this.value = value;
      }

      //set it!
      public void run()
      {
          uddObj.setPropertyValue(property, value);
      }
  }

  //method to safely remove rows
  public void safeRemoveRow(MJTable table, TableModelListener tML, int[] rows)
  {
      // On the MATLAB thread the removal is handed to the event dispatch thread; otherwise it runs
      // at once on the calling thread.
      if (NativeMatlab.nativeIsMatlabThread())
          SwingUtilities.invokeLater(new RunnableSafeRemoveRow(table, tML, rows));
      else
          safeRemoveRowDoIt(table, tML, rows);
  }
  //runnable to remove those rows safely
  private class RunnableSafeRemoveRow implements Runnable
  {
      MJTable table;
      TableModelListener tableModelListener;
      int[] rows;

      //constructor
     public RunnableSafeRemoveRow(MJTable table, TableModelListener tableModelListener, int[] rows)
      {
          this.table = table;
          this.tableModelListener = tableModelListener;
          this.rows = rows;
      }

      //do it!
      public void run()
      {
          safeRemoveRowDoIt(table, tableModelListener, rows);
      }
  }
  //method that removes the rows while the table listener is detached
  public void safeRemoveRowDoIt(MJTable table, TableModelListener tMListener, int[] row)
  {
      // Removing the highest indices first keeps the remaining indices valid. For rows {1, 3},
      // removing 3 then 1 drops the intended rows, while removing 1 first would shift the old row
      // 4 into index 3.
      row = sortDescending(row);
      // The listener is detached so these changes send it no events, and it is re-added
      // afterwards.
      table.getModel().removeTableModelListener(tMListener);
      // The model must be a DefaultTableModel for removeRow.
      DefaultTableModel tM = (DefaultTableModel)table.getModel();
      for (int i = 0; i < row.length; i++)
      {
          tM.removeRow(row[i]);
      }
      table.getModel().addTableModelListener(tMListener);
  }

  //method to set the value of specific cells in a table
  //without setValueAt notifying the listener
  public void safeSetValueAt(MJTable table, TableModelListener tML, Object[] value, int[] row, int[] column)
  {
      if (NativeMatlab.nativeIsMatlabThread())
          SwingUtilities.invokeLater(new RunnableSafeSetValueAt(table, tML, value, row, column));
      else
          safeSetValueAtDoIt(table, tML, value, row, column);
  }
  //runnable that will set the values of a table independant of the thread it is on
  private class RunnableSafeSetValueAt implements Runnable
  {
      MJTable table;
      TableModelListener tableModelListener;
      Object[] value;
      int[] row;
      int[] column;

      //constructor
      public RunnableSafeSetValueAt(MJTable table, TableModelListener tableModelListener, Object[] value, int[] row, int[] column)
      {
          this.table = table;
          this.tableModelListener = tableModelListener;
          this.value = value;
          this.row = row;
          this.column = column;
      }

      //set it!
      public void run()
      {
          safeSetValueAtDoIt(table, tableModelListener, value, row, column);
      }
  }
  //method that sets the value of the specified cells
  public void safeSetValueAtDoIt(MJTable table, TableModelListener tableModelListener, Object[] value, int[] row, int[] column)
  {
      table.getModel().removeTableModelListener(tableModelListener);
      // value, row and column are parallel arrays: entry i goes to cell (row[i], column[i]), so
      // row and column must be at least as long as value.
      for (int i = 0; i < value.length; i++)
      {
          table.getModel().setValueAt(value[i], row[i], column[i]);
      }
      table.getModel().addTableModelListener(tableModelListener);
  }

  //method to safely add a row to a table
  public void safeAddRow(final MJTable table, final TableModelListener tableModelListener, final Object[] data)
  {
          // Always deferred to the event dispatch thread, whatever the calling thread, so the row
          // appears after this returns.
          SwingUtilities.invokeLater(new RunnableSafeAddRow(table, tableModelListener, data, false));
  }
  //safeAddRow method that selects the new row
  public void safeAddRow(final MJTable table, final TableModelListener tableModelListener, final Object[] data, final boolean selectTheRow)
  {
          SwingUtilities.invokeLater(new RunnableSafeAddRow(table, tableModelListener, data, selectTheRow));
  }
  //runnable to add the row, and possibly select it
  private class RunnableSafeAddRow implements Runnable
  {
      MJTable table;
      TableModelListener tableModelListener;
      Object[] data;
      boolean selectNewRow;

      //constructor
      public RunnableSafeAddRow(MJTable table, TableModelListener tableModelListener, Object[] data, boolean selectNewRow)
      {
          this.table = table;
          this.tableModelListener = tableModelListener;
          this.data = data;
          this.selectNewRow = selectNewRow;
      }

      //add it!
      public void run()
      {
          table.getModel().removeTableModelListener(tableModelListener);
          ((DefaultTableModel)table.getModel()).addRow(data);
          // The new row is the last one, so this scrolls it into view.
          table.scrollRectToVisible(table.getCellRect(table.getRowCount() - 1, 0, true));
          if (selectNewRow)
          {
              int selectedRow =  table.getRowCount() - 1;
              // Replaces any existing selection with just the new row.
              table.setRowSelectionInterval(selectedRow, selectedRow);
          }
          table.getModel().addTableModelListener(tableModelListener);
      }
  }
}
