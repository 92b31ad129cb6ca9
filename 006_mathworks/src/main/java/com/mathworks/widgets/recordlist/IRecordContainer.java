package com.mathworks.widgets.recordlist;

/**
 * Anything that holds a number of records.
 */
public interface IRecordContainer
{
    public int getRecordCount();
}
