/*
 * Gives every IEventHandlerJNI callback an empty body, and handleWindowClosing returns false. A
 * subclass overrides only the events it needs. The class is abstract, so it must be subclassed
 * even when no method is overridden.
 */
package com.mathworks.toolbox.matlab.cefclient_java;

/**
 * The windowEventHandlerAdapter is an empty implementation of the IEventHandlerJNI.
 * It provides a 'scaffolding' to inherit events in a simple way.
 *
 */

public abstract class windowEventHandlerAdapter implements IEventHandlerJNI {

    public void windowPropertyEvent(String event, String payload){}
    public void windowActiveEvent(String eventName, boolean state){}
    public void handleWindowResized(int windowPosX, int windowPosY, int windowWidth, int windowHeight, boolean isMaximized){}
    /**
     * The default false is passed back unchanged by webwindowJNI.handleWindowClosing.
     */
    public boolean handleWindowClosing(){return false;}
    public void handleDownload(String url, String path){}
    public void handlePageLoadFinished(){}
    public void handleProcessExitUnexpectedly(){}
    public void handleFocusEvent(boolean focusState){}
    public void handleJavaScriptReturn(boolean success, String payload){}
    public void handleUpdatedTitle(String newTitleStr){}
    public void popUpWindowCreatedEvent(String popUpId, long nativeHandle){}
    public void handleScreenshot(int [] image, int width, int height){}
    public void handleZoomLevel(int level){}

}
