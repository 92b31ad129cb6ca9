package com.mathworks.hg.peer;

import java.util.EventListener;

/**
 * Receives a figure peer's ButtonMotionEvent events (the engine's graphics layer listens here).
 */
public interface FigurePeerButtonMotionListener extends EventListener {
    void figurePeerButtonMotionEvent(FigurePeerMouseEvent event);
}
