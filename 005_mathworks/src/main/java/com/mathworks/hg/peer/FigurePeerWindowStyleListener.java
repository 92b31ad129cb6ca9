package com.mathworks.hg.peer;

import java.util.EventListener;

/**
 * Receives a figure peer's WindowStyleEvent events (the engine's graphics layer listens here).
 */
public interface FigurePeerWindowStyleListener extends EventListener {
    void figurePeerWindowStyleEvent(FigurePeerWindowStyleEvent event);
}
