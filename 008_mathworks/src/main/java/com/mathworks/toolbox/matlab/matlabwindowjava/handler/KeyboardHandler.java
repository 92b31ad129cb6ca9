package com.mathworks.toolbox.matlab.matlabwindowjava.handler;

import org.cef.handler.CefKeyboardHandlerAdapter;

/**
 * The web component's key handler; the browser renders off screen or in a window of its own.
 */
public class KeyboardHandler extends CefKeyboardHandlerAdapter {

    private final boolean fOffScreenRendering;

    public KeyboardHandler(final boolean offScreenRendering) {
        fOffScreenRendering = offScreenRendering;
    }
}
