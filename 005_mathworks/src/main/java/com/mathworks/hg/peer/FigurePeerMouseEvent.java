package com.mathworks.hg.peer;

import java.awt.Component;
import java.awt.event.MouseEvent;

/**
 * A mouse event in a figure, in the figure's coordinates, with the button that caused it.
 */
public class FigurePeerMouseEvent extends MouseEvent {
    public FigurePeerMouseEvent(Component source, int button, int id, long when, int x, int y, int modifiers,
            int clickCount, boolean popupTrigger) {
        super(source, id, when, modifiers, x, y, clickCount, popupTrigger, button);
    }
}
