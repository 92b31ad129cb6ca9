package com.mathworks.widgets.recordlist;

/**
 * A model that can create a new record.
 */
public interface IRecordCreator
{
    public void createRecord(ICreationObserver observer);
}
