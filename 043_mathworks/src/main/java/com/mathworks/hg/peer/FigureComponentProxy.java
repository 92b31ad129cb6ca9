package com.mathworks.hg.peer;

import java.awt.Component;

/**
 * Holds the drawing surface (a FigureComponent) of a scene peer. Notifications it is handed, and
 * those its subclass sends through fNotificationHandler, go on to the notification successor.
 */
public class FigureComponentProxy implements FigureNotificationHandler {
    protected FigureNotificationHandlerImpl fNotificationHandler = new FigureNotificationHandlerImpl();
    private FigureComponent fFigureComponent;

    protected void setFigureComponent(FigureComponent component) {
        fFigureComponent = component;
    }

    public Component getComponent() {
        return fFigureComponent == null ? null : fFigureComponent.getComponent();
    }

    public void handleNotification(FigureNotification note) {
        fNotificationHandler.handleNotification(note);
    }

    public FigureNotificationHandler getNotificationSuccessor() {
        return fNotificationHandler.getNotificationSuccessor();
    }

    public void setNotificationSuccessor(FigureNotificationHandler successor) {
        fNotificationHandler.setNotificationSuccessor(successor);
    }

    /** Drops the drawing surface; run on the event thread. */
    public void dispose() {
        fFigureComponent = null;
    }
}
