package com.mathworks.toolbox.rptgenxmlcomp.gui.node;

import com.mathworks.comparisons.compare.DiffResult;
import com.mathworks.comparisons.difference.Difference;
import com.mathworks.comparisons.difference.DifferenceListener;
import com.mathworks.comparisons.difference.Mergeable;
import com.mathworks.comparisons.gui.hierarchical.merge.EditOnMouseOverListener;
import com.mathworks.comparisons.gui.hierarchical.merge.TableUtils;
import com.mathworks.comparisons.gui.hierarchical.table.ColumnCellSet;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightParameter;
import com.mathworks.util.ResolutionUtils;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import org.apache.commons.lang.math.IntRange;

/**
 * Two-column parameter table with no header, grid or selection. Each row is a parameter
 * difference, and the table repaints itself when any of them changes.
 */
public abstract class PaintingParameterTable<T extends Difference<LightweightParameter> & Mergeable<LightweightParameter>> extends JTable {

    private final DifferenceListener fDifferenceListener;

    private static final int VALUE_COL_MAX_WIDTH = ResolutionUtils.scaleSize(140);

    private final ColumnCellSet fDiffColumnCellSet;

    /* fComparisonResult and fParameterDifferences are updated via update(...)
       and may be read from other threads via getComparisonResult() and
       getParameterDifferences(). Both are volatile for safe publication.
     */
    private volatile DiffResult<LightweightParameter, T> fComparisonResult;
    private volatile List<T> fParameterDifferences = new ArrayList<T>();

    protected PaintingParameterTable(ColumnCellSet diffColumnCellSet) {
        fDifferenceListener = new DifferenceListener() {
            public void differenceChanged() {
                // Posting to the EDT keeps Swing access on one thread, whichever thread reports
                // the change.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        // If the user was editing then cancel the editing because the difference just selected means something new
                        final TableCellEditor cellEditor = getCellEditor();
                        if (null != cellEditor) {
                            cellEditor.cancelCellEditing();
                        } else {
                            // No need to update the underlying model, just repaint because the View can take what it needs from
                            // the underlying object
                            repaint();
                        }
                    }
                });
            }
        };
        fDiffColumnCellSet = diffColumnCellSet;
        setFillsViewportHeight(true);
        setTableHeader(null);
        setCellSelectionEnabled(false);
        setShowGrid(false);
        setIntercellSpacing(new Dimension(0, 0));
        setRowSelectionAllowed(false);
        setColumnSelectionAllowed(false);
        // With NullSelectionModel the table never holds a selection, on top of row, column and
        // cell selection being turned off.
        setSelectionModel(new NullSelectionModel());
        setVisible(true);
        // Start editing the value column when the mouse moves over it
        addMouseMotionListener(new EditOnMouseOverListener(this, new IntRange(1, 1)));
    }

    public DiffResult<LightweightParameter, T> getComparisonResult() {
        return fComparisonResult;
    }

    /**
     * Called on the EDT by SourceParameterTableUI, since it replaces the model and the column
     * settings.
     */
    protected void update(DiffResult<LightweightParameter, T> comparisonResult) {
        // If this isn't the first time we've gotten a compare result then remove the
        // listeners from the old differences. This must occur before the parameterDifferences
        // are updated
        removeListeners();
        fComparisonResult = comparisonResult;
        // A fresh list each time, so a view returned earlier by getParameterDifferences still
        // wraps the previous differences.
        final List<T> parameterDifferences = new ArrayList<T>();
        for (T difference : comparisonResult.getDifferences()) {
            parameterDifferences.add(difference);
        }
        fParameterDifferences = parameterDifferences;

        final ParameterTableModel<T> tableModel = new ParameterTableModel<T>(fParameterDifferences);
        // setModel rebuilds the columns, so renderers, editors and widths must be reapplied after
        // it, as below.
        setModel(tableModel);
        // update the Renderers and Editors according to the Diff set.
        updateRenderersAndEditors(tableModel);
        // Listeners go on only after removeListeners detached them from the old result. A
        // difference present in both results therefore ends up with the listener once.
        addListeners();
        setRowHeightsAndColWidths();
    }

    private void updateRenderersAndEditors(AbstractTableModel rptCompTableModel) {
        final int numCols = rptCompTableModel.getColumnCount();
        for (int i = 0; i < numCols; ++i) {
            final TableCellRenderer rend = fDiffColumnCellSet.getCellRenderer(i);
            final TableCellEditor cellEditor = fDiffColumnCellSet.getCellEditor(i);
            final TableColumn col = getColumnModel().getColumn(i);
            col.setCellRenderer(rend);
            col.setCellEditor(cellEditor);
        }
    }

    /**
     * Read-only view of the current list. update() replaces the list rather than altering it.
     */
    protected List<T> getParameterDifferences() {
        return Collections.unmodifiableList(fParameterDifferences);
    }

    /**
     * The name column is fixed at its measured width plus padding. The value column gets its
     * measured width plus padding, capped at VALUE_COL_MAX_WIDTH. At unit scale, a measured value
     * width of 180 becomes min(140, 200) = 140.
     */
    private void setRowHeightsAndColWidths() {
        @SuppressWarnings({"unchecked"})
        final Map<Integer, Integer> colWidths = TableUtils.setRowHeightsGetColumnWidths(this);

        final TableColumn nameColumn = getColumnModel().getColumn(ParameterTableModel.NAME_COLUMN);
        final int padding = ResolutionUtils.scaleSize(20);
        // look at the width that was returned plus extra padding.
        final int nameWidth = colWidths.get(0) + padding;
        setColumnWidth(nameColumn, nameWidth);
        nameColumn.setMaxWidth(nameWidth);
        setColumnWidth(getColumnModel().getColumn(ParameterTableModel.VALUE_COLUMN), Math.min(VALUE_COL_MAX_WIDTH,
                                                                                              colWidths.get(ParameterTableModel.VALUE_COLUMN) + padding));
    }

    private static void setColumnWidth(TableColumn column, int width) {
        column.setMinWidth(width);
        column.setPreferredWidth(width);
    }

    private void removeListeners() {
        // Nothing to detach before the first update.
        if (fComparisonResult == null) {
            return;
        }
        for (T difference : fComparisonResult.getDifferences()) {
            difference.removeListener(fDifferenceListener);
        }
    }

    private void addListeners() {
        for (T difference : fComparisonResult.getDifferences()) {
            difference.addListener(fDifferenceListener);
        }
    }
}
