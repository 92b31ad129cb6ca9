package com.mathworks.hg.peer;

import java.util.EventListener;

/**
 * Receives a figure peer's WindowEvent events (the engine's graphics layer listens here).
 */
public interface FigurePeerWindowListener extends EventListener {
    void figurePeerWindowEvent(FigurePeerWindowEvent event);
}
