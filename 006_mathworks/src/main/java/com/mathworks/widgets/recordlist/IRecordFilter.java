package com.mathworks.widgets.recordlist;

/**
 * Decides whether a record is shown, from its value in one field.
 */
public interface IRecordFilter
{
    /**
     * @param value the record's value in the filtered field
     * @return true to show the record
     */
    public boolean accept(Object value);
}
