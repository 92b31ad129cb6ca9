package com.mathworks.toolbox.coder.plugin.workflow;

import com.mathworks.toolbox.coder.app.GlassPaneManager;

import java.awt.Window;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.JFrame;

/**
 * Simple registry to return a glasspane manager for a frame.
 */
public final class HDLGlassPaneRegistry
{
    /**
     * Window keys are held weakly; there is one manager per frame.
     */
    private final Map<Window, GlassPaneManager> fManagers = new WeakHashMap<Window, GlassPaneManager>();

    private static final HDLGlassPaneRegistry REGISTRY = new HDLGlassPaneRegistry();

    private HDLGlassPaneRegistry() {
    }

    /**
     * Repeated calls for the same frame return the same manager, which is created on first request
     * from the frame's root pane.
     */
    public GlassPaneManager getGlassPaneManager(JFrame frame)
    {
        GlassPaneManager manager = fManagers.get(frame);
        if(manager == null)
        {
            manager = new GlassPaneManager(frame.getRootPane());
            fManagers.put(frame, manager);
        }
        return manager;
    }

    public static HDLGlassPaneRegistry getInstance() {
        return REGISTRY;
    }
}
