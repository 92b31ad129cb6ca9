/*
 * Shows an editable two-column table that maps MATLAB function names to replacement names and
 * writes every edit back to the conversion model. Rows are built from the screener report's
 * function names in sorted order, then from any names that appear only in the conversion model's
 * replacement map, and finally a trailing blank row used to add new entries. Each row holds one
 * Function object that both columns read, and replacements are always looked up by the row's name
 * in the conversion model. After any edit, the whole replacement map is rebuilt in row order and
 * set on the model. The table is rebuilt on the event dispatch thread after construction, each
 * time the panel is added to a displayed hierarchy, and whenever the screener's function set stops
 * matching the table's screener rows.
 */
package com.mathworks.toolbox.coder.fixedpoint;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.toolbox.coder.proj.table.AbstractPropertyTableColumn;
import com.mathworks.toolbox.coder.proj.table.AbstractSimpleCellEditor;
import com.mathworks.toolbox.coder.proj.table.Cell;
import com.mathworks.toolbox.coder.proj.table.PropertyTable;
import com.mathworks.toolbox.coder.proj.table.PropertyTableCellEditor;
import com.mathworks.toolbox.coder.proj.table.PropertyTableCellEditorFactory;
import com.mathworks.toolbox.coder.proj.table.PropertyTableHighlighter;
import com.mathworks.toolbox.coder.proj.table.PropertyTableModel;
import com.mathworks.toolbox.coder.proj.table.PropertyTableNode;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.screener.ProjectScreenerModel;
import com.mathworks.toolbox.coder.screener.ScreenerTarget;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.util.Predicate;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Table containing MATLAB functions and their replacement functions.
 */
public final class FunctionReplacementsTable
{
    // Components.............................................................
    private final MJPanel fComponent = new MJPanel() {
        // Each time the panel joins a component hierarchy, a rebuild is queued to run after the
        // current event, so the table reflects the latest screener and replacement data when
        // shown.
        @Override
        public void addNotify()
        {
            super.addNotify();
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run()
                {
                    rebuildTable();
                }
            });
        }
    };

    // Data models............................................................
    private final FixedPointDataAdapter fData;
    /**
     * Owns the name-to-replacement map; edits never change single entries but replace the whole
     * map through setFunctionReplacements.
     */
    private final ConversionModel fConversionModel;
    /**
     * Created and disposed by this class; its report supplies the functions whose rows can't be
     * renamed or deleted.
     */
    private final ProjectScreenerModel fScreenerModel;

    // Swing tables...........................................................
    private PropertyTableModel<Function> fModel;
    /**
     * Both are replaced on every rebuild that finds a screener report; fTable is null until then
     * and while no report exists, so code reading it checks for null.
     */
    private PropertyTable<Function> fTable;

    // Construction...........................................................

    public FunctionReplacementsTable(final FixedPointDataAdapter data,
                                     final ConversionModel model,
                                     final File projectFile)
    {
        // Get data
        fData = data;
        fConversionModel = model;

        // Create screener model
        fScreenerModel = new ProjectScreenerModel(fData.getConfiguration(), ScreenerTarget.FIXED_POINT);
        fScreenerModel.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(final ChangeEvent changeEvent)
            {
                // The comparison reads table rows, so it runs on the event dispatch thread, and a
                // rebuild happens only when the set of screener functions actually changed.
                MJUtilities.runOnEventDispatchThread(new Runnable() {
                    @Override
                    public void run()
                    {
                        if (screenerResultsHaveChanged()) {
                            rebuildTable();
                        }
                    }
                });
            }
        });

        // Create table
        rebuildTable();
    }

    /**
     * Releases the screener model this class created and the current table, if one was built.
     */
    public void dispose()
    {
        fScreenerModel.dispose();
        if (fTable != null) {
            fTable.dispose();
        }
    }

    public Component getComponent() { return fComponent; }

    /**
     * Compares the screener's function names with the names of the table's screener rows;
     * user-added rows, including the trailing blank row, are left out. Example: screener {a, b}
     * and rows a, b, user-added c and the blank row give {a, b} on both sides, so no rebuild. No
     * report means false; a report with no table yet means true.
     */
    private boolean screenerResultsHaveChanged()
    {
        // No screener results yet
        if ((fScreenerModel == null) || (fScreenerModel.getReportModel() == null)) {
            return false;
        }

        // Always update if the table has not been built yet
        if (fModel == null) {
            return true;
        }

        final Set<String> screenerFunctions = new TreeSet<>(fScreenerModel.getReportModel().getFunctionsByImpact().keySet());
        final Set<String> tableFunctions = new TreeSet<>();
        for (int i = 0; i < fModel.getRowCount(); i++) {
            final Function function = fModel.getValue(i, 0);
            if (!function.isUserAdded()) {
                tableFunctions.add(function.getName());
            }
        }

        // Update the table if the function lists differ
        return !screenerFunctions.equals(tableFunctions);
    }

    /**
     * Tears down and recreates the table model, table and panel contents from the screener report
     * and the conversion model; if there is no report, the panel is left empty.
     */
    private void rebuildTable()
    {
        MJUtilities.runOnEventDispatchThread(new Runnable()
        {
            @Override
            public void run()
            {
                fComponent.removeAll();

                // Dispose existing table
                if (fTable != null) {
                    fTable.dispose();
                    fTable = null;
                }

                // Check model
                if (fScreenerModel.getReportModel() != null) {

                    // Create columns
                    final List<AbstractPropertyTableColumn<Function>> columns = Arrays.asList(new FunctionColumn(),
                                                                                              new ReplacementColumn());

                    // Create model
                    final List<PropertyTableNode<Function>> functionNodes = new ArrayList<>();

                    // Add all functions from the screener
                    final Set<String> existingFunctions = new HashSet<>();
                    // The TreeSet sorts the names alphabetically, so screener rows appear in name
                    // order rather than by impact.
                    final Set<String> functions = new TreeSet<>(fScreenerModel.getReportModel().getFunctionsByImpact().keySet());
                    for (final String function : functions) {
                        // Screener rows are marked as not user-added, which blocks renaming and
                        // deletion of them.
                        functionNodes.add(new PropertyTableNode<Function>(null, false, Arrays.asList(new Function(function, false))));
                        existingFunctions.add(function);
                    }

                    // Add any missing functions from replacements map.
                    for (final String function : fConversionModel.getFunctionReplacements().keySet()) {
                        // HashSet.add returns false for a name already listed, so a replacement
                        // for a screener function adds no second row; names found only in the map
                        // become user-added rows in the map's iteration order.
                        if (existingFunctions.add(function)) {
                            functionNodes.add(new PropertyTableNode<Function>(null, false, Arrays.asList(new Function(function, true))));
                        }
                    }

                    // Set up the model with the root nodes directly
                    fModel = new PropertyTableModel<>(columns, functionNodes);

                    // Add empty row to end of model
                    addExtraRowIfNecessary();

                    // Create table
                    fTable = new PropertyTable<>(fModel, new EditorFactory());
                    // The name column gets 15% of the width and the replacement column 85%.
                    fTable.setColumnWeights(new double[] { 0.15, 0.85 });
                    fTable.setDeleteHandler(new ParameterRunnable<Integer>() {
                        @Override
                        public void run(final Integer rowIndex)
                        {
                            deleteRow(rowIndex);
                        }
                    });
                    // Greys placeholder text in cells that still need input; see
                    // createBlankHighlighter.
                    fTable.addHighlighter(createBlankHighlighter());

                    // Create component
                    fComponent.setLayout(new BorderLayout(0, 0));
                    fComponent.add(fTable.getComponent());
                }

                fComponent.revalidate();
                fComponent.repaint();
            }
        });
    }

    /**
     * Keeps one blank row at the end: the last row counts as blank only if its name is null or
     * whitespace and the conversion model holds no non-blank replacement for that name. An empty
     * model always gets a row. Example: typing a replacement into the blank row stores it under
     * the key "", so the row is no longer blank and a new one is appended.
     */
    private void addExtraRowIfNecessary()
    {
        // Check if model already contains an empty row at the end
        if ((fModel.getRowCount() != 0) && hasNoName(fModel.getValue(fModel.getRowCount() - 1, 0)) && hasNoReplacement(fModel.getValue(fModel.getRowCount() - 1, 1))) {
            return;
        }

        // Add one more row
        fModel.addRootLevel(new Function("", true));
    }

    private void deleteRow(final int rowIndex)
    {
        // Get row value, if row can be deleted
        final Function function = fModel.getValue(rowIndex, 0);
        // Screener rows are never deleted; the request is ignored.
        if (!function.isUserAdded()) {
            return;
        }

        // Delete row from model
        fModel.remove(rowIndex);

        // Delete row from data
        final Map<String, String> replacements = new LinkedHashMap<>();
        // The map is copied without the deleted name, keeping the order of the others; since
        // entries are keyed by name, this removes the mapping for every row that shares that name.
        for (final String name : fConversionModel.getFunctionReplacements().keySet()) {
            if (!name.equals(function.getName())) {
                replacements.put(name, fConversionModel.getReplacement(name));
            }
        }
        fConversionModel.setFunctionReplacements(replacements);

        // Add empty row to end of model
        addExtraRowIfNecessary();
    }

    /**
     * A null or whitespace-only replacement counts as none; rows with the same name share one
     * answer because the lookup is by name.
     */
    private boolean hasNoReplacement(final Function function)
    {
        return (fConversionModel.getReplacement(function.getName()) == null) || fConversionModel.getReplacement(function.getName()).trim().isEmpty();
    }

    private boolean hasNoName(final Function function)
    {
        return (function.getName() == null) || function.getName().trim().isEmpty();
    }

    /**
     * Matches by identity, since Function does not override equals and each row holds its own
     * instance.
     */
    private boolean isSelected(final Function function)
    {
        final int row = fTable.getSelectionModel().getSelectedRow();
        return ((row >= 0) && (fModel.getValue(row, 0) == function));
    }

    /**
     * The first predicate accepts an unselected row with no name, or any row with no replacement;
     * the second greys a name cell with no name or a replacement cell with no replacement, but
     * only while its row is unselected.
     */
    private PropertyTableHighlighter<Function> createBlankHighlighter()
    {
        return new PropertyTableHighlighter<>(null, Color.GRAY, new Predicate<Function>() {
            @Override
            public boolean accept(final Function function)
            {
                return (!isSelected(function) && hasNoName(function)) || hasNoReplacement(function);
            }
        }, new Predicate<Cell<Function>>() {
            @Override
            public boolean accept(final Cell<Function> cell)
            {
                // Show blank value as grey if it is required and not currently selected
                return (!isSelected(cell.getValue()) && ((((cell.getColumnIndex() == 0) && hasNoName(cell.getValue()))) || ((cell.getColumnIndex() == 1) && hasNoReplacement(cell.getValue()))));
            }
        });
    }

    /**
     * Row value shared by both columns; the name is mutable so a name edit can rename the row in
     * place without rebuilding the model.
     */
    private static class Function
    {
        private String fName;
        /**
         * True for rows taken from the replacement map and for blank rows; only these can be
         * renamed or deleted.
         */
        private boolean fUserAdded;

        Function(final String name, final boolean userAdded)
        {
            fName = name;
            fUserAdded = userAdded;
        }

        public void setName(final String name) { fName = name; }
        public String getName() { return fName; }
        public boolean isUserAdded() { return fUserAdded; }
    }

    private class FunctionColumn extends AbstractPropertyTableColumn<Function>
    {
        FunctionColumn()
        {
            super(CoderResources.getString("f2f.column.function"));
        }

        @Override
        public String getText(final Function function)
        {
            // Identity against the last row's Function picks out the trailing blank row, which
            // always shows the add hint unless it is being edited.
            final boolean lastRow = function == fModel.getValue(fModel.getRowCount() - 1, 0);
            if (lastRow || hasNoName(function)) {
                // While this row is being edited, the cell text is empty so no hint text is shown
                // for it.
                if ((fTable != null) && fTable.isEditing() && (fTable.getEditingValue() == function)) {
                    return "";
                }
                else if (!lastRow && !hasNoReplacement(function)) {
                    return CoderResources.getString("f2f.functionReplacement.noName");
                }
                else {
                    return CoderResources.getString("f2f.functionReplacement.typeToAdd");
                }
            }
            return function.getName();
        }

        @Override
        public boolean isEditable(final Function data) { return true; }
    }

    private class ReplacementColumn extends AbstractPropertyTableColumn<Function>
    {
        ReplacementColumn()
        {
            super(CoderResources.getString("f2f.column.replacement"));
        }

        @Override
        public String getText(final Function function)
        {
            // Same last-row test as the name column, applied to the replacement cell.
            final boolean lastRow = function == (fModel.getValue(fModel.getRowCount() - 1, 0));
            if (lastRow || hasNoReplacement(function)) {
                if ((fTable != null) && fTable.isEditing() && (fTable.getEditingValue() == function)) {
                    return "";
                }
                else if (!lastRow && !hasNoName(function)) {
                    // A named row without a replacement shows an optional-replacement message if
                    // user-added and a required-replacement message if it came from the screener.
                    if (function.isUserAdded()) {
                        return CoderResources.getString("f2f.functionReplacement.noReplacement");
                    }
                    else {
                        return CoderResources.getString("f2f.functionReplacement.noReplacement.required");
                    }
                }
                else {
                    return CoderResources.getString("f2f.functionReplacement.typeToAdd");
                }
            }
            // The replacement text is always read from the conversion model by name, not stored in
            // the row.
            return fConversionModel.getReplacement(function.getName());
        }

        @Override
        public boolean isEditable(final Function data) { return true; }
    }

    private class EditorFactory implements PropertyTableCellEditorFactory<Function>
    {
        @Override
        public PropertyTableCellEditor<Function> createWidget(final PropertyTable<Function> table,
                                                              final int row,
                                                              final int column,
                                                              final Function function)
        {
            // Screener function names get no editor (null); only user-added names can be typed.
            if (column == 0) {
                if (!function.isUserAdded()) {
                    return null;
                }
                return new AbstractSimpleCellEditor<Function>(table) {
                    @Override
                    public void loadData(final Object data, String value)
                    {
                        // Blank rows open with an empty field instead of the hint text shown by
                        // the column.
                        if (hasNoName((Function) data)) {
                            value = "";
                        }
                        setData(data, value);

                        // After user enters a name, go to the corresponding row in the other column
                        if (hasNoReplacement((Function) data)) {
                            // When the row still lacks a replacement, pressing Enter in the name
                            // field opens the replacement cell of the same row; invokeLater defers
                            // that until the current event has been handled.
                            getTextField().addActionListener(new ActionListener()
                            {
                                public void actionPerformed(final ActionEvent actionEvent)
                                {
                                    SwingUtilities.invokeLater(new Runnable() {
                                        @Override
                                        public void run()
                                        {
                                            fTable.startEditing(row, column + 1, false);
                                        }
                                    });
                                }
                            });
                        }
                    }

                    // Renames the row in place, then rebuilds the map in row order: the edited row
                    // takes the replacement stored under its previous name, so a rename carries
                    // its replacement, and every other row keeps its own, possibly null. If two
                    // rows share a name, the later row's entry overwrites the earlier one.
                    public void commitData()
                    {
                        // Fill in map with new name
                        final String previousName = function.getName();
                        function.setName((String) getData());
                        final Map<String, String> replacements = new LinkedHashMap<>();
                        for (int ii = 0; ii < fModel.getRowCount(); ii++) {
                            if (ii == row) {
                                replacements.put(function.getName(), fConversionModel.getReplacement(previousName));
                            }
                            else {
                                final Function model = fModel.getValue(ii, 0);

                                // If a replacement exists for a blank row, maintain replacement when a name
                                // gets added to the row.
                                if (!previousName.trim().isEmpty() || function.getName().trim().isEmpty() || !model.getName().equals(previousName)) {
                                    replacements.put(model.getName(), fConversionModel.getReplacement(model.getName()));
                                }
                            }
                        }

                        // Update model
                        fConversionModel.setFunctionReplacements(replacements);

                        // If the last row is no longer blank, add another one
                        addExtraRowIfNecessary();
                    }
                };
            }
            else {
                // Replacement cells can be edited on every row, including screener rows.
                return new AbstractSimpleCellEditor<Function>(table)
                {
                    @Override
                    public void loadData(final Object data, String value)
                    {
                        // Rows without a replacement open with an empty field instead of the
                        // placeholder message.
                        if (hasNoReplacement((Function) data)) {
                            value = "";
                        }
                        setData(data, value);
                    }

                    @Override
                    public void commitData()
                    {
                        // Fill in map with new replacement
                        final Map<String, String> replacements = new LinkedHashMap<>();
                        for (int ii = 0; ii < fModel.getRowCount(); ii++) {
                            if (ii == row) {
                                // The edited row's name, which is "" on the blank row, is mapped
                                // to the typed text; every other row keeps its current
                                // replacement.
                                replacements.put(function.getName(), (String) getData());
                            }
                            else {
                                final Function model = fModel.getValue(ii, 0);
                                replacements.put(model.getName(), fConversionModel.getReplacement(model.getName()));
                            }
                        }

                        // Update model
                        fConversionModel.setFunctionReplacements(replacements);

                        // If the last row is no longer blank, add another one
                        addExtraRowIfNecessary();
                    }
                };
            }
        }
    }
}
