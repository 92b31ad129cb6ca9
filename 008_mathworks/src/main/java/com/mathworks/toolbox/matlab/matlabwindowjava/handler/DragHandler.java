package com.mathworks.toolbox.matlab.matlabwindowjava.handler;

import org.cef.handler.CefDragHandler;

/**
 * The web component's drag handler, shared with its message router handler.
 */
public class DragHandler implements CefDragHandler {
}
