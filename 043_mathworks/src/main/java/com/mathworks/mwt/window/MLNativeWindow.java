/*
 * Wraps a native window handle as an MWWindowOwner so it can sit in the window registry beside
 * Java windows. The constructor stores the handle in a static handle-to-owner table and reads the
 * native title, falling back to a localized untitled string. It then registers with
 * WindowRegistry. destroyWindow removes the table entry and unregisters, and WindowOwnerFromHWND
 * looks up the owner for a handle in that shared table.
 */
package com.mathworks.mwt.window;

import com.mathworks.mwt.MWTranslate;
import com.mathworks.mwt.MWUtils;
import com.mathworks.util.LongHashtable;
import com.mathworks.util.NativeJava;
import com.mathworks.util.QueueEvent;

public class MLNativeWindow implements MWWindowOwner
{
    private static final int MAX_FIGURES = 100;

    /**
     * Shared by every instance and keyed by native handle, so WindowOwnerFromHWND can map a handle
     * back to its owner.
     */
    private static LongHashtable sMLNativeWindowTable = new LongHashtable(MAX_FIGURES);

    private long fHWND;
    private String fLongName;
    private boolean fIsFigure;

    public MLNativeWindow(long hWnd, boolean isFigure)
    {
        fHWND = hWnd;
        fIsFigure = isFigure;

        // The table entry is added before registration, so the handle can already be looked up by
        // the time the registry learns of this window.
        addToMLNativeWindowTable(this, fHWND);

        fLongName = NativeJava.getWindowTitle(fHWND);
        // A null or empty native title becomes the localized untitled string, so the registry
        // never receives an empty name.
        if (null == fLongName || fLongName.equals(""))
            fLongName = MWTranslate.intlString("window.Untitled");

        WindowRegistry.getRegistry().register(this);
    }

    public synchronized void destroyWindow(long hWnd)
    {
        // Removes the entry for the handle passed in, not fHWND, so callers must pass this
        // window's own handle.
        removeFromMLNativeWindowTable(hWnd);

        // Unregister directly when on the AWT event queue thread,
        // otherwise post the unregistration to that thread.
        if ( MWUtils.isAWTEventQueueThread() )
        {
            WindowRegistry.getRegistry().unregister(this);
        }
        else
        {
            QueueEvent.postQueueEvent (
                    new QueueEvent ( )
                    {
                public void dispatch ( )
                {
                    // This runs later on the event queue thread; MLNativeWindow.this is the outer
                    // window, not the anonymous event.
                    WindowRegistry.getRegistry().unregister(MLNativeWindow.this);
                }
                    }
            );
        }
    }

    public int closeWindow()
    {
        // Maps the native result to 0 or 1; MWWindowActivater treats 0 as a successful close and
        // drops its references.
        return ((NativeJava.destroywindow(fHWND) == 0) ? 0 : 1);
    }

    public void setActive(boolean makeActive)
    {
    }

    public String getShortName()
    {
        return fLongName;
    }

    public String getLongName()
    {
        return fLongName;
    }

    public void setLongName(String name)
    {
        fLongName = name;
        if (null == fLongName || fLongName.equals(""))
            fLongName = MWTranslate.intlString("window.Untitled");

        // The registry is told only after the untitled fallback, so it sees the final name.
        WindowRegistry.getRegistry().nameChange(this);
    }

    public long getHWND()
    {
        return fHWND;
    }

    public boolean isFigureWindow()
    {
        return fIsFigure;
    }

    private static void addToMLNativeWindowTable(MWWindowOwner owner, long hWnd)
    {
        sMLNativeWindowTable.put(hWnd, owner);
    }

    private static void removeFromMLNativeWindowTable(long hWnd)
    {
        sMLNativeWindowTable.remove(hWnd);
    }

    public static MWWindowOwner
    WindowOwnerFromHWND(long hWnd)
    {
        return ((MWWindowOwner)sMLNativeWindowTable.get(hWnd));
    }
}
