package com.mathworks.toolbox.matlab.matlabwindowjava.handler;

import org.cef.handler.CefContextMenuHandlerAdapter;

/**
 * The web component's context menu handler until a lightweight browser sets its own.
 */
public class ContextMenuHandler extends CefContextMenuHandlerAdapter {
}
