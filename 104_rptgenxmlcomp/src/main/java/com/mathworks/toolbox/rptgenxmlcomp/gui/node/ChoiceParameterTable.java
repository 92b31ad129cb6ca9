/*
 * Shows parameter differences in a table that adds one radio-button merge-choice column per source
 * side and, when the side customization enables it, a user action column after them. Once a
 * comparison result exists, setModel wraps the supplied model in MergeControlTableModel. That
 * model answers the extra columns from merge-control and user-action state and passes every other
 * column to the wrapped model. update must be called with each new result: it swaps in the new
 * merge set and rebuilds the choice renderers and editors before the base update runs. A click in
 * a choice cell goes through ParameterMergeChoiceActionFactory, which turns the row into its
 * difference and the column into its side.
 */
package com.mathworks.toolbox.rptgenxmlcomp.gui.node;

import com.mathworks.comparisons.compare.ConflictPredicate;
import com.mathworks.comparisons.compare.MergeDiffResult;
import com.mathworks.comparisons.difference.ComparisonSide;
import com.mathworks.comparisons.difference.Difference;
import com.mathworks.comparisons.difference.HierarchicalSideGraphModel;
import com.mathworks.comparisons.difference.Mergeable;
import com.mathworks.comparisons.gui.hierarchical.merge.BusyAffordanceMergeChoiceCellSet;
import com.mathworks.comparisons.gui.hierarchical.merge.EditOnMouseOverListener;
import com.mathworks.comparisons.gui.hierarchical.merge.HierarchyAwareDisplayDecider;
import com.mathworks.comparisons.gui.hierarchical.merge.MergeChoiceActionFactory;
import com.mathworks.comparisons.gui.hierarchical.merge.MergeChoiceCellSet;
import com.mathworks.comparisons.gui.hierarchical.merge.MergeControlStateFactory;
import com.mathworks.comparisons.gui.hierarchical.merge.MergeUISideCustomization;
import com.mathworks.comparisons.gui.hierarchical.merge.RadioButtonMergeChoiceCellSet;
import com.mathworks.comparisons.gui.hierarchical.merge.TableUtils;
import com.mathworks.comparisons.gui.hierarchical.merge.UnMergeableAwareDisplayDecider;
import com.mathworks.comparisons.gui.hierarchical.table.ColumnCellSet;
import com.mathworks.comparisons.gui.hierarchical.useraction.UserActionCellEditor;
import com.mathworks.comparisons.gui.hierarchical.useraction.UserActionCellRenderer;
import com.mathworks.comparisons.gui.hierarchical.useraction.UserActionStateFactory;
import com.mathworks.comparisons.main.ComparisonServiceSet;
import com.mathworks.comparisons.merge.MergeController;
import com.mathworks.comparisons.merge.MergeSet;
import com.mathworks.comparisons.merge.OnceRunnable;
import com.mathworks.comparisons.prefs.DiffColorCollection;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightParameter;

import java.awt.Graphics;
import java.util.Collection;

import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

import org.apache.commons.collections15.Predicate;
import org.apache.commons.lang.math.IntRange;

public class ChoiceParameterTable<T extends Difference<LightweightParameter> & Mergeable<LightweightParameter>>
        extends PaintingParameterTable<T> {
    
    /**
     * Client property key under which the constructor stores the MATLAB executor service taken
     * from the comparison service set.
     */
    public static final String MATLAB_EXECUTOR_PROPERTY = "MATLAB_Executor_Service";
    
    /**
     * Merge choice columns start at column 2, one per source side; with two sides the range is 2
     * to 3, and with three sides it is 2 to 4.
     */
    private final IntRange fMergeChoiceColumns;
    /**
     * The column after the last merge choice column, so 4 with two sides; the model only has this
     * column when the side customization shows user action controls.
     */
    private final int fUserActionColumn;
    private final ComparisonServiceSet fComparisonServiceSet;
    private final DiffColorCollection fColorCollection;
    private final TableCellRenderer fUserActionCellRenderer;
    private final TableCellEditor fUserActionCellEditor;
    private final MergeUISideCustomization<LightweightParameter, T> fSideCustomization;
    private final TableModelListener fCancelEditingListener;
    /**
     * Replaced by every update; MergeControlTableModel reads it while it is built, so it must be
     * set before a model is wrapped.
     */
    private MergeSet<LightweightParameter, T> fParameterMergeSet;
    /**
     * Rebuilt on each update so its actions use the merge controller of the latest merge set.
     */
    private MergeChoiceCellSet fMergeChoiceCellSet;
    
    /**
     * Create a table for displaying parameters, with a choice mode user interface.
     *
     * @param colorCollection used for coloring rows.
     * @param sideCustomization factory for various objects determining how the UI/Table should appear/function.
     **/
    public ChoiceParameterTable(DiffColorCollection colorCollection,
                                MergeController<LightweightParameter, T> mergeController,
                                MergeUISideCustomization<LightweightParameter, T> sideCustomization,
                                ComparisonServiceSet comparisonServiceSet,
                                ColumnCellSet cellSet) {
        super(cellSet);
        fMergeChoiceColumns = new IntRange(2, sideCustomization.getSourceSides().size() + 1);
        fUserActionColumn = fMergeChoiceColumns.getMaximumInteger() + 1;
        fComparisonServiceSet = comparisonServiceSet;
        fColorCollection = colorCollection;
        putClientProperty(MATLAB_EXECUTOR_PROPERTY, fComparisonServiceSet.getMATLABExecutorService());
        
        fSideCustomization = sideCustomization;
        
        fMergeChoiceCellSet = createMergeChoiceCellSet(mergeController, fColorCollection, fSideCustomization.getSourceSides());
        fUserActionCellRenderer = new UserActionCellRenderer();
        fUserActionCellEditor = new UserActionCellEditor(fComparisonServiceSet);
        setRowMargin(0);
        // Editors open on mouse-over across every merge choice column and the user action column.
        addMouseMotionListener(new EditOnMouseOverListener(this, new IntRange(fMergeChoiceColumns.getMinimumInteger(), fUserActionColumn)));

        // Cancels the open editor when the model reports a change to exactly the cell being
        // edited, so the editor does not keep showing the old value over new merge state.
        fCancelEditingListener = new TableModelListener() {
            @Override
            public void tableChanged(TableModelEvent tableModelEvent) {
                if (getEditingColumn() == tableModelEvent.getColumn() && 
                    getEditingRow() == tableModelEvent.getFirstRow()) {
                    getCellEditor().cancelCellEditing();
                }
            }
        };
    }
    
    private MergeChoiceCellSet createMergeChoiceCellSet(MergeController<LightweightParameter, T> mergeController,
                                                        DiffColorCollection colorCollection,
                                                        Collection<ComparisonSide> sourceSides) {
        // The radio-button cell set is wrapped in BusyAffordanceMergeChoiceCellSet for the same
        // sides, and the wrapper is what the renderers and editors are taken from.
        RadioButtonMergeChoiceCellSet ret = new RadioButtonMergeChoiceCellSet(new ParameterMergeChoiceActionFactory(mergeController), colorCollection, sourceSides);
        return new BusyAffordanceMergeChoiceCellSet(ret, sourceSides);
    }
    
    @Override
    public void paintComponent(Graphics graphics) {
        super.paintComponent(graphics);
        // Separators are drawn over columns 1 to the last column after the base painting, so they
        // lie on top of the cells.
        TableUtils.paintMergeColumnSeparators(this, graphics, new IntRange(1, getColumnCount() - 1));
    }

    public void update(MergeDiffResult<LightweightParameter, T> mergeDiffResult) {
        // The choice cells are rebuilt from this merge set's controller, so the cells and the
        // wrapped model follow the same result.
        fParameterMergeSet = mergeDiffResult.getMergeSet();
        fMergeChoiceCellSet = createMergeChoiceCellSet(fParameterMergeSet.getMergeController(), fColorCollection, fSideCustomization.getSourceSides());
        super.update(mergeDiffResult);
        // Widths are applied after the base update has refreshed the table; the user action column
        // is sized only when it is shown.
        TableUtils.setMergeColumnWidths(this, fMergeChoiceColumns);
        if (fSideCustomization.showUserActionControls()) {
            TableUtils.setUserActionColumnWidth(this, fUserActionColumn);
        }
    }

    @Override
    public TableCellRenderer getCellRenderer(int row, int column) {
        if (fMergeChoiceColumns.containsInteger(column)) {
            // The column index minus 2 gives the side index, so column 3 uses the second source
            // side.
            return fMergeChoiceCellSet.getRenderer(fSideCustomization.getSourceSides().get(column-2));
        } else if (column == fUserActionColumn) {
            return fUserActionCellRenderer;
        } else {
            return super.getCellRenderer(row, column);
        }
    }
    
    @Override
    public TableCellEditor getCellEditor(int row, int column) {
        if (fMergeChoiceColumns.containsInteger(column)) {
            return fMergeChoiceCellSet.getEditor(fSideCustomization.getSourceSides().get(column-2));
        } else if (column == fUserActionColumn) {
            return fUserActionCellEditor;
        } else {
            return super.getCellEditor(row, column);
        }
    }
    
    @Override
    public void setModel(TableModel tableModel) {
        // The cancel-editing listener is moved from the old model to the new one, so only the
        // model in use can cancel edits.
        TableModel previousModel = getModel();
        if (null != previousModel) {
            previousModel.removeTableModelListener(fCancelEditingListener);
        }
        // Wrapping waits for a comparison result because the merge control model needs its
        // difference graph model; until then the model is set as given.
        if (getComparisonResult() != null) {
            super.setModel(new MergeControlTableModel(tableModel, getComparisonResult().getDifferenceGraphModel()));
        } else {
            super.setModel(tableModel);
        }
        getModel().addTableModelListener(fCancelEditingListener);
    }

    /**
     * Wraps the delegate model, adding the merge choice columns and, when enabled, the user action column.
     */
    private class MergeControlTableModel extends AbstractTableModel {

        private final MergeControlStateFactory<LightweightParameter, T> fMergeControlStateFactory;
        private final TableModel fDelegate;
        private final HierarchicalSideGraphModel<T> fGraphModel;
        private final ConflictPredicate<T> fConflictPredicate;

        protected MergeControlTableModel(TableModel delegate, HierarchicalSideGraphModel<T> graphModel) {
            fDelegate = delegate;
            fGraphModel = graphModel;
            // Built once per model from the graph model, and shared by the merge control state and
            // the user action state.
            fConflictPredicate = fSideCustomization.getConflictPredicateFactory().create(fGraphModel);
            checkInitialized(fParameterMergeSet.getMergeController());
            // Merge control state comes from a chain of display deciders: the customization's
            // decider, wrapped to account for unmergeable differences and automatic merges, then
            // wrapped again with the change and target-difference checks of the hierarchy; the
            // last predicate reports, for any side, whether the merge controller is initialized
            // yet.
            fMergeControlStateFactory = new MergeControlStateFactory<LightweightParameter, T>(fParameterMergeSet,
                    new HierarchyAwareDisplayDecider(
                            new UnMergeableAwareDisplayDecider(fSideCustomization.getMergeControlDisplayDeciderFactory().create(fGraphModel,
                                    fParameterMergeSet), fParameterMergeSet.getMergeController(),
                                    fParameterMergeSet.getAutomaticMergeDetector(), fSideCustomization.getSourceSides()),
                            fSideCustomization.getChangesPredicateFactory().create(fGraphModel),
                            fSideCustomization.getTargetDifferenceUtilFactory().create(fGraphModel)),
                            fConflictPredicate,
                            new Predicate<ComparisonSide>() {
                                @Override
                                public boolean evaluate(ComparisonSide comparisonSide) {
                                    return fParameterMergeSet.getMergeController().isInitialized();
                                }
                            });
        }
        
        private void checkInitialized(MergeController<LightweightParameter, T> controller) {
            // When the controller is not yet initialized, initialization is started here. Its
            // completion callback refreshes the merge choice cells, and SwingRunnable makes that
            // refresh run on the EDT.
            if (!controller.isInitialized()) {
                controller.initialize(false, new OnceRunnable(new SwingRunnable() {
                    @Override
                    public void doOnEDT() {
                        tableModelDataChanged();
                    }
                }));
            }
        }
        
        @Override
        public int getRowCount() {
            return fDelegate.getRowCount();
        }

        @Override
        public int getColumnCount() {
            // With two source sides this gives 5 columns (0 to 4) with user action controls and 4
            // without; columns below 2 come from the delegate.
            if (fSideCustomization.showUserActionControls()) {
                return fMergeChoiceColumns.getMaximumInteger() + 2;
            } else {
                return fMergeChoiceColumns.getMaximumInteger() + 1;
            }
        }
        
        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            if (fMergeChoiceColumns.containsInteger(columnIndex)) {
                // The row index picks the parameter difference in table order, and the column
                // minus 2 picks the side.
                Difference<LightweightParameter> difference = getParameterDifferences().get(rowIndex);
                ComparisonSide side = fSideCustomization.getSourceSides().get(columnIndex-2);
                return fMergeControlStateFactory.getState(difference, side);
            } else if (columnIndex == fUserActionColumn) {
                // A new state factory is built on every call, so the user action state reflects
                // the current merge set and graph model.
                return 
                    new UserActionStateFactory(fParameterMergeSet,
                            fConflictPredicate,
                            fSideCustomization.getSourceSides(), 
                            fSideCustomization.getChangesPredicateFactory().create(fGraphModel), 
                            fSideCustomization.getTargetDifferenceUtilFactory().create(fGraphModel)).getState(getParameterDifferences().get(rowIndex));
            } else {
                return fDelegate.getValueAt(rowIndex, columnIndex);
            }
        }
        
        /**
         * Called when the observed merge controller's underlying data has changed.  This is called on the
         * EDT.
         */
        public void tableModelDataChanged() {
            // Fires one cell update per row and merge choice column, so 10 rows and two sides give
            // 20 events; the user action column is not refreshed here.
            for (int i = 0; i < getRowCount(); i++) {
                for (int j = fMergeChoiceColumns.getMinimumInteger(); j <= fMergeChoiceColumns.getMaximumInteger(); j++) {
                    fireTableCellUpdated(i, j);
                }
            }
        }
        
        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            // Every column from the first merge choice column on is editable, including the user
            // action column; columns before it follow the delegate.
            return fDelegate.isCellEditable(rowIndex, columnIndex) || columnIndex >= fMergeChoiceColumns.getMinimumInteger();
        }
    }
    
    /**
     * Runs doOnEDT directly when already on the event dispatch thread, and otherwise queues it
     * with invokeLater, so callbacks from other threads still touch Swing only on the EDT.
     */
    private abstract class SwingRunnable implements Runnable {
        public abstract void doOnEDT();
        
        @Override
        public void run() {
            if (SwingUtilities.isEventDispatchThread()) {
                doOnEDT();
            } else {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        doOnEDT();
                    }
                });
            }
        }
    }
    
    /**
     * Turns a clicked choice cell into merge terms: the row selects the parameter difference, and
     * the column offset by 2 selects the chosen source side.
     */
    private class ParameterMergeChoiceActionFactory extends MergeChoiceActionFactory<LightweightParameter, T> {

        private ParameterMergeChoiceActionFactory(MergeController<LightweightParameter, T> mergeController) {
            super(mergeController, ChoiceParameterTable.this, fComparisonServiceSet);
        }

        @Override
        protected T getDifferenceForRow(int rowIndex) {
            return getParameterDifferences().get(rowIndex);
        }

        @Override
        protected ComparisonSide getChoice(int selectedColumn) {
            return fSideCustomization.getSourceSides().get((selectedColumn-2));
        }
    }
}
