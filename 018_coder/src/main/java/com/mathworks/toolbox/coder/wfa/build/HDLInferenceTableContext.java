/*
 * Supplies an InferenceTable with HDL-specific columns, cell editors and model access.
 * getColumnsForFunction makes one column for each parameter that all of a function's variables
 * share. If HDLTableUtils.findUniqueParameters returns any further parameters, it appends a single
 * leftover column that groups them. It also stores the shared list in fCommonParams, which the
 * editor factory and getLeftoverParameters read later, so it must run before any cell is edited.
 * setInferenceTable supplies the table whose selection the edits apply to. setCurrentGroups
 * supplies the group-to-kind map that narrows the leftover column for each group.
 */
package com.mathworks.toolbox.coder.wfa.build;

import com.mathworks.toolbox.coder.proj.table.PropertyTableCellEditorFactory;
import com.mathworks.toolbox.coder.proj.table.PropertyTableColumn;
import com.mathworks.toolbox.coder.fixedpoint.HDLExtendedModel;
import com.mathworks.toolbox.coder.fixedpoint.HDLExtendedModel.HDLParameter;
import com.mathworks.toolbox.coder.model.Function;
import com.mathworks.toolbox.coder.model.UnifiedModel;
import com.mathworks.toolbox.coder.model.Variable;
import com.mathworks.toolbox.coder.model.VariableKind;
import com.mathworks.toolbox.coder.wfa.build.HDLParameterCellEditorFactory.CellEditorValueContext;
import com.mathworks.toolbox.coder.wfa.build.HDLPropertyGroupDecorator.GroupColumnResolver;
import com.mathworks.toolbox.coder.wfa.build.HDLTableUtils.HDLParameterColumn;
import com.mathworks.toolbox.coder.wfa.build.HDLTableUtils.LeftoverParameterColumn;
import com.mathworks.util.Converter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class HDLInferenceTableContext implements InferenceTable.InferenceTableContext {
    
    /**
     * Built once in the constructor. Its callbacks read fTable and fCommonParams only when an edit
     * happens, so both must be set by then.
     */
    private final PropertyTableCellEditorFactory<Variable> fEditorFactory;
    private final HDLExtendedModel fHdlModel;
    private List<HDLParameter<?>> fCommonParams;
    /**
     * Maps a group number to the VariableKind whose parameters fill the leftover column for that
     * group. It is null until setCurrentGroups is called.
     */
    private Map<Integer, VariableKind> fGroupLocations;
    private InferenceTable fTable;
    /**
     * Column position of the leftover column, or -1 when the function has no leftover parameters.
     */
    private int fLeftoverIndex;
    
    public HDLInferenceTableContext(HDLExtendedModel hdlModel) {
        fHdlModel = hdlModel;
        fEditorFactory = HDLParameterCellEditorFactory.createEditorFactory(new CellEditorValueContext<Variable>() {
            // An edit applies to every variable currently selected in the table.
            public Collection<Variable> getKeys() {
                return fTable.getSelectedVariables();
            }

            public List<HDLExtendedModel.HDLParameter<?>> getHDLParameters(Variable key, int col) {
                // The first column holds no parameter, so column col maps to fCommonParams index
                // col-1. With 3 common parameters, col 2 edits fCommonParams.get(1), and col 4
                // falls through to the variable's leftover list.
                int idx = col - 1;
                // These columns are the common columns
                if (idx < fCommonParams.size()) {
                    return Arrays.<HDLExtendedModel.HDLParameter<?>>asList(fCommonParams.get(idx));
                }
                return getLeftoverParameters(key);
            }
        });
    };

    /**
     * Go through the HDL parameters and skip over items that are in the fCommonParams list.
     * Returns list of parameters unique to the given variable.
     */
    private List<HDLParameter<?>> getLeftoverParameters(Variable v) {
        // Keeps the model's order of parameters and drops only those present in fCommonParams.
        List<HDLParameter<?>> fixedParams = new ArrayList<HDLParameter<?>>();
        for (HDLParameter<?> p : fHdlModel.getHDLParameters(v)) {
            if (!fCommonParams.contains(p)) {
                fixedParams.add(p);
            }
        }
        return fixedParams;
    }
    
    /**
     * Go the the HDL parameters for the given Variable and return the "nth" unique parameter. This
     * appears to be never used.
     */
    @SuppressWarnings({"UnusedDeclaration"})
    private HDLParameter<?> getNthUniqueParameter(Variable v, int nth) {
        // nth is zero-based, so nth=0 returns the first parameter not in fCommonParams. The result
        // is null when fewer than nth+1 such parameters exist.
        int uniqueCount = 0;
        for (HDLParameter<?> p : fHdlModel.getHDLParameters(v)) {
            if (!fCommonParams.contains(p)) {
                if (uniqueCount == nth) {
                    return p;
                } else {
                    ++uniqueCount;
                }
            }
        }
        return null;
    }
    

    @Override
    public Function getFunctionForUnboundFile(File file) {
        // No function is ever associated with an unbound file.
        return null;
    }
    
    public InferenceTable getInferenceTable() {
        return fTable;
    }
    
    @Override
    public UnifiedModel getUnifiedModel() {
        return fHdlModel.getCoreModel();
    }

    /**
     * Note that this populates {@link #fCommonParams} as a side effect.
     */
    public List<PropertyTableColumn<Variable>> getColumnsForFunction(Function f) {
        List<PropertyTableColumn<Variable>> result = new ArrayList<PropertyTableColumn<Variable>>();
        List<Variable> vars = getUnifiedModel().getVariables(f);

        // Add columns for parameters that are common to all variables of the function
        fCommonParams = new ArrayList<HDLParameter<?>>(HDLTableUtils.intersectParameters(vars, fHdlModel));
        for (HDLParameter<?> param : fCommonParams) {
            result.add(new HDLParameterColumn(param));
        }

        // Group all unique parameters
        final Set<HDLParameter<?>> leftoverParams = HDLTableUtils.findUniqueParameters(vars, fHdlModel);
        // Reset first, so that an index left over from a previous function does not survive when
        // this function has no leftover parameters.
        fLeftoverIndex = -1;
        if (!leftoverParams.isEmpty()) {
            // The leftover column comes after every common column, so its index equals their
            // count. With 3 common parameters the index is 3, which is editor column 4.
            fLeftoverIndex = result.size();
            result.add(new LeftoverParameterColumn(
                    fHdlModel,
                    leftoverParams,
                    new GroupColumnResolver() {
                        public List<HDLParameter<?>> getLeftoverParametersForGroup(int group) {
                            // When group data exists for this group, the column lists only those
                            // parameters of the group's kind that are also leftovers. retainAll
                            // runs on a copy, so the model's list is left untouched. Otherwise it
                            // lists the full leftover set.
                            if (fGroupLocations != null && fGroupLocations.containsKey(group)) {
                                List<HDLParameter<?>> groupFixed =
                                        new ArrayList<HDLParameter<?>>(fHdlModel.getHDLParameters(fGroupLocations.get(group)));
                                groupFixed.retainAll(leftoverParams);
                                return groupFixed;
                            }
                            return new ArrayList<HDLParameter<?>>(leftoverParams);
                        }
                    }, new Converter<Variable, List<HDLParameter<?>>>() {
                public List<HDLParameter<?>> convert(Variable source) {
                    // Gives each variable its complete parameter list, as a new list.
                    return new ArrayList<HDLParameter<?>>(fHdlModel.getHDLParameters(source));
                }
                    }));
        }
        return result;
    }

    public void setCurrentGroups(Map<Integer, VariableKind> groupLocations) {
        fGroupLocations = groupLocations;
    }

    public PropertyTableCellEditorFactory<Variable> getCellEditorFactory() {
        return fEditorFactory;
    }

    public void setInferenceTable(InferenceTable table) {
        fTable = table;
    }
    
    /**
     * Group selection and multiple selection are both always enabled.
     */
    public boolean allowGroupSelection() {
        return true;
    }
    
    public boolean allowMultipleSelection() {
        return true;
    }

}
