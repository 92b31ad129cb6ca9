package com.mathworks.hg.peer;

import java.util.EventListener;

/**
 * Receives a figure peer's MouseEvent events (the engine's graphics layer listens here).
 */
public interface FigurePeerMouseListener extends EventListener {
    void figurePeerMouseEvent(FigurePeerMouseEvent event);
}
