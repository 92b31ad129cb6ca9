package com.mathworks.toolbox.coder.wfa.build;

import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.toolbox.coder.app.CoderApp;
import com.mathworks.toolbox.coder.model.Function;
import com.mathworks.toolbox.coder.model.MatlabType;
import com.mathworks.toolbox.coder.model.UnifiedModel;
import com.mathworks.toolbox.coder.model.Variable;
import com.mathworks.toolbox.coder.model.VariableKind;
import com.mathworks.toolbox.coder.nide.NideAppModel;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.proj.table.AbstractPropertyTableColumn;
import com.mathworks.toolbox.coder.proj.table.PropertyTableCellEditorFactory;
import com.mathworks.toolbox.coder.proj.table.PropertyTableColumn;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Read-only table context for the inference view. It offers no cell editing, no group selection
 * and no multiple selection, and it ignores the calls that would support them.
 */
class DefaultInferenceTableContext implements InferenceTable.InferenceTableContext {
    private final CoderApp fApp;
    private final NideAppModel fNideModel;

    DefaultInferenceTableContext(CoderApp app, NideAppModel nideModel) {
        fApp = app;
        fNideModel = nideModel;
    }

    CoderApp getApp() {
        return fApp;
    }

    /*
     * The following methods inherit javadoc from {@link
     * InferenceTable.InferenceTableContext}.
     */

    @Override
    public UnifiedModel getUnifiedModel() {
        return getApp().getModel().getInferenceModel();
    }

    @Override
    public List<PropertyTableColumn<Variable>> getColumnsForFunction(Function function) {
        // The same two columns are used for every function, and each call builds new column
        // instances.
        return Arrays.asList(new MatlabTypeColumn(), new TypeSizeColumn());
    }

    @Override
    public PropertyTableCellEditorFactory<Variable> getCellEditorFactory() {
        // We don't allow editing Matlab type information in this context.
        return null;
    }

    @Override
    public void setInferenceTable(InferenceTable table) {
        // We don't need access to the table.
    }

    @Override
    public boolean allowGroupSelection() {
        // We don't allow selecting variable groups in this context...
        return false;
    }

    @Override
    public boolean allowMultipleSelection() {
        // We don't allow multiple selection for editing in this context.
        // Each row of the table is a "read-only" info display.
        return false;
    }

    @Override
    public void setCurrentGroups(Map<Integer, VariableKind> groupMap) {
        // We don't allow selecting variable groups in this context, so no
        // need to handle this call.
    }

    @Override
    public Function getFunctionForUnboundFile(File startupFile) {
        // This only resolves files listed among the Nide model's output files. The file name
        // before the dot is matched against the function names in the Nide inference model, so
        // "foo.m" maps to function "foo". The first match wins, and null is returned when the file
        // is not an output file or no name matches.
        if (fNideModel.getOutputFiles().contains(startupFile)) {
            String name = new FileLocation(startupFile).getNameBeforeDot();
            for (Function function : fNideModel.getInferenceModel().getFunctions()) {
                if (name.equals(function.getName())) {
                    return function;
                }
            }
        }
        return null;
    }

    // Read-only columns for the inference view, showing the inferred class
    // and size of each variable.
    private class MatlabTypeColumn extends AbstractPropertyTableColumn<Variable> {
        MatlabTypeColumn() {
            super(CoderResources.getString("f2f.column.matlabType"));
        }

        @Override
        public String getText(Variable variable) {
            // The class comes from the app's inference model, while the size column reads the Nide
            // model's current model, so the two columns use different sources.
            MatlabType type = getApp().getModel().getInferenceModel().getMatlabType(variable);
            return type.getClassName();
        }
    }

    private class TypeSizeColumn extends AbstractPropertyTableColumn<Variable> {
        TypeSizeColumn() {
            super(CoderResources.getString("label.size"));
        }

        @Override
        public String getText(Variable variable) {
            // Returns null while the Nide model has no current model, which leaves the size cell
            // empty.
            return fNideModel.getCurrentModel() != null ? fNideModel.getCurrentModel().getMatlabType(variable).toDimensionString() : null;
        }
    }
}
