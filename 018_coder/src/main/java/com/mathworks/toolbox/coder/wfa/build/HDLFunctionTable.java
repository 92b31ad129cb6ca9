/*
 * Shows the HDL parameters of the functions in one MATLAB source file as a grouped property table,
 * wrapped in a multi-select HDLDrillDownTable whose source view holds that table. update() runs
 * after setCurrentFile and after any model change to function, entry-point or sub-function scoped
 * parameters. It rebuilds the groups, columns, enablement rules and cell editors from scratch and
 * hands the new table to the source view. The parameter context built here tells the drill-down
 * table which parameters each function has, which a selection shares, and which already appear as
 * table columns. init() forwards to the drill-down table, which only then places its components.
 */
package com.mathworks.toolbox.coder.wfa.build;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.toolbox.coder.proj.table.AbstractPropertyTableColumn;
import com.mathworks.toolbox.coder.proj.table.PropertyTable;
import com.mathworks.toolbox.coder.proj.table.PropertyTableModel;
import com.mathworks.toolbox.coder.proj.table.PropertyTableNode;
import com.mathworks.toolbox.coder.app.CoderApp;
import com.mathworks.toolbox.coder.fixedpoint.HDLExtendedModel;
import com.mathworks.toolbox.coder.fixedpoint.HDLExtendedModel.HDLParameter;
import com.mathworks.toolbox.coder.fixedpoint.HDLExtendedModel.HDLParameterObserver;
import com.mathworks.toolbox.coder.fixedpoint.HDLParameterScope;
import com.mathworks.toolbox.coder.model.CoderFileSupport;
import com.mathworks.toolbox.coder.model.Function;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.wfa.build.HDLDrillDownTable.HDLParameterContext;
import com.mathworks.toolbox.coder.wfa.build.HDLParameterCellEditorFactory.CellEditorValueContext;
import com.mathworks.toolbox.coder.wfa.build.HDLPropertyGroupDecorator.GroupColumnResolver;
import com.mathworks.toolbox.coder.wfa.build.HDLTableUtils.HDLParameterColumn;
import com.mathworks.toolbox.coder.wfa.build.HDLTableUtils.LeftoverParameterColumn;
import com.mathworks.util.Converter;
import com.mathworks.util.RequestFilter;

import java.awt.BorderLayout;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.swing.JComponent;

public final class HDLFunctionTable {

    private static final String RES_ENTRY_POINT_FUNCTION_LABEL = "wfa.hdl.entryPointFunctionLabel";
    private static final String RES_SUB_FUNCTION_LABEL = "wfa.hdl.subFunctionLabel";
    private static final String RES_FUNCTION_NAME_LABEL = "wfa.hdl.column.functionNameLabel";

    private final HDLExtendedModel fModel;
    private final HDLDrillDownDelegates.FunctionDrillDownSourceView fSourceView;
    private final HDLDrillDownTable<Function> fDownTable;
    private final MJPanel fComponent;
    /**
     * File whose functions are listed; a null file or one that is not a MATLAB source file gives
     * an empty function table.
     */
    private File fCurrentFile;

    public HDLFunctionTable(final HDLExtendedModel model, final CoderApp app) {
        fModel = model;

        fSourceView = new HDLDrillDownDelegates.FunctionDrillDownSourceView();

        // Multi-select is on and no policies are passed, so the drill-down shows the parameters
        // shared by all selected functions. It appears only when at least two selected functions
        // share one parameter, and its entries are labelled by function name.
        fDownTable = new HDLDrillDownTable<Function>(createParameterContext(),
                fSourceView,
                new HDLDrillDownDelegates.DefaultDrillDownView(app,
                        new Converter<Function, String>() {
                            @Override
                            public String convert(Function from) {
                                return from.getName();
                            }
                        }), true);

        fComponent = new MJPanel(new BorderLayout());
        fComponent.add(fDownTable.getComponent(), BorderLayout.CENTER);

        // Ensure that the function table gets notified when the model changes.
        final RequestFilter filter = new RequestFilter(new Runnable() {
            @Override
            public void run() {
                update();
            }
        });
        fModel.addHDLParameterObserver(new HDLParameterObserver() {
            @Override
            public void hdlParameterChanged(HDLParameter<?> param, Object newValue) {
                filter.request();
            }
        }, HDLParameterScope.FUNCTION, HDLParameterScope.ENTRY_POINT_FUNCTION,
                HDLParameterScope.SUB_FUNCTION);
    }

    public void init() {
        fDownTable.init();
    }

    private HDLParameterContext<Function> createParameterContext() {
        return new HDLParameterContext<Function>() {
            @Override
            public Set<HDLParameter<?>> getApplicableHDLParameters(Function function) {
                // Copied into a new set so callers get a collection separate from the model's.
                return new LinkedHashSet<HDLParameter<?>>(fModel.getHDLParameters(function));
            }

            @Override
            public Set<HDLParameter<?>> getSharedHDLParameters(Collection<Function> functions) {
                return HDLTableUtils.intersectFunctionParameters(functions, fModel);
            }

            // Ignores the functions passed in and always returns all FUNCTION-scope parameters,
            // the same ones that become HDLParameterColumn columns in update(). A drill-down that
            // excludes common parameters therefore drops exactly the table's own columns.
            @Override
            public Set<HDLParameter<?>> getCommonViewHDLParameters(Collection<Function> functions) {
                return new LinkedHashSet<HDLParameter<?>>(
                        fModel.getHDLParameters(HDLParameterScope.FUNCTION));
            }
        };
    }

    public JComponent getComponent() {
        return fComponent;
    }

    private void update() {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            @Override
            public void run() {
                // Get the set of functions related to the current file.
                List<Function> functions = null;
                // The function map is consulted only for MATLAB source files; any other file, a
                // null file, or a file absent from the map leaves an empty list.
                if (fCurrentFile != null && CoderFileSupport.isMatlabSourceFile(fCurrentFile)) {
                    functions = fModel.getCoreModel().getFunctionsByFile().get(fCurrentFile);
                }
                if (functions == null) {
                    functions = new LinkedList<Function>();
                }

                // Build the groupings for the file selection.
                final List<PropertyTableNode> nodes = new ArrayList<PropertyTableNode>();
                Function mainFunction = null;
                // The entry-point group exists only when the model reports a main function for the
                // file; it is the group the leftover resolver treats as index 0.
                if (fCurrentFile != null) {
                    mainFunction = fModel.getCoreModel().getMainFunction(fCurrentFile);
                    if (mainFunction != null) {
                        PropertyTableNode main = new PropertyTableNode(null, true,
                                CoderResources.getString(RES_ENTRY_POINT_FUNCTION_LABEL));
                        nodes.add(main);
                        // The child node is created with main as its parent, and the result is not
                        // kept here.
                        new PropertyTableNode(main, false, Arrays.asList(mainFunction));
                    }
                }
                // A file with only one function gets no subfunction group. Entry-point functions
                // are skipped inside the group, so [main, helper] contributes only helper.
                if (functions.size() > 1) {
                    PropertyTableNode subs = new PropertyTableNode(null, true,
                            CoderResources.getString(RES_SUB_FUNCTION_LABEL));
                    nodes.add(subs);
                    for (Function function : functions) {
                        if (!function.isEntryPointFunction()) {
                            new PropertyTableNode(subs, false, Arrays.asList(function));
                        }
                    }
                }

                // Build the columns for the file selection.
                List<AbstractPropertyTableColumn<Function>> columns = new ArrayList<AbstractPropertyTableColumn<Function>>();
                // Column 0 is the name column, which isEnabled always enables; the FUNCTION-scope
                // parameter columns follow in the model's order.
                columns.add(new FunctionNameColumn());
                List<HDLParameter<?>> functionParams = new ArrayList<HDLParameter<?>>(
                        fModel.getHDLParameters(HDLParameterScope.FUNCTION));
                for (HDLParameter<?> param : functionParams) {
                    columns.add(new HDLParameterColumn(param));
                }
                // Example: entry-point parameters {A, B}, sub-function parameters {B, C} and
                // function parameters {A} give the leftovers {B, C} in that order.
                if (mainFunction != null) {
                    Set<HDLParameter<?>> leftovers = new LinkedHashSet<HDLParameter<?>>(
                            fModel.getHDLParameters(HDLParameterScope.ENTRY_POINT_FUNCTION));
                    leftovers.addAll(fModel.getHDLParameters(HDLParameterScope.SUB_FUNCTION));
                    leftovers.removeAll(functionParams);
                    columns.add(new LeftoverParameterColumn(fModel, leftovers,
                            new GroupColumnResolver() {
                                // Return the leftover parameters that apply to the group for
                                // a specific index (the main function group is 0; the subfunction
                                // group is 1).
                                @Override
                                public List<HDLParameter<?>> getLeftoverParametersForGroup(
                                        int groupIndex) {
                                    List<HDLParameter<?>> parameters = new ArrayList<HDLParameter<?>>();
                                    if (groupIndex == 0) {
                                        parameters.addAll(fModel.getHDLParameters(
                                                HDLParameterScope.ENTRY_POINT_FUNCTION));
                                    } else {
                                        parameters.addAll(fModel.getHDLParameters(
                                                HDLParameterScope.SUB_FUNCTION));
                                    }
                                    parameters.removeAll(fModel.getHDLParameters(
                                            HDLParameterScope.FUNCTION));
                                    return parameters;
                                }
                            },
                            new Converter<Function, List<HDLParameter<?>>>() {
                                @Override
                                public List<HDLParameter<?>> convert(Function key) {
                                    return new ArrayList<HDLParameter<?>>(fModel.getHDLParameters(key));
                                }
                            }));
                }

                // Create the table and add it to the ui.
                PropertyTableModel tableModel = new PropertyTableModel(columns, nodes) {
                    @Override
                    public boolean isEnabled(int rowIndex, int colIndex) {
                        if (colIndex == 0) {
                            return true;
                        }

                        // Rows whose first column holds no Function are enabled outright. On a
                        // function row, a parameter column is enabled only when its parameter's
                        // scope equals or contains the row's scope: ENTRY_POINT_FUNCTION for entry
                        // points and SUB_FUNCTION otherwise. Other columns, such as the leftover
                        // one, stay enabled.
                        Function function = (Function) getValue(rowIndex, 0);
                        if (function == null) {
                            return true;
                        }

                        if (getColumn(colIndex) instanceof HDLParameterColumn) {
                            HDLParameterScope scope = ((HDLParameterColumn) getColumn(colIndex))
                                    .getParameter().getScope();
                            HDLParameterScope targetScope = function.isEntryPointFunction()
                                    ? HDLParameterScope.ENTRY_POINT_FUNCTION
                                    : HDLParameterScope.SUB_FUNCTION;
                            return scope.equals(targetScope)
                                    || scope.containsScope(targetScope);
                        } else {
                            return true;
                        }
                    }
                };
                // All groups are expanded, so every function row is visible right after a rebuild.
                tableModel.expandAll();
                // We set our own cell editors.
                final PropertyTable table = new PropertyTable(tableModel,
                        HDLParameterCellEditorFactory.createEditorFactory(
                                createEditorContext(functionParams)));
                table.setColumnWeights(HDLTableUtils.distributeColumns(columns.size(), .2, .4, true));
                // Multi-select lets the user pick the two or more functions the default drill-down
                // policy needs before the table is handed to the source view.
                table.getSelectionModel().setAllowMultiselect(true);

                // Update the UI.
                fSourceView.setTable(table);
                fComponent.revalidate();
                fComponent.repaint();
            }
        });
    }

    /**
     * Builds the cell editors' value context. params are the FUNCTION-scope parameters that have
     * their own columns, and the entry-point and sub-function lists exclude them, so a column
     * parameter is never also offered through the leftover lists. The lists are computed once per
     * context, and update() builds a new context for each table.
     */
    private CellEditorValueContext<Function> createEditorContext(
            final List<HDLParameter<?>> params) {
        final List<HDLParameter<?>> fEntryParams = new ArrayList<HDLParameter<?>>(
                fModel.getHDLParameters(HDLParameterScope.ENTRY_POINT_FUNCTION));
        final List<HDLParameter<?>> fSubParams = new ArrayList<HDLParameter<?>>(
                fModel.getHDLParameters(HDLParameterScope.SUB_FUNCTION));
        fEntryParams.removeAll(params);
        fSubParams.removeAll(params);

        return new CellEditorValueContext<Function>() {
            @Override
            public Collection<Function> getKeys() {
                // Editors receive the source view's current selection as their keys, which with
                // multi-select can hold several functions.
                return fSourceView.getSelectedEntries();
            }

            @Override
            public List<HDLParameter<?>> getHDLParameters(Function key, int col) {
                // Example with three column parameters: col 1 returns a one-element list holding
                // params.get(1), while col 3 or higher returns the entry-point or sub-function
                // leftovers according to the key. The same leftover list instances are returned on
                // every call.
                if (col < params.size()) {
                    List<HDLParameter<?>> parameterList = new LinkedList<HDLParameter<?>>();
                    parameterList.add(params.get(col));
                    return parameterList;
                } else {
                    if (key.isEntryPointFunction()) {
                        return fEntryParams;
                    } else {
                        return fSubParams;
                    }
                }
            }
        };
    }

    /**
     * A null or non-MATLAB file empties the table; any other file is rebuilt from the model right
     * away.
     */
    public void setCurrentFile(File file) {
        fCurrentFile = file;
        update();
    }

    /**
     * Column showing each function's name, with its header text taken from the resource bundle.
     */
    private class FunctionNameColumn extends AbstractPropertyTableColumn<Function> {
        FunctionNameColumn() {
            super(CoderResources.getString(RES_FUNCTION_NAME_LABEL));
        }

        @Override
        public String getText(Function key) {
            return key.getName();
        }
    }
}
