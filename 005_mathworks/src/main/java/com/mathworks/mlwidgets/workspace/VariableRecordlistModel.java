/*
 * Defines the four base columns of the variable list (name, size, bytes and class at indices 0 to
 * 3) together with their localized headings, value types, icons and clipboard copying. Column
 * lookups go through NAME, SIZE, BYTES and CLASS rather than fixed numbers. A subclass that
 * overrides these methods to shift columns therefore keeps getFieldName, getFieldClass and
 * getRecordIcon consistent. Subclasses supply getRecordCount and getValueAt, and fSemaphore is the
 * lock they use when updating row data.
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

public abstract class VariableRecordlistModel extends AbstractRecordlistModel implements IRecordIconProvider, IGenericNameSupplier
{
    private String[] fFieldNames;
    /**
     * Lock object handed out by getSemaphore.
     */
    protected Object fSemaphore;

    /**
     * Shared formatter that renders each copied value as editing text.
     */
    private static final PolymorphicNumberFormat sEditingFormat = PolymorphicNumberFormat.getDefaultEditingInstance();

    public int NAME()
    {
        return 0;
    }


    public int SIZE()
    {
        return 1;
    }


    public int BYTES()
    {
        return 2;
    }


    public int CLASS()
    {
        return 3;
    }


    //------------------------------------ PUBLIC METHODS -------------------------------------

    protected VariableRecordlistModel()
    {
        super();
        // Headings are stored in base order (name, size, bytes, class), and getFieldName maps to
        // them through the index methods.
        fFieldNames = new String[4];
        fSemaphore = new Object();
        ResourceBundle bundle = WorkspaceResources.getBundle();
        fFieldNames[0] = bundle.getString( "fieldname.name" ); //$NON-NLS-1$
        fFieldNames[1] = bundle.getString( "fieldname.size" ); //$NON-NLS-1$
        fFieldNames[2] = bundle.getString( "fieldname.bytes" ); //$NON-NLS-1$
        fFieldNames[3] = bundle.getString( "fieldname.class" ); //$NON-NLS-1$
    }


    public Class getFieldClass( int fieldIndex )
    {
        if ( fieldIndex == BYTES() ) {
            // Bytes are Long and every other column reports String; both classes are loaded once
            // and cached in static fields.
            return ( longClass == null ? longClass = loadClass( "java.lang.Long" ) : longClass );
        } else {
            return ( stringClass == null ? stringClass = loadClass( "java.lang.String" ) : stringClass );
        }
    }


    public int getFieldCount()
    {
        return 4;
    }


    public String getFieldName( int fieldIndex )
    {
        if ( fieldIndex == NAME() ) {
            return fFieldNames[0];
        } else if ( fieldIndex == SIZE() ) {
            return fFieldNames[1];
        } else if ( fieldIndex == BYTES() ) {
            return fFieldNames[2];
        } else if ( fieldIndex == CLASS() ) {
            return fFieldNames[3];
        }
        // Unknown indices get an empty heading.
        return ""; //$NON-NLS-1$
    }


    public int getPrimaryFieldIndex()
    {
        return NAME();
    }


    public Object getSemaphore()
    {
        return fSemaphore;
    }


    public int getPresortFieldIndex()
    {
        return NAME();
    }


    public int getPresortFieldOrder()
    {
        return 0;
    }


    public Icon getRecordIcon( int id )
    {
        // The icon is chosen from the class column text.
        return WorkspaceIcon.getIcon( (String) getValueAt( id, CLASS() ) );
    }


    public int getMaxIconHeight()
    {
        return WorkspaceIcon.getMaxIconHeight();
    }


    public String getGenericNameSingular()
    {
        return WorkspaceResources.getBundle().getString( "variable.singular" ); //$NON-NLS-1$
    }


    public String getGenericNamePlural()
    {
        return WorkspaceResources.getBundle().getString( "variable.plural" ); //$NON-NLS-1$
    }


    public boolean areRecordsCopyable( int[] indices )
    {
        return ( ( indices.length > 0 ) );
    }


    public void copyRecords( int[] ids,
                             ICopyingObserver observer )
    {
        // Without a field, the names are copied.
        copyRecords( ids, NAME(), observer );
    }


    public void copyRecords( int[] ids,
                             int fieldIndex,
                             ICopyingObserver observer )
    {
        // Each value is formatted, with a null result becoming an empty string, and the values are
        // joined with ", "; for example, names a and b copy as "a, b". The system clipboard
        // receives the text, and copyingCompleted is called with the error text in every case.
        int timeStamp = observer.copyingStarted( ids );
        StringBuffer buffer = new StringBuffer();
        Object newObject;
        String[] toCopy = new String[ids.length];
        for ( int j = 0; j < ids.length; j++ ) {
            newObject = getValueAt( ids[j], fieldIndex );
            newObject = SpreadsheetUtils.getFormattedObject( newObject, sEditingFormat );
            if ( newObject != null ) {
                toCopy[j] = newObject.toString();
            } else {
                toCopy[j] = ""; //$NON-NLS-1$
            }
        }
        for ( int j = 0; j < toCopy.length; j++ ) {
            buffer.append( toCopy[j] );
            if ( j + 1 < toCopy.length ) {
                buffer.append( ", " ); //$NON-NLS-1$
            }
        }
        StringSelection selection = new StringSelection( buffer.toString() );
        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        clipboard.setContents( selection, null );
        observer.copyingCompleted( timeStamp, WorkspaceResources.getBundle().getString( "error.copy" ) ); //$NON-NLS-1$
    }


    //------------------------------------- CLASS FINDER ---------------------------------

    static Class loadClass( String name )
    {
        try {
            return Class.forName( name );
        } catch ( ClassNotFoundException e ) {
            throw new NoClassDefFoundError( e.getMessage() );
        }
    }


    static Class longClass;

    static Class stringClass;
}
