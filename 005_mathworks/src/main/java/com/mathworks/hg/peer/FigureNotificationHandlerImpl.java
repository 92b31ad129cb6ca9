package com.mathworks.hg.peer;

/**
 * The plain link of a notification chain: it hands every notification on to its successor, if it
 * has one. Handlers that act on some notifications extend it and call super for the rest.
 */
public class FigureNotificationHandlerImpl implements FigureNotificationHandler {
    private FigureNotificationHandler fSuccessor;

    public void handleNotification(FigureNotification notification) {
        FigureNotificationHandler successor = fSuccessor;
        if (successor != null)
            successor.handleNotification(notification);
    }

    public FigureNotificationHandler getNotificationSuccessor() {
        return fSuccessor;
    }

    public void setNotificationSuccessor(FigureNotificationHandler successor) {
        fSuccessor = successor;
    }
}
