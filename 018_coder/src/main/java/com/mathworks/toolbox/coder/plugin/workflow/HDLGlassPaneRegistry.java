package com.mathworks.toolbox.coder.plugin.workflow;

import com.mathworks.toolbox.coder.app.GlassPaneManager;

import javax.swing.JFrame;

/**
 * Simple registry to return a glasspane manager for a frame.
 */
public final class HDLGlassPaneRegistry
{
    private static final HDLGlassPaneRegistry REGISTRY = new HDLGlassPaneRegistry();

    /**
     * The manager is kept on the frame's root pane, so it goes with the frame; there is one
     * manager per frame.
     */
    private static final Object MANAGER_KEY = new Object();

    private HDLGlassPaneRegistry() {
    }

    /**
     * Repeated calls for the same frame return the same manager, which is created on first request
     * from the frame's root pane.
     */
    public GlassPaneManager getGlassPaneManager(JFrame frame)
    {
        GlassPaneManager manager = (GlassPaneManager) frame.getRootPane().getClientProperty(MANAGER_KEY);
        if(manager == null)
        {
            manager = new GlassPaneManager(frame.getRootPane());
            frame.getRootPane().putClientProperty(MANAGER_KEY, manager);
        }
        return manager;
    }

    public static HDLGlassPaneRegistry getInstance() {
        return REGISTRY;
    }
}
