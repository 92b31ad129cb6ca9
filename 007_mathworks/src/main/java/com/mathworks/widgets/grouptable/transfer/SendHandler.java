package com.mathworks.widgets.grouptable.transfer;

import com.mathworks.widgets.grouptable.GroupingTable;

import java.awt.datatransfer.Transferable;
import java.util.List;

/**
 * Implemented by Model classes that want to support drag n drop and the clipboard.
 * <p/>
 * Data can be dragged and dropped or copied or cut and pasted from one tree to another or
 * something else. The role of this interface is to define capabilities for sending dragged or
 * copied data.
 */
public interface SendHandler<T> {
    /**
     * Implement this to accept or reject a transfer of data.
     * <p/>
     * Users can drag items of different types between one mjtree and another. This
     * method allows the model implemenation to specify which ojects can be dragged and dropped
     *
     * @param dataObjects the selected items that will be transferred
     * @return <code>true</code> if this model will allow the transfer for the specified items and
     *         <code>false</code> otherwise.
     */
    boolean accept(List<T> dataObjects);

    /**
     * @return true if this model has a preference of moving items when the source is the same as the target.  Returns
     * false if it is preferred to copy objects in by default.
     */
    boolean moveByDefault();

    /**
     * Whether this model allows its items to be moved out. moveByDefault only states a preference
     * when source and target are the same.
     */
    boolean supportsMove();

    /**
     * Whether this model allows its items to be copied out.
     */
    boolean supportsCopy();

    /**
     *
     * @param table The grouping table used as the drag source
     * @param dataObjects The selected items.
     * @param forceCopyToTable whether the transfer should be a copy into the target table
     * @return A transferable object that's backed by the given items.
     */
    Transferable wrap(GroupingTable<T> table, List<T> dataObjects, boolean forceCopyToTable);
}
