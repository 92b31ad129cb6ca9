package com.mathworks.mwt;

import java.awt.event.MouseEvent;

/** Follows a mouse drag from its start to its end. */
public interface MWDragListener {
    void startDrag(MouseEvent e);

    void continueDrag(MouseEvent e);

    void finishDrag(MouseEvent e);
}
