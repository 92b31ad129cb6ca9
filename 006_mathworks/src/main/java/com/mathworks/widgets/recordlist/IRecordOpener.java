package com.mathworks.widgets.recordlist;

/**
 * A model whose records can be opened.
 */
public interface IRecordOpener
{
    public boolean areRecordsOpenable(int[] records);

    public void openRecords(int[] records, IOpeningObserver observer);
}
