/*
 * Records visible columns in display order, each with a size. The order is a list and the sizes
 * are a map keyed by column, so lookups follow the column key. getSize gives -1 for absent
 * columns. getPriorColumn and getNextColumn step through the order and give null at either end or
 * for absent columns. Adding a column twice appends a second list entry but overwrites its size.
 */
package com.mathworks.widgets.grouptable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class GroupingTableLayout<T>
{
    private final List<GroupingTableColumn<T>> fVisibleColumnsInOrder;
    private final Map<GroupingTableColumn<T>, Integer> fSizes;

    public GroupingTableLayout()
    {
        fVisibleColumnsInOrder = new Vector<GroupingTableColumn<T>>();
        fSizes = new HashMap<GroupingTableColumn<T>, Integer>();
    }

    public void addColumn(final GroupingTableColumn<T> argColumn, final int argSize)
    {
        fVisibleColumnsInOrder.add(argColumn);
        fSizes.put(argColumn, argSize);
    }

    public int getSize(final GroupingTableColumn<T> argColumn)
    {
        if (!fVisibleColumnsInOrder.contains(argColumn)) {
            return -1;
        }

        // Unboxing is safe because every column in the list was also put into the map by
        // addColumn.
        return fSizes.get(argColumn);
    }

    public GroupingTableColumn<T> getPriorColumn(final GroupingTableColumn<T> argColumn)
    {
        final int index = fVisibleColumnsInOrder.indexOf(argColumn);
        // An index of -1 (absent) or 0 (first column) gives null.
        return index <= 0 ? null : fVisibleColumnsInOrder.get(index - 1);
    }

    public GroupingTableColumn<T> getNextColumn(final GroupingTableColumn<T> argColumn)
    {
        final int index = fVisibleColumnsInOrder.indexOf(argColumn);
        // An absent column (-1) or the last column gives null; otherwise the neighbor at index + 1
        // is returned.
        return index < 0 || index >= fVisibleColumnsInOrder.size() - 1 ? null : fVisibleColumnsInOrder.get(index + 1);
    }
}
