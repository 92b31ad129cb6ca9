package com.mathworks.hg.peer.event;

import java.util.EventListener;

/**
 * Receives the position changes of an ActiveX control's canvas (the engine moves the control).
 */
public interface ActiveXPositionListener extends EventListener {
    void PositionChanged(ActiveXPositionEvent event);
}
