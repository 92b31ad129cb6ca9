package com.mathworks.widgets.recordlist;

/**
 * Told when the records are about to be and have been handled (deletion).
 */
public interface IDeletionObserver
{
    /**
     * @param records the records
     * @return 0 to go on; any other value stops the deletion
     */
    public int deletionStarted(int[] records);

    /**
     * @param status 0 when the deletion succeeded, otherwise a failure status
     * @param info a message on failure, or null
     */
    public void deletionCompleted(int status, String info);
}
