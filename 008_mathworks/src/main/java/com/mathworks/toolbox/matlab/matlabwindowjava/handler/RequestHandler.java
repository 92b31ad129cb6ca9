package com.mathworks.toolbox.matlab.matlabwindowjava.handler;

import com.mathworks.html.LightweightRequestHandler;
import com.mathworks.html.Url;

import org.cef.browser.CefBrowser;
import org.cef.browser.CefFrame;
import org.cef.handler.CefRequestHandlerAdapter;
import org.cef.network.CefRequest;

/**
 * The web component's request handler: before the browser goes to a URL, the lightweight request
 * handler that the browser's users set may take the URL (the navigation is then cancelled); it
 * notes whether the last navigation was a reload.
 */
public class RequestHandler extends CefRequestHandlerAdapter {

    private volatile LightweightRequestHandler fLightweightRequestHandler;
    private volatile boolean fWasReload = false;

    public void setLightweightRequestHandler(final LightweightRequestHandler handler) {
        fLightweightRequestHandler = handler;
    }

    public boolean wasReload() {
        return fWasReload;
    }

    @Override
    public boolean onBeforeBrowse(final CefBrowser browser, final CefFrame frame, final CefRequest request,
                                  final boolean userGesture, final boolean isRedirect) {
        fWasReload = request.getTransitionType() == CefRequest.TransitionType.TT_RELOAD;
        final LightweightRequestHandler handler = fLightweightRequestHandler;
        if (handler != null && frame.isMain()) {
            final Url url = Url.parseSilently(request.getURL());
            return url != null && handler.handled(url);
        }
        return false;
    }
}
