package com.mathworks.toolbox.slproject.project.util.graph.decorations;

/**
 * Listener interface for decorations.
 */
public interface DecorationListener {

    /**
     * Called when the decoration is enabled/disabled.
     *
     * @param enabled <code>true</code> if enabled, <code>false</code> otherwise
     */
    void enabled(final boolean enabled);

    /**
     * Called when any part of the decoration has been modified except when the enabled state has changed.
     */
    void updated();
}
