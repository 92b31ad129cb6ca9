/*
 * Supplies a four-column list of variables to the record list widgets, with one class icon per
 * row. Column headings come from a resource bundle, and the first heading depends on fIsWorkspace.
 * That flag must therefore be set before populateHeadings runs, which every constructor does. Rows
 * are String arrays held in a Vector that the caller supplies. Listener registration stores
 * nothing, so after addRow, clearAll or resetData the view must be refreshed separately, for
 * example through ImportView.refresh.
 */
package com.mathworks.toolbox.timeseries;

import com.mathworks.mlwidgets.workspace.util.WorkspaceIcon;
import com.mathworks.widgets.recordlist.IRecordIconProvider;
import com.mathworks.widgets.recordlist.IRecordlistListener;
import com.mathworks.widgets.recordlist.IRecordlistModel;

import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class ImportModel implements IRecordlistModel, IRecordIconProvider 
{
    private static final String resStr = "com.mathworks.toolbox.timeseries.resources.TS_Dialogs";
    /**
     * Prefix joined to each heading suffix, so the class heading is looked up as
     * "ImportModel.Class".
     */
    private static final String key = "ImportModel.";
    private ResourceBundle resources;
    /**
     * Changing this public flag later leaves fHeadings unchanged until populateHeadings is called
     * again.
     */
    public boolean fIsWorkspace = true;
    public String[] fclassArray;
    /**
     * Each element is a String array indexed by column, and getValueAt reads it by that index.
     */
    public Vector tableRows;
    public int numRecords;
    public String[] fHeadings;

    /**
     * Constructor.  Creates new ImportModel for MATLAB Workspace import
     */
    public ImportModel() 
    {
        resources = ResourceBundle.getBundle(resStr);
        populateHeadings();
    }

    /**
     * Constructor
     */
    public ImportModel(boolean isWorkspace) 
    {
        resources = ResourceBundle.getBundle(resStr);
        // Must precede populateHeadings, which reads the flag to pick the first heading.
        fIsWorkspace = isWorkspace;
        populateHeadings();
    }

    /**
     * Constructor
     */
    public ImportModel(Vector rows, String[] classes) {
        fIsWorkspace = true;
        resources = ResourceBundle.getBundle(resStr);
        resetData(rows,classes);
    }

    /**
     * Constructor
     */
    public ImportModel(Vector rows, String[] classes, boolean isWorkspace) {
        resources = ResourceBundle.getBundle(resStr);
        fIsWorkspace = isWorkspace;
        resetData(rows,classes);
    }
     
    /**
     * Keeps the caller's Vector and array by reference, so later changes made through either side
     * are seen by both.
     */
    public void resetData(Vector rows, String[] classes) {
        tableRows = rows;
        fclassArray = classes;
        populateHeadings();
    }
     
    /**
     * Always builds exactly four headings; ResourceBundle.getString throws
     * MissingResourceException if a key is absent from the bundle.
     */
    public void populateHeadings() {
        fHeadings = new String[4];
        if (fIsWorkspace) {
          fHeadings[0] = resources.getString(key + "WorkspaceVariable");
        } else {
          fHeadings[0] = resources.getString(key + "Variable");
	}
        fHeadings[1] = resources.getString(key + "Class");
        fHeadings[2] = resources.getString(key + "Name");
        fHeadings[3] = resources.getString(key + "Size");
    }
     
    //-----------------------------------------------------------------------
    //
    //  Implementation of the IRecordIconProvider methods     
    //
    //  getMaxIconHeight() provides something big enough for the incoming icons
    //  getRecordIcon() will return the icon for a specified variable class
    //
    //-----------------------------------------------------------------------

    public int getMaxIconHeight() {
        return WorkspaceIcon.getMaxIconHeight();
    }

    public Icon getRecordIcon(int row) {
        // A row with no class entry gets the default array-reference icon, for example row 5 when
        // fclassArray has three entries, or any row when fclassArray is null.
        if ((fclassArray != null) && (row < fclassArray.length) )
            return WorkspaceIcon.getIcon(fclassArray[row]);
        else
            return new javax.swing.ImageIcon(this.getClass().getResource("resources/mlarrayref.gif"));
    }
         
    //-----------------------------------------------------------------------
    //
    //  Implementation of the IRecordlistModel methods
    //
    //-----------------------------------------------------------------------
     
    public void addRecordlistListener(IRecordlistListener irl) {}

    public Class getFieldClass(int i) {
        // Every field reports String as its class, whatever the index.
        String s = new String("1");	
        Class c = s.getClass();
        return c;
    }

    public Object getValueAt(int row, int col) { 
        // Rows at or past the count yield an empty string instead of reading the Vector; with
        // three rows, row 3 returns "".
        if (row >= getRecordCount())
            return "";
        else
            return ((String[])tableRows.elementAt(row))[col];
    }

    public void setClasses(String[] classes) { fclassArray = classes; }

    public int getFieldCount() {
        // Fixed at four after populateHeadings, so any row array elements past index 3 are never
        // shown.
        return fHeadings.length;
    } 

    public int getRecordCount() { 
        // A null row Vector counts as an empty table.
        if (tableRows != null)
            return tableRows.size() ; 
        else
            return 0;
    }

    /* The table is not presorted */
    public int getPresortFieldIndex() {return -1;}

    public int getPresortFieldOrder() {return -1;}

    /**
     * Field 0, the variable column, is the primary field.
     */
    public int getPrimaryFieldIndex() {return 0;} 

    public void removeRecordlistListener(IRecordlistListener irl) {}

    public Object getSemaphore() {return "";}

    public String getFieldName(int col) {
        // Columns past the headings get an empty name.
        if (col < fHeadings.length)
            return fHeadings[col];
        else 
            return "";
    } 
     
    //-----------------------------------------------------------------------
    //
    //  Row handling methods
    //
    //-----------------------------------------------------------------------

    /** 
     * Adds specified row data into model.
     */
    public void addRow(String[] rowVector) {
        // Appends the array itself, without copying, to the shared Vector.
        tableRows.add(rowVector);
    }
       
    /** 
     * Removes all rows from table.
     */
    public void clearAll() {
        // Empties the same Vector that was passed to resetData or the constructor, so the caller's
        // Vector becomes empty as well.
        tableRows.removeAllElements(); 
    }  

}
