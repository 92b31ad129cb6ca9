package com.mathworks.widgets.grouptable.transfer;

import com.mathworks.matlab.api.explorer.Status;
import com.mathworks.widgets.grouptable.GroupingTable;

/**
 * Implemented by Model classes that want to support drag n drop and the clipboard.
 * <p/>
 * Data can be dragged and dropped or copied or cut and pasted from one tree to another or
 * something else. The role of this interface is to define capabilities for receiving dropped or
 * pasted data.
 */
public interface ReceiveHandler<T> {
    /**
     * Implement this to accept or reject a transfer of data.
     * <p/>
     * Users can drag items of different types between one mjtree and another. This
     * method allows the model implemenation to specify which ojects can go under which nodes in the
     * tree.  example:  No children under files, and don't accept an archive if we're doing a Move
     * operation
     * @param item the target item
     * @param data object describing the data being tranferred
     * @param anInsertMode <code>true</code> if item will be inserted into this node
     * @return <code>true</code> if this model will accept then transfer and <code>false</code>
     *         otherwise.
     */
    boolean accept(T item, Transfer data, boolean anInsertMode);

    /**
     * Implement this to return true for transfer types that should be copied when the
     * user drags the item into the non-copy section.
     */
    boolean shouldForceCopy(Transfer transfer);

    /**
     * Implement this to perform the transfer of data into the table.
     */
    Status transfer(GroupingTable<T> table, T dataObject, Transfer t, boolean copyOnly, boolean cutOnly, boolean addToEndOfGroup);

}
