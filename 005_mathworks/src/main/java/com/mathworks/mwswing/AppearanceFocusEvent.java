package com.mathworks.mwswing;

import java.awt.Component;
import java.awt.event.FocusEvent;

/**
 * A change in the focus a user sees: sent by AppearanceFocusDispatcher when a component's
 * window gains or loses the focus, not for temporary moves inside one window.
 */
public class AppearanceFocusEvent {
    private final FocusEvent fFocusEvent;

    public AppearanceFocusEvent(FocusEvent focusEvent) {
        fFocusEvent = focusEvent;
    }

    public Component getComponent() {
        return fFocusEvent.getComponent();
    }

    public Component getOppositeComponent() {
        return fFocusEvent.getOppositeComponent();
    }

    public FocusEvent getFocusEvent() {
        return fFocusEvent;
    }
}
