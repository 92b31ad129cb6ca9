package com.mathworks.mlwidgets.array.editors;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mlservices.WorkspaceVariable;
import com.mathworks.mlwidgets.array.UpdatableData;
import com.mathworks.mlwidgets.workspace.FetchedValueBuffer;
import com.mathworks.mlwidgets.workspace.StatisticalFunction;
import com.mathworks.mlwidgets.workspace.ValueLookup;
import com.mathworks.mlwidgets.workspace.WhosInformation;
import com.mathworks.mlwidgets.workspace.WhosRecordlistModel;
import com.mathworks.mlwidgets.workspace.WorkspaceCommands;
import com.mathworks.mlwidgets.workspace.WorkspaceResources;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.widgets.recordlist.ICopyingObserver;
import com.mathworks.widgets.recordlist.IEditingObserver;
import com.mathworks.widgets.recordlist.IOpeningObserver;
import com.mathworks.widgets.recordlist.IRecordEditor;
import com.mathworks.widgets.recordlist.IRecordFieldCopier;
import com.mathworks.widgets.recordlist.IRecordOpener;
import com.mathworks.widgets.recordlist.IRecordQueryInformant;
import com.mathworks.widgets.recordlist.IRestrictedSortRecordlist;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public abstract class MatlabWorkspaceLikeModel extends WhosRecordlistModel
        implements UpdatableData, ValueLookup, IRecordOpener, IRecordEditor, IRecordFieldCopier, IRestrictedSortRecordlist {

    /**
     * The value field is always field 1.
     */
    public int VALUE() {
        return 1;
    }

    /**
     * This model adds one field after the superclass fields, so its field count is one more than
     * the superclass's SIZE().
     */
    public @Override int SIZE() {
        return super.SIZE() + 1;
    }

    public @Override int CLASS() {
        return super.CLASS();
    }
    /**
     * The eight statistical fields follow CLASS() in a fixed order, MIN through STD. For example,
     * with CLASS() = 4 they are fields 5 to 12. calculatedFieldToHashIndex relies on this order.
     */
    public int MIN() {
        return CLASS() + 1;
    }
    public int MAX() {
        return CLASS() + 2;
    }
    public int RANGE() {
        return CLASS() + 3;
    }
    public int MEAN() {
        return CLASS() + 4;
    }
    public int MEDIAN() {
        return CLASS() + 5;
    }
    public int MODE() {
        return CLASS() + 6;
    }
    public int VAR() {
        return CLASS() + 7;
    }
    public int STD() {
        return CLASS() + 8;
    }

    // Houses the index of the field desired to be the last delivered by the recordlist
    // table model.  It defaults to the highest numeric field.
    protected int fLastColumnIndex =  STD();

    // Stores value lists by column index. This optimizes repeated lookups in the same list.
    protected FetchedValueBuffer[] fBufferedValueLists;

    // connected to our underlying WhosInformation
    private IRecordQueryInformant fQueryInformant = null;

    /**
     * Stores the structure info
     */
    protected WorkspaceVariable fVariable;

    /**
     * The query informant and the value buffers are created before updateData(), so any update
     * that reaches getValueAt or setWhosInformation finds them in place.
     */
    public MatlabWorkspaceLikeModel(WorkspaceVariable var) {
        super();
        fVariable = var;
        fQueryInformant = new RecordQuery();
        initializeBufferedValueLists();
        updateData();
    }

    void rename(String name) {
        fVariable.setVariableName(name);
    }
    
    /**
     * Calculated fields are not held in the records. They are served from the per-field buffer,
     * keyed by the row's name and class, and fetched in blocks of rows given by the query
     * informant.
     */
    public @Override synchronized Object getValueAt(int row, int col) {
        if (!isCalculatedField(col)) {
            return super.getValueAt(row, col);
        } else {
            return fBufferedValueLists[calculatedFieldToHashIndex(col)].getValueAt(
                            getValueAt(row, NAME()).toString(),
                            fVariable.getWorkspaceID(),
                            getValueAt(row, CLASS()).toString(),
                            col,
                            fQueryInformant.getForthcomingRequestRegion(row));
        }
    }

    /**
     * Provides the class of a field.  The value field is a String; all other fields
     * are answered by the superclass.
     */
    @Override
    public Class<?> getFieldClass(int field){
        // The value field is always reported as String, whatever the superclass would say for that
        // index.
        Class fieldClass = String.class;
        if(field != VALUE()){
            fieldClass = super.getFieldClass(field);
        }
        return fieldClass;
    }

    /**
     * Determines the maximum number of fields in a record
     */
    @Override
    public int getFieldCount() {
        // Fields are numbered from 0, so the count is one more than the last index.
        return fLastColumnIndex + 1;
    }

    /**
    * Provides the display name of the given field: the value field and the statistical
    * fields are named here, all others by the superclass.
    */
   @Override
   public String getFieldName(int field) {
       if (field == VALUE()) {
           return WorkspaceResources.getBundle().getString("fieldname.value");
       } else if (isStatisticalField(field)){
           return getStatFunctionFromField(field).getDescription();
       } else {
           return super.getFieldName(field);
       }
   }
    /**
     * Performs a lookup to the MATLAB engine to find the requested values for the display table
     *
     * @param varNames Names of the variables whose values have been requested
     * @param whichColumn Column number for the "index"
     * @param stat Statistic to find (any of MIN MAX RANGE MEAN MEDIAN MODE VAR STD), or null for the value
     */
    @Override
    public void lookupValue(String[] varNames, int whichColumn, StatisticalFunction stat, CompletionObserver completionObserver) {
        // A null statistic means the plain value is wanted.
        if (stat == null) {
            lookupValueInMatlab(varNames, whichColumn, completionObserver);
        } else {
            lookupStatInMatlab(varNames, whichColumn, stat, completionObserver);
        }
    }

    /*----------------------------------------------------------------------------------
     * lookupValueInMatlab -
     *
     * Attempts to perform the requested action on MATLAB -- passes the engine query to
     * request a value back out of the engine.
     *----------------------------------------------------------------------------------*/
    private void lookupValueInMatlab(String[] varNames, int whichColumn, CompletionObserver observer) {
        // The container's temp name is passed separately here, whereas the statistic path joins it
        // into each name.
        WorkspaceCommands.getVariableShortObjects(varNames,
                                                  fVariable.getWorkspaceVariableNameTemp(),
                                                  whichColumn, observer);
    }


    /*----------------------------------------------------------------------------------
     * lookupStatInMatlab -
     *
     * Requests the given statistical function for each of the named member variables.
     *----------------------------------------------------------------------------------*/
    private void lookupStatInMatlab(String[] varNames,
                                    int whichColumn,
                                    StatisticalFunction stat,
                                    CompletionObserver observer) {

        // Prepend the base variable name to each variable we're about to look up and pass these names into the
        // engine for evaluation.
        String[] namesToLookup = new String[varNames.length];
        // Each name becomes "tempName.member", e.g. "s.a" for member "a" of temp name "s".
        for (int lcv = 0; lcv < varNames.length; lcv++) {
            namesToLookup[lcv] = fVariable.getWorkspaceVariableNameTemp() + '.' + varNames[lcv];
        }
        WorkspaceCommands.getVariableStatObjects(namesToLookup, whichColumn, stat, observer);
    }


    //-----------------------------------------------------
    // initializeBufferedValueLists should be called during creation of a MV
    // It is responsible for creating a FetchedValueBuffer
    // for each calculated field.
    //-----------------------------------------------------
    private void initializeBufferedValueLists() {
        // The array is sized by field count but only slots 0 to 8 are filled; all other slots stay
        // null. This relies on fLastColumnIndex having been set by its field initializer before
        // the constructor runs.
        fBufferedValueLists = new FetchedValueBuffer[fLastColumnIndex + 1];
        for (int i = 0; i <= fLastColumnIndex; i++)
          if (isCalculatedField(i)) {
            StatisticalFunction stat = getStatFunctionFromField(i);
            fBufferedValueLists[calculatedFieldToHashIndex(i)] =
                  new FetchedValueBuffer(this, this, stat);
          }
    }

    //-----------------------------------------------------
    // isCalculatedField - returns true if this column is
    // conceptually calculated. Combines the value field check and
    // isStatisticalField into one check.
    //-----------------------------------------------------
    protected boolean isCalculatedField(int col) {
        return col == VALUE() || isStatisticalField(col);
    }

    //-----------------------------------------------------
    // isStatisticalField - returns true if this column is a
    // statistical function (eg, min, var, mean)
    //-----------------------------------------------------
    private boolean isStatisticalField(int col) {
        return col == MIN() || col == MAX() ||
               col == RANGE() || col == MEAN() ||
               col == MEDIAN() || col == MODE() ||
               col == VAR() || col == STD();
    }

  // Maps a calculated field to its slot in fBufferedValueLists, or -1 for other fields.
  protected int calculatedFieldToHashIndex(int col) {
      // VALUE goes to slot 0 and the statistics to slots 1 to 8 (MIN is CLASS()+1, so it gets slot
      // 1).
      if (col == VALUE()) {
          return 0;
      } else if (isStatisticalField(col)) {
          return col - CLASS();
      } else {
          return -1;
      }
  }


  /*----------------------------------------------------------------------------------
   * areRecordsOpenable -
   *
   * Returns true if at least one selected row represents a variable that can be opened
   * in the MATLAB Variable Editor.  Currently, this assumes all variables are openable.
   *
   * @param rows A reference to the selected row indices
   * @return Whether or not the requested rows represent openable variables.
   *----------------------------------------------------------------------------------*/
  public boolean areRecordsOpenable(int[] rows) {
      // Any non-empty selection counts as openable.
      return (rows.length > 0);
  }

    private ActionListener fOpenActionListener;

    /*----------------------------------------------------------------------------------
     * openRecords -
     *
     * Opens the selected variables in the MATLAB Variable editor, using the
     * observer to notify the user of success/fail cases.
     *----------------------------------------------------------------------------------*/
    public void openRecords(int[] rows, IOpeningObserver observer) {
        // Names are built from the display name of the variable plus each row's NAME field.
        String[] names = getFullNamesFromIDs(rows);
        if (names.length == 0) {
            return;
        }
        // With no listener, every selected member is opened in the editor. With a listener, only
        // the first name is sent as the action command.
        if (fOpenActionListener == null) {
            int currentOpen = observer.openingStarted(rows);
            WorkspaceVariable[] vars = new WorkspaceVariable[rows.length];
            for (int i = 0; i < rows.length; i++) {
                vars[i] = new WorkspaceVariable(names[i], fVariable.getWorkspaceID());
            }
            WorkspaceCommands.openVariables(vars);
            observer.openingCompleted(currentOpen, WorkspaceResources.getBundle().getString("error.open"));
        } else {
            // Only a single variable is expected to be opened through the listener.
            assert(names.length == 1);
            fOpenActionListener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, names[0]));
        }
    }

    public void setOpenActionListener(ActionListener actionListener) {
        fOpenActionListener = actionListener;
    }
    //----------------------------------------
    // ValueObserver
    //
    // Gets the value from the engine we requested and notifies the table of the results.
    //----------------------------------------
    protected class ValueObserver implements CompletionObserver {

        private IEditingObserver fObserver;
        private String fVarName;

        ValueObserver(IEditingObserver observer, String varName) {
            fObserver = observer;
            fVarName = varName;
        }

        /*----------------------------------------------------------------------------------
         * completed -
         *
         * Implementation of the CompletionObserver complete function.
         *----------------------------------------------------------------------------------*/
        public void completed(int reqId, Object value) {
            // Status 0 reports success. Any non-zero execution status yields status 2 and a
            // message.
            int status = 0;
            String msg = null;
            switch (Matlab.getExecutionStatus(reqId)) {
            case 0:
                status = 0;
                break;
            case 1:
                msg = WorkspaceResources.getBundle().getString("error.reassign.syntax");
                break;
            case 2:
                msg = WorkspaceResources.getBundle().getString("error.reassign.evaluation");
                break;
            default:
                msg = WorkspaceResources.getBundle().getString("error.reassign.unknown");
                break;
            }

            // On failure, the value cached for this member is dropped so the table does not keep
            // showing the rejected entry.
            if (msg != null) {
                status = 2;
                fBufferedValueLists[calculatedFieldToHashIndex(VALUE())].backOutValue(fVarName);
            }

            fObserver.editingCompleted(status, msg);
        }
    };

    //------------------------------------------------------
    // getUnsortableFields - notifies the recordlist that certain
    // fields are unsortable. This allows a table view column head
    // to have sorting disabled.
    //------------------------------------------------------
    public int[] getUnsortableFields() {
        // These are exactly the calculated fields, whose values live in the buffers rather than in
        // the sortable records.
        return new int[] { VALUE(), MIN(), MAX(), RANGE(), MEAN(), MEDIAN(), MODE(), VAR(), STD() };
    }

    //------------------------------------------------------
    // copyRecords - overridden to handle the special case of carting
    // along a copy of the structure name when copying a field.
    //------------------------------------------------------
    @Override
    public void copyRecords(int[] rowsToCopy, int field, ICopyingObserver observer) {
        // Every copy reports completion to the observer, including an empty selection, which puts
        // an empty string on the clipboard.
        int currentCopy = observer.copyingStarted(rowsToCopy);
        StringBuilder clipboardContent = new StringBuilder();

        // Only the Name field is prefixed with the structure parent name
        String variableName = (field == NAME()) ? fVariable.getVariableName() + "." : "";
        String[] sanitizedRowContents = new String[rowsToCopy.length];
        String rowContents;
        for (int i = 0; i < rowsToCopy.length; i++) {
            // A null formatted value still contributes the name prefix, or an empty entry for
            // other fields.
            rowContents = sEditingFormatter.format(getValueAt(rowsToCopy[i], field));
            if (rowContents != null) {
                sanitizedRowContents[i] = variableName + rowContents.toString();
            }
            else {
                sanitizedRowContents[i] = variableName;
            }
        }
        // Entries are joined with ", " and there is no trailing separator, e.g. "s.a, s.b".
        for (int i = 0; i < sanitizedRowContents.length; i++) {
            clipboardContent.append(sanitizedRowContents[i]);
            if (i + 1 < sanitizedRowContents.length) {
                clipboardContent.append(", ");
            }
        }
        // A null owner is passed, so no ownership-lost notice is received.
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(clipboardContent.toString()), null);
        observer.copyingCompleted(currentCopy, WorkspaceResources.getBundle().getString("error.copy"));
    }

    private void setSuperWhosInformation(WhosInformation whosInfo) {
        super.setWhosInformation(whosInfo);
    }

    /**
     * The update runs later on the EDT, so callers return before the new information is installed.
     */
    @Override
    protected void setWhosInformation(final WhosInformation whosInfo) {
        // Perform on the EDT
        MJUtilities.invokeLater(new Runnable() {
            public void run() {
                setSuperWhosInformation(whosInfo);

                // An empty record list clears every buffer. Otherwise the buffers are readied for
                // new values while keeping their current state.
                if (getRecordCount() == 0) {
                  for (int i=0; i<=fLastColumnIndex; i++) {
                    if (isCalculatedField(i)) {
                      fBufferedValueLists[calculatedFieldToHashIndex(i)].cleanAllValues();
                    }
                  }
                } else {
                  for (int i=0; i<=fLastColumnIndex; i++) {
                    if (isCalculatedField(i)) {
                      fBufferedValueLists[calculatedFieldToHashIndex(i)].prepareForNewValues();
                    }
                  }
                }
            }
        });
    }

    /*----------------------------------------------------------------------------------
     * getFullNamesFromIDs -
     *
     * Returns the full structure.parameter names requested as a String array.
     * @param rows A reference to the selected row indices
     * @return A result array holding all the full names requested.
     *----------------------------------------------------------------------------------*/
    protected String[] getFullNamesFromIDs(int[] rows) {
        String[] names = new String[rows.length];
        for (int i=0; i<rows.length; i++) {
            // This uses the display name, not the temp name used for engine lookups.
            names[i] = fVariable.getVariableName() + '.' + getValueAt(rows[i], NAME());
        }

        return names;
    }

    /*----------------------------------------------------------------------------------
     * getStatFunctionFromField -
     *
     * Attempts to ascertain which statistical function was requested by the column ID
     * provided by the recordlist.
     *
     * @param field The field index selected in the Recordlist.
     * @return The statistical field enum matching the field supplied.
     *----------------------------------------------------------------------------------*/
    private StatisticalFunction getStatFunctionFromField(int field) {
        // Returns null for any non-statistical field. Callers only pass statistical fields.
        if (field == MIN()) {
            return StatisticalFunction.MIN;
        } else if (field == MAX()) {
            return StatisticalFunction.MAX;
        } else if (field == RANGE()) {
            return StatisticalFunction.RANGE;
        } else if (field == MEAN()) {
            return StatisticalFunction.MEAN;
        } else if (field == MEDIAN()) {
            return StatisticalFunction.MEDIAN;
        } else if (field == MODE()) {
            return StatisticalFunction.MODE;
        } else if (field == VAR()) {
            return StatisticalFunction.VAR;
        } else if (field == STD()) {
            return StatisticalFunction.STD;
        } else {
            return null;
        }
    }

    //--------------------------------------------
    // RecordQuery
    //
    // Provides the value-based buffers with the
    // block of rows that a request for a given
    // row belongs to.
    //--------------------------------------------
    private static class RecordQuery implements IRecordQueryInformant {

        private static final int BUFFER_SIZE = 32;

        public RecordQuery() {
        }

        /**
         * Rows are grouped in fixed blocks of 32. For example, row 70 gives the region [64, 95].
         */
        public int[] getForthcomingRequestRegion(int row) {
            int[] region =  new int[2];
            region[0] = (row / BUFFER_SIZE) * BUFFER_SIZE;
            region[1] = region[0] + BUFFER_SIZE - 1;

            return region;
        }

      }
}
