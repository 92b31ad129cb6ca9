package com.mathworks.widgets.recordlist;

/**
 * A view or view model that passes the editing of record values on to its model.
 */
public interface IRecordValueMutator
{
    public boolean isRecordEditor();

    public boolean areRecordsEditable(int[] records, int field);

    public void setRecordValues(int[] records, int field, Object[] values);

    public void setEditingObserver(IEditingObserver o);

    public String[] getEditingDescriptions();

    public int[] getEditableFields();
}
