package com.mathworks.mwswing;

import java.awt.Cursor;
import java.awt.Window;

/**
 * Shows one cursor over the whole of a window (for example the wait cursor while a tool opens),
 * through the window's glass pane, and takes it away again.
 */
public final class GlobalCursor
{
    private GlobalCursor()
    {
    }

    public static void set(Window window, Cursor cursor)
    {
        MJUtilities.setGlobalCursor(window, cursor);
    }

    public static void setWait(Window window)
    {
        MJUtilities.setGlobalWaitCursor(window);
    }

    /** The cursor shown over the window, or null when there is none. */
    public static Cursor get(Window window)
    {
        return MJUtilities.getGlobalCursor(window);
    }

    public static void clear(Window window)
    {
        MJUtilities.clearGlobalCursor(window);
    }
}
