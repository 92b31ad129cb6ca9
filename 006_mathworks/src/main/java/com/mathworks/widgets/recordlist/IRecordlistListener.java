package com.mathworks.widgets.recordlist;

/**
 * Told when the records of an IRecordlistModel change.
 */
public interface IRecordlistListener
{
    public void recordlistChanged(RecordlistModelEvent e);
}
