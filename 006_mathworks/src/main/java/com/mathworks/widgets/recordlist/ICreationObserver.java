package com.mathworks.widgets.recordlist;

/**
 * Told when a record is about to be and has been created.
 */
public interface ICreationObserver
{
    /**
     * @return 0 to go on; any other value stops the creation
     */
    public int creationStarted();

    /**
     * @param status 0 when the creation succeeded, otherwise a failure status
     * @param info a message on failure, or null
     */
    public void creationCompleted(int status, String info);
}
