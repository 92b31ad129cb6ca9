package com.mathworks.hg.peer;

/**
 * One link of a figure's chain of notification handlers: what a handler does not handle itself it
 * passes to its successor.
 */
public interface FigureNotificationHandler {
    void handleNotification(FigureNotification notification);

    FigureNotificationHandler getNotificationSuccessor();

    void setNotificationSuccessor(FigureNotificationHandler successor);
}
