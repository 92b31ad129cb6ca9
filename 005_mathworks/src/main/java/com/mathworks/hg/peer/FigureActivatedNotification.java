package com.mathworks.hg.peer;

import java.awt.AWTEvent;

/**
 * A figure's window or desktop client became active; says whether the figure is docked and whether
 * the activation came from the desktop client rather than from the window.
 */
public class FigureActivatedNotification extends FigureJavaEventNotification {
    private final boolean fFigureDocked;
    private final boolean fClientEvent;

    public FigureActivatedNotification(AWTEvent event, boolean figureDocked, boolean clientEvent) {
        super(event);
        fFigureDocked = figureDocked;
        fClientEvent = clientEvent;
    }

    public boolean isFigureDocked() {
        return fFigureDocked;
    }

    public boolean isClientEvent() {
        return fClientEvent;
    }
}
