package com.mathworks.widgets.recordlist;

/**
 * A model some of whose fields may not be sorted on.
 */
public interface IRestrictedSortRecordlist
{
    public int[] getUnsortableFields();
}
