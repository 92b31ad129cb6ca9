package com.webrenderer.event;

import java.awt.Component;

/* Stand-in for the commercial HTML renderer's Java API (a renderer that no registry serves and that is not rebuilt):
 * a mouse button released over the page: the button (0 is the left one), where, and whether it asks for a context
 * menu. */
public class MouseEvent {
    private final Component fComponent;
    private final int fButton;
    private final int fX;
    private final int fY;
    private final boolean fPopupTrigger;

    public MouseEvent(Component component, int button, int x, int y, boolean popupTrigger) {
        fComponent = component;
        fButton = button;
        fX = x;
        fY = y;
        fPopupTrigger = popupTrigger;
    }

    public Component getComponent() {
        return fComponent;
    }

    public int getButton() {
        return fButton;
    }

    public int getX() {
        return fX;
    }

    public int getY() {
        return fY;
    }

    public boolean isPopupTrigger() {
        return fPopupTrigger;
    }
}
