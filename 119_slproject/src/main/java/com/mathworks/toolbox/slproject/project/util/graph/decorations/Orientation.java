package com.mathworks.toolbox.slproject.project.util.graph.decorations;

/**
 * The corner of a graph view where a legend or widget sits.
 */
public enum Orientation {
    TOP_LEFT(true, true),
    TOP_RIGHT(true, false),
    BOTTOM_LEFT(false, true),
    BOTTOM_RIGHT(false, false);

    private final boolean fTop;
    private final boolean fLeft;

    Orientation(boolean top, boolean left) {
        fTop = top;
        fLeft = left;
    }

    public boolean isTop() {
        return fTop;
    }

    public boolean isLeft() {
        return fLeft;
    }
}
