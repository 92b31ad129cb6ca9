package com.mathworks.toolbox.coder.app.ide;

import java.util.EventListener;

/**
 * Listener for EditorViewContentEvent notifications from an editor view.
 */
public interface EditorViewContentListener extends EventListener {

    /**
     * Called when an editor view content event is fired.
     * 
     * @param e the editor view content event.
     */
    void handleEditorViewContentEvent(EditorViewContentEvent e);
}
