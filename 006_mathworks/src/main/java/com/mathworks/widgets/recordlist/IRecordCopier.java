package com.mathworks.widgets.recordlist;

/**
 * A model whose records can be copied (e.g. to the clipboard).
 */
public interface IRecordCopier
{
    public boolean areRecordsCopyable(int[] records);

    public void copyRecords(int[] records, ICopyingObserver observer);
}
