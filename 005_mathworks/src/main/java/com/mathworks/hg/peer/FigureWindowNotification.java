package com.mathworks.hg.peer;

/**
 * A figure window state change from the axis component: type 1, the window became active since it
 * was last shown; type 2, a pending expose is done.
 */
public class FigureWindowNotification extends FigureNotification {
    public FigureWindowNotification(int type) {
        fType = type;
    }
}
