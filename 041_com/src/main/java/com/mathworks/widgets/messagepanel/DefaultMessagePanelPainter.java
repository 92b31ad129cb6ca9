/*
 * Returns one fixed gradient for every message stripe, whatever the message is. It picks the
 * summary square's paint only from whether the model's message count is zero.
 */
package com.mathworks.widgets.messagepanel;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Paint;

/**
 * In the default scheme: Summary Square is orange when messages are present, green when no messages
 * are present.
 */

public class DefaultMessagePanelPainter implements MessagePanelPainter {
    public static final Color MESSAGES_COLOR = new Color(255, 148, 0);
    /**
     * Both gradients run diagonally from (0,0) to (PANEL_WIDTH, PANEL_WIDTH), so the colour shift
     * spans one panel width along each axis.
     */
    public static final Paint MESSAGES_PAINT =
        new GradientPaint(0, 0, new Color(255, 212, 200),
            MessagePanel.PANEL_WIDTH, MessagePanel.PANEL_WIDTH, MESSAGES_COLOR);
    public static final Paint NO_MESSAGES_PAINT =
        new GradientPaint(0, 0, Color.WHITE,
            MessagePanel.PANEL_WIDTH, MessagePanel.PANEL_WIDTH, new Color(0, 192, 0));

    @Override
    public Paint getPaintForMessage(Object message) {
        return MESSAGES_PAINT;
    }

    @Override
    public Paint getPaintForSummary(MessageModel model) {
        return model.getMessageCount() == 0 ? NO_MESSAGES_PAINT : MESSAGES_PAINT;
    }
}
