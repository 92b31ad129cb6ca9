package com.mathworks.hg.peer;

import java.awt.Component;
import java.util.EventObject;

/**
 * A figure's window style changed (0 normal, 1 modal, 2 docked), as its WindowStyle property holds it.
 */
public class FigurePeerWindowStyleEvent extends EventObject {
    private final int fWindowStyle;

    public FigurePeerWindowStyleEvent(Component source, int windowStyle) {
        super(source);
        fWindowStyle = windowStyle;
    }

    public int getWindowStyle() {
        return fWindowStyle;
    }
}
