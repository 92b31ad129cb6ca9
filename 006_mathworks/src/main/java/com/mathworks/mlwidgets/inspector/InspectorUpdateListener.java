package com.mathworks.mlwidgets.inspector;

import java.util.EventListener;

/**
 * Listener that is fired when the inspector has fully updated its contents.
 */
public interface InspectorUpdateListener extends EventListener {
    /**
     * Receives the objects passed with the completed update.
     */
    public void inspectorUpdated(Object[] objects);
}
