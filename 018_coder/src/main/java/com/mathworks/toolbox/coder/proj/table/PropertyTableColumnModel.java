/*
 * Implements a Swing column model with a fixed set of columns that are kept stretched across the
 * width of a host component. Each column listens to its own width changes and pushes the
 * difference onto the columns to its right, while the last column refuses manual resizing.
 * Resizing the host component rescales every column in proportion to its preferred width, but only
 * after setDividerLocation has run once and its queued task has set the initialized flag. Widths
 * changed by the model itself run inside withoutWidthReaction, so those changes do not feed back
 * into the width listeners.
 */
package com.mathworks.toolbox.coder.proj.table;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JComponent;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public final class PropertyTableColumnModel<T> implements TableColumnModel {
    //===============================================================
    // Instance Data
    //===============================================================

    private final PropertyTable<T> fTable;
    /**
     * Position in this list matches the model index of the TableColumn at the same position in
     * fTableColumns.
     */
    private final List<PropertyTableColumn<T>> fColumns;
    /**
     * Held as a Vector so getColumns can return its Enumeration directly.
     */
    private final Vector<TableColumn> fTableColumns;
    private final JComponent fTableComponent;
    private final ComponentListener fComponentListener;
    
    /**
     * Map of column index -> explicitly set header text. Columns not in this map use
     * header text derived from the property column name.
     */
    private final Map<Integer, String> fExplicitHeaderText;
    
    /**
     * Assigned only through setHeader; getTotalColumnWidth dereferences it without a check, so it
     * must be set before Swing asks for the total width.
     */
    private JTableHeader fHeader;
    
    /**
     * True while the model changes widths itself, which makes the column width listeners ignore
     * those changes instead of reacting to them again.
     */
    private boolean fSuppressWidthListener;
    /**
     * Stays false until the task queued by setDividerLocation runs; until then, host resizes leave
     * column widths untouched.
     */
    private boolean fInitialized;
    
    private static final int MIN_COLUMN_WIDTH = 24;

    //===============================================================
    // Constructors
    //===============================================================

    PropertyTableColumnModel(PropertyTable<T> table,
                             List<PropertyTableColumn<T>> columns,
                             Map<Integer, String> headerText,
                             final JComponent tableComponent) {
        fTable = table;
        // Copied so that later changes to the caller's list do not change the column set.
        fColumns = new ArrayList<PropertyTableColumn<T>>(columns);
        fTableColumns = new Vector<TableColumn>();

        fExplicitHeaderText = new HashMap<Integer, String>();

        for (int index = 0; index < fColumns.size(); index++) {
            // Model index equals list position, which the listener below relies on when it
            // compares against fColumns.size().
            final TableColumn column = new TableColumn(index);
            column.setMinWidth(MIN_COLUMN_WIDTH);
            column.addPropertyChangeListener(new PropertyChangeListener() {
                @Override
                public void propertyChange(final PropertyChangeEvent e) {
                    if (!fSuppressWidthListener && e.getPropertyName().equals("width")) {
                        // Every column except the last hands the width change on to the columns to
                        // its right.
                        if (column.getModelIndex() + 1 < fColumns.size()) {
                            withoutWidthReaction(new Runnable() {
                                @Override
                                public void run() {
                                    // For example, dragging a column from 100 to 120 pixels gives
                                    // a delta of 20.
                                    final int widthDelta = (Integer)e.getNewValue() -
                                                           (Integer)e.getOldValue();
                                    autoJustifiedResize(column.getModelIndex(), widthDelta);
                                }
                            });
                        }
                        else {
                            withoutWidthReaction(new Runnable() {
                                @Override
                                public void run() {
                                    // The last column has no neighbour to absorb the change, so
                                    // its old width is restored.
                                    column.setWidth((Integer)e.getOldValue());
                                }
                            });
                        }
                        repaintComponents();
                    }
                }
            });
            final String headerValue;
            // Explicit text takes priority over the column name and is recorded so that
            // getExplicitHeaderText can report it.
            if (headerText != null && headerText.containsKey(index)) {
                headerValue = headerText.get(index);
                fExplicitHeaderText.put(index, headerValue);
            }
            else {
                headerValue = fColumns.get(index).getName();
            }
            column.setHeaderValue(headerValue);
            fTableColumns.add(column);
        }
        fTableComponent = tableComponent;
        fComponentListener = new ComponentAdapter() {
            @Override
            public void componentResized(final ComponentEvent event) {
                withoutWidthReaction(new Runnable() {
                    @Override
                    public void run() {
                        if (!fInitialized) {
                            return;
                        }
                        // Rescales each column to its share of the total preferred width;
                        // preferred widths 100 and 300 on an 800-pixel component give ratios 0.25
                        // and 0.75, so the columns become 200 and 600 wide. Rounding up can leave
                        // the sum up to one pixel per column over the component width.
                        final double[] ratios = new double[fTableColumns.size()];
                        double total = 0.0;
                        for (int index = 0; index < fTableColumns.size(); index++) {
                            total += fTableColumns.get(index).getPreferredWidth();
                        }
                        for (int index = 0; index < fTableColumns.size(); index++) {
                            ratios[index] = fTableColumns.get(index).getPreferredWidth() / total;
                        }
                        for (int index = 0; index < fTableColumns.size(); index++) {
                            final double ceil = Math.ceil(ratios[index] * fTableComponent.getWidth());
                            final TableColumn column = fTableColumns.get(index);
                            column.setPreferredWidth((int) ceil);
                            column.setWidth((int) ceil);
                        }
                    }
                });
                repaintComponents();
            }
        };
        tableComponent.addComponentListener(fComponentListener);
    }

    /**
     * Runs after the column at columnIndex has already been resized. The space to the right of
     * that column is shared among the remaining columns in proportion to their current widths. For
     * example, on a 600-pixel component with 300 pixels to the left and remaining widths of 100
     * and 200, the ratios are 1/3 and 2/3 of the 300 available pixels.
     */
    private void autoJustifiedResize(final int columnIndex, final int delta) {
        constrainResize(columnIndex, delta);
        final int restCount = fTableColumns.size() - columnIndex - 1;
        int leftWidth = 0;
        final double[] ratios = new double[restCount];
        for (int index = 0; index <= columnIndex; index++) {
            leftWidth += fTableColumns.get(index).getWidth();
        }
        double restTotal = 0.0;
        for (int index = columnIndex + 1; index < fTableColumns.size(); index++) {
            ratios[index - columnIndex - 1] = fTableColumns.get(index).getWidth();
            restTotal += ratios[index - columnIndex - 1];
        }
        for (int index = 0; index < ratios.length; index++) {
            ratios[index] /= restTotal;
        }
        final int available = fTableComponent.getWidth() - leftWidth;
        int remaining = available;
        // One randomly chosen remaining column takes whatever pixels are left after rounding, so
        // the widths add up exactly to the available space.
        final int fixedIndex = (int) Math.floor(Math.random() * restCount);
        for (int j = 0; j < restCount; j++) {
            if (j != fixedIndex) {
                final TableColumn column = fTableColumns.get(columnIndex + 1 + j);
                // Every other column is held at or above its minimum width.
                final int width = (int) Math.max(Math.round(available * ratios[j]), column.getMinWidth());
                remaining -= width;
                column.setWidth(width);
            }
        }
        fTableColumns.get(columnIndex + 1 + fixedIndex).setWidth(remaining);
    }

    /**
     * Growing a column is limited so that every column to its right can still reach its minimum
     * width; shrinking is always allowed. For example, with a 500-pixel component, 480 pixels up
     * to and including the column, and two later columns with minimum width 24, the total is 528
     * and the column shrinks by 28. The method returns that excess, or the unchanged delta when no
     * limit applies.
     */
    private int constrainResize(final int columnIndex, final int delta) {
        if (delta < 0) {
            return delta;
        }
        int total = 0;
        for (int index = 0; index <= columnIndex; index++) {
            total += fTableColumns.get(index).getWidth();
        }
        for (int index = columnIndex + 1; index < fTableColumns.size(); index++) {
            total += fTableColumns.get(index).getMinWidth();
        }
        if (total > fTableComponent.getWidth()) {
            final TableColumn column = fTableColumns.get(columnIndex);
            final int newWidth = column.getWidth() - (total - fTableComponent.getWidth());
            final int remainder = column.getWidth() - newWidth;
            fTableColumns.get(columnIndex).setWidth(newWidth);
            return remainder;
        }
        return delta;
    }

    /**
     * Detaches the resize listener that the constructor registered on the host component.
     */
    public void dispose() {
        fTableComponent.removeComponentListener(fComponentListener);
    }

    public void setHeader(JTableHeader header) {
        fHeader = header;
    }
    
    /**
     * Explicitly set the header text of the given column to {@code headerText}, ignoring
     * the column's name. If {@code headerText} is {@code null}, the column name is used to
     * determine the header text.
     *
     * @param columnIndex The index of the column whose header text should be changed.
     * @param headerText The new header text of the column, or {@code null}.
     */
    void setHeaderText(final int columnIndex, final String headerText) {
        if (headerText != null) {
            fExplicitHeaderText.put(columnIndex, headerText);
            // Updates the live column header as well as the record of explicit text.
            getColumn(columnIndex).setHeaderValue(headerText);
        }
        else {
            fExplicitHeaderText.remove(columnIndex);
            getColumn(columnIndex).setHeaderValue(fColumns.get(columnIndex).getName());
        }
    }
    
    /**
     * Get all header text which was explicitly set, excluding headers whose text was
     * derived from the property column name. Keys are column indices; values are the
     * header text at that index.
     *
     * @return Header text explicitly set via {@link #setHeaderText(int, String)}.
     */
    Map<Integer, String> getExplicitHeaderText() {
        return Collections.unmodifiableMap(fExplicitHeaderText);
    }
    
    //===============================================================
    // TableColumnModel - Mutation
    //===============================================================

    public void addColumn(TableColumn aColumn) {
        // The column set is fixed at construction, so structural changes are rejected.
        throw new UnsupportedOperationException();
    }

    public void removeColumn(TableColumn column) {
        throw new UnsupportedOperationException();
    }

    /**
     * Column moves are silently ignored, which keeps the column order fixed.
     */
    public void moveColumn(int columnIndex, int newIndex) {
    }

    public void setColumnMargin(int newMargin) {
        throw new UnsupportedOperationException();
    }

    //===============================================================
    // TableColumnModel - Accessors
    //===============================================================

    public int getColumnCount() {
        return fTableColumns.size();
    }

    public Enumeration<TableColumn> getColumns() {
        return fTableColumns.elements();
    }

    public int getColumnIndex(Object columnIdentifier) {
        throw new UnsupportedOperationException();
    }

    public TableColumn getColumn(int columnIndex) {
        return fTableColumns.get(columnIndex);
    }

    public int getColumnMargin() {
        // A zero margin lets column widths add up directly to x positions.
        return 0;
    }

    /**
     * Walks the cumulative widths; an x position at or past the sum of all widths returns -1.
     */
    public int getColumnIndexAtX(int xPosition) {
        int total = 0;
        for (int index = 0; index < fTableColumns.size(); index++) {
            total += fTableColumns.get(index).getWidth();
            if (total > xPosition) {
                return index;
            }
        }
        return -1;
    }

    public int getTotalColumnWidth() {
        // Reports the header's width rather than the sum of the column widths.
        return fHeader.getWidth(); 
    }

    public void setColumnSelectionAllowed(boolean flag) {
        throw new UnsupportedOperationException();
    }

    public boolean getColumnSelectionAllowed() {
        return false;
    }

    /**
     * Column selection is not supported, so no selection is ever reported.
     */
    public int[] getSelectedColumns() {
        return null;
    }

    public int getSelectedColumnCount() {
        return 0;
    }

    public void setSelectionModel(ListSelectionModel newModel) {
        throw new UnsupportedOperationException();
    }

    public ListSelectionModel getSelectionModel() {
        // A new, empty model is returned on every call, so no selection state persists.
        return new DefaultListSelectionModel();
    }

    /**
     * Listeners are neither stored nor notified.
     */
    public void addColumnModelListener(TableColumnModelListener listener) {
    }

    public void removeColumnModelListener(TableColumnModelListener listener) {
    }
    
    //===============================================================
    // Utility Methods
    //===============================================================

    public void setDividerLocation(final int index, final int location) {
        withoutWidthReaction(new Runnable() {
            @Override
            public void run() {
                final TableColumn column = fTableColumns.get(index);
                final TableColumn nextColumn =
                    index + 1 < fTableColumns.size() ? fTableColumns.get(index + 1) : null;
                column.setWidth(location -
                                (index == 0 ? 0 : getDividerLocation(index - 1)));
                column.setPreferredWidth(fTableColumns.get(index).getWidth());
                if (nextColumn != null) {
                    nextColumn.setWidth((index < fTableColumns.size() - 2 ?
                                         getDividerLocation(index + 1) :
                                         fTableComponent.getWidth() - 1) -
                                        getDividerLocation(index));
                    nextColumn.setPreferredWidth(nextColumn.getWidth());
                }
                // Leaves width reactions enabled afterwards, even if a caller had them suppressed,
                // because withoutWidthReaction only ever resets the flag to false.
                fSuppressWidthListener = false;
                // Deferred with invokeLater so that events already queued on the event thread
                // still see the model as uninitialized.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        fInitialized = true;
                    }
                });
            }
        });
        repaintComponents();
    }

    /**
     * Gives the x position of the last pixel of column index; widths 100 and 150 put divider 0 at
     * 99 and divider 1 at 249. The last column's divider is the full component width instead.
     */
    public int getDividerLocation(int index) {
        if (index == fTableColumns.size() - 1) {
            return fTableComponent.getWidth();
        }
        else {
            int total = 0;
            for (int j = 0; j <= index; j++) {
                total += fTableColumns.get(j).getWidth();
            }
            return total - 1;
        }
    }

    private void repaintComponents() {
        // The header may not have been set yet.
        if (fHeader != null) {
            fHeader.revalidate();
            fHeader.repaint();
        }
        // Column geometry has changed, so any open cell editor must be repositioned.
        fTable.updateCellEditorBounds();
        fTableComponent.revalidate();
        fTableComponent.repaint();
    }

    /**
     * Restores the flag only if it was clear on entry, so in nested calls the inner call does not
     * re-enable the listeners before the outer call finishes.
     */
    private void withoutWidthReaction(final Runnable runnable) {
        final boolean original = fSuppressWidthListener;
        fSuppressWidthListener = true;
        try {
            runnable.run();
        }
        finally {
            if (original == false) {
                fSuppressWidthListener = false;
            }
        }
    }
}
