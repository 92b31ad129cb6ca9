package com.mathworks.toolbox.coder.wfa.build;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.toolbox.coder.app.ide.FunctionSelectionEvent;
import com.mathworks.toolbox.coder.app.ide.SelectionEvent;
import com.mathworks.toolbox.coder.app.ide.SelectionListener;
import com.mathworks.toolbox.coder.app.ide.Selector;
import com.mathworks.toolbox.coder.app.ide.VariableSelectionEvent;
import com.mathworks.toolbox.coder.model.Function;
import com.mathworks.toolbox.coder.model.UnifiedModel;
import com.mathworks.toolbox.coder.model.Variable;
import com.mathworks.toolbox.coder.model.VariableKind;
import com.mathworks.toolbox.coder.proj.table.PropertyTable;
import com.mathworks.toolbox.coder.proj.table.PropertyTableCellEditorFactory;
import com.mathworks.toolbox.coder.proj.table.PropertyTableColumn;
import com.mathworks.toolbox.coder.proj.table.PropertyTableNode;
import com.mathworks.toolbox.coder.util.ProxyEventDispatcher;
import com.mathworks.toolbox.coder.widgets.CoderScrollPane;
import com.mathworks.util.ParameterRunnable;

import java.awt.BorderLayout;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jetbrains.annotations.NotNull;

/**
 * Selector that shows the variables of the selected function, one header row per variable kind,
 * and throws away and rebuilds the whole table whenever the unified model or the selection
 * changes.
 */
final class InferenceTable implements Selector {
    private PropertyTable<Variable> fTable;
    private final MJPanel fComponent;
    private final InferenceTableContext fContext;
    private final ProxyEventDispatcher<SelectionListener> fSelectionDispatcher;
    private final Collection<ParameterRunnable<Set<Variable>>> fLegacyListeners;
    private final ChangeListener fTableSelectionListener;
    private final Map<Variable, Integer> fVarRows;
    private Variable fSelectedVariable;
    private Function fSelectedFunction;

    InferenceTable(InferenceTableContext context) {
        fContext = context;
        fComponent = new MJPanel(new BorderLayout(0, 0));
        fLegacyListeners = new LinkedList<>();
        fSelectionDispatcher = new ProxyEventDispatcher<>(SelectionListener.class);
        fTableSelectionListener = createTableSelectionListener();
        fVarRows = new HashMap<>();
        // Any model change triggers a full rebuild; nothing is updated in place.
        fContext.getUnifiedModel().addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent event) {
                update();
            }
        });

        // Handed to the context before the first update(), so the context already knows this table
        // when columns and groups are requested.
        fContext.setInferenceTable(this);

        update();
    }

    private ChangeListener createTableSelectionListener() {
        return new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                Set<Variable> variables = getSelectedVariables();
                // Only the first selected variable in display order is published; an empty
                // selection publishes null.
                Variable newSelectedVar = variables.isEmpty() ? null :
                        variables.iterator().next();

                fSelectionDispatcher.getProxyDispatcher().selectionChanged(new VariableSelectionEvent(InferenceTable.this,
                        newSelectedVar));
            }
        };
    }

    @Override
    public void select(SelectionEvent event) {
        // A null current function always counts as a change, so the first event rebuilds even if
        // it carries neither function nor variable.
        if(fSelectedFunction == null || !Objects.equals(event.getFunction(), fSelectedFunction) ||
                !Objects.equals(event.getVariable(), fSelectedVariable)) {
            // The selection has changed, so update the table
            fSelectedFunction = event.getFunction();
            fSelectedVariable = event.getVariable();

            // An event that carries only a file falls back to the function the context binds to
            // that file, which may itself be null.
            if(fSelectedFunction == null && event.getFile() != null) {
                fSelectedFunction = fContext.getFunctionForUnboundFile(event.getFile());
            }

            update();
        }
    }

    @Override
    public void addSelectionListener(SelectionListener listener) {
        fSelectionDispatcher.addObserver(listener);
    }

    @Override
    public void removeSelectionListener(SelectionListener listener) {
        fSelectionDispatcher.removeObserver(listener);
    }

    public JComponent getComponent() {
        return fComponent;
    }

    public void addInferenceTableSelectionListener(final ParameterRunnable<Set<Variable>> listener) {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                // Added on the event dispatch thread, the same thread that iterates this list in
                // update().
                fLegacyListeners.add(listener);
            }
        });
    }

    public void fireDataChanged() {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                if (fTable != null) {
                    fTable.getModel().fireChange();
                }
            }
        });
    }

    public void setSelectedFunction(Function f) {
        select(new FunctionSelectionEvent(this, f));
        // Rebuilds even when select() saw no change, so an explicit call always refreshes the
        // table.
        update();
    }

    public Function getSelectedFunction() {
        return fSelectedFunction;
    }

    /**
     * Returns an ordered set of all {@link Variable}s that are currently selected
     * within the table. The elements are ordered according to table display order,
     * not selection order.
     */
    public Set<Variable> getSelectedVariables() {
        assert MJUtilities.isEventDispatchThread();
        // Without a table this is an empty, unordered set.
        return fTable != null ? new LinkedHashSet<Variable>(fTable.getSelectedValues(0)) : new HashSet<Variable>();
    }

    /**
     * Re-creates the table, discarding old state and rebuilding based
     * on the assigned {@link InferenceTableContext}.
     */
    public void update() {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            @Override
            public void run() {
                // The old table is disposed and the panel cleared first; with no selected function
                // the panel is left empty.
                fComponent.removeAll();
                if (fTable != null) {
                    fTable.dispose();
                }

                if (fSelectedFunction != null) {
                    final UnifiedModel model = fContext.getUnifiedModel();
                    List<Variable> vars = model.getVariables(fSelectedFunction);

                    // Collections.sort is stable, so variables keep the model's order within a
                    // kind. Grouping below relies on equal kinds being adjacent, because every
                    // change of kind opens a new header.
                    Collections.sort(vars, new Comparator<Variable>() {
                        @Override
                        public int compare(Variable v1, Variable v2) {
                            return model.getVariableKind(v1).compareTo(model.getVariableKind(v2));
                        }
                    });

                    final List<PropertyTableColumn<Variable>> columns = new ArrayList<>();
                    final List<PropertyTableNode<Variable>> rootNodes = new ArrayList<>();

                    columns.add(new VariableNameColumn()
                    {
                        @NotNull
                        @Override
                        protected UnifiedModel getUnifiedModel()
                        {
                            return fContext.getUnifiedModel();
                        }
                    });
                    columns.addAll(fContext.getColumnsForFunction(fSelectedFunction));

                    InferenceTableModel<Variable> tableModel = new InferenceTableModel<Variable>(columns, rootNodes);

                    // Maps the row index of each kind header to its kind, in row order.
                    Map<Integer, VariableKind> groups = new LinkedHashMap<>();
                    fVarRows.clear();
                    VariableKind currentKind = null;

                    PropertyTableNode<Variable> kindHeader = null;
                    // varCount is the flat row index and counts header and struct rows as well as
                    // plain variable rows. It lines up with table rows only because every node is
                    // expanded below.
                    int varCount = 0;

                    // Maps rows that should have split headers to the variables that
                    // hold the header content
                    Map<PropertyTableNode<Variable>, Variable> nestedHeaders = new HashMap<>();

                    for (Variable var : vars) {
                        VariableKind kind = model.getVariableKind(var);

                        // We hide all FIELD and PROPERTY variables
                        if (kind.equals(VariableKind.FIELD) || kind.equals(VariableKind.PROPERTY)) {
                            continue;
                        }

                        if (currentKind == null || !kind.equals(currentKind)) {
                            currentKind = kind;
                            kindHeader = new PropertyTableNode<Variable>(null, true, currentKind.getLabel());
                            rootNodes.add(kindHeader);
                            // The header takes a row of its own, so the index advances before the
                            // variables under it.
                            groups.put(varCount++, kind);
                        }

                        if (model.hasFieldNature(var)) {
                            // A struct adds one row per node of its field tree; the returned value
                            // is the next free row.
                            varCount = createStructNode(kindHeader, var, nestedHeaders, true, varCount);
                        } else {
                            new PropertyTableNode<Variable>(kindHeader, false, Arrays.asList(var));
                            // Only leaf variables are recorded, so struct header rows are never
                            // reselected by variable.
                            fVarRows.put(var, varCount++);
                        }
                    }

                    tableModel.setNestedHeaderValues(nestedHeaders);
                    tableModel.setRootLevelRows(rootNodes);
                    fContext.setCurrentGroups(groups);
                    // Must expand everything for the indices in fVarRows to match displayed rows.
                    tableModel.expandAll();

                    if (fContext.getCellEditorFactory() != null) {
                        fTable = new PropertyTable<>(tableModel, fContext.getCellEditorFactory());
                    } else {
                        fTable = new PropertyTable<>(tableModel);
                    }
                    assert fTable.getComponent() instanceof JScrollPane :
                            "PropertyTable component is expected to be a scroll pane";
                    CoderScrollPane.manage((JScrollPane) fTable.getComponent());
                    // Kind header rows cannot be selected, but struct rows can.
                    fTable.setAllowSelectingExpandableRoots(false);
                    fTable.setAllowSelectingExpandableRows(true);

                    fTable.getSelectionModel().addChangeListener(new ChangeListener() {
                        public void stateChanged(ChangeEvent event) {
                            // Each legacy listener receives the full selection in display order.
                            for (ParameterRunnable<Set<Variable>> listener : fLegacyListeners) {
                                listener.run(getSelectedVariables());
                            }
                        }
                    });

                    fTable.getSelectionModel().addChangeListener(fTableSelectionListener);
                    fTable.getSelectionModel().setAllowMultiselect(fContext.allowMultipleSelection());


                    // The first column gets 0.2, the last 0.4, and the middle ones share the
                    // remaining 0.4; with four columns the weights are 0.2, 0.2, 0.2, 0.4.
                    double[] distArray = distributeColumns(columns.size(), .2, .4, true);
                    fTable.setColumnWeights(distArray);

                    fComponent.add(fTable.getComponent());
                    // Restored after the listeners are attached, so they are notified of it. A
                    // variable missing from the rebuilt table, or a struct, is left unselected.
                    if (fSelectedVariable != null && fVarRows.containsKey(fSelectedVariable)) {
                        fTable.getSelectionModel().select(fVarRows.get(fSelectedVariable));
                    }
                }

                fComponent.revalidate();
                fComponent.repaint();
            }
        });
    }

    /**
     * Converts the struct field hierarchy of {@code topField} into a tree of
     * {@link PropertyTableNode} elements, which are added as a subtree of {@code parentNode}.
     *
     * The name of the top-most field will use {@code topField}'s display name
     * if {@code useDisplayName} is set to true.
     *
     * @param parentNode The parent node further sub-fields should be added under
     * @param topField A variable containing a concrete FieldNature
     * @param nestedHeaders Map which is filled with nodes that should hold
     *                      selectable content as opposed to being just a group container.
     *                      The {@code Variable} value is the variable corresponding to
     *                      that node, used to get value data.
     * @param useDisplayName If true, the display name of {@code topField} will be used
     *                       as the text for its node instead of its unqualified field name.
     *                       This should generally be true for the topmost field of a hierarchy
     *                       and false for all recursive calls.
     * @param rowCount The index of the row the subtree starts at
     *
     * @return The index of the next newly-added row.
     */
    private int createStructNode(PropertyTableNode<Variable> parentNode, Variable topField,
                                 Map<PropertyTableNode<Variable>, Variable> nestedHeaders,
                                 boolean useDisplayName, int rowCount)
    {
        UnifiedModel model = fContext.getUnifiedModel();
        PropertyTableNode<Variable> topNode = null;
        if (useDisplayName) {
            topNode = new PropertyTableNode<Variable>(parentNode, false, topField.getDisplayName());
        } else {
            topNode = new PropertyTableNode<Variable>(parentNode, false,
                    model.getUnqualifiedField(topField).getName());
        }
        // The struct's row is mapped to its variable so the model can fill the row's empty columns
        // from it.
        nestedHeaders.put(topNode, topField);

        // The struct's own node occupies one row, so its fields start one row later. Example:
        // struct s at row 5 with field a and struct field b holding c gives s=5, a=6, b=7, c=8 and
        // returns 9.
        rowCount++;

        for (Variable field : model.getFieldNature(topField).getFields()) {
            if (model.hasFieldNature(field)) {
                rowCount = createStructNode(topNode, field, nestedHeaders, false, rowCount);
            } else {
                new PropertyTableNode<Variable>(topNode, false, Arrays.asList(field));
                fVarRows.put(field, rowCount++);
            }
        }

        return rowCount;
    }

    /**
     * Gives the first column's value as the first element in
     * the returned array, the last's value as the last
     * element, and distributes the rest of the "space" (1.0 - first - last)
     * evenly between the middle elements.
     *
     * @param nColumns The number of columns to distribute for
     * @param first The value for the first column
     * @param last The value for the last column. This value will be used
     *             as-is, and will not be changed by the middle value distribution
     * @param hasLastColumn Whether the last column's value is excluded from the distributed space
     * @return The weights of all columns
     */
    private static double[] distributeColumns(int nColumns, double first, double last, boolean hasLastColumn){
        // nColumns must be at least 1; with exactly 1 the last value overwrites the first. With 2
        // the middle width divides by zero but is never stored.
        double[] widths = new double[nColumns];
        widths[0] = first;
        widths[nColumns-1] = last;

        double leftover = (1 - (first + (hasLastColumn ? last : 0)));
        double width = leftover / (widths.length - (hasLastColumn ? 2 : 1));

        for (int i = 1; i < widths.length - 1; i++) {
            widths[i] = width;
        }

        return widths;
    }

    public static interface InferenceTableContext
    {
        UnifiedModel getUnifiedModel();

        List<PropertyTableColumn<Variable>> getColumnsForFunction(Function function);

        PropertyTableCellEditorFactory<Variable> getCellEditorFactory();

        void setInferenceTable(InferenceTable table);

        void setCurrentGroups(Map<Integer, VariableKind> groups);

        Function getFunctionForUnboundFile(File f);

        boolean allowGroupSelection();
        boolean allowMultipleSelection();
    }
}
