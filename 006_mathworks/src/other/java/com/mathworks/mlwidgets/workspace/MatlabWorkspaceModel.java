/*
 * Backs the workspace browser table with one row per variable. Plain columns come from the
 * inherited whos data. The value column and eight statistic columns are calculated: each has a
 * FetchedValueBuffer that getValueAt consults with the variable's name and class and a request
 * region from the query informant (32-row blocks by default). lookupValueInMatlab issues
 * asynchronous MATLAB requests whose results QVCO stores in the buffer before firing a
 * RecordlistModelEvent for the affected rows. Workspace changes replace the whos data and reset
 * every buffer, preference changes start a new whos query, and create, delete, duplicate, open and
 * edit operations delegate to WorkspaceCommands and report back to the caller's observer.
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

/**
 * MatlabWorkspaceModel is the data model for the MATLAB workspace browser.
 */
public class MatlabWorkspaceModel extends WhosRecordlistModel
  implements IRecordFieldCopier,
             IRecordCreator,
             IRecordDeleter,
             IRecordDuplicator,
             IRecordOpener,
             IRecordEditor,
             IRestrictedSortRecordlist,
             IRecordlistRefresher {

    /**
     * The value column takes index 1, and SIZE, BYTES and CLASS below are each shifted one past
     * the superclass's index to make room for it.
     */
    public int    VALUE()  { return 1; }

    /**
     * These indices are overridable methods, so inherited code that calls SIZE(), BYTES() or
     * CLASS() sees the shifted numbers.
     */
    public int    SIZE()   { return( super.SIZE()+1); }
    public int    BYTES()   { return( super.BYTES()+1); }
    public int    CLASS() { return(super.CLASS()+1); }
    /**
     * The eight statistic columns follow CLASS() in a fixed order, with offsets 1 to 8;
     * calculatedFieldToHashIndex relies on these offsets.
     */
    public int    MIN()   { return(CLASS()+1);   }
    public int    MAX()   { return(CLASS()+2);   }
    public int    RANGE() { return(CLASS()+3);   }
    public int    MEAN()   { return(CLASS()+4);   }
    public int    MEDIAN()   { return(CLASS()+5);   }
    public int    MODE()   { return(CLASS()+6);   }
    public int    VAR()   { return(CLASS()+7);   }
    public int    STD()   { return(CLASS()+8);   }

    /**
     * Evaluated from the overriding STD(), so it is CLASS()+8 and the model has CLASS()+9 fields.
     */
    private int LAST_COLUMN_INDEX = STD();



    protected WorkspaceObserver               fWSObserver;
    protected PrefListener        fPrefListener;
    /**
     * Sized by field index but filled only at the nine hash indices 0 to 8: value at 0, MIN() at 1
     * through STD() at 8.
     */
    private FetchedValueBuffer[] fBufferedValueLists;
    /**
     * Supplies the row block that getValueAt passes to a buffer; replaced through
     * setRecordQueryInformant.
     */
    private IRecordQueryInformant fQueryInformant = null;

    /**
     * Lazily loaded from the resource bundle on the first rename, then shared by all instances.
     */
    private static String sRenameErrorTitle = null;
    private static String sRenameErrorMain = null;
    private static String sRenameErrorAddendum = null;

    /**
     * Guards registerInterests and unregisterInterests so that repeated calls neither add a
     * listener twice nor remove one that was never added.
     */
    private boolean fListening =  false;

    public MatlabWorkspaceModel() {
        super();
        fQueryInformant = new RQI();

        // One object serves as both the workspace observer and the preference listener, so both
        // kinds of event reach the same handlers.
        fWSObserver = new MWMCompletionObserver();
        fPrefListener = (PrefListener)fWSObserver;
        
        // Must run before registerInterests, because a workspace update calls setWhosInformation,
        // which touches every buffer.
        initializeBufferedValueLists();
        
        registerInterests();
        
    }
    
    private void initializeBufferedValueLists(){
      fBufferedValueLists = new FetchedValueBuffer[LAST_COLUMN_INDEX + 1];
      for(int i=0; i<=LAST_COLUMN_INDEX; i++){
         // Only calculated fields get a buffer; the hash index maps the field number into the
         // array's low slots.
         if(isCalculatedField(i)){
          fBufferedValueLists[calculatedFieldToHashIndex(i)] = new FetchedValueBuffer(this, 
              getFieldName(i));
        }
      }
    }

    /**
     * True for the value column and the eight statistic columns, the fields that are fetched from
     * MATLAB instead of read from whos data.
     */
    private boolean isCalculatedField(int i) {
        return( (i == VALUE()) || isStatisticalField(i) );
    }

    private boolean isStatisticalField(int i) {
        return(  (i == MIN()) || (i == MAX())  ||
                 (i == RANGE()) || (i == MEAN()) ||
                 (i == MEDIAN()) || (i == MODE()) ||
                 (i == VAR()) || (i == STD()) );
    }

    public void setRecordQueryInformant(IRecordQueryInformant itqi) {
        fQueryInformant = itqi;
    }

    /**
     * Subscribes to workspace changes, the number-format preference and the two statistic
     * preferences; every one of them ends in a call to setWhosInformation or refresh.
     */
    public void registerInterests() {
        if( !fListening ){
            fListening = true;
            MatlabWorkspaceListener.addWorkspaceChangeObserver(fWSObserver);
            Prefs.addListener(fPrefListener, "GeneralNumFormat2");
            WorkspacePrefs.addUseNaNsForStatCalculationsListener(fPrefListener);
            WorkspacePrefs.addStatCalculationsNumelLimitListener(fPrefListener);
        }
    }

    public void unregisterInterests() {
        if( fListening ){
            fListening = false;
            MatlabWorkspaceListener.removeWorkspaceChangeObserver(fWSObserver);
            Prefs.removeListener(fPrefListener, "GeneralNumFormat2");
            WorkspacePrefs.removeUseNaNsForStatCalculationsListener(fPrefListener);
            WorkspacePrefs.removeStatCalculationsNumelLimitListener(fPrefListener);
        }
    }

    /**
     * Value cells are always shown as strings; every other field uses the superclass's class.
     */
    public Class getFieldClass(int i) {
       Class cls = String.class;
       if( i != VALUE() ){
         cls = super.getFieldClass(i);
       }
       return( cls );
    }

    public int getFieldCount() {
        return( LAST_COLUMN_INDEX + 1);
    }

    /**
     * Value takes its name from the bundle, statistic names come from WorkspaceCommands through
     * the function code, and the rest is resolved by the superclass.
     */
    public String getFieldName(int i) {
        if (i == VALUE())
            return WorkspaceResources.getBundle().getString("fieldname.value");
        else if (isStatisticalField(i)) {
            return getStatColumnNameFromField(i);
        } else
            return(super.getFieldName(i));
    }

    /**
     * Synchronized because buffers are updated from QVCO callbacks. The name and class lookups
     * recurse into this method but take the non-calculated branch.
     */
    public synchronized Object getValueAt(int row, int column) {
        if (!isCalculatedField(column)) {
            // Look it up the easy way!
            return super.getValueAt(row, column);
        }
        // Calculated fields come from the buffer, which fetches missing values from MATLAB
        return(fBufferedValueLists[ calculatedFieldToHashIndex(column) ].getValueAt(getValueAt(row, NAME()).toString(), 
                                                            getValueAt(row, CLASS()).toString(),
                                                            fQueryInformant.getForthcomingRequestRegion(row), column));
    }

    /**
     * Converts the names to strings and issues one batched asynchronous request for the whole
     * group. Both branches hand a QVCO the same names, field and rows, so the reply updates the
     * right buffer and repaints those rows.
     */
    void lookupValueInMatlab(Object[] names, int fieldIndex, int[] rows) {

        String[] strings = new String[names.length];
        for (int i = 0; i < names.length; i++) {
            strings[i] = (String) names[i];
        }

        if (fieldIndex == VALUE()) {
            WorkspaceCommands.getVariableShortObjects(strings, new QVCO(strings, fieldIndex, rows));
        } else {
            // Statistics pass the function code together with the current NaN and element-count
            // preferences, so a preference change needs a fresh fetch.
            WorkspaceCommands.getVariableStatObjects(strings, 
                                                     getStatFunctionFromField( fieldIndex ),
                                                     WorkspacePrefs.getUseNaNsForStatCalculations(),
                                                     WorkspacePrefs.getStatCalculationsNumelLimit(),
                                                     new QVCO(strings, fieldIndex, rows));
        }
    }

    /**
     * Maps MIN() to 0 through STD() to 7, which is one less than the field's hash index. Any other
     * field yields -1.
     */
    private int getStatFunctionFromField(int i){

      int  value = -1;

      if( i == MIN() ){
        value = 0;
      } else if( i == MAX() ){
        value = 1;
      } else if( i == RANGE() ){
        value = 2;
      } else if( i == MEAN() ){
        value = 3;
      } else if( i == MEDIAN() ){
        value = 4;
      } else if( i == MODE() ){
        value = 5;
      } else if( i == VAR() ){
        value = 6;
      } else if( i == STD() ){
        value = 7;
      }

      return( value );
    }

    private String getStatColumnNameFromField(int i) {
        return( WorkspaceCommands.getFunctionName(getStatFunctionFromField(i)) );
    }


   /**
    * This class is to deal with the results of the Variable Value callbacks. When the results come in, we want
    * to update our internal buffer, and then cause the table to update itself at the specified rows.
    */
    private class QVCO implements CompletionObserver {
        /**
         * Kept in request order; the reply array is read by the same position.
         */
        private String[] lNames;
        private int lFieldIndex;
        private int[] lRecordIndices;

        QVCO(String[] names, int fieldIndex, int[] indices) {
            lNames = names;
            lFieldIndex = fieldIndex;
            lRecordIndices = indices;
        }

        /**
         * Stores one result per requested name and then fires a single model event for all the
         * rows in the request.
         */
        public void completed(int id, Object result) {
            // A reply that is not an array, including null, leaves every requested name set to an
            // empty string, so the cells still settle.
            if (result instanceof Object[]) {
                Object[] miniResults = (Object[]) result;
                for (int i = 0; i < lNames.length; i++) {
                    // Assumes the reply array has at least as many entries as there were names.
                    Object value = miniResults[i];
                    
                    if(lFieldIndex != VALUE() && value != null){
                      // A statistical result of '' stands for an empty string,
                      // so show the cell as empty
                      if( value.toString().equals("''") ){
                        value = "";
                      }
                    }
                    fBufferedValueLists[ calculatedFieldToHashIndex(lFieldIndex) ].putNewValue(lNames[i],
                                                                             value);
                }
            } else {
                for (int i = 0; i < lNames.length; i++) {
                    fBufferedValueLists[ calculatedFieldToHashIndex(lFieldIndex) ].putNewValue(lNames[i],
                                                                         "");
                }
            }
            fireRecordlistModelEvent(new RecordlistModelEvent(lRecordIndices, lFieldIndex));
        }
    }

    /**
     * Any non-empty selection can be deleted; the same rule holds for duplicating and opening.
     */
    public boolean areRecordsDeletable(int[] indices) {
        return (indices.length > 0);
    }

    public void deleteRecords(int[] indices, IDeletionObserver observer) {
        int myid = observer.deletionStarted(indices);
        // Variables are cleared only when the observer returns id 0. Completion is still reported
        // with that id and the error text in every case.
        if (myid == 0) {
            WorkspaceCommands.clearVariables(getVariableNamesFromIDs(indices), false, null);
        }
        observer.deletionCompleted(myid, WorkspaceResources.getBundle().getString("error.delete"));
    }

    public boolean areRecordsCreatable() {
        return true;
    }

    /**
     * Variable creation is delegated to WorkspaceCommands; the error text is handed to the
     * observer whether or not creation worked.
     */
    public void createRecord(ICreationObserver observer) {
        int myid = observer.creationStarted();
        WorkspaceCommands.createVariable();
        observer.creationCompleted(myid, WorkspaceResources.getBundle().getString("error.create"));
    }

    public boolean areRecordsDuplicatable(int[] indices) {
        return (indices.length > 0);
    }

    public void duplicateRecords(int[] indices, IDuplicationObserver observer) {
        int myid = observer.duplicationStarted(indices);
        WorkspaceCommands.duplicateVariables(getVariableNamesFromIDs(indices));
        observer.duplicationCompleted(myid, WorkspaceResources.getBundle().getString("error.duplicate"));
    }

    public boolean areRecordsOpenable(int[] indices) {
        return (indices.length > 0);
    }

    public void openRecords(int[] indices, IOpeningObserver observer) {
        int myid = observer.openingStarted(indices);
        WorkspaceCommands.openVariables(getVariableNamesFromIDs(indices));
        observer.openingCompleted(myid, WorkspaceResources.getBundle().getString("error.open"));
    }

    /**
     * Field 1 is VALUE(), and field 0 together with it matches the two entries of
     * getEditableFields and getEditingDescriptions.
     */
    public boolean areRecordsEditable(int[] recordIndices, int fieldIndex) {
        return (recordIndices.length > 0) && ((fieldIndex == 0) || (fieldIndex == 1));
    }

    /**
     * Only the first record and the first value are used. The outcome is reported asynchronously
     * through a RenameObserver or a ValueObserver.
     */
    public void setRecordValues(int[] indices, int fieldIndex, Object[] values, IEditingObserver callback) {
        callback.editingStarted(indices);
        String[] names = getVariableNamesFromIDs(indices);
        if (fieldIndex == NAME()) {
            if (sRenameErrorTitle == null) {
                sRenameErrorTitle = WorkspaceResources.getBundle().getString("dialog.badname.title");
                sRenameErrorMain = WorkspaceResources.getBundle().getString("dialog.badname.pre.message");
                sRenameErrorAddendum = WorkspaceResources.getBundle().getString("dialog.badname.message.addendum");
            }
            String value = (String) values[0];
            Object args[] = { value };
            MessageFormat form = new MessageFormat(sRenameErrorMain);
            // The failure message is built before the rename is sent. For a new name "x", the
            // bundle's pre-message is formatted with "x" in its placeholder and the addendum is
            // appended.
            String myMessage = form.format(args) + sRenameErrorAddendum;
            RenameObserver ro = new RenameObserver(callback, myMessage);
            WorkspaceCommands.renameVariable(names[0], value, ro);
        }

        // The value column is also checked, so a field that matches neither name nor value starts
        // editing but never completes it.
        if (fieldIndex == VALUE()) {
            String name = names[0];
            String value = (String) values[0];
            // A non-blank value is written into the buffer at once, so the cell shows the new text
            // while the assignment runs. A null or blank value is still sent to MATLAB.
            if( value != null ){
              if( value.trim().length() != 0 ){
                fBufferedValueLists[ calculatedFieldToHashIndex(fieldIndex) ].putValueForSet(name, value);
              }
            }
            WorkspaceCommands.assignVariable(name, value, new ValueObserver(callback, name));
        }
    }

    /**
     * Turns MATLAB's execution status for an assignment into the editing result and removes the
     * optimistic buffered value when the assignment fails.
     */
    private class ValueObserver implements CompletionObserver {
        private IEditingObserver fObserver;
        private String fVarName;
        ValueObserver(IEditingObserver observer, String varName) {
            fObserver = observer;
            fVarName = varName;
        }

        public void completed(int id, Object result) {
            int status = Matlab.getExecutionStatus(id);
            int error = 0;
            String errorStr = null;
            // Status 0 is success, 1 a syntax error and 2 an evaluation error; any other status is
            // reported as unknown.
            switch (status) {
                case 0:
                    error = 0;
                    break;
                case 1:
                    errorStr = WorkspaceResources.getBundle().getString("error.reassign.syntax");
                    break;
                case 2:
                    errorStr = WorkspaceResources.getBundle().getString("error.reassign.evaluation");
                    break;
                default:
                    errorStr = WorkspaceResources.getBundle().getString("error.reassign.unknown");
                    break;
            }

            // Any failure is reported as error code 2, and backOutValue drops the value that
            // setRecordValues stored for this variable.
            if (errorStr != null) {
                error = 2;
                fBufferedValueLists[ calculatedFieldToHashIndex(VALUE()) ].backOutValue(fVarName);
            }
            fObserver.editingCompleted(error, errorStr);
        }
    }

    private static class RenameObserver implements CompletionObserver {
        private String fMessage;
        private IEditingObserver fObserver;

        RenameObserver(IEditingObserver observer, String message) {
            fObserver = observer;
            fMessage = message;
        }

        public void completed(int commandID, Object result) {
            int status = 0;
            // Any non-zero execution status counts as failure code 2. The bad-name message is
            // passed even on success, alongside status 0.
            if (Matlab.getExecutionStatus(commandID) != 0) {
                status = 2;
            }
            fObserver.editingCompleted(status, fMessage);
        }
    }

    /**
     * The order matches getEditableFields: the first entry is rename and the second is edit.
     */
    public String[] getEditingDescriptions() {
        return new String[] { WorkspaceResources.getBundle().getString("operation.rename"),  WorkspaceResources.getBundle().getString("operation.edit") };
    }

    public int[] getEditableFields() {
        int[] indices = { 0, 1 };
        return indices;
    }

    /**
     * Reads each name through getValueAt, so the indices must be valid current rows.
     */
    private String[] getVariableNamesFromIDs(int[] ids) {
        String[] names = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            names[i] = ((String) getValueAt(ids[i], NAME()));
        }
        return names;
    }

    /**
     * After new whos data arrives, every calculated buffer is reset. An empty workspace clears all
     * of them, while any other result calls prepareForNewValues on each.
     */
    protected void setWhosInformation(WhosInformation newWhosInfo) {
        super.setWhosInformation(newWhosInfo);

        if (getRecordCount() == 0) {
          for(int i=0; i<=LAST_COLUMN_INDEX; i++){
            if(isCalculatedField(i)){
              fBufferedValueLists[ calculatedFieldToHashIndex(i) ].cleanAllValues();
            }
          }
        } else {
          for(int i=0; i<=LAST_COLUMN_INDEX; i++){
            if(isCalculatedField(i)){
              fBufferedValueLists[ calculatedFieldToHashIndex(i) ].prepareForNewValues();
            }
          }
        }
    }

    /**
     * Workspace changes replace the whos data directly. Preference changes only start a new whos
     * query, and its result reaches workspaceUpdate later.
     */
    private class MWMCompletionObserver implements WorkspaceObserver, PrefListener {
        public void workspaceUpdate(WorkspaceChange changeType, WhosInformation whosInfo) {
           setWhosInformation(whosInfo);
        }
        public void prefChanged(PrefEvent event) {
          refresh();
        }
    }

    private static class RQI implements IRecordQueryInformant {
        final private static int BUFFER_SIZE = 32;

        public int[] getForthcomingRequestRegion(int row) {
            int[] indices = new int[2];
            // Rounds the row down to its 32-row block: row 70 gives 64 and the region 64 to 95,
            // and row 0 gives 0 to 31.
            int leftBound = (row / BUFFER_SIZE) * BUFFER_SIZE;
            indices[0] = leftBound;
            indices[1] = leftBound + BUFFER_SIZE - 1;
            return indices;
        }
    }

  /**
   * The nine calculated columns cannot be sorted, since their values may still be waiting on
   * MATLAB.
   */
  public int[] getUnsortableFields(){

    int[] unsortable = {VALUE(), MIN(), MAX(),
                        RANGE(), MEAN(), MEDIAN(),
                        MODE(), VAR(), STD()};
    return( unsortable );
  }

  /**
   * Starts a new whos query. When its result arrives, setWhosInformation
   * is called and the calculated fields are invalidated.
   */
  public void refresh(){
    MatlabWorkspaceListener.startWhosQuery();
  }
  
  /**
   * A given field can always be converted to the calculated field index
   * if it returns true to isCalculatedField(int).
   * 
   * The is method allows getValueAt to easily query the correct element within
   * the fBufferedValueList array.
   */
  private int calculatedFieldToHashIndex(int fieldIndex){
    // For example, MIN() is CLASS()+1 and gives 1, and STD() gives 8. The value column gives 0,
    // and any other field gives -1.
    int index = -1;
    if( fieldIndex == VALUE() ){
      index = 0;
    } else if( isStatisticalField(fieldIndex) ){
      index = fieldIndex - CLASS();
    }
    return( index );
  }
}
