package com.mathworks.bde.autopilot;

import com.mathworks.bde.components.DiagramView;
import com.mathworks.bde.elements.DiagramElement;

import java.awt.Point;

/** Drives one element of a diagram view, for GUI tests. */
public class APDiagramElement {
    protected final DiagramElement element;
    protected final APDiagramView apdiagramview;

    public APDiagramElement(DiagramView diagramView, DiagramElement element) {
        this.element = element;
        this.apdiagramview = new APDiagramView(diagramView);
    }

    public DiagramElement getDiagramElement() {
        return element;
    }

    /**
     * Presses at from in this element's view, drags and releases at to in the target view (the
     * same view when the target is this one's).
     */
    public void drag(Point from, APDiagramView target, Point to) {
        apdiagramview.press(from);
        if (target == null || target.getDiagramView() == apdiagramview.getDiagramView()) {
            apdiagramview.dragTo(to);
            apdiagramview.release(to);
        } else {
            target.dragTo(to);
            target.release(to);
        }
    }
}
