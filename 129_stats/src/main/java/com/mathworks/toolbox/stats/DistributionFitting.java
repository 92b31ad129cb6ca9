package com.mathworks.toolbox.stats;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJTable;

import java.awt.Component;
import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;

/**
 * This is the Distribution Fitting Tool package.  It is the central location for 
 * storing and accessing variables that are needed globally, or in many other 
 * objects. One instance of this object should be created during startup, and any
 * other object that needs to access this information should call: <p><br>
 * <code>DistributionFitting df = DistributionFitting.getDistributionFitting()</code><p>
 *
 */

public class DistributionFitting {
   static boolean  showColors = false;
   public Matlab MATLAB = new Matlab();
    
   /**
    * Loaded when the class loads. A missing bundle throws there and the class fails to initialise.
    */
   static ResourceBundle fRes =
      ResourceBundle.getBundle("com.mathworks.toolbox.stats.resources.RES_DistFit");
   /**
    * Stays null until showDistributionFitting runs. Callers such as DataSelector and Evaluate
    * dereference getDistributionFitting, so the tool must be started first.
    */
   static DistributionFitting distributionFitting = null;

    /**
    * This is the DataBase of the datasets.
    */
   public static UDDObject datasetList = null;

    /**
    * This is the DataBase of the fits.
    */
   public static UDDObject fitList = null;

    /**
    * This is the DataBase of the outliers.
    */
   public static UDDObject outlierList = null;

   public static UDDObject newOptions = null;
   
   // Vector of FitType objects
   private static Vector fitTypeVector = new Vector();

    /**
    * Starts the Distribution Fitting Tool.
    */
   public static void showDistributionFitting() {
      // Later calls keep the first instance and do nothing.
      if (distributionFitting == null) {
         distributionFitting = new DistributionFitting();
      }
   }

    /**
    * Returns an instance of the Distribution Fitting object. <p>
    * @return      DistributionFitting
    */
   public static DistributionFitting getDistributionFitting() { return distributionFitting; }

    /**
    * Creates the Distribution Fitting object. <p><br>
    * Fetches the UDD objects for the Data Sets, Fits and 
    * Outliers DataBase from MATLAB if they are not already set. <p>
    */
   public DistributionFitting() {
      // Each database is fetched only while still null, so the statics are shared by all
      // instances. With one shared try, a failure leaves that list and the ones after it null,
      // prints the trace and aborts construction, so no instance is registered.
      try {
         if (datasetList == null) {
            Matlab matlab = MATLAB;
            datasetList = (UDDObject)Matlab.mtFeval("dfswitchyard", 
                    new Object[] {"dftoolgetudd", "getdsdb"}, 1);
            }
         if (fitList == null) {
            Matlab matlab = MATLAB;
            fitList = (UDDObject)Matlab.mtFeval("dfswitchyard", 
               new Object[] {"dftoolgetudd", "getfitdb"}, 1);
            }
         if (outlierList == null) {
           Matlab matlab = MATLAB;
            outlierList = (UDDObject)Matlab.mtFeval("dfswitchyard", 
               new Object[] {"dftoolgetudd", "getoutlierdb"}, 1);
           }
        }
      catch (Exception e) 
        {  
   
           e.printStackTrace();
           throw new RuntimeException(e);
         }
        }

   // Get all the fit types as a vector of FitType objects
   public Vector getFitTypes() { return fitTypeVector; }

   // Remove all the fit types
   public void clearFitTypes() { fitTypeVector.clear(); }
   
   // Add a fit type
   public void addFitType(String realName, String displayName, String fitObject, 
      Object[] parmNames, Object[] parmDescriptions, Object[] parmFlags, 
      double lowerBound, double upperBound, 
      boolean showParamOpt, boolean showLBoundOpt, boolean showUBoundOpt, boolean squeezeDisplay) {
   
      // All arrays are sized by parmNames, so parmDescriptions and parmFlags must be at least as
      // long. Null names and descriptions become "". A flag is true only if its text is exactly
      // "true", and a null flag throws.
      String parms[] = new String[parmNames.length];
      String desc[] = new String[parmNames.length];
      boolean flags[] = new boolean[parmNames.length];

      for (int i = 0; i < parmNames.length; i++) {
         if (parmNames[i] != null) {
            parms[i] = parmNames[i].toString();
         } else {
            parms[i] = "";
         }
         if (parmDescriptions[i] != null) {
            desc[i] = parmDescriptions[i].toString();
         } else {
            desc[i] = "";
         }
         if (parmFlags[i].toString().equals(
            "true")) {
            flags[i] = true;
         } else {
            flags[i] = false;
         }
      }
      
      FitType fitType = new FitType(realName, displayName, fitObject, parms, desc, flags, 
         lowerBound, upperBound, showParamOpt, showLBoundOpt, showUBoundOpt, 
         squeezeDisplay);
      // Appended without a duplicate check. getFitTypeDisplayName uses the first entry with a
      // matching real name.
      fitTypeVector.addElement(fitType);

   }
   
   // Get the display name of the fit type, given its real name.
   public String getFitTypeDisplayName(String realName) {
      // Returns the real name itself when no fit type matches. A null realName throws.
      String displayName = new String(realName);
      for (int iloop = 0; iloop < fitTypeVector.size(); iloop++) {
         FitType fitType = (FitType)(fitTypeVector.elementAt(iloop));
         if (displayName.equals(fitType.getRealName())) {
            displayName = fitType.getDisplayName();
            break;
         }
      }
      return displayName;
   }

    /**
    * Gets the string for a given key in the resource file. <p>
    *
    * @param   key    String, the key used to look up the value in the resource file.
    * @return        String, The value of the property.
    */
   static String getString(String key) {
      // A missing key yields visible placeholder text instead of an exception, e.g. "MISSING
      // RESOURCE: title.evaluate".
      String s;
      try {
         s = fRes.getString(key);
      } catch (Exception e) {
         // problem with resource key
         s = "MISSING RESOURCE: " + key;
      }
      return s;
   }

    /**
    * Validates a name, showing an error if it is empty or only spaces. <br>
    * Returns the trimmed name, or the name unchanged if it is empty.
    */
   static String nameChecker(Component parent, String resourceKey, String name) {
      // Callers detect a rejected name by an empty result. "" is reported and returned, and "   "
      // is reported and returned as "". "  fit1 " returns "fit1". A null name throws.
      if (name.equals("")) {
         MJOptionPane.showMessageDialog(parent, 
            format("error.noName", resourceKey),
            getString("title.noName"),
            JOptionPane.ERROR_MESSAGE);
         return name;
      }

      name = name.trim();
      if (name.equals("")) {
         MJOptionPane.showMessageDialog(
            parent, 
            getString("error.noOnlySpacesAllowed"),  
            getString("title.invalidName"), 
            JOptionPane.ERROR_MESSAGE);
      }

      return name;
   }

    /**
    * Returns the formatted resource string for a key.
    */
   static String format(String key) { 
      return formatHelper(key, new Object[] {}); 
   }

    /**
    * Returns the formatted resource string for a key.
    * Given the key, this method looks up the resource string, 
    * embeds the argument in it and returns the formatted string. 
    */
   static String format(String key, String firstArg) { 
      Object[] args = new Object[] {firstArg};
      return formatHelper(key, args); 
   }

    /**
    * Returns the formatted resource string for a key.
    */
   static String format(String key, String firstArg, String secondArg) { 
      Object[] args = new Object[] {firstArg, secondArg};
      return formatHelper(key, args); 
   }
    /**
    * Returns the formatted resource string for a key.  */
   static String format(String key, String firstArg, String secondArg, 
      String thirdArg) { 
      Object[] args = new Object[] {firstArg, secondArg, thirdArg};
      return formatHelper(key, args); 
   }


    /**
    * Returns the resource string for the key formatted with the arguments.
    */
   private static String formatHelper(String key, Object[] args) { 
      // MessageFormat fills {0}, {1}... in order, so "Fit {0} exists" with "a" gives "Fit a
      // exists". Single quotes in the resource text act as escapes.
      return MessageFormat.format(getString(key), args);
   }


   private class RunnableSetSafePropertyValue implements Runnable {
      UDDObject uddObj;
      String property;
      Object value;
      
      public RunnableSetSafePropertyValue(UDDObject uddObj, String property, Object value) {
         this.uddObj = uddObj;
         this.property = property;
         this.value = value;
      }
      
      public void run() {
         uddObj.setPropertyValue(property, value);
      }
   }
    /**
    * Changes the value of the property of a UDD object. <p>
    * On the event dispatch thread the change is deferred until MATLAB is ready.
    */

   public void setSafePropertyValue(UDDObject uddObj, String propertyName, Object value) {
      // On the event dispatch thread the set is queued and this returns first, so callers must not
      // expect the new value yet. Off that thread the set happens before returning.
      if (SwingUtilities.isEventDispatchThread()) {
         Matlab.whenMatlabReady(new RunnableSetSafePropertyValue(uddObj, propertyName, value));     
      } else {
         uddObj.setPropertyValue(propertyName, value);
      }
   }

   private class RunnableSafeRemoveRows implements Runnable {
      MJTable table;
      TableModelListener tableModelListener;
      int[] rows;
      
      public RunnableSafeRemoveRows(MJTable table, TableModelListener tableModelListener,
         int[] rows) {
         this.table = table;
         this.tableModelListener = tableModelListener;
         this.rows = rows;
      }
      
      public void run() {
         // The caller's listener is detached so these edits do not fire back into it. It is
         // reattached afterwards.
         table.getModel().removeTableModelListener(tableModelListener);
         // The table's model must be a DefaultTableModel, or the cast throws.
         DefaultTableModel dtm = (DefaultTableModel) table.getModel();
         // Rows must be in ascending order. For [1,3], row 3 is removed before row 1. Removing row
         // 1 first would move old row 3 to index 2.
         for (int iloop = rows.length-1; iloop >= 0; iloop--) { 
            // row numbers will be reordered, so we delete from last to first row.
            dtm.removeRow(rows[iloop]);
         }
         table.getModel().addTableModelListener(tableModelListener);
      }
   }
    /**
    * Deletes the rows passed in.
    *
    */
   public void safeRemoveRows(MJTable table, TableModelListener tableModelListener, int[] rows) {
      // Runs later on the event dispatch thread and returns before any row is removed.
      SwingUtilities.invokeLater(new RunnableSafeRemoveRows(table, tableModelListener, rows));
   }


   private class RunnableSafeSetValueAt implements Runnable {
      MJTable table;
      TableModelListener tableModelListener;
      Object[] value;
      int[] row, col;
      
      public RunnableSafeSetValueAt(MJTable table, TableModelListener tableModelListener,
         Object[] value, int[] row, int[] col) {
         this.table = table;
         this.tableModelListener = tableModelListener;
         this.value = value;
         this.row = row;
         this.col = col;
      }
      
      public void run() {
         table.getModel().removeTableModelListener(tableModelListener);
         // value, row and col are parallel arrays, and row and col must be at least value.length
         // long.
         for (int iloop = 0; iloop < value.length; iloop++) {
            table.getModel().setValueAt(value[iloop], row[iloop], col[iloop]);
         }
         table.getModel().addTableModelListener(tableModelListener);
      }
   }
    /**
    * Sets the value in the table given, and ensures that the table is current.
    *
    */
   public void safeSetValueAt(MJTable table, TableModelListener tableModelListener, Object[] value, int[] row, int[] col) {
      SwingUtilities.invokeLater(new RunnableSafeSetValueAt(table, tableModelListener, value, row, col));
   }


   private class RunnableSafeAddRow implements Runnable {
      MJTable table;
      TableModelListener tableModelListener;
      Object[] data;
      boolean selectNewRow;
      
      public RunnableSafeAddRow(MJTable table, TableModelListener tableModelListener,
         Object[] data, boolean selectNewRow) {
         this.table = table;
         this.tableModelListener = tableModelListener;
         this.data = data;
         this.selectNewRow = selectNewRow;
      }
      
      public void run() {
         table.getModel().removeTableModelListener(tableModelListener);
         DefaultTableModel dtm = (DefaultTableModel) table.getModel();
         dtm.addRow(data);
         // addRow appends, so the new row is the last one, and it is scrolled into view.
         table.scrollRectToVisible(table.getCellRect(table.getRowCount()-1, 0, true));
         if (selectNewRow) {
            int newRow = table.getRowCount() - 1;
            table.setRowSelectionInterval(newRow, newRow);
         }
         table.getModel().addTableModelListener(tableModelListener);
      }
   }
    /**
    * Adds a row in the table with the data given, and ensures that the table is current.
    *
    */
   public void safeAddRow(MJTable table, TableModelListener tableModelListener, Object[] data) {
      // Leaves the selection unchanged.
      SwingUtilities.invokeLater(new RunnableSafeAddRow(table, tableModelListener, data, false));
   }

   public void safeAddRow(MJTable table, TableModelListener tableModelListener, Object[] data, boolean selectNewRow) {
      SwingUtilities.invokeLater(new RunnableSafeAddRow(table, tableModelListener, data, selectNewRow));
   }
   

   
}//Class End
