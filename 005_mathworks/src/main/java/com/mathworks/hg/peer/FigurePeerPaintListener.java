package com.mathworks.hg.peer;

import java.util.EventListener;

/**
 * Receives a figure peer's PaintEvent events (the engine's graphics layer listens here).
 */
public interface FigurePeerPaintListener extends EventListener {
    void figurePeerPaintEvent(FigurePeerPaintEvent event);
}
