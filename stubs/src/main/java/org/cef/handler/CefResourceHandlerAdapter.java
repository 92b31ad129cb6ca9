package org.cef.handler;

/* Stand-in for the embedded Chromium engine's Java API (the host's browser engine, a renderer that is not rebuilt):
 * a resource handler that answers nothing until overridden. */
import org.cef.callback.CefCallback;
import org.cef.misc.IntRef;
import org.cef.misc.StringRef;
import org.cef.network.CefRequest;
import org.cef.network.CefResponse;

public abstract class CefResourceHandlerAdapter implements CefResourceHandler {
    public boolean processRequest(CefRequest request, CefCallback callback) {
        return false;
    }

    public void getResponseHeaders(CefResponse response, IntRef responseLength, StringRef redirectUrl) {
    }

    public boolean readResponse(byte[] dataOut, int bytesToRead, IntRef bytesRead, CefCallback callback) {
        return false;
    }
}
