package com.mathworks.widgets.messagepanel;

/**
 * A contract allowing listeners to know when the contents of a <code>MessageModel</code>
 * have been modified.
 * <p/>
 * This listener only indicates that the list of messages for the <code>MessageModel</code>
 * has changed.
 * <p/>
 * Observers should be careful to register/unregister for events in a safe manner.
 * <p/>
 */
public interface MessageModelListener {
    /**
     * Called after each update, with no detail of what changed; listeners re-read the model.
     */
    void messagesUpdated();
}
