/*
 * Builds and serves the editor for a categorical variable. The public createProvider creates a
 * CategoricalVariableTableModel backed by a CategoricalVariableProxy for the variable's workspace,
 * a CategoricalVariableTable over that model, and a CommonVariablePanel around the table, then
 * passes all three to the TabularObjectEditorProvider base. Selection models are read from the
 * table, and transposing goes to the model.
 */
package com.mathworks.mlwidgets.array;

import com.mathworks.mlservices.WorkspaceVariable;
import com.mathworks.widgets.spreadsheet.ISpreadsheetSelectionController;
import com.mathworks.widgets.spreadsheet.RangeSelectionModel;
import com.mathworks.widgets.spreadsheet.format.FormattableDisplay;

import java.util.ArrayList;
import java.util.List;

/**
 * Editor provider for categorical array variables.
 */

public class CategoricalVariableProvider extends TabularObjectEditorProvider 
implements ISpreadsheetSelectionController, ITransposeProvider {
    
    public CategoricalVariableProvider( TabularObjectTableModel model, CategoricalVariableTable table,
                                   AbstractTypedEditor aComponent ) {
        super( model, table, aComponent );
    }
    
    
    
    /**
     * Creates the model, table and panel for the given categorical variable.
     * 
     * @param aVar
     * @return  a categorical variable provider
     */
    public static CategoricalVariableProvider createProvider(WorkspaceVariable aVar) {

        CategoricalVariableTableModel model = new CategoricalVariableTableModel(aVar,new CategoricalVariableProxy(aVar.getWorkspaceID()));
        CategoricalVariableTable table = new CategoricalVariableTable(model);
        AbstractTypedEditor editor = new CommonVariablePanel( table );
        editor.setName( "CategoryPanel" );
        
        return new CategoricalVariableProvider(model, table, editor);

    }

    /**
     * Same assembly as the public factory, but the caller supplies the table and editor, so only
     * the model is created here.
     */
    private static CategoricalVariableProvider createProvider(WorkspaceVariable aVar,
            CategoricalVariableTable table, AbstractTypedEditor editor) {
        CategoricalVariableTableModel model = new CategoricalVariableTableModel( aVar,
                new CategoricalVariableProxy( aVar.getWorkspaceID() ) );
        editor.setName( "CategoryPanel" );
    
        return new CategoricalVariableProvider( model, table, editor );
    }

   
    // ** ISpreadsheetSelectionController method **
    @Override
    public RangeSelectionModel getSpreadsheetRowSelectionModel() {
        // Both selection models come from the table, so the provider and the table report the same
        // selection.
        return getTable().getSpreadsheetRowSelectionModel();
    }

    // ** ISpreadsheetSelectionController method **
    @Override
    public RangeSelectionModel getSpreadsheetColumnSelectionModel() {
        return getTable().getSpreadsheetColumnSelectionModel();
    }

    /**
     * Returns the state the table expects if vars are to be created from the current table selection.
     */
    @Override
    public List<INewVariableProvider.CreationParams> getCreationParamsForSelection(){
        // Always the same three options in this order, whatever is selected: a categorical array,
        // separate variables, or a cell array.
        List<INewVariableProvider.CreationParams> result = new ArrayList<INewVariableProvider.CreationParams>();
        result.add( INewVariableProvider.CreationParams.CATEGORICAL_ARRAY );
        result.add( INewVariableProvider.CreationParams.SEPARATE_VARS );
        result.add( INewVariableProvider.CreationParams.CELL_ARRAY );
        return result;
    }



    @Override
    public void updateData(){
        superUpdateData();
    }
    
    
    @Override
    public void transposeVariable() {
        // Transposes the model this provider was built with.
        this.fModel.transpose();
    }



    @Override
    public FormattableDisplay getFormattableDisplay() {
        // Returning null makes AggregatedComponents.setFormat a no-op for categorical variables.
        return null;
    }
}
