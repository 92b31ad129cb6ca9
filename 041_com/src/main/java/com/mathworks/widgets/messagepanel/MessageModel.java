package com.mathworks.widgets.messagepanel;

/**
 * <b>This API has not been finalized. Some or all of it may change in future releases.</b><br>
 * <p>
 * A model defining a list of messages, which will be displayed in a MessagePanel.
 * </p>
 * 
 * @param <T> The type of message held by this model
 */
public interface MessageModel<T> {
    
    /**
     * BASE_LAYER messages are painted first, across the full width, with a height that grows with
     * the lines they span. TRANSIENT_LAYER messages are painted afterwards, inset, as thin markers
     * on top.
     */
    public static enum Priority {
        BASE_LAYER, TRANSIENT_LAYER
    };
    
    /**
     * @return The number of messages in the model
     */
    public int getMessageCount();

    /**
     * @param index The index of the message you want
     * @return The Message at that index
     */
    public T getMessageAt(int index);

    /**
     * @param index The index of the message
     * @return The text of that message
     */
    public String getTextAt(int index);

    /**
     * @param index The index of the message
     * @return The line number of that message
     */
    public int getLineNumberAt(int index);

    /**
     * @param index The index of the message
     * @return The priority of that message. The higher the priority, the higher toward the top it
     *         is drawn in the panel, and, thus, the more important it's information is.
     */
    public int getPriorityAt(int index);
    
    /**
     * @return The number of lines the text to which these messages are linked has.
     */
    public int getLineCount();

    /**
     * <p>
     * Add a MessageModelListener to this model. The listener will be notified when the messages in
     * this model are changed
     * </p>
     * 
     * @param listener The listener
     */
    public void addListener(MessageModelListener listener);

    /**
     * <p>
     * Remove a MessageModelListener from this model. It will therefore no longer be notified when
     * the messages in this model are changed
     * </p>
     * 
     * @param listener The listener
     */
    public void removeListener(MessageModelListener listener);
    
    /**
     * Decides the layer for the message at index. It is called for every message on each paint,
     * hit test and stripe query.
     */
    public MessageModel.Priority getModelPriority(int index);
}
