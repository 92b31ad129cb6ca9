package com.mathworks.hg.peer;

import java.awt.event.KeyEvent;
import java.util.EventListener;

/**
 * Receives a figure peer's AcceleratorKeyEvent events (the engine's graphics layer listens here).
 */
public interface FigurePeerAcceleratorKeyListener extends EventListener {
    void figurePeerAcceleratorKeyEvent(KeyEvent event);
}
