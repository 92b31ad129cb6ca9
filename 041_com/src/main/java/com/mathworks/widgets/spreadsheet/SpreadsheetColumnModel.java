package com.mathworks.widgets.spreadsheet;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Enumeration;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

/**
 * Column model that only keeps TableColumn objects for columns whose properties
 * have been set; all other columns use the default width.
 */
public abstract class SpreadsheetColumnModel extends DefaultTableColumnModel {
    /**
     * The current number of columns. It grows in addColumn and shrinks in
     * removeColumn, and getColumnCount always returns it.
     */
    public int fColumnCount = -1;
    /**
     * Keyed by model index and sorted, so the width code below can walk defined columns from left
     * to right. A column missing here uses sDefaultColumnWidth.
     */
    public java.util.SortedMap<Integer,TableColumn> fDefinedColumns;

    // width of every column that has no entry in fDefinedColumns
    protected static int sDefaultColumnWidth = 75;
    
    /**
     * Starts with nColumns columns and none defined, so every column has the default width.
     */
    protected SpreadsheetColumnModel (int nColumns) {
      super();
      fColumnCount = nColumns;
      fDefinedColumns = new java.util.TreeMap<Integer,TableColumn>();      
    }

    /**
     * Because of the way we manage spreadsheet columns, the model index of
     * an added TableColumn is always the current column count.
     */
    public void addColumn (TableColumn column) {
        // The new column is stored under the current count, and the count is incremented after the
        // put.
        assert column.getModelIndex() == fColumnCount;
        fDefinedColumns.put (fColumnCount, column);
        ++fColumnCount;
        totalColumnWidth = -1;
    }
    
    /**
     * Multiple column selections are always allowed.
     * 
     * {@inheritDoc}
     */
    public boolean getColumnSelectionAllowed () {
        return true;
    }
    
    public Enumeration<TableColumn> getColumns() {
        return new SpreadsheetColumnEnumeration();
    }
    
    public void clear() {
        // -1 makes DefaultTableColumnModel recompute the total width, through recalcWidthCache,
        // the next time it is asked.
        totalColumnWidth = -1;
        fDefinedColumns.clear();
    }

    /**
     * Returns the column positions in terms of x's <code>int x[] = {x1, x2}</code>.
     * 
     * @param columnIndex model index
     * @return the first and last horizontal position (in pixels) of the column
     */
    public int[] getColumnPosition (int columnIndex) {
        int columnPosition = 0, defCols = 0;
        int getColumnWidth = sDefaultColumnWidth;
        // Sorted keys let the loop stop at the first defined column at or past columnIndex. Only
        // widths to the left are summed.
        for (Integer modelColumn : fDefinedColumns.keySet()) {
        	int w = fDefinedColumns.get(modelColumn).getWidth();
        	if ( modelColumn < columnIndex) {
        		columnPosition += w;
        		defCols++;
        	} else {
        		if (modelColumn == columnIndex)
        			getColumnWidth = w;
        		break;
        	}
        }
        // Example with default width 75 and column 2 defined at 100: for columnIndex 4, defCols is
        // 1, so the result is {3*75+100, 324+75} = {325, 399}.
        return new int[] {(columnIndex - defCols)*sDefaultColumnWidth + columnPosition, (columnIndex - defCols)*sDefaultColumnWidth + columnPosition+getColumnWidth-1};
    }

    /**
     * Sets the width of each defined column to its preferred width, so
     * getColumnPosition retrieves up-to-date cell-sizes. Columns with the
     * default width are left alone.
     */
    public void doLayout() {
        for (TableColumn tc : fDefinedColumns.values()) {
            tc.setWidth (tc.getPreferredWidth());
        }
    }

    protected abstract void updateColumnProperties (TableColumn column);

    public TableColumn getColumn (int columnIndex) {
    	// An undefined column gets a new TableColumn on every call. It is not stored until one of
    	// its properties changes.
    	TableColumn column = fDefinedColumns.get(columnIndex);
        if (column == null) {
            final TableColumn newColumn;
            newColumn = new TableColumn (columnIndex);
            newColumn.addPropertyChangeListener(new PropertyChangeListener() {
                /**
                 * Once a property of the column changes, the column is kept
                 * in fDefinedColumns and its settings are used from then on.
                 */
                public void propertyChange (PropertyChangeEvent pce) {
                    // The column is stored under its model index at the time of its first change.
                    // Later changes find it already present.
                    if ( ! fDefinedColumns.containsKey (newColumn.getModelIndex())) {
                        fDefinedColumns.put(newColumn.getModelIndex(), newColumn);
                    }
                    // Forwards to DefaultTableColumnModel, which for width changes invalidates the
                    // cached total width.
                    SpreadsheetColumnModel.this.propertyChange(pce);
                }
            });
            // The listener is attached first, so any property that updateColumnProperties changes
            // makes this column a defined one.
            updateColumnProperties (newColumn);
            column = newColumn;
        }
        return column;
    }

    public int getColumnCount() {
        return fColumnCount;
    }

    public int getColumnIndex (Object identifier) {
        // Only defined columns are searched, so an undefined column gives -1. identifier must not
        // be null.
        for (Integer modelColumn : fDefinedColumns.keySet()) {
        	if (identifier.equals(fDefinedColumns.get(modelColumn).getIdentifier()))
        		return modelColumn;
        }
        return -1;
    }

    /**
     * Columns either have the default width or a width of their own, so we
     * iterate over the columns we know have non-default widths, then determine
     * the number of default columns since the last non-default column
     * until we get to the X coordinate.
     * Returns -1 for a negative X coordinate or one past the last column.
     * 
     * {@inheritDoc}
     */
    public int getColumnIndexAtX (int xCoord) {
        if (xCoord < 0)
        	return -1;
        int totalWidth = 0, defCols = 0;
		for (Integer modelColumn : fDefinedColumns.keySet()) {
			// Left edge of this defined column: the default columns before it plus the widths of
			// the defined ones before it.
			int columnPosition = (modelColumn - defCols) * sDefaultColumnWidth
					+ totalWidth;
			int w = fDefinedColumns.get(modelColumn).getWidth();
			if (columnPosition > xCoord) {
				// x lies among default columns before this defined one. With default 75 and column
				// 2 defined at 100, x=100 gives 100/75+0 = 1.
				int x = (xCoord - totalWidth) / sDefaultColumnWidth + defCols;
				return x;
			}
			// The right edge is exclusive, so the pixel at columnPosition+w belongs to the next column.
			// In the example, x=160 gives 2.
			if (columnPosition <= xCoord && columnPosition + w > xCoord) {
				return modelColumn;
			}
			totalWidth += w;
			defCols++;
		}
		// Past every defined column. In the example, x=300 gives (300-100)/75+1 = 3.
		int returnValue = (xCoord - totalWidth) / sDefaultColumnWidth + defCols;
		if (returnValue >= getColumnCount())
			returnValue = -1;
		return returnValue;
    }
    

    /**
     * {@inheritDoc}
     */
    public void moveColumn (int fromColIndex, int toColIndex) {
        // Only defined columns have entries to move. Undefined positions need none.
        TableColumn fromColumn = fDefinedColumns.get(fromColIndex);
        TableColumn toColumn = fDefinedColumns.get(toColIndex);
        if (fromColumn == null && toColumn != null) {
            fDefinedColumns.remove(toColIndex);
            toColumn.setModelIndex(fromColIndex);
            fDefinedColumns.put(fromColIndex, toColumn);
        } else if (fromColumn != null && toColumn == null) {
            fDefinedColumns.remove(fromColIndex);
            fromColumn.setModelIndex(toColIndex);
            fDefinedColumns.put(toColIndex, fromColumn);
        } else if (fromColumn == null && toColumn == null) {
            // NO-OP
        } else {
            // Both defined: the model indexes and the map entries are swapped.
            fromColumn.setModelIndex(toColIndex);
            fDefinedColumns.put(toColIndex, fromColumn);
            toColumn.setModelIndex(fromColIndex);
            fDefinedColumns.put(fromColIndex, toColumn);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void removeColumn (TableColumn column) {
        // The count drops even when the column was never defined.
        --fColumnCount;
        if (fDefinedColumns.isEmpty())
            // no more housecleaning to do
            return;
        else {
            int keyToRemove = column.getModelIndex();
            for (Integer idx : fDefinedColumns.keySet()) {
                if (column.equals (fDefinedColumns.get(idx))) {
                    keyToRemove = idx;
                    break;
                }
            }
            // Rebuilds the map so that keys above the removed one shift down by one and stay equal
            // to model positions. headMap excludes keyToRemove and tailMap starts past it.
            java.util.SortedMap<Integer,TableColumn> newMap = new java.util.TreeMap<Integer,TableColumn>();
            java.util.SortedMap<Integer,TableColumn> m1 = fDefinedColumns.headMap(keyToRemove);
            java.util.SortedMap<Integer,TableColumn> m2 = fDefinedColumns.tailMap(keyToRemove + 1);
            for (Integer modelColumn : m1.keySet())
            	newMap.put(modelColumn, m1.get(modelColumn));
            for (Integer modelColumn : m2.keySet())
            	newMap.put(modelColumn-1, m2.get(modelColumn));
            fDefinedColumns = newMap;
            for (Integer modelColumn : newMap.keySet())
            	newMap.get(modelColumn).setModelIndex(modelColumn);
        }
    }

    protected void recalcWidthCache() {
        int droppedCount = fDefinedColumns.size();
        totalColumnWidth = 0;
        for (TableColumn tc : fDefinedColumns.values()) {
            totalColumnWidth += tc.getWidth();
        }
        // Example: 10 columns, 2 defined at 100 and 50, default 75: 150 + 75*8 = 750.
        totalColumnWidth += (sDefaultColumnWidth * (fColumnCount - droppedCount));
    }


    /**
     * Yields columns by index through getColumn, so undefined columns come back as new objects.
     */
    private class SpreadsheetColumnEnumeration implements Enumeration<TableColumn> {
        
    	private int iPtr = 0;
    	
        public boolean hasMoreElements() {
            return (iPtr < getColumnCount());
        }

        public TableColumn nextElement() {
            if (hasMoreElements()) {
                iPtr++;
                return getColumn (iPtr - 1);
            } else {
                // Returns null when exhausted rather than throwing.
                return null;
            }
        }
    	
    }
    
}
