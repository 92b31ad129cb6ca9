package com.mathworks.bde.autopilot;

import com.mathworks.bde.components.DiagramView;

import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

/**
 * Drives a diagram view as a user would, for GUI tests: mouse presses, drags and releases at points
 * in diagram units (the view's scale turns them into pixels).
 */
public class APDiagramView {
    protected final DiagramView diagramView;

    public APDiagramView(DiagramView diagramView) {
        this.diagramView = diagramView;
    }

    public DiagramView getDiagramView() {
        return diagramView;
    }

    /** The pixel in the view of a point in diagram units. */
    public Point toView(Point p) {
        double s = diagramView.getScale();
        return new Point((int) Math.round(p.x * s), (int) Math.round(p.y * s));
    }

    /** Presses the first button at from, drags to to, and releases there. */
    public void clickAndDrag(Point from, Point to) {
        press(from);
        dragTo(to);
        release(to);
    }

    public void press(Point p) {
        post(MouseEvent.MOUSE_PRESSED, toView(p), InputEvent.BUTTON1_DOWN_MASK);
    }

    public void dragTo(Point p) {
        post(MouseEvent.MOUSE_DRAGGED, toView(p), InputEvent.BUTTON1_DOWN_MASK);
    }

    public void release(Point p) {
        post(MouseEvent.MOUSE_RELEASED, toView(p), 0);
    }

    private void post(int id, Point p, int modifiers) {
        diagramView.dispatchEvent(new MouseEvent(diagramView, id, System.currentTimeMillis(), modifiers,
                p.x, p.y, 1, false, MouseEvent.BUTTON1));
    }
}
