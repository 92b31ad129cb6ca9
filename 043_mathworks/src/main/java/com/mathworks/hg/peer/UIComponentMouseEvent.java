package com.mathworks.hg.peer;

import java.awt.event.MouseEvent;

/** A mouse event on a uicomponent, as its button listeners get it (a copy they may move). */
public class UIComponentMouseEvent extends MouseEvent {
    public UIComponentMouseEvent(MouseEvent e) {
        super(e.getComponent(), e.getID(), e.getWhen(), e.getModifiersEx(), e.getX(), e.getY(),
                e.getXOnScreen(), e.getYOnScreen(), e.getClickCount(), e.isPopupTrigger(), e.getButton());
    }
}
