package com.mathworks.hg.peer;

import java.awt.event.KeyEvent;
import java.util.EventListener;

/**
 * Receives a figure peer's KeyEvent events (the engine's graphics layer listens here).
 */
public interface FigurePeerKeyListener extends EventListener {
    void figurePeerKeyEvent(KeyEvent event);
}
