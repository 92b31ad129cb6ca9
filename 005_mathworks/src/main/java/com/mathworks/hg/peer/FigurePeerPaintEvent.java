package com.mathworks.hg.peer;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;

/**
 * A figure needs painting: the area to paint (the clip bounds), or null for all of it.
 */
public class FigurePeerPaintEvent extends ComponentEvent {
    private final Rectangle fUpdateRect;

    public FigurePeerPaintEvent(Component source, int id, Rectangle updateRect) {
        super(source, id);
        fUpdateRect = updateRect;
    }

    public Rectangle getUpdateRect() {
        return fUpdateRect;
    }
}
