/*
 * Supplies a record list whose rows are String arrays held in a Vector, whose four column headings
 * come from a localized resource bundle, and whose row icons are chosen from a parallel array of
 * class names. Only the two-argument constructor and resetData set tableRows. After the
 * no-argument constructor it stays null, so getRecordCount reports zero and addRow or clearAll
 * would fail. The listener methods do nothing, so whoever changes the rows must refresh the view.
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

public class ImportModel implements IRecordlistModel, IRecordIconProvider {
    public int numRecords;
    public Vector tableRows;
    public String[] fHeadings;
    public String[] fclassArray;
    
    static private final String resStr = "com.mathworks.toolbox.timeseries.resources.TS_Dialogs";
    static private final String key = "ImportModel.";
    /**
     * Field initializers run before the constructor body, so the bundle is already loaded when
     * either constructor calls populateHeadings.
     */
    private ResourceBundle resources = ResourceBundle.getBundle(resStr);    
    
    public ImportModel(){
        populateHeadings();
    }
    
    public ImportModel(Vector t, String[] cArray)  {
        resetData(t,cArray);
    } 
    
    public void resetData(Vector t, String[] cArray){
        tableRows = t;
        fclassArray = cArray;
        populateHeadings();
    }
    
    public int getMaxIconHeight() {
        return 12;
        
    }
    
    public Icon getRecordIcon(int index) {
        // A missing class array, or an index past its end, falls back to a generic icon loaded
        // relative to this class. For example, with three class names, index 3 gets the fallback.
        if (fclassArray != null && index < fclassArray.length) {
            return WorkspaceIcon.getIcon(fclassArray[index]);
        } else {
            return new ImageIcon(getClass().getResource("resources/mlarrayref.gif"));
        }
    }
    
    
    //  ---------------------------------------------------------------------
    public void populateHeadings() {
        // Looks up the keys "ImportModel.Variable", "ImportModel.Class", "ImportModel.Name" and
        // "ImportModel.Size". ResourceBundle.getString throws MissingResourceException if any key
        // is absent.
        fHeadings = new String[] {
            resources.getString(key+"Variable"),
                resources.getString(key+"Class"),
                resources.getString(key+"Name"),
                resources.getString(key+"Size")
        };
    }
    
    //  ---------------------------------------------------------------------
    public void addRecordlistListener(IRecordlistListener listener) {
    }
    
    //  ---------------------------------------------------------------------
    public void setClasses(String[] cArray) {
        fclassArray = cArray;
    }
    
    //  ---------------------------------------------------------------------
    public int getPresortFieldIndex() {
        return -1;
    }
    
    //  ---------------------------------------------------------------------
    public int getPresortFieldOrder() {
        return -1;
    }
    //  ---------------------------------------------------------------------
    public int getPrimaryFieldIndex() {
        // The first field, the Variable heading, is the primary one.
        return 0;
    }
    
    //  ---------------------------------------------------------------------
    public Object getSemaphore() {
        return "";
    }
    
    //  ---------------------------------------------------------------------
    public void addRow(String row[]) {
        // Each row should have at least as many entries as there are headings, because getValueAt
        // indexes the array directly.
        tableRows.add(row);
    }
    
    public void clearAll() {
        tableRows.removeAllElements();
    }
    //  ---------------------------------------------------------------------
    public Object getValueAt(int irecord, int ifield) {
        // An index at or past the end returns an empty string instead of throwing. With two rows,
        // irecord 2 gives "". A negative index, or a field index past the row's length, still
        // throws.
        if (irecord >= getRecordCount()) {
            return "";
        }
        // The cast relies on every element being a String array, as addRow and resetData's vector
        // supply.
        String sarray[] = (String[])(tableRows.elementAt(irecord));
        return sarray[ifield];
    }
    
    //  ---------------------------------------------------------------------
    public void removeRecordlistListener(IRecordlistListener listener) {
    }
    
    //  ---------------------------------------------------------------------
    public int getRecordCount() {
        if (tableRows != null) {
            return tableRows.size();
        } else {
            return 0;
        }
    }
    
    //  ---------------------------------------------------------------------
    public Class getFieldClass(int i) {
        // Every column is reported as String.
        return "1".getClass();
    }
    
    //  ---------------------------------------------------------------------
    public int getFieldCount() {
        // Both constructors fill fHeadings, so this is always four.
        return fHeadings.length;
    }
    
    //  ---------------------------------------------------------------------
    public String getFieldName(int i) {
        if (i < fHeadings.length) {
            return fHeadings[i];
        } else {
            return "";
        }
    }
}
