package com.mathworks.widgets.messagepanel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Keeps a copy of the message list and the line count, and tells every registered listener
 * whenever update replaces them.
 */
public abstract class AbstractMessageModel implements MessageModel<Object> {
    /**
     * A set, so adding the same listener twice registers it once; notification order is
     * unspecified.
     */
    private final Set<MessageModelListener> fListeners = new HashSet<>();
    private List<Object> fMessages;
    private int fLineCount;

    protected AbstractMessageModel() {
        this(Collections.emptyList(), 0);
    }

    protected AbstractMessageModel(List<Object> messages, int lineCount) {
        update(messages, lineCount);
    }

    @Override
    public int getMessageCount() {
        return fMessages.size();
    }

    @Override
    public Object getMessageAt(int index) {
        return fMessages.get(index);
    }

    @Override
    public void addListener(MessageModelListener listener) {
        fListeners.add(listener);
    }

    @Override
    public void removeListener(final MessageModelListener listener) {
        fListeners.remove(listener);
    }

    @Override
    public int getLineCount() {
        return fLineCount;
    }

    /**
     * Updates this model with a new list of messages. Call this method if the messages, or line
     * count change.
     * 
     * @param messages A list of messages, cannot be <code>null</code>
     * @throws IllegalArgumentException if <code>messages == null</code> or <code>lineCount < 0</code>.
     */
    public final void update(List<?> messages, int lineCount) {
        if (messages == null)
            throw new IllegalArgumentException("'messages' cannot be null");
        if (lineCount < 0)
            throw new IllegalArgumentException("lineCount cannot be < 0: " + lineCount);
        fLineCount = lineCount;
        // Copied, so later changes to the caller's list are not seen. Both checks run before any
        // field changes, so a rejected call leaves the old state intact.
        fMessages = new ArrayList<>(messages);
        notifyListeners();
    }

    protected void notifyListeners() {
        // Listeners must not add or remove listeners from inside messagesUpdated, because that
        // changes the set during this iteration.
        for (MessageModelListener listener : fListeners) {
            listener.messagesUpdated();
        }
    }
}
