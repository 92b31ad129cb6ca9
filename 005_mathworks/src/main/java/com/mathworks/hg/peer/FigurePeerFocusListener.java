package com.mathworks.hg.peer;

import java.util.EventListener;

/**
 * Receives a figure peer's FocusEvent events (the engine's graphics layer listens here).
 */
public interface FigurePeerFocusListener extends EventListener {
    void figurePeerFocusEvent(FigurePeerFocusEvent event);
}
