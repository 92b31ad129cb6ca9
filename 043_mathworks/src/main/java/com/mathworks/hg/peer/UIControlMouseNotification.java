package com.mathworks.hg.peer;

import java.awt.event.MouseEvent;

/** A mouse event of a uicontrol, passed up to the control's parents unchanged. */
public class UIControlMouseNotification extends FigureJavaEventNotification {
    public UIControlMouseNotification(MouseEvent event) {
        super(event);
    }
}
