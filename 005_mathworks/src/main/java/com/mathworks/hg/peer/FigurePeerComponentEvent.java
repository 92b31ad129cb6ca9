package com.mathworks.hg.peer;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;

/**
 * A figure moved or resized: the figure's inner (client) rectangle and its outer (window) rectangle.
 */
public class FigurePeerComponentEvent extends ComponentEvent {
    private final Rectangle fWindowRect;
    private final Rectangle fOuterRect;

    public FigurePeerComponentEvent(Component source, int id, Rectangle windowRect, Rectangle outerRect) {
        super(source, id);
        fWindowRect = windowRect;
        fOuterRect = outerRect;
    }

    public Rectangle getWindowRect() {
        return fWindowRect;
    }

    public Rectangle getOuterRect() {
        return fOuterRect;
    }
}
