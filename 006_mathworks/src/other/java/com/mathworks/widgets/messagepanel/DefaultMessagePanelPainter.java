/*
 * Chooses gradient paints for a message panel: every single message gets the same paint, and the
 * summary switches to a separate paint only when the model holds no messages.
 */
package com.mathworks.widgets.messagepanel;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Paint;

public class DefaultMessagePanelPainter implements MessagePanelPainter {

    public static final Color MESSAGES_COLOR = new Color(0xFF, 0x94, 0x00);
    /**
     * Both gradients run diagonally from (0,0) to (15,15) and, being acyclic, use their end color
     * solid beyond that point.
     */
    public static final Paint MESSAGES_PAINT = new GradientPaint(0, 0, new Color(0xFF, 0xd4, 0xc8), 15, 15, MESSAGES_COLOR);

    public static final Paint NO_MESSAGES_PAINT = new GradientPaint(0, 0, Color.WHITE, 15, 15, new Color(0x00, 0xc0, 0x00));

    /**
     * The message argument is ignored.
     */
    public Paint getPaintForMessage(Object message) {
        return MESSAGES_PAINT;
    }

    public Paint getPaintForSummary(MessageModel messageModel) {
        return messageModel.getMessageCount() == 0 ? NO_MESSAGES_PAINT : MESSAGES_PAINT;
    }
}
