package com.mathworks.hg.peer.event;

import java.util.EventObject;

/**
 * An ActiveX control's canvas in a figure moved or resized: its new position in pixels
 * (x, y, width, height).
 */
public class ActiveXPositionEvent extends EventObject {
    private final double[] fPosition;

    public ActiveXPositionEvent(Object source, double[] position) {
        super(source);
        fPosition = position;
    }

    public double[] getPosition() {
        return fPosition;
    }
}
