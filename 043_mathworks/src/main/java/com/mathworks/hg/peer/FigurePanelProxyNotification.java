package com.mathworks.hg.peer;

import java.awt.Container;

/**
 * Sent by a uicomponent container to its peer: type 1 when its client area (the container) is
 * made, so that the peer can place it (a uipanel puts it inside its bordered panel).
 */
public class FigurePanelProxyNotification extends FigureNotification {
    private final Container fContainer;

    public FigurePanelProxyNotification(int type, Container container) {
        fType = type;
        fContainer = container;
    }

    public Container getContainer() {
        return fContainer;
    }
}
