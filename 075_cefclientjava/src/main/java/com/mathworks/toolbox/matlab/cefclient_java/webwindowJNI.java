/*
 * Loads a platform-specific native library and wraps one native browser window per instance behind
 * an opaque ByteBuffer handle. The constructor allocates the handle with initWebwindow. Each
 * public method passes that handle to a matching native method, and most also require that close
 * has not started. The private event methods relay events to the registered IEventHandlerJNI and
 * drop them when none is set. Set the origin, position, type and debug port before calling
 * createWebwindow(String), because that overload reads them from fields. After close, or after a
 * closing event with no handler, the handle is null and every handle-guarded call does nothing.
 */
package com.mathworks.toolbox.matlab.cefclient_java;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.Support;
import com.mathworks.util.PlatformInfo;

import java.awt.Rectangle;
import java.io.File;
import java.nio.ByteBuffer;

public class webwindowJNI {

    static {
        // set library name
        String libraryname;
        // Chooses the file name by each platform's shared-library convention: a bare .dll on
        // Windows, a lib prefix with .dylib on macOS, and a lib prefix with .so elsewhere.
        if (PlatformInfo.isWindows()) {
            libraryname = "webwindowjni.dll";
        } else if (PlatformInfo.isMacintosh()) {
            libraryname = "libwebwindowjni.dylib";
        } else {
            libraryname = "libwebwindowjni.so";
        }

        final String arch = Support.arch();
        // Builds an absolute path of the form <matlabroot>/bin/<arch>/<libraryname>, which
        // System.load requires.
        final String libraryFullFileName = Matlab.matlabRoot() + File.separator + "bin" + File.separator + arch + File.separator + libraryname;
        // If the file cannot be loaded, System.load throws and class initialization fails, so the
        // class cannot be used.
        System.load(libraryFullFileName);

        // The quit listener is registered only when MATLAB is available, so otherwise nothing here
        // calls clearAll.
        if (Matlab.isMatlabAvailable()) {

            // release the native resources when MATLAB quits
            Matlab.registerQuitListener(new Runnable() {
                public void run() {
                    clearAll();
                }
            });
        }
    }

    /**
     * Opaque native handle; null means there is no window to act on, and every public native
     * wrapper checks it first.
     */
    private ByteBuffer _handle = null;
    /**
     * Set only in close and never reset, so once a window starts closing it stays closed for the
     * guarded methods.
     */
    private boolean _isClosing = false;
    /**
     * Gates setZoomLevel and becomes true once enableZoom runs on a live handle.
     */
    private boolean _zoomEnabled= false;
    private IEventHandlerJNI _eventHandler = null;
    /**
     * Together with the three fields below, supplies the arguments for createWebwindow(String).
     */
    private Rectangle _position;
    private String _windowType;
    private String _origin;
    private int _debugPort;
    /**
     * Recorded only when the native cache-path call is actually made, so the getter returns null
     * until then.
     */
    private String _cachePath;

    /**
     * Allocates the native handle right away, so each instance owns one handle even before a
     * window is created.
     */
    public webwindowJNI()
    {
        // create native handle
        _handle = initWebwindow();
        // set default values
        _position = new Rectangle(100, 100, 600, 400);
        _debugPort = 0;
        _origin = "BottomLeft";
        _windowType="Standard";
    }

    /**
     * This setter and the two below only store the value; it takes effect at the next
     * createWebwindow call that reads the field.
     */
    public void setWindowOrigin(String origin)
    {
        _origin = origin;
    }
    public void setDebugport(int debugPort)
    {
        _debugPort = debugPort;
    }
    public void setPosition(Rectangle position)
    {
        // Keeps the caller's Rectangle by reference, so later changes to that object alter what
        // createWebwindow(String) uses.
        _position =position;
        // Also moves the live window; the int overload does nothing if the handle is null or
        // closing, but the stored rectangle is still updated.
        setPosition(_position.x, _position.y, _position.width,_position.height);
    }
    public void setWindowType(String windowType)
    {
        _windowType =windowType;
    }

    // native methods
    private native ByteBuffer initWebwindow();
    private native void destroyNativeWebwindow(ByteBuffer handle);
    private native void setStartupOptions(ByteBuffer handle, String commandLineArgs);
    private native void enableZoom(ByteBuffer handle, boolean enableZoom);
    private native boolean isBrowserRunning(ByteBuffer handle);
    private native int getDebugPort(ByteBuffer handle);
    private native void createWebwindow(ByteBuffer handle, String url, int debugPort, int width, int height, int xPos, int yPos,String windowType, String windowOrigin);
    private native ByteBuffer createPopUp(ByteBuffer handle, String popUpId, long nativeHandle);
    private native void setURL(ByteBuffer handle, String url);
    private native void setIcon(ByteBuffer handle, String url);
    private native void setTitle(ByteBuffer handle, String title);
    private native void setPosition(ByteBuffer handle, int xPos, int yPos, int width, int height);
    private native void minimize(ByteBuffer handle);
    private native void maximize(ByteBuffer handle);
    private native void restore(ByteBuffer handle);
    private native void fullscreen(ByteBuffer handle);
    private native void show(ByteBuffer handle);
    private native void hide(ByteBuffer handle);
    private native void bringToFront(ByteBuffer handle);
    private native void setMaxSize(ByteBuffer handle, int width, int height);
    private native void setMinSize(ByteBuffer handle, int width, int height);
    private native void setResizable(ByteBuffer handle, boolean isResizeable);
    private native void setAlwaysOnTop(ByteBuffer handle, boolean alwaysOnTop);
    private native void executeJS(ByteBuffer handle, String url);
    private native void enablePopUpWindow(ByteBuffer handle);
    private native void stopDownload(ByteBuffer handle);
    private native void setDownloadLocation(ByteBuffer handle, String path);
    private native void setActivateWindow(ByteBuffer handle, boolean isActive);
    private native void getScreenshot(ByteBuffer handle);
    private native void setZoomLevel(ByteBuffer handle, int level);
    private native void setPersistentCachePath(ByteBuffer handle, String path);

    // native function
    private static native void clearAll();


    // Event forwarding functions
    private void windowPropertyEvent(String event, String payload)
    {
        // Each forwarder below silently drops its event when no handler is registered.
        if(_eventHandler != null) {
            _eventHandler.windowPropertyEvent(event, payload);
        }
    }
    private void windowActiveEvent(String eventName, boolean state)
    {
        if(_eventHandler != null) {
            _eventHandler.windowActiveEvent(eventName, state);
        }
    }
    private void handleWindowResized(
            int windowPosX, int windowPosY,
            int windowWidth, int windowHeight,
            boolean isMaximized)
    {
        if(_eventHandler != null) {
            _eventHandler.handleWindowResized(windowPosX, windowPosY,
                    windowWidth, windowHeight, isMaximized);
        }
    }
    /**
     * With a handler, the handler decides the result and the state is left alone.
     */
    private boolean handleWindowClosing()
    {
        if(_eventHandler != null) {
            return _eventHandler.handleWindowClosing();
        }
        // Without a handler, the Java reference is cleared, so every later guarded call becomes a
        // no-op; the closing flag stays unchanged.
        _handle = null;
        if(_eventHandler != null) {
            // destroy eventHandler
            _eventHandler= null;
        }
        return false;
    }
    private void handleDownload(String url, String path)
    {
        if(_eventHandler != null) {
            _eventHandler.handleDownload(url, path);
        }
    }
    private void handlePageLoadFinished()
    {
        if(_eventHandler != null) {
            _eventHandler.handlePageLoadFinished();
        }
    }
    private void handleProcessExitUnexpectedly()
    {
        if(_eventHandler != null) {
            _eventHandler.handleProcessExitUnexpectedly();
        }
    }
    private void handleFocusEvent(boolean focusState)
    {
        if(_eventHandler != null) {
            _eventHandler.handleFocusEvent(focusState);
        }
    }
    private void handleJavaScriptReturn(boolean success, String payload)
    {
        if(_eventHandler != null) {
            _eventHandler.handleJavaScriptReturn(success, payload);
        }
    }
    private void handleUpdatedTitle(String newTitleStr)
    {
        if(_eventHandler != null) {
            _eventHandler.handleUpdatedTitle(newTitleStr);
        }
    }
    private void popUpWindowCreatedEvent(String popUpId, long nativeHandle)
    {
        if(_eventHandler != null) {
            _eventHandler.popUpWindowCreatedEvent(popUpId, nativeHandle);
        }
    }
    private void handleScreenshot(int [] image, int width, int height)
    {
        if(_eventHandler != null) {
            _eventHandler.handleScreenshot(image, width, height);
        }
    }
    private void handleZoomLevel(int level)
    {
        if(_eventHandler != null) {
            _eventHandler.handleZoomLevel(level);
        }
    }

    // User API
    public void setStartupOptions(String args) { if (_handle != null) setStartupOptions(_handle,args);}
    /**
     * Marks zoom as enabled after the native call, which lets setZoomLevel pass its guard.
     */
    public void enableZoom(boolean enableZoom) { if (_handle != null) {enableZoom(_handle, enableZoom);_zoomEnabled = true;}}
    /**
     * With no handle, reports false, and getDebugPort below reports 0.
     */
    public boolean isBrowserRunning() { if (_handle != null) return isBrowserRunning(_handle); else return false;}
    public int getDebugPort() { if (_handle != null) return getDebugPort(_handle); else return 0;}
    /**
     * Ignored when the handle is null, so no handler can be attached after close.
     */
    public void setEventHandler(IEventHandlerJNI eventHandler){if (_handle != null) _eventHandler = eventHandler;}

    /**
     * Note the argument order: width and height come before xPos and yPos.
     */
    public void createWebwindow(String url, int debugPort, int width, int height, int xPos, int yPos,String windowType, String windowOrigin){if (_handle != null) createWebwindow(_handle, url, debugPort, width, height, xPos, yPos,windowType, windowOrigin);}
    /**
     * Same call, but the window origin comes from the stored field.
     */
    public void createWebwindow(String url, int debugPort, int width, int height, int xPos, int yPos,String windowType){if (_handle != null) createWebwindow(_handle, url, debugPort, width, height, xPos, yPos,windowType,_origin);}

    /**
     * With the defaults this sends debug port 0, size 600x400 at (100, 100), type "Standard" and
     * origin "BottomLeft".
     */
    public void createWebwindow(String url){if (_handle != null) createWebwindow(_handle, url, _debugPort, _position.width, _position.height, _position.x, _position.y,_windowType,_origin);}

    public webwindowJNI createPopUp(String popupId, long nativeHandle)
    {
        // A new object always comes back, and it allocates its own native handle. That handle is
        // released and replaced below only when this window is live and not closing.
        webwindowJNI obj = new webwindowJNI();
        if (_handle != null && !_isClosing )
        {
            // create new handle for popup window
            ByteBuffer tempHandle = createPopUp(_handle, popupId, nativeHandle);
            // release the handle the popup object allocated, then set new handle for popup window
            destroyNativeWebwindow(obj._handle);
            // The returned object now holds the popup handle, so later calls on it go to the
            // popup.
            obj.setPopUpHandle(tempHandle);
        }
        // The new object starts with default fields and no event handler, so the caller must
        // register one to receive its events.
        return obj;
    }

    /**
     * The only place besides close and handleWindowClosing that replaces the handle; it does not
     * touch the closing flag.
     */
    private void setPopUpHandle(ByteBuffer newHandle) {
        _handle = newHandle;
    }

    /**
     * This method and the ones below do nothing once close has begun or the handle is null.
     */
    public void setURL(String url){if (_handle != null&& !_isClosing ) setURL(_handle, url);}
    public void setIcon(String url){if (_handle != null&& !_isClosing ) setIcon(_handle, url);}
    public void setTitle(String title){if (_handle != null&& !_isClosing ) setTitle(_handle, title);}
    public void setPosition(int xPos, int yPos, int width, int height){if (_handle != null&& !_isClosing ) setPosition(_handle, xPos, yPos, width, height);}
    public void minimize(){if (_handle != null&& !_isClosing ) minimize(_handle);}
    public void maximize(){if (_handle != null&& !_isClosing ) maximize(_handle);}
    public void restore(){if (_handle != null&& !_isClosing ) restore(_handle);}
    public void fullscreen(){if (_handle != null&& !_isClosing ) fullscreen(_handle);}
    public void show(){if (_handle != null&& !_isClosing ) show(_handle);}
    public void hide(){if (_handle != null&& !_isClosing ) hide(_handle);}
    public void bringToFront(){if (_handle != null&& !_isClosing ) bringToFront(_handle);}
    public void setMaxSize(int width, int height){if (_handle != null&& !_isClosing ) setMaxSize(_handle, width, height);}
    public void setMinSize(int width, int height){if (_handle != null && !_isClosing ) setMinSize(_handle, width, height);}
    public void setResizable(boolean isResizeable){if (_handle != null&& !_isClosing ) setResizable(_handle, isResizeable);}
    public void setAlwaysOnTop(boolean alwaysOnTop){if (_handle != null&& !_isClosing ) setAlwaysOnTop(_handle, alwaysOnTop);}
    public void executeJS(String url){if (_handle != null&& !_isClosing ) executeJS(_handle, url);}
    public void enablePopUpWindow(){if (_handle != null&& !_isClosing ) enablePopUpWindow(_handle);}
    /**
     * Sets the flag before destroying the native window and then nulls the handle, so a second
     * close finds no handle and does nothing.
     */
    public void close()
    {
        if (_handle != null)
        {
            _isClosing = true;
            destroyNativeWebwindow(_handle);
            _handle = null;
            if(_eventHandler != null) {
                // destroy eventHandler
                _eventHandler= null;
            }

        }
    }

    /**
     * Checks only the handle, which close sets to null anyway.
     */
    public void stopDownload(){if (_handle != null) stopDownload(_handle);}
    public void setDownloadLocation(String path){if (_handle != null && !_isClosing ) setDownloadLocation(_handle, path);}
    public void setActivateWindow(boolean isActive){if (_handle != null && !_isClosing ) setActivateWindow(_handle, isActive);}
    public void getScreenshot(){if (_handle != null && !_isClosing ) getScreenshot(_handle);}
    /**
     * Ignored until enableZoom has succeeded on this instance.
     */
    public void setZoomLevel(int level){if (_handle != null && !_isClosing && _zoomEnabled) setZoomLevel(_handle, level);}
    public void setPersistentCachePath(String path){if (_handle != null && !_isClosing ){ _cachePath = path; setPersistentCachePath(_handle, path);}}
    public String getPersistentCachePath(){ return _cachePath;}
}
