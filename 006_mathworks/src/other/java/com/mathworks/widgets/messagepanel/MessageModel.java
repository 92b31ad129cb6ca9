package com.mathworks.widgets.messagepanel;

/**
 * A generic model of a list of messages to be displayed by a <code>MessagePanel</code>.
 * A <code>MessageModel</code> may be used another <code>MessagePanel</code> or
 * it may be used to show messages as part of another GUI.
 * <p/>
 */
public interface MessageModel {
    int getMessageCount();

    /**
     * Indexes run from 0 to getMessageCount() - 1.
     */
    Object getMessageAt(int index);

    String getTextAt(int index);

    int getLineNumberAt(int index);

    int getPriorityAt(int index);

    int getLineCount();

    void addListener(MessageModelListener messageListener);

    void removeListener(MessageModelListener messageListener);
}
