package com.mathworks.widgets.recordlist;

/**
 * A model whose records can be duplicated.
 */
public interface IRecordDuplicator
{
    public boolean areRecordsDuplicatable(int[] records);

    public void duplicateRecords(int[] records, IDuplicationObserver observer);
}
