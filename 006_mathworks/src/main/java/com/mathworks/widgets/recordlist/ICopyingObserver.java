package com.mathworks.widgets.recordlist;

/**
 * Told when the records are about to be and have been handled (copying).
 */
public interface ICopyingObserver
{
    /**
     * @param records the records
     * @return 0 to go on; any other value stops the copying
     */
    public int copyingStarted(int[] records);

    /**
     * @param status 0 when the copying succeeded, otherwise a failure status
     * @param info a message on failure, or null
     */
    public void copyingCompleted(int status, String info);
}
