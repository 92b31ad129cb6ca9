package com.mathworks.widgets.messagepanel;

import java.awt.Paint;

/**
 * Interface for painting messages on the {@link com.mathworks.widgets.messagepanel.MessagePanel}.
 */
public interface MessagePanelPainter
{

    /**
     * Get the color to draw for a specific message.
     *
     * @param message message to eval for color
     * @return Paint drawing information for a message. The returned Paint will only be valid until
     *      this method is invoked again. This method must return a non-null value.
     */
    Paint getPaintForMessage(Object message);

    /**
     * Get the color to draw for the entire set of messages.
     *
     * @param model get summary color for messages in this model
     * @return Paint drawing information for a summary set of messages. The returned Paint will only be valid until
     *      this method is invoked again. This method must return a non-null value.
     */
    Paint getPaintForSummary(MessageModel model);

}
