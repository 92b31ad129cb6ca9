package com.mathworks.widgets.recordlist;

/**
 * Told when the records are about to be and have been handled (editing).
 */
public interface IEditingObserver
{
    /**
     * @param records the records
     * @return 0 to go on; any other value stops the editing
     */
    public int editingStarted(int[] records);

    /**
     * @param status 0 when the editing succeeded, otherwise a failure status
     * @param info a message on failure, or null
     */
    public void editingCompleted(int status, String info);
}
