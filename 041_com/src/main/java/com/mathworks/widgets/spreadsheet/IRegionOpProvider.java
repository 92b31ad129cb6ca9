package com.mathworks.widgets.spreadsheet;

import java.util.List;

import javax.swing.Action;

/**
 * Supplies the actions for inserting, deleting and clearing regions of a spreadsheet. The insert
 * and delete actions can be narrowed by a Scope and a repeat count.
 */
public interface IRegionOpProvider
{
    /**
     * Each scope carries a label suffix; CELLS and SELECTION have none.
     */
    public enum Scope {
        /** These scope descriptors specify the region an insert or delete operation applies to */
        CELLS(null), ROWS("_row"), ROWS_BELOW("_row_below"), COLUMNS("_column"), COLUMNS_TO_THE_RIGHT("_column_right"), SELECTION(null);

        private final String fSuffix;

        private Scope(String suffix)
        {
            fSuffix = suffix;
        }

        /**
         * Returns the suffix, for example "_row" for ROWS, or null for CELLS and SELECTION.
         */
        public String getLabel()
        {
            return fSuffix != null ? fSuffix : null;
        }
    }

    /**
     * Insert the currently cut or copied contents into the current cell selection.
     * If the contents are out of bounds, then depending on the out of bounds option
     * set, the contents are either truncated or a grow operation takes place.
     * @return the action that does this
     */
    public Action getInsertAction();
    
    /**
     * Insert the currently cut or copied contents into the current cell selection.
     * If the contents are out of bounds, then depending on the out of bounds option
     * set, the contents are either truncated or a grow operation takes place.
     * @param insertType
     * @param numTimes
     * @return the action that does this
     */
    public Action getInsertAction(IRegionOpProvider.Scope insertType, int numTimes);

    /**
     * Delete the currently selected content.  The table is not shrunk as a result
     * of the delete operation.  Instead this operation empties out the cells in the
     * spreadsheet table.
     * @return the action that does this
     */
    public Action getDeleteAction();
    
    /**
     * Delete the currently selected content.  The table is not shrunk as a result
     * of the delete operation.  Instead this operation empties out the cells in the
     * spreadsheet table.
     * @param insertType
     * @param numTimes
     * @return the action that does this
     */
    public Action getDeleteAction(IRegionOpProvider.Scope insertType, int numTimes);

    /**
     * Delete the current table contents.
     * @return the action that does this
     */
    public Action getClearContentsAction();

    /**
     *
     * @return List of Scope types.
     */
    public List<IRegionOpProvider.Scope> getScopeSupportedForSelection();

}
