package com.mathworks.mwt.dnd;

import java.awt.Rectangle;
import java.awt.datatransfer.Transferable;
import java.awt.event.MouseEvent;

/** A component that can take dropped data: says whether it wants a drag, follows it, takes the drop. */
public interface DropTarget {
    boolean willReceiveDrag(Transferable data, MouseEvent e, Rectangle dragBounds);

    void trackDrag(DragMessage message);

    void receiveDrop(Transferable data);
}
