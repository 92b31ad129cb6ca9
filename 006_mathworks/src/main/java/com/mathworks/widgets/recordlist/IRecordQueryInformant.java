package com.mathworks.widgets.recordlist;

/**
 * Tells a model which records a view is about to ask for, so that it can fetch them together.
 */
public interface IRecordQueryInformant
{
    /**
     * @param row a row the view asks for
     * @return the rows expected to be asked for next
     */
    public int[] getForthcomingRequestRegion(int row);
}
