package com.mathworks.widgets.grouptable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * {@link GroupingTableTransaction.Target} that simulates the table in terms of the underlying row list (as opposed
 * to just item objects).
 *
 * This makes transactions natural since the table row model already exists.
 */
final class RowListTransactionTarget<T> implements GroupingTableTransaction.Target<T>
{
    public interface Adapter<T>
    {
        /**
         * Starts the transaction by allowing access to the underlying list of root rows.
         * The {@code Adapter} should get the table ready to have its root nodes modified.
         *
         * After finishing the transaction, {@link #commitRows} is called with the modified root list
         * unless a table overflow is detected.
         */
        List<GroupingTableRow<T>> start();

        /**
         * Commits a row list modified during a transaction.
         */
        void commitRows(List<GroupingTableRow<T>> rows, Map<T, Integer> itemMap, boolean structureChanged);

        /**
         * Detects a table overflow when {@code rowDelta} rows are added from the point when
         * {@link #start} was called.
         *
         * Additionally, the {@code Adapter} may update other state to manage overflows.
         */
        boolean detectOverflow(int rowDelta);

        /**
         * Returns {@code true} if the table is in an overflow state.
         */
        boolean inOverflowState();

        /**
         * Creates a new row with {@code item} as the item of the row.
         */
        GroupingTableRow<T> createRow(T item);

        /**
         * Returns the table configuration.
         */
        GroupingTableConfiguration<T> getConfiguration();
    }

    private final Adapter<T> fAdapter;
    private List<GroupingTableRow<T>> fRowList;
    /**
     * Maps each non-null item to its index in fRowList. Every add, remove, clear and sort must
     * keep this map in step with the list.
     */
    private Map<T, Integer> fItemMap;
    /**
     * The list size at transaction start. The row delta passed to detectOverflow is measured from
     * this size.
     */
    private int fOriginalSize;

    RowListTransactionTarget(final Adapter<T> adapter)
    {
        fAdapter = adapter;
    }

    @Override
    public synchronized void startTransaction()
    {
        fRowList = fAdapter.start();
        fItemMap = new HashMap<T, Integer>(fRowList.size());
        for (int i = 0; i < fRowList.size(); i++)
        {
            final GroupingTableRow<T> row = fRowList.get(i);
            if (row.getItem() != null)
            {
                fItemMap.put(row.getItem(), i);
            }
        }
        fOriginalSize = fRowList.size();
    }

    @Override
    public synchronized GroupingTableTransaction.UpdateResult update(final T item)
    {
        final Integer index = fItemMap.get(item);
        // Range checks guard against map entries that no longer point into the list. Such items
        // report DOES_NOT_EXIST.
        if (index == null || index < 0 || index >= fRowList.size())
        {
            return GroupingTableTransaction.UpdateResult.DOES_NOT_EXIST;
        }
        else
        {
            final GroupingTableRow<T> row = fRowList.get(index);
            return row.updateItem(item);
        }
    }

    @Override
    public synchronized boolean add(final T item)
    {
        // An item already present is not added twice, and false is returned. New rows are appended
        // at the end, and order is restored only if finishTransaction sorts.
        final Integer index = fItemMap.get(item);
        if (index == null || index < 0 || index >= fRowList.size())
        {
            final GroupingTableRow<T> newRow = fAdapter.createRow(item);
            fRowList.add(newRow);
            fItemMap.put(item, fRowList.size() - 1);
            return true;
        }
        else
        {
            return false;
        }
    }

    @Override
    public synchronized boolean remove(final T item)
    {
        final Integer index = fItemMap.get(item);
        if (index == null || index < 0 || index >= fRowList.size())
        {
            return false;
        }
        else
        {
            // First step is to dispose of the row, so that its children all get removed.
            final GroupingTableRow<T> removedRow = fRowList.get(index);
            removedRow.dispose();
            fRowList.remove(index.intValue());
            fItemMap.remove(item);
            // Every index above the removed one shifts down by one. For example, removing index 2
            // from 5 rows turns indices 3 and 4 into 2 and 3.
            for (Map.Entry<T, Integer> entry : fItemMap.entrySet())
            {
                if (entry.getValue() > index)
                {
                    entry.setValue(entry.getValue() - 1);
                }
            }
            return true;
        }
    }

    @Override
    public synchronized void clear()
    {
        for (GroupingTableRow<T> row : fRowList)
        {
            row.dispose();
        }
        // fOriginalSize is kept. After a clear followed by 3 adds to a 10-row table, the delta
        // given to detectOverflow is -7.
        fRowList.clear();
        fItemMap.clear();
    }

    @Override
    public synchronized void finishTransaction(final boolean sortRequired, final boolean structureChanged)
    {
        // detectOverflow is not called when the table is already in overflow. In either case the
        // modified rows are dropped without commitRows.
        if (fAdapter.inOverflowState() || fAdapter.detectOverflow(fRowList.size() - fOriginalSize))
        {
            fRowList = null;
            fItemMap = null;
        }
        else
        {
            if (sortRequired && fAdapter.getConfiguration().getSortColumn() != null)
            {
                // Sorting moves rows, so the item map is rebuilt from the sorted order before
                // committing.
                GroupingTableUtils.sortNonRecursively(fRowList,
                                                      fAdapter.getConfiguration().getAscendingSortComparator(),
                                                      fAdapter.getConfiguration().isSortedDescending());
                fItemMap.clear();
                for (int i = 0; i < fRowList.size(); i++)
                {
                    fItemMap.put(fRowList.get(i).getItem(), i);
                }
            }
            fAdapter.commitRows(fRowList, fItemMap, structureChanged);
            // Fields are nulled after every finish. Update, add, remove and clear must only be
            // called between startTransaction and finishTransaction.
            fRowList = null;
            fItemMap = null;
        }
    }
}
