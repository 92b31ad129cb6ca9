package com.mathworks.hg.peer.event;

import java.util.EventListener;

/**
 * Receives the clicks on a tool (the engine runs the tool's ClickedCallback).
 */
public interface ToolbuttonListener extends EventListener {
    void ToolbuttonClicked(ToolbuttonEvent event);
}
