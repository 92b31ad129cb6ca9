/*
 * Base recordlist model for a table of variables with four fields: name, size, bytes and class.
 * Field names are loaded once from the workspace resource bundle, and icons are chosen from each
 * record's class. Copying formats one field of each selected record and puts the joined text on
 * the system clipboard. Field indices come from overridable accessor methods, so the lookups in
 * this class follow any renumbering a subclass makes.
 */
package com.mathworks.mlwidgets.workspace;

import com.mathworks.mlwidgets.workspace.util.WorkspaceIcon;
import com.mathworks.widgets.recordlist.AbstractRecordlistModel;
import com.mathworks.widgets.recordlist.ICopyingObserver;
import com.mathworks.widgets.recordlist.IGenericNameSupplier;
import com.mathworks.widgets.recordlist.IRecordIconProvider;
import com.mathworks.widgets.spreadsheet.SpreadsheetUtils;
import com.mathworks.widgets.spreadsheet.data.PolymorphicNumberFormat;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.util.ResourceBundle;

import javax.swing.Icon;

/**
 * A recordlist model that lists variables.
 *
 */
public abstract class VariableRecordlistModel extends AbstractRecordlistModel implements
        IRecordIconProvider, IGenericNameSupplier {


    /**
     * The field indices are methods rather than constants, so subclasses can shift them.
     */
    public int    NAME()   { return 0; }
    public int    SIZE()   { return 1; }
    public int    BYTES()   { return 2; }
    public int    CLASS() { return 3; }

    /**
     * Ordered name, size, bytes, class, and filled once in the constructor.
     */
    private String[] fFieldNames = new String[4];

    /**
     * A shared lock object handed out by getSemaphore; it is protected, so subclasses can reach it
     * directly.
     */
    protected Object fSemaphore = new Object();

    /**
     * One static editing format shared by all instances for rendering copied values.
     */
    private static final PolymorphicNumberFormat sEditingFormat = PolymorphicNumberFormat.getDefaultEditingInstance();

    protected VariableRecordlistModel() {
        super();
        ResourceBundle bundle = WorkspaceResources.getBundle();

        fFieldNames[0] = bundle.getString("fieldname.name");
        fFieldNames[1] = bundle.getString("fieldname.size");
        fFieldNames[2] = bundle.getString("fieldname.bytes");
        fFieldNames[3] = bundle.getString("fieldname.class");
    }

    /**
     * Bytes is the only field typed Long; every other index, including an unknown one, is typed
     * String.
     */
    public Class getFieldClass(int i) {
       Class cls = String.class;

       if( i == BYTES() ){
         cls = Long.class;
       }

       return( cls );
    }

    public int getFieldCount() {
        return 4;
    }

    /**
     * Compares against the accessor methods, not fixed numbers. An index that matches none of the
     * four gives an empty string.
     */
    public String getFieldName(int i) {
      String value = "";
      if (i == NAME()) {
          value = fFieldNames[0];
      } else if (i == SIZE()) {
          value = fFieldNames[1];
      } else if (i == BYTES()) {
          value = fFieldNames[2];
      } else if (i == CLASS()) {
          value = fFieldNames[3];
      }

      return( value );
    }

    public int getPrimaryFieldIndex() {
        return NAME();
    }

     public Object getSemaphore() {
        return fSemaphore;
    }

    public int getPresortFieldIndex() {
        return NAME();
    }

    /**
     * Order 0 is the sort order used for the initial sort by name.
     */
    public int getPresortFieldOrder() {
        return 0;
    }

    /**
     * The icon is looked up from the class column's string.
     */
    public Icon getRecordIcon(int index) {
        return WorkspaceIcon.getIcon((String) getValueAt(index, CLASS()));
    }

    public int getMaxIconHeight() {
        return WorkspaceIcon.getMaxIconHeight();
    }

    public String getGenericNameSingular() {
        return WorkspaceResources.getBundle().getString("variable.singular");
    }

    public String getGenericNamePlural() {
        return WorkspaceResources.getBundle().getString("variable.plural");
    }

    public boolean areRecordsCopyable(int[] indices) {
        return (indices.length > 0);
    }

    /**
     * Copies the name field when no field is given.
     */
    public void copyRecords(int[] indices, ICopyingObserver observer) {
        copyRecords(indices, NAME(), observer);
    }

    /**
     * Copies the given field of the given records to the system clipboard
     * as a comma-separated list.
     */
    public void copyRecords(int[] indices, int fieldIndex, ICopyingObserver observer) {
        // A null formatted value becomes an empty string. Names "a", "b" and "c" are joined as "a,
        // b, c", and a single record gets no separator.
        int myid = observer.copyingStarted(indices);
        StringBuffer copiedVars = new StringBuffer();
        String[] names = new String[indices.length];

        for (int i = 0; i < indices.length; i++) {
            Object object = getValueAt(indices[i], fieldIndex);
            Object copyObject = SpreadsheetUtils.getFormattedObject(object, sEditingFormat);
            if (copyObject != null){
                names[i] = copyObject.toString();
            } else {
                names[i] = "";
            }
        }
        for (int i = 0; i < names.length; i++) {
            copiedVars.append(names[i]);
            if ((i + 1) < names.length) {
                copiedVars.append(", ");
            }
        }

        Toolkit tk = Toolkit.getDefaultToolkit();
        Clipboard cb = tk.getSystemClipboard();
        StringSelection stringSelection = new StringSelection(copiedVars.toString());
        // The clipboard is given no owner, so no lost-ownership callback is made.
        cb.setContents(stringSelection, null);

        // The error text is always passed to the observer, together with the id from
        // copyingStarted.
        observer.copyingCompleted(myid, WorkspaceResources.getBundle().getString("error.copy"));
    }
}
