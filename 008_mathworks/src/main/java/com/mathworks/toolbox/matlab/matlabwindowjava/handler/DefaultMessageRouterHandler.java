package com.mathworks.toolbox.matlab.matlabwindowjava.handler;

import org.cef.handler.CefMessageRouterHandlerAdapter;

/**
 * The web component's handler of the page's messages, with the zoom handler and the drag handler
 * that the messages go to.
 */
public class DefaultMessageRouterHandler extends CefMessageRouterHandlerAdapter {

    private final ZoomMessageHandler fZoomHandler;
    private final DragHandler fDragHandler;

    public DefaultMessageRouterHandler(final ZoomMessageHandler zoomHandler, final DragHandler dragHandler) {
        fZoomHandler = zoomHandler;
        fDragHandler = dragHandler;
    }
}
