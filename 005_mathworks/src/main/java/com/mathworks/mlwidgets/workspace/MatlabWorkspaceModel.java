/*
 * Adds a lazily loaded value column to the whos-based variable list and maps the list's create,
 * delete, duplicate, open, rename and edit actions onto WorkspaceCommands calls. Whos results
 * arrive through MWMCompletionObserver, which passes them to setWhosString; that method resets the
 * row data and rotates the two value caches. getValueAt answers the value column from fNewValues
 * and falls back to fOldValues while it requests a block of nearby values asynchronously. QVCO
 * fills fNewValues when those values arrive and fires an event so the view re-reads the rows.
 * Value edits write the typed expression into the cache at once, and ValueObserver puts the
 * earlier value back if the assignment fails.
 */
package com.mathworks.mlwidgets.workspace;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;
import com.mathworks.widgets.recordlist.ICreationObserver;
import com.mathworks.widgets.recordlist.IDeletionObserver;
import com.mathworks.widgets.recordlist.IDuplicationObserver;
import com.mathworks.widgets.recordlist.IEditingObserver;
import com.mathworks.widgets.recordlist.IOpeningObserver;
import com.mathworks.widgets.recordlist.IRecordCopier;
import com.mathworks.widgets.recordlist.IRecordCreator;
import com.mathworks.widgets.recordlist.IRecordDeleter;
import com.mathworks.widgets.recordlist.IRecordDuplicator;
import com.mathworks.widgets.recordlist.IRecordEditor;
import com.mathworks.widgets.recordlist.IRecordFieldCopier;
import com.mathworks.widgets.recordlist.IRecordOpener;
import com.mathworks.widgets.recordlist.IRecordQueryInformant;
import com.mathworks.widgets.recordlist.IRecordlistRefresher;
import com.mathworks.widgets.recordlist.IRestrictedSortRecordlist;
import com.mathworks.widgets.recordlist.RecordlistModelEvent;

import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Columns are name 0, value 1, size 2, bytes 3 and class 4. VALUE takes index 1, and SIZE, BYTES
 * and CLASS each add one to the inherited index. The inherited getValueAt, getFieldName and
 * getFieldClass compare against these methods rather than fixed numbers, so they still resolve the
 * shifted columns.
 */
public class MatlabWorkspaceModel extends WhosRecordlistModel
    implements
        IRecordCopier,
        IRecordFieldCopier,
        IRecordCreator,
        IRecordDeleter,
        IRecordDuplicator,
        IRecordOpener,
        IRecordEditor,
        IRestrictedSortRecordlist,
        IRecordlistRefresher
{
    protected CompletionObserver fCompletionObserver;
    protected PrefListener fPrefListener;
    /**
     * fNewValues maps a variable name to its current value text. fOldValues holds values from
     * before the last cache rotation or edit, and they are shown until a fresh value arrives.
     */
    private Hashtable fOldValues = null;
    private Hashtable fNewValues = null;
    private IRecordQueryInformant fQueryInformant = null;

    /**
     * Rename error texts, loaded from the bundle on the first rename and shared by all instances.
     */
    private static String sRenameErrorTitle = null;
    private static String sRenameErrorMain = null;
    private static String sRenameErrorAddendum = null;

    /**
     * Guards registerInterests and unregisterInterests so that repeated calls add or remove the
     * listeners only once per switch.
     */
    private boolean fListening = false;

    /**
     * Class text that marks a variable without a value; such rows show UNASSIGNED_VALUE and are
     * left out of every lookup.
     */
    private static final String UNASSIGNED_CLASS = "(unassigned)"; //$NON-NLS-1$
    private static final String UNASSIGNED_VALUE = "<unassigned>"; //$NON-NLS-1$

    //------------------------- IRecordlistModel interface methods -----------------------------

    public int VALUE()
    {
        return 1;
    }


    public int SIZE()
    {
        return super.SIZE() + 1;
    }


    public int BYTES()
    {
        return super.BYTES() + 1;
    }


    public int CLASS()
    {
        return super.CLASS() + 1;
    }


    public MatlabWorkspaceModel()
    {
        super();
        // RQI is the default informant; setRecordQueryInformant can replace it.
        fQueryInformant = new RQI();
        fCompletionObserver = new MWMCompletionObserver();
        // The same MWMCompletionObserver object receives both whos results and preference changes.
        fPrefListener = (PrefListener) fCompletionObserver;
        fOldValues = new Hashtable();
        fNewValues = new Hashtable();
        // The model listens from the moment it is built; callers stop it with unregisterInterests.
        registerInterests();
    }


    /**
     * The informant's region decides which rows getValueAt fetches in one batch and which rows
     * setWhosString announces as changed.
     */
    public void setRecordQueryInformant( IRecordQueryInformant queryInformant )
    {
        fQueryInformant = queryInformant;
    }


    /**
     * Called with each whos result and its completion status.
     */
    protected void setWhosString( String whosText,
                                  int status )
    {
        super.setWhosString( whosText );
        // An empty list drops both caches, so no stale value survives for a later variable of the
        // same name.
        if ( getRecordCount() == 0 ) {
            fOldValues.clear();
            fNewValues.clear();
        } else {
            // Requests with this status keep the cached values
            if ( status != 1073741824 ) {
                // Otherwise the fresh values become the fallback, and getValueAt shows them until
                // each name is fetched again.
                fOldValues = fNewValues;
                fNewValues = new Hashtable();
            }
            // Announces a value change for the region the informant gives for row 0 (rows 0 to 11
            // with RQI), which makes the view ask for those values again.
            fireRecordlistModelEvent( new RecordlistModelEvent( fQueryInformant.getForthcomingRequestRegion( 0 ),
                                                                VALUE() ) );
        }
    }


    public void registerInterests()
    {
        if ( !fListening ) {
            fListening = true;
            MatlabWorkspaceListener.addCompletionObserver( fCompletionObserver );
            Prefs.addListener( fPrefListener, "GeneralNumFormat2" ); //$NON-NLS-1$
        }
    }


    public void unregisterInterests()
    {
        if ( fListening ) {
            fListening = false;
            MatlabWorkspaceListener.removeCompletionObserver( fCompletionObserver );
            Prefs.removeListener( fPrefListener, "GeneralNumFormat2" ); //$NON-NLS-1$
        }
    }


    public Class getFieldClass( int fieldIndex )
    {
        // The value column holds text; the String class is cached in this class's own static
        // field.
        Class result = ( stringClass == null ? stringClass = loadClass( "java.lang.String" ) : stringClass );
        if ( fieldIndex != VALUE() )
            result = super.getFieldClass( fieldIndex );
        return result;
    }


    public int getFieldCount()
    {
        // One more than the inherited count, for the value column.
        return super.getFieldCount() + 1;
    }


    public String getFieldName( int fieldIndex )
    {
        if ( fieldIndex == VALUE() ) {
            return WorkspaceResources.getBundle().getString( "fieldname.value" ); //$NON-NLS-1$
        }
        return super.getFieldName( fieldIndex );
    }


    /**
     * For the value column, returns the cached value, the previous value, or an empty string while
     * a lookup is pending. A cache miss starts one batched asynchronous lookup covering the rows
     * around id.
     */
    public Object getValueAt( int id,
                              int fieldIndex )
    {
        Object result = ""; //$NON-NLS-1$
        if ( fieldIndex != VALUE() ) {
            result = super.getValueAt( id, fieldIndex );
        } else {
            Object currentName = getValueAt( id, NAME() );
            // Unassigned variables are answered at once and never looked up.
            if ( getValueAt( id, CLASS() ).toString().startsWith( UNASSIGNED_CLASS ) ) {
                return UNASSIGNED_VALUE;
            }
            if ( !fNewValues.containsKey( currentName ) ) {
                if ( fOldValues.containsKey( currentName ) ) {
                    result = fOldValues.get( currentName ); // Until value re-
                    // loaded
                }
                // Example: with RQI, id 20 gives the request region 20 to 31, which
                // getDesiredRegion widens by 12 rows on each side to 8 to 43 when there are enough
                // records.
                int[] desiredRegion = getDesiredRegion( fQueryInformant.getForthcomingRequestRegion( id ) );
                int extent = desiredRegion[1] - desiredRegion[0] + 1;
                Vector names = new Vector( extent );
                Vector indices = new Vector( extent );
                for ( int i = desiredRegion[0]; i <= desiredRegion[1]; i++ ) {
                    String name = (String) getValueAt( i, NAME() );
                    if ( ( (String) getValueAt( i, CLASS() ) ).startsWith( UNASSIGNED_CLASS ) ) {
                        // Unassigned rows in the region are recorded but left out of the lookup.
                        fOldValues.put( name, UNASSIGNED_VALUE );
                        if ( i == id )
                            result = UNASSIGNED_VALUE;
                    } else {
                        // Every assigned row in the region is requested again, including rows
                        // already cached. A row already in fNewValues keeps its value meanwhile,
                        // and a row not yet there gets its old value copied in.
                        if ( !fNewValues.containsKey( name ) ) {
                            if ( fOldValues.containsKey( name ) ) {
                                fNewValues.put( name, fOldValues.get( name ) );
                            }
                        }
                        names.add( name );
                        indices.add( new Integer( i ) );
                    }
                }
                // Unboxes the collected row indices into the int array that QVCO passes back in
                // its change event.
                Object[] nameArray = names.toArray( new String[0] );
                int[] indexArray = new int[nameArray.length];
                for ( int j = 0; j < indexArray.length; j++ ) {
                    indexArray[j] = ( (Integer) indices.elementAt( j ) ).intValue();
                }
                // The lookup is asynchronous: this call returns the fallback chosen above, and
                // QVCO's later event makes the view ask again, which then hits fNewValues.
                lookupValueInMatlab( nameArray, indexArray );
            } else {
                result = fNewValues.get( currentName );
            }
        }
        return result;
    }


    /**
     * Orders the region so that start is not after end, clamps it to the record range, then widens
     * it by its own length on each side and clamps again. Example with 100 records: the request 95
     * to 106 clamps to 95 to 99 (size 5), widens to 90 to 104 and clamps to 90 to 99. With no
     * records the result is 0 to 0.
     */
    private int[] getDesiredRegion( int[] requestRegion )
    {
        int start = ( requestRegion[0] > requestRegion[1] ? requestRegion[1] : requestRegion[0] );
        int end = ( requestRegion[0] > requestRegion[1] ? requestRegion[0] : requestRegion[1] );
        if ( start < 0 )
            start = 0;
        if ( end > getRecordCount() - 1 )
            end = getRecordCount() - 1;
        if ( end < start )
            end = start;

        int size = end - start + 1;
        start -= size;
        end += size;
        if ( start < 0 )
            start = 0;
        if ( end > getRecordCount() - 1 )
            end = getRecordCount() - 1;
        if ( end < start )
            end = start;

        int[] resultRegion = new int[2];
        resultRegion[0] = start;
        resultRegion[1] = end;
        return resultRegion;
    }


    /**
     * Copies the names into a String array for the command and gives the names and row indices to
     * a QVCO, whose callback fills the cache.
     */
    private void lookupValueInMatlab( Object[] nameArray,
                                      int[] indexArray )
    {
        String[] names = new String[nameArray.length];
        for ( int j = 0; j < nameArray.length; j++ ) {
            names[j] = (String) nameArray[j];
        }
        WorkspaceCommands.getVariableShortObjects( names, new QVCO( names, indexArray ) );
    }


    public boolean areRecordsDeletable( int[] ids )
    {
        // Each action needs at least one selected record.
        return ( ids.length > 0 );
    }


    public void deleteRecords( int[] ids,
                               IDeletionObserver observer )
    {
        int timeStamp = observer.deletionStarted( ids );
        // The clear runs only when the observer returns timestamp 0; in both cases
        // deletionCompleted is called with the localized error text.
        if ( timeStamp == 0 ) {
            WorkspaceCommands.clearVariables( getVariableNamesFromIDs( ids ), false, null );
        }
        observer.deletionCompleted( timeStamp, WorkspaceResources.getBundle().getString( "error.delete" ) ); //$NON-NLS-1$
    }


    public boolean areRecordsCreatable()
    {
        return true;
    }


    public void createRecord( ICreationObserver observer )
    {
        int timeStamp = observer.creationStarted();
        WorkspaceCommands.createVariable();
        // As with duplicate and open, completion is reported as soon as the command call returns.
        observer.creationCompleted( timeStamp, WorkspaceResources.getBundle().getString( "error.create" ) ); //$NON-NLS-1$
    }


    public boolean areRecordsDuplicatable( int[] ids )
    {
        return ( ids.length > 0 );
    }


    public void duplicateRecords( int[] ids,
                                  IDuplicationObserver observer )
    {
        int timeStamp = observer.duplicationStarted( ids );
        WorkspaceCommands.duplicateVariables( getVariableNamesFromIDs( ids ) );
        observer.duplicationCompleted( timeStamp, WorkspaceResources.getBundle().getString( "error.duplicate" ) ); //$NON-NLS-1$
    }


    public boolean areRecordsOpenable( int[] ids )
    {
        return ( ids.length > 0 );
    }


    public void openRecords( int[] ids,
                             IOpeningObserver observer )
    {
        int timeStamp = observer.openingStarted( ids );
        WorkspaceCommands.openVariables( getVariableNamesFromIDs( ids ) );
        observer.openingCompleted( timeStamp, WorkspaceResources.getBundle().getString( "error.open" ) ); //$NON-NLS-1$
    }


    public boolean areRecordsEditable( int[] ids,
                                       int fieldIndex )
    {
        // Field 0 is rename and field 1 is the value, in the same order as getEditableFields and
        // getEditingDescriptions.
        return ( ids.length > 0 ) && ( ( fieldIndex == 0 ) || ( fieldIndex == 1 ) );
    }


    public void setRecordValues( int[] ids,
                                 int fieldIndex,
                                 Object[] values,
                                 IEditingObserver observer )
    {
        observer.editingStarted( ids );
        // Only names[0] is used, so an edit applies to the first selected record.
        String[] names = getVariableNamesFromIDs( ids );
        if ( fieldIndex == 0 ) {
            // The three strings are loaded together, so checking the title alone is enough.
            if ( sRenameErrorTitle == null ) {
                sRenameErrorTitle = WorkspaceResources.getBundle().getString( "dialog.badname.title" ); //$NON-NLS-1$
                sRenameErrorMain = WorkspaceResources.getBundle().getString( "dialog.badname.pre.message" ); //$NON-NLS-1$
                sRenameErrorAddendum = WorkspaceResources.getBundle().getString( "dialog.badname.message.addendum" ); //$NON-NLS-1$
            }
            String newName = (String) values[0];
            Object[] format = { newName };
            // The new name fills the main text's placeholder, and the addendum is appended after
            // it.
            String errorMessage = MessageFormat.format( sRenameErrorMain, format ) + sRenameErrorAddendum;
            RenameObserver renameObserver = new RenameObserver( observer, errorMessage );
            WorkspaceCommands.renameVariable( names[0], newName, renameObserver );
        }
        if ( fieldIndex == 1 ) {
            String varName = names[0];
            String eqn = (String) values[0];
            // A non-blank expression is shown at once: the current cached value moves to
            // fOldValues and the typed text becomes the new value, which ValueObserver undoes if
            // the assignment fails. A blank expression is still sent but leaves the caches
            // untouched.
            if ( (eqn != null) && ( !eqn.trim().equals( "" ) ) ) { //$NON-NLS-1$
                if ( fNewValues.containsKey( varName ) ) {
                    fOldValues.put( varName, fNewValues.get( varName ) );
                }
                fNewValues.put( varName, eqn );
            }
            WorkspaceCommands.assignVariable( varName, eqn, new ValueObserver( observer, varName ) );
        }
    }


    public String[] getEditingDescriptions()
    {
        return new String[] { WorkspaceResources.getBundle().getString( "operation.rename" ), //$NON-NLS-1$
            WorkspaceResources.getBundle().getString( "operation.edit" ) }; //$NON-NLS-1$
    }


    public int[] getEditableFields()
    {
        int[] editable = new int[2];
        editable[0] = 0;
        editable[1] = 1;
        return editable;
    }


    private String[] getVariableNamesFromIDs( int[] ids )
    {
        String[] names = new String[ids.length];
        for ( int j = 0; j < ids.length; j++ ) {
            names[j] = (String) getValueAt( ids[j], NAME() );
        }
        return names;
    }


    public int[] getUnsortableFields()
    {
        int[] unsortable = new int[1];
        unsortable[0] = VALUE();
        return unsortable;
    }


    public void refresh()
    {
        // The whos result comes back through MWMCompletionObserver.completed, which calls
        // setWhosString.
        MatlabWorkspaceListener.startWhosQuery();
    }


    //--------------------------- PRIVATE CLASSES AND METHODS ----------------------

    //------------------- RecordQueryInformant --------------------

    class RQI implements IRecordQueryInformant
    {
        /**
         * Predicts a request for 12 rows starting at id.
         */
        public int[] getForthcomingRequestRegion( int id )
        {
            int[] region = new int[2];
            region[0] = id;
            region[1] = id + 11;
            return region;
        }
    }


    //--------------------------- COMPLETION OBSERVER ---------------------------

    class MWMCompletionObserver implements CompletionObserver, PrefListener
    {
        public void completed( int status,
                               Object result )
        {
            // Passes the status along so setWhosString can decide whether to rotate the value
            // caches.
            setWhosString( (String) result, status );
        }


        public void prefChanged( PrefEvent e )
        {
            // A change to the GeneralNumFormat2 preference reruns the whos query.
            refresh();
        }
    }


    //------------------------------ RENAME OBSERVER ---------------------------

    class RenameObserver implements CompletionObserver
    {
        private IEditingObserver fObserver;
        private String fMessage;


        public RenameObserver( IEditingObserver observer,
                               String message )
        {
            fObserver = observer;
            fMessage = message;
        }


        public void completed( int status,
                               Object result )
        {
            // A nonzero execution status reports record status 2, and success reports 0; both pass
            // the prepared bad-name message.
            int execStatus = Matlab.getExecutionStatus( status );
            int recordStatus = 0;
            if ( execStatus != 0 )
                recordStatus = 2;
            fObserver.editingCompleted( recordStatus, fMessage );
        }
    }


    //------------------------------- VALUE OBSERVER --------------------------------

    class ValueObserver implements CompletionObserver
    {
        IEditingObserver fObserver;
        String fVarName;


        public ValueObserver( IEditingObserver observer,
                              String varName )
        {
            fObserver = observer;
            fVarName = varName;
        }


        public void completed( int status,
                               Object result )
        {
            int execStatus = Matlab.getExecutionStatus( status );
            int recordStatus = 0;
            String message = null;
            // Status 0 is success with no message. Status 1 and status 2 use the syntax and
            // evaluation error texts, and any other status uses the unknown-error text. Every
            // failure restores the cached value first.
            switch ( execStatus ) {
            case 1:
                restoreValue();
                message = WorkspaceResources.getBundle().getString( "error.reassign.syntax" ); //$NON-NLS-1$
                recordStatus = 2;
                break;
            case 2:
                restoreValue();
                message = WorkspaceResources.getBundle().getString( "error.reassign.evaluation" ); //$NON-NLS-1$
                recordStatus = 2;
                break;
            case 0:
                break;
            default:
                restoreValue();
                message = WorkspaceResources.getBundle().getString( "error.reassign.unknown" ); //$NON-NLS-1$
                recordStatus = 2;
                break;
            }
            fObserver.editingCompleted( recordStatus, message );
        }


        /**
         * Undoes the write made in setRecordValues. A saved value goes back into fNewValues; with
         * none saved, the name is dropped from fNewValues so that the next getValueAt fetches it
         * again.
         */
        private void restoreValue()
        {
            Object oldValue = fOldValues.remove( fVarName );
            if ( oldValue != null )
                fNewValues.put( fVarName, oldValue );
            else
                fNewValues.remove( fVarName );
        }
    }


    //------------------------------- QUICK VALUE OBSERVER --------------------------------

    private class QVCO implements CompletionObserver
    {
        String[] fNames;

        int[] fIndices;


        public QVCO( String[] names,
                     int[] indices )
        {
            fNames = names;
            fIndices = indices;
        }


        public void completed( int status,
                               Object result )
        {
            // For an array result, resultSet[j] is taken as the value of fNames[j]. Any other
            // result blanks each requested name, so it is not requested again until the caches
            // rotate.
            if ( result instanceof Object[] ) {
                Object[] resultSet = (Object[]) result;
                String name;
                for ( int j = 0; j < fNames.length; j++ ) {
                    name = fNames[j];
                    fNewValues.put( name, resultSet[j] );
                }
            } else {
                for ( int j = 0; j < fNames.length; j++ ) {
                    fNewValues.put( fNames[j], "" ); //$NON-NLS-1$
                }
            }
            // Signals the value column for exactly the requested rows, so the view re-reads them
            // from fNewValues.
            fireRecordlistModelEvent( new RecordlistModelEvent( fIndices, VALUE() ) );
        }
    }


    //------------------------------------- CLASS FINDER ---------------------------------

    static Class loadClass( String name )
    {
        // Wraps ClassNotFoundException in NoClassDefFoundError so callers need not handle a
        // checked exception.
        try {
            return Class.forName( name );
        } catch ( ClassNotFoundException e ) {
            throw new NoClassDefFoundError( e.getMessage() );
        }
    }


    static Class stringClass;

}
