package com.mathworks.bde.diagram;

import com.mathworks.bde.elements.DiagramElement;

import java.awt.Rectangle;

/** Told of changes to a diagram: a region to repaint, elements added or removed, size, status. */
public interface DiagramListener {
    void repaintNeeded(Rectangle clip);

    void elementAdded(DiagramElement element);

    void elementRemoved(DiagramElement element);

    void diagramSizeChanged();

    void statusChanged(String status);
}
