/*
 * Declares the callbacks through which a webwindowJNI hands window, page, download, JavaScript,
 * popup, screenshot and zoom events to client code. webwindowJNI calls these only after a handler
 * has been registered with setEventHandler on a live handle.
 */
package com.mathworks.toolbox.matlab.cefclient_java;

public interface IEventHandlerJNI {
    public abstract void windowPropertyEvent(String event, String payload);
    public abstract void windowActiveEvent(String eventName, boolean state);
    public abstract void handleWindowResized(int windowPosX, int windowPosY, int windowWidth, int windowHeight, boolean isMaximized);
    /**
     * webwindowJNI.handleWindowClosing returns this value unchanged as its own result.
     */
    public abstract boolean handleWindowClosing();
    public abstract void handleDownload(String url, String path);
    public abstract void handlePageLoadFinished();
    public abstract void handleProcessExitUnexpectedly();
    public abstract void handleFocusEvent(boolean focusState);
    public abstract void handleJavaScriptReturn(boolean success, String payload);
    public abstract void handleUpdatedTitle(String newTitleStr);
    public abstract void popUpWindowCreatedEvent(String popUpId, long nativeHandle);
    public abstract void handleScreenshot(int [] image, int width, int height);
    public abstract void handleZoomLevel(int level);
}
