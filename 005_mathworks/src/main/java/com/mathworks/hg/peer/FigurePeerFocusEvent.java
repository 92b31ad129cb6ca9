package com.mathworks.hg.peer;

import java.awt.Component;
import java.awt.event.FocusEvent;

/**
 * A figure gained or lost the keyboard focus.
 */
public class FigurePeerFocusEvent extends FocusEvent {
    public FigurePeerFocusEvent(Component source, int id) {
        super(source, id);
    }
}
