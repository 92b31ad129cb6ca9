package com.mathworks.toolbox.slproject.project.GUI.widgets.cminfo;

import com.mathworks.cmlink.util.internalapi.InternalCMAdapterFactory;

/**
 * Interface for listeners to be notified when the CMAdapterFactory changes due to a different
 * Source Control adapter being chosen.
 */
public interface CMAdapterSelectionListener {
    /**
     * factory is null when no adapter is selected. It is the value passed to setFactory, not the
     * stored match.
     */
    public void selectionEvent(InternalCMAdapterFactory factory);
}
