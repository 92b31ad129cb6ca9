package com.mathworks.toolbox.matlab.guide.dragdrop;

import java.awt.event.MouseEvent;

/** Follows a drag that starts on a tool palette button: press, each drag event and the release. */
public interface DragListener
{
    void startDrag(MouseEvent event);

    void continueDrag(MouseEvent event);

    void finishDrag(MouseEvent event);
}
