/*
 * Keeps a process-wide map from integer ids to callback providers so that a renderer can be looked
 * up later by its id; every access is synchronized on the class.
 */
package com.mathworks.mlwidgets.html;

import java.util.Map;
import java.util.HashMap;

/**
 * Helper class for registering and getting HTMLRenderer instances.
 */
public class HTMLCallbackRegistry
{
    private static int sNextId = 0;
    
    private static final Map<Integer, HTMLCallbackProvider> sRenderers = new HashMap<Integer, HTMLCallbackProvider>();
    
    private HTMLCallbackRegistry() //prevent instantiation
    {
    }

    static synchronized int registerRenderer(HTMLCallbackProvider renderer)
    {
        // Ids count up from zero: the first registration gets 0 and the next gets 1.
        int id = sNextId++;
        sRenderers.put(id, renderer);
        return id;
    }
    
    static synchronized void removeRenderer(final int id)
    {
        sRenderers.remove(id);
    }
        
    public static synchronized HTMLCallbackProvider getHTMLRenderer(int id)
    {
        return sRenderers.get(id);
    }

}
