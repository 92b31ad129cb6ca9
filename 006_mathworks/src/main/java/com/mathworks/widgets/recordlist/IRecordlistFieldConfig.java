package com.mathworks.widgets.recordlist;

/**
 * The fields (columns) of each record.
 */
public interface IRecordlistFieldConfig
{
    public int getFieldCount();

    public String getFieldName(int fieldIndex);

    public Class getFieldClass(int fieldIndex);
}
