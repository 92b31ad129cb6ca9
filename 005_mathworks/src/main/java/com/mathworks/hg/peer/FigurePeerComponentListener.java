package com.mathworks.hg.peer;

import java.util.EventListener;

/**
 * Receives a figure peer's ComponentEvent events (the engine's graphics layer listens here).
 */
public interface FigurePeerComponentListener extends EventListener {
    void figurePeerComponentEvent(FigurePeerComponentEvent event);
}
