package com.mathworks.toolbox.matlab.matlabwindowjava.handler;

import org.cef.handler.CefJSDialogHandlerAdapter;

/**
 * The web component's handler of the page's script dialogs.
 */
public class JSDialogHandler extends CefJSDialogHandlerAdapter {
}
