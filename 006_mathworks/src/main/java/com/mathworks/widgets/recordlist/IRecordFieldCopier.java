package com.mathworks.widgets.recordlist;

/**
 * An interface allowing a class to implement a custom methodology for copying field values to an external data
 * repository using whatever mechanism is available.  This would include the operating system specific clipboard system
 * on some systems.
 *
 */
public interface IRecordFieldCopier extends IRecordCopier
{

    /**
     Instructs the receiving class to copy the requested record fields to the appropriate location on the system.  The
     client will be notified of the process via the provided copying observer.
     @param records A list of the records.
     @param fieldIndex The index for which field to copy.
     @param observer An object which will be notified on progress and any errors.
     */
    public void copyRecords(int[] records, int fieldIndex, ICopyingObserver observer);

}
