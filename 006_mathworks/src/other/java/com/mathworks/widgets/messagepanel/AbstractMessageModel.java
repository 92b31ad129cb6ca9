package com.mathworks.widgets.messagepanel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * An abstract base class for the implementation of a <code>MessageModel</code>
 * <p/>
 */
public abstract class AbstractMessageModel implements MessageModel {

    /**
     * A HashSet registers each listener once and notifies them in no fixed order.
     */
    private final Set fListeners = new HashSet();
    private List fMessages;
    private int fLineCount;

    protected AbstractMessageModel() {
        // Starts with no messages and zero lines.
        this(Collections.EMPTY_LIST, 0);
    }

    protected AbstractMessageModel(List messages, int lineCount) {
        update(messages, lineCount);
    }

    public int getMessageCount() {
        return fMessages.size();
    }

    public Object getMessageAt(int index) {
        return fMessages.get(index);
    }

    public void addListener(MessageModelListener listener) {
        fListeners.add(listener);
    }

    public void removeListener(MessageModelListener listener) {
        fListeners.remove(listener);
    }

    public int getLineCount() {
        return fLineCount;
    }

    /**
     * Updates the content of this <code>MessageModel</code>.
     *
     * @param messages  a <code>List</code> of objects to use in display.
     * @param lineCount the number of lines in the content from this <code>MessageModel</code> represents.
     */
    public final void update(List messages, int lineCount) {

        // Arguments are checked before any field changes, so a rejected update leaves the model as
        // it was.
        if (messages == null) {
            throw new IllegalArgumentException("'messages' cannot be null");
        }
        if (lineCount < 0) {
            throw new IllegalArgumentException("lineCount cannot be < 0: " + lineCount);
        }

        fLineCount = lineCount;

        // A copy is stored, so later changes to the caller's list show only after the next update.
        fMessages = new ArrayList(messages);

        // Every update notifies the listeners. When called from a constructor the set is still
        // empty.
        notifyListeners();
    }

    protected void notifyListeners() {
        for (Iterator i = fListeners.iterator(); i.hasNext();) {
            MessageModelListener listener = (MessageModelListener) i.next();
            listener.messagesUpdated();
        }
    }
}
