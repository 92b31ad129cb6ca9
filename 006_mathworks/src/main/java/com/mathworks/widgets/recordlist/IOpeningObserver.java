package com.mathworks.widgets.recordlist;

/**
 * Told when the records are about to be and have been handled (opening).
 */
public interface IOpeningObserver
{
    /**
     * @param records the records
     * @return 0 to go on; any other value stops the opening
     */
    public int openingStarted(int[] records);

    /**
     * @param status 0 when the opening succeeded, otherwise a failure status
     * @param info a message on failure, or null
     */
    public void openingCompleted(int status, String info);
}
