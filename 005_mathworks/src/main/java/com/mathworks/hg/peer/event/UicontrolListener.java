package com.mathworks.hg.peer.event;

import java.util.EventListener;

/**
 * Receives a uicontrol's actions (the engine's graphics layer runs the control's Callback).
 */
public interface UicontrolListener extends EventListener {
    void uicontrolAction(UicontrolEvent event);
}
