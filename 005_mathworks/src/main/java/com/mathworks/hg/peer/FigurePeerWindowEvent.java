package com.mathworks.hg.peer;

import java.awt.Component;
import java.awt.event.ComponentEvent;

/**
 * A figure window was shown, hidden, activated or closed (the id says which).
 */
public class FigurePeerWindowEvent extends ComponentEvent {
    public FigurePeerWindowEvent(Component source, int id) {
        super(source, id);
    }
}
