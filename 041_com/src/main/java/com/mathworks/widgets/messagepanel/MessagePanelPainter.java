package com.mathworks.widgets.messagepanel;

import java.awt.Paint;

/**
 * <b>This API has not been finalized. Some or all of it may change in future releases.</b><br>
 * <p>
 * An interface to define what color to draw the individual messages and summary panel of the
 * MessagePanel. This is needed because we may not always want the stripes to show severity with red
 * and orange, unlike Java's compilation errors.
 * </p>
 * 
 * @param <T> The class of the messages this painter knows how to paint.
 */
public interface MessagePanelPainter<T> {

    /**
     * Return the Paint for an individual message.
     * 
     * @param message The message you are returning the Paint for.
     * @return The Paint for an individual message.
     */
    public Paint getPaintForMessage(T message);

    /**
     * Return the Paint for the summary panel.
     * 
     * @param model The model the MessagePanel is using.
     * @return The Paint for the summary panel.
     */
    public Paint getPaintForSummary(MessageModel<?> model);
}
