package com.mathworks.widgets.recordlist;

/**
 * Told when the records are about to be and have been handled (duplication).
 */
public interface IDuplicationObserver
{
    /**
     * @param records the records
     * @return 0 to go on; any other value stops the duplication
     */
    public int duplicationStarted(int[] records);

    /**
     * @param status 0 when the duplication succeeded, otherwise a failure status
     * @param info a message on failure, or null
     */
    public void duplicationCompleted(int status, String info);
}
