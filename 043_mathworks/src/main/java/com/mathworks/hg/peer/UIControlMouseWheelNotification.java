package com.mathworks.hg.peer;

import java.awt.event.MouseWheelEvent;

/** A mouse wheel event of a uicontrol, passed up to the control's parents unchanged. */
public class UIControlMouseWheelNotification extends FigureJavaEventNotification {
    public UIControlMouseWheelNotification(MouseWheelEvent event) {
        super(event);
    }
}
