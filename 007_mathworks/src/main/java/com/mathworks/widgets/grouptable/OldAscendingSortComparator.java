/*
 * Orders two items with an optional pre-sorter first. On a tie, or with no pre-sorter, the sort
 * column's comparator decides, or the first visible column's comparator when no sort column is
 * set.
 */
package com.mathworks.widgets.grouptable;

import java.util.Comparator;

class OldAscendingSortComparator<T>
{
    private GroupingTableConfiguration<T> groupingTableConfiguration;

    private Comparator<T> preSorter;

    OldAscendingSortComparator(final GroupingTableConfiguration<T> groupingTableConfiguration,
                             final Comparator<T> preSorter)
    {
        this.groupingTableConfiguration = groupingTableConfiguration;
        this.preSorter = preSorter;
    }

    public final int compare(final T x, final T y)
    {
        if (preSorter != null) {
            final int preSortResult = preSorter.compare(x, y);
            if (preSortResult != 0) {
                return preSortResult;
            }
        }

        // The column is looked up on each call, so a change of sort column takes effect at once.
        // An empty visible-column list makes get(0) throw.
        GroupingTableColumn<T> column = groupingTableConfiguration.getSortColumn();
        if (column == null) {
            column = groupingTableConfiguration.getVisibleColumns().get(0);
        }
        return column.getComparator().compare(x, y);
    }
}
