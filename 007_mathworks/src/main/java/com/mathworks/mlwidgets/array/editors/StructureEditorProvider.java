/*
 * Builds and drives the structure editor. createProvider makes a MatlabStructureModel, seeds the
 * preferred columns, wraps the model in a WorkspaceLikeTable and WorkspaceLikePanel, wires the
 * table in as the model's deletion observer, and links the table back to the provider. The insert,
 * delete and extract actions read the table's selection, convert view rows to model rows and turn
 * them into full structure.field names through getFullNamesFromIDs. Insert and delete hand the
 * work to table actions fetched by index. Extraction defers its engine evaluations until MATLAB is
 * idle.
 */
package com.mathworks.mlwidgets.array.editors;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabMCR;
import com.mathworks.mlservices.WorkspaceVariable;
import com.mathworks.mlwidgets.array.AbstractTypedViewer;
import com.mathworks.mlwidgets.array.ArrayUtils;
import com.mathworks.mlwidgets.array.ExtractVariableAction;
import com.mathworks.mlwidgets.array.INewVariableProvider;
import com.mathworks.mlwidgets.workspace.WorkspaceDialogs;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.widgets.recordlist.RecordlistTable;
import com.mathworks.widgets.spreadsheet.IRegionOpProvider;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.ListSelectionModel;

/**
 * Provides an editor that edits and displays data about a MATLAB structure: its field names, field values
 * and statistical function results.
 */
public final class StructureEditorProvider extends WorkspaceLikeEditorProvider
                                           implements IRegionOpProvider, INewVariableProvider {
    // The model behind the table
    private MatlabWorkspaceLikeModel fMatlabWorkspaceLikeModel = null;

    /**
     * Constructor for StructureEditorProvider.
     */
    private StructureEditorProvider(WorkspaceLikeTable table,
                                    MatlabWorkspaceLikeModel model,
                                    AbstractTypedViewer recordList) {
        // The superclass constructor assigns fTable, so the selection mode can only be set after
        // this call.
        super(table, recordList);
        
        fMatlabWorkspaceLikeModel = model;
        setDefaultSelectionMode();
    }

    private void setDefaultSelectionMode() {
        fTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    }

    @Override
    public void rename(String name) {
        // Both must be renamed: getFullNamesFromIDs builds names from the model's variable name,
        // so a stale model name would give wrong paths to insert, open and extract.
        fMatlabWorkspaceLikeModel.rename(name);
        fTable.rename(name);
    }

    @Override
    public void setUseMinimalMenus(boolean minimal) {
        fTable.setUseMinimalMenus(minimal);
    }

    @Override
    public void setOpenActionListener(ActionListener listener) {
        fMatlabWorkspaceLikeModel.setOpenActionListener(listener);
        // With a listener set, the model's openRecords asserts that exactly one name is opened, so
        // the table is limited to single selection; a null listener restores multiple interval
        // selection.
        if (listener != null) {
            fTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        } else {
            setDefaultSelectionMode();
        }
    }

    /**
     * Returns a new StructureEditorProvider built for <code>variable</code>
     */
    public static StructureEditorProvider createProvider(WorkspaceVariable variable) {
        MatlabStructureModel model = new MatlabStructureModel(variable);
        // Only NAME and VALUE start visible, out of getFieldCount columns in total, and the next
        // line gives each of them the major width of 130.
        RecordlistTable.setInitialShownColumns(PREF_KEY, new int[] {model.NAME(), model.VALUE() }, model.getFieldCount());
        RecordlistTable.setInitialShownColumnWidths(PREF_KEY, new int[] {COLUMN_WIDTH_MAJOR, COLUMN_WIDTH_MAJOR });

        WorkspaceLikeTable table = new WorkspaceLikeTable(model, variable, PREF_KEY);
        AbstractTypedViewer recordList = new WorkspaceLikePanel(table);
        recordList.setName("StructurePanel");
        table.getAccessibleContext().setAccessibleName("Table of fields in the structure named " + variable.getVariableName());

        model.setDeletionObserver(table);
        table.setEditingObserver(WorkspaceDialogs.getDefaultEditingObserver(model, table));

        // The provider is created last because it needs the finished table, and the table then
        // gets a back-reference to it.
        StructureEditorProvider provider = new StructureEditorProvider(table, model, recordList);
        table.setProvider(provider);
        return provider;
    }

    public Action getInsertAction() {
        // The unscoped variants return null; only the row-scoped variant below supplies an action.
        return null;
    }

    public Action getInsertAction(Scope scope, int toSelect) {
        if (scope == Scope.ROWS) {
            return this.new InsertAction(ArrayUtils.getResource("insert.Field"));
        }
        return null;
    }

    public Action getDeleteAction() {
        return null;
    }

    public Action getDeleteAction(Scope scope, int toSelect) {
        if (scope == Scope.ROWS) {
            return new DeleteAction(ArrayUtils.getResource("delete.Field"));
        } else {
            return null;
        }
    }

    public Action getClearContentsAction() {
        return null;
    }

    /**
     * Only row scope is offered for selections.
     */
    public List<Scope> getScopeSupportedForSelection() {
        List<Scope> scopes = new ArrayList<Scope>();
        scopes.add(Scope.ROWS);
        return scopes;
    }
    
    //----------------------------------------------
    // Inner class to insert a new field to a struct
    //----------------------------------------------
    private class InsertAction extends MJAbstractAction {
        InsertAction(String name) {
            super(name);
        }

        public void actionPerformed(ActionEvent e) {
            String selectedFieldName = "";

            // determine what field name/value is selected
            if (fTable.getSelectedRowCount() > 0) {
                try {
                    int[] selectedRows = fTable.getSelectedRows();
                    // Only the first selected row is used as the reference field.
                    int[] rowsInTableSpace = new int[] {selectedRows[0]};

                    // with this sort direction, use the row one position up in the view
                    if (fTable.getSortDirection() == 1) {
                        // For example, a selected view row 0 becomes -1, which the next check
                        // turns into an empty field name.
                        rowsInTableSpace[0]--;
                    }

                    // a negative index leaves the field name empty
                    if (rowsInTableSpace[0] >= 0) {
                        int[] selectedRowsModel = fTable.convertRowIndicesToUnderlyingModel(rowsInTableSpace);
                        String[] fullFieldNames = fMatlabWorkspaceLikeModel.getFullNamesFromIDs(selectedRowsModel);
                        // Keeps the text after the last dot, so a full name "s.alpha" gives
                        // "alpha".
                        selectedFieldName = fullFieldNames[0].substring(fullFieldNames[0].lastIndexOf('.') + 1);
                    }
                } catch (Exception exception) {
                    // ignored; the field is inserted without a reference field
                }
            }

            ((MatlabStructureModel)fMatlabWorkspaceLikeModel).setFieldToInsertAbove(selectedFieldName);

            // clear the selection before running the table action
            if (fTable.getSelectedRowCount() > 0) {
                // The selection is cleared before the table action runs, after the reference field
                // has already been passed to the model.
                fTable.clearSelection();
            }

            // The table's action at index 10 receives the same event once the model knows which
            // field to insert above.
            Action renameVariableAction = fTable.getAction(10);
            renameVariableAction.actionPerformed(e);
        }
    }

    
    private class DeleteAction extends MJAbstractAction {

        DeleteAction(String name) {
            super(name);
        }

        public void actionPerformed(ActionEvent e) {
            // The table's action at index 20 receives the event and works on the table's current
            // selection.
            Action deleteAction = fTable.getAction(20);
            deleteAction.actionPerformed(e);
        }
     }

    
    // INewVariableProvider implementation
    public Map<CreationParams, MJAbstractAction> getCreationActions() {
        Map<CreationParams, MJAbstractAction> creationActions = new EnumMap<CreationParams, MJAbstractAction>(CreationParams.class);
        // Holds a single entry, keyed by ALL, so every selection gets the same extract action.
        creationActions.put(CreationParams.ALL, new ExtractStructureFieldAction());
        return creationActions;
    }
    
    public String getCreationLabel() {
        return ArrayUtils.getResource("variable.new.label");
    }

    public List<CreationParams> getCreationParamsForSelection() {
        List<CreationParams> creationParams = new ArrayList<CreationParams>();
        creationParams.add(CreationParams.ALL);
        return creationParams;
     }

    private class ExtractStructureFieldAction extends MJAbstractAction {

        ExtractStructureFieldAction() {};

        public void actionPerformed (ActionEvent e) {
            final int[]    selectedRows = fTable.getSelectedRows();
            // Names are resolved on the calling thread before deferring, so selection changes made
            // while MATLAB is busy do not affect which fields are extracted.
            final String[] fields = fMatlabWorkspaceLikeModel.getFullNamesFromIDs(fTable.convertRowIndicesToUnderlyingModel(selectedRows));
            Matlab.whenMatlabIdle(new Runnable() {
                public void run() {
                    // firstVar is cleared only after a successful evaluation, so the first field
                    // that succeeds is also opened, even if earlier fields failed.
                    boolean firstVar = true;
                    List<String> uniqueVars = new ArrayList<String>();
                    for (String field : fields) {
                        String fieldName = getFieldName(field);
                        // uniqueVars holds the names created so far in this batch, so the suffix
                        // helper can keep two fields with the same name from producing the same
                        // variable.
                        String varName = fieldName + ExtractVariableAction.getUniqueVarNameSuffix(fieldName, uniqueVars);
                        try {
                            // For field "s.a" with suffix X, the first success evaluates "aX =
                            // s.a; openvar aX", and later successes evaluate only the assignment.
                            MatlabMCR.mtEval(varName + " = " + field + (firstVar ? "; openvar " + varName : ""));
                            firstVar = false;
                            uniqueVars.add(varName);
                        } catch (Exception ex) {
                            // A failure is printed and skipped; its name is not added to
                            // uniqueVars, and the loop continues with the next field.
                            ex.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    private static String getFieldName(String field) {
        // A name without a dot is returned whole, because lastIndexOf gives -1 and substring then
        // starts at 0.
        return (field != null) ? field.substring(field.lastIndexOf('.') + 1) : null;
    }

    private void setTable(WorkspaceLikeTable table) {
        // The old table is cleaned up before it is replaced, so the provider keeps only one live
        // table.
        if (fTable != null) {
            fTable.cleanup();
        }
        fTable = table;
    }

    private void setModel(MatlabWorkspaceLikeModel model) {
        // The actions read this field each time they run, so a new model takes effect on their
        // next use.
        fMatlabWorkspaceLikeModel = model;
    }    
}
