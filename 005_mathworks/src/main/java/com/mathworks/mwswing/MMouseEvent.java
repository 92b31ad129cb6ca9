package com.mathworks.mwswing;

import java.awt.Component;
import java.awt.event.MouseEvent;

/**
 * A mouse event made by the program rather than by the user (see MJUtilities' simulated clicks).
 */
public class MMouseEvent extends MouseEvent {
    private final boolean fSynthetic;

    public MMouseEvent(Component source, int id, long when, int modifiers, int x, int y,
                       int clickCount, boolean popupTrigger, boolean synthetic) {
        super(source, id, when, modifiers, x, y, clickCount, popupTrigger);
        fSynthetic = synthetic;
    }

    public boolean isSynthetic() {
        return fSynthetic;
    }

    /** The program makes these events for a context menu asked for from the keyboard. */
    public boolean isKeyTriggered() {
        return fSynthetic;
    }
}
