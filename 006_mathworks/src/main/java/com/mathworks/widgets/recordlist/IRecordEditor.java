package com.mathworks.widgets.recordlist;

/**
 * A model whose record values can be edited in place.
 */
public interface IRecordEditor
{
    public boolean areRecordsEditable(int[] records, int field);

    public void setRecordValues(int[] records, int field, Object[] values, IEditingObserver observer);

    public String[] getEditingDescriptions();

    public int[] getEditableFields();
}
