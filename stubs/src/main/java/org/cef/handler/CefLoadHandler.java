package org.cef.handler;

/* Stand-in for the embedded Chromium engine's Java API (the host's browser engine, a renderer that is not rebuilt):
 * what a browser tells of its page loads. Called members only. */
import org.cef.browser.CefBrowser;
import org.cef.browser.CefFrame;
import org.cef.network.CefRequest;

public interface CefLoadHandler {
    enum ErrorCode { ERR_NONE, ERR_ABORTED, ERR_FILE_NOT_FOUND, ERR_FAILED }

    void onLoadingStateChange(CefBrowser browser, boolean isLoading, boolean canGoBack, boolean canGoForward);
    void onLoadStart(CefBrowser browser, CefFrame frame, CefRequest.TransitionType transitionType);
    void onLoadEnd(CefBrowser browser, CefFrame frame, int httpStatusCode);
    void onLoadError(CefBrowser browser, CefFrame frame, ErrorCode errorCode, String errorText, String failedUrl);
}
