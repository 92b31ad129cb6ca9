package com.mathworks.mwswing.window;

import java.awt.Window;
import java.lang.ref.WeakReference;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

/**
* MJFullWindowRegistry is a registry of windows. The windows are held by weak
* references, so registering a window does not keep it from being collected.
*/
public class MJFullWindowRegistry
{
    // All the windows registered.
    private static Vector<WeakReference<Window>> sWindows = new Vector<WeakReference<Window>>();

    /** Register the given window. */
    public static synchronized void register(Window aWindow)
    {
        // Duplicates are detected by identity, not equals.
        if (findReference(aWindow) == null)
        {
            sWindows.add(new WeakReference<Window>(aWindow));
        }
    }

    /** Unregister the given window. */
    public static synchronized void unregister(Window aWindow)
    {
        WeakReference ref = findReference(aWindow);
        if (ref != null)
        {
            sWindows.remove(ref);
        }
    }

    /** Return an enumeration of all registered windows. */
    public static synchronized Enumeration<Window> windows()
    {
        // It is possible to have windows in the registry which have
        // been collected but not yet removed; those entries are dropped here.
        final Vector<Window> windowList = new Vector<Window>();
        Iterator<WeakReference<Window>> iterator = sWindows.iterator();
        while (iterator.hasNext())
        {
            Window w = iterator.next().get();
            if (w != null)
            {
                windowList.add(w);
            }
            else
            {
                // Removing through the iterator keeps the scan valid, where sWindows.remove would
                // throw ConcurrentModificationException.
                iterator.remove();
            }
        }
        // The enumeration is over a snapshot, so later register or unregister calls do not change
        // it.
        return windowList.elements();
    }

    /**
     * Return the reference held for the given window, or null if there is none.
     * Entries whose window has been collected are removed along the way.
     */
    private static WeakReference findReference(Window aWindow)
    {
        // Callers must hold the class lock, since this method mutates sWindows without
        // synchronizing itself.
        WeakReference ref = null;
        Iterator<WeakReference<Window>> iterator = sWindows.iterator();
        while (iterator.hasNext())
        {
            ref = iterator.next();
            // A collected entry is dropped before any comparison, so a null window never matches;
            // registering null adds an entry that the next scan removes.
            if (ref.get() == null)
            {
                iterator.remove();
            }
            else if (ref.get() == aWindow)
            {
                return ref;
            }
        }
        return null;
    }

    private MJFullWindowRegistry()
    {
        // Do not create instances.
    }
}
