package com.mathworks.widgets.recordlist;

/**
 * A model whose records can be deleted.
 */
public interface IRecordDeleter
{
    public boolean areRecordsDeletable(int[] records);

    public void deleteRecords(int[] records, IDeletionObserver observer);
}
