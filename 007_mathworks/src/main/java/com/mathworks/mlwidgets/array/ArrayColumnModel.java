package com.mathworks.mlwidgets.array;

import com.mathworks.widgets.spreadsheet.SpreadsheetColumnModel;

import javax.swing.event.TableColumnModelEvent;
import javax.swing.table.TableColumn;

/**
 * SpreadsheetColumnModel whose columns are given a target width calculated
 * from the current font, when that width exceeds the default column width.
 */
public class ArrayColumnModel extends SpreadsheetColumnModel {
	
    /**
     * Stays 0 until the constructor computes it from the current font.
     */
    protected int fTargetColumnWidth = 0;

    /**
     * Construct the ArrayColumnModel and calculate the target column width
     * from the current font.
     * @param aColumnCount - The number of columns to be contained in this model
     */
    public ArrayColumnModel( int aColumnCount ) {
        super( aColumnCount );
        fTargetColumnWidth = ArrayUtils.getTableColumnWidthForFont();
    }
    
    /**
     * Sets the number of columns in this data model and notifies listeners
     * of the added or removed columns.
     * @param newColumnCount  The new number of columns
     */
	public void setColumnCount( int newColumnCount ) {
	    
        int oldColumnCount = fColumnCount;
        fColumnCount = newColumnCount;
        totalColumnWidth = -1;  // Forces the total column width to be recalculated
        if( oldColumnCount < newColumnCount ) {
            // The event range starts at the first new index. For example, growing from 3 to 5
            // columns fires "added" for indices 3 to 4.
            fireColumnAdded( new TableColumnModelEvent( this, oldColumnCount, newColumnCount - 1 ) );
        } else if( oldColumnCount > newColumnCount ) {
            // The mirror case: shrinking from 5 to 3 columns fires "removed" for indices 3 to 4.
            fireColumnRemoved( new TableColumnModelEvent( this, newColumnCount, oldColumnCount - 1 ) );
        }
    }

    /**
	 * Applies the target column width to the given column.
	 * @param newColumn  The new column whose properties need to be updated
	 */
    protected void updateColumnProperties( TableColumn newColumn ) {

        // The font-based width is applied only when it is wider than the default, so columns never
        // get narrower than the default here.
        if( fTargetColumnWidth > sDefaultColumnWidth ) {
            newColumn.setPreferredWidth( fTargetColumnWidth );
            // Sets both the preferred and the current width so the column shows the width at once.
            newColumn.setWidth( fTargetColumnWidth );
        }
    }
}
