package com.mathworks.widgets.grouptable;

import java.util.Comparator;

/**
 * A sort comparator for use in ascending order.
 *
 * @param <T> the type of item handled by this comparator
 */

public final class AscendingSortComparator <T> implements Comparator<T>
{
    private OldAscendingSortComparator<T> oldAscendingSortComparator;

    /**
     * Constructor.
     * @param   groupingTableConfiguration            table configuration
     * @param   preSorter               preSorter for item comparing
    */

    public AscendingSortComparator(final GroupingTableConfiguration<T> groupingTableConfiguration, final Comparator<T> preSorter)
    {
        this.oldAscendingSortComparator = new OldAscendingSortComparator<T>(groupingTableConfiguration, preSorter);

    }

    /**
     * Compares two items. Equal items compare as 0; otherwise the comparison is delegated
     * to an {@link OldAscendingSortComparator} built from the same configuration and pre-sorter.
     */

    public int compare(final T x, final T y)
    {
        // Equal items short-circuit to 0. A null x throws NullPointerException.
        if (x.equals(y))
        {
            return 0;
        }
        return this.oldAscendingSortComparator.compare(x, y);
    }
}
