package com.mathworks.widgets.recordlist;

/**
 * A model that can reload its records.
 */
public interface IRecordlistRefresher
{
    public void refresh();
}
