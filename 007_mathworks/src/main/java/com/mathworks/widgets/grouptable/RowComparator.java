package com.mathworks.widgets.grouptable;

import java.util.Comparator;

/**
 * Adapter to compare the tree rows based on the underlying model item.
 *
 * @param <T> Item type.
 */
public final class RowComparator<T> implements Comparator<GroupingTableRow<T>>
{
    private final Comparator<T> fItemComparator;

    /**
     * Constructs the row comparator.
     * @param itemComparator A non-null comparator indicating the order of model items.
     */
    public RowComparator(final Comparator<T> itemComparator)
    {
        fItemComparator = itemComparator;
    }

    /**
     * The rows must be non-null, and only their items may be null. Items that are equal compare as
     * 0 without consulting the item comparator.
     */
    @Override
    public int compare(final GroupingTableRow<T> x, final GroupingTableRow<T> y)
    {
        // We are very tolerant of null values here.
        final T xItem = x.getItem();
        final T yItem = y.getItem();

        if (xItem == null && yItem == null)
        {
            return 0;
        } // both null, sort is cool
        else if (xItem != null && yItem != null)
        {
            // both non-null, let the item comparator figure it out.
            return xItem.equals(yItem) ? 0 : fItemComparator.compare(xItem, yItem);
        }
        else
        {
            return xItem == null ? -1 : 1; // Nulls sort low
        }
    }
}
