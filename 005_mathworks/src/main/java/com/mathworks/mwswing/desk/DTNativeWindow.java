package com.mathworks.mwswing.desk;

import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.LongHashtable;
import com.mathworks.util.NativeJava;

import javax.swing.SwingUtilities;

/*****************************************************************************
 * This class should be used to wrap native windows in Java.
 *
 * Call destroyWindow when you want to destroy the window
 * Call setTitle when you want to update the title.
 */
public class DTNativeWindow 
    implements 
        DTWindowActivator, 
        DTWindowCloser
{

    private static final int MAX_FIGURES = 100;
    /**
     * This static table maps a native handle to its wrapper and is shared by all instances.
     */
    private static LongHashtable sNativeWindowTable
	    = new LongHashtable(MAX_FIGURES);
	
    private long   		fHWND   = 0;
    private String 		fTitle    = null;
    private boolean		fIsFigure = false;
    private boolean             fIsClosed = false;

    //*********************************************************************
    // Handle wrapping public interfaces
    //*********************************************************************

    /**
     * Creates one of these objects
     *
     * @param hwnd the window HWND
     * @param isFigure this is a figure window the caller sends us
     */
    public DTNativeWindow(long hwnd, boolean isFigure)
    {
        fHWND = hwnd; 
	fIsFigure = isFigure;
	
	// A zero handle is never registered, and destroyWindow and setTitle then do nothing.
	if (hwnd == 0)
	    return;
	
	addToNativeWindowTable(this, hwnd);
	DTWindowRegistry.getInstance().addActivator(this);
    }
    
    /**
     * Deregister the window
     */
    public void destroyWindow()
    {
	if (fHWND == 0)
	    return;

	removeFromNativeWindowTable(fHWND);
	// Off the event dispatch thread, removal from the registry is deferred, but fIsClosed is set
	// at once.
	if (SwingUtilities.isEventDispatchThread())
	    DTWindowRegistry.getInstance().removeActivator(this);
	else {
	    SwingUtilities.invokeLater(new Runnable() {
		public void run() {
		    DTWindowRegistry.getInstance().removeActivator(DTNativeWindow.this);
		} } );
	    }
	fIsClosed = true;
    }

    /**
     * Set the name of this window (updates the shortname such that the title
     * changes).
     */
    public void setTitle(String newName)
    {
	if (fHWND == 0)
	    return;
        fTitle = newName;
	DTWindowRegistry.getInstance().nameChange(this);
    }
    
    /** Get the native window handle. */
    public long getHWND()
    {
        return fHWND;
    }

    //*********************************************************************
    // Window Callback Implementation
    //*********************************************************************
    
    /**
     * @see DTWindowActivator
     */
    public void activate() {
	NativeJava.setMinimized(fHWND, false);
	NativeJava.setfocus(fHWND);
    }
    
    /**
     * @see DTWindowActivator
     */
    public String getShortTitle() {
	if (fTitle == null) {
	    // The title is fetched once and cached. A null or empty native title becomes the localized
	    // untitled string, and setTitle replaces the cached value.
	    fTitle = NativeJava.getWindowTitle(fHWND);
	    if ((null == fTitle) || (fTitle.equals("")))
		fTitle = MJUtilities.intlString("window.Untitled");
	}
        return fTitle;
    }


    /**
     * @see DTWindowActivator
     */
    public String getGroupName() { return fIsFigure ? "Figure" : "Simulink"; }

    /**
     * @see DTWindowCloser
     */
     public boolean canClose() {
	// The native destroy call runs on every canClose, even after destroyWindow. A zero result, or
	// an earlier destroyWindow, reports the window as closable.
	return NativeJava.destroywindow(fHWND) == 0 || fIsClosed;
     }
    /**
     * @see DTWindowCloser
     */
     public void close() { }

    //*********************************************************************
    // Native Figure table wrappers
    //*********************************************************************
    private static void
    addToNativeWindowTable(DTNativeWindow figPtr, long hwnd)
    {
	sNativeWindowTable.put(hwnd, figPtr);
    }
    
    private static void
    removeFromNativeWindowTable(long hwnd)
    {
	sNativeWindowTable.remove(hwnd);
    }    
    
    public static DTNativeWindow
    NativeWindowFromHWND(long hwnd)
    {
        return (DTNativeWindow) sNativeWindowTable.get(hwnd);
    }
   
}
