package com.mathworks.widgets.recordlist;

/**
 * An interface used to check if virtual records should be calculated at the moment.
 */
public interface IVirtualRecordContainer {
    /**
     * Returns true to hold off computing virtual records for the given row.
     */
    boolean blockCalculation(int row);
}
