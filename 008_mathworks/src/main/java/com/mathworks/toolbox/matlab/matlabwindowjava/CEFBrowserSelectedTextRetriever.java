/*
 * Fetches the page's selected text asynchronously. Each getSelectedText call creates a fresh
 * message router, registers it with the browser's client, and runs a script that reports the
 * selection back through window.cefQuery. When the router's handler receives the query, it queues
 * work on the browser queue that removes the router from the client and passes a non-null request
 * string to the listener. If there is no CEF browser, the router is never registered and the
 * listener is never called.
 */
package com.mathworks.toolbox.matlab.matlabwindowjava;

import com.mathworks.html.BrowserQueue;
import com.mathworks.html.BrowserSelectedTextRetriever;
import com.mathworks.html.HtmlDataListener;

import org.cef.CefClient;
import org.cef.browser.CefBrowser;
import org.cef.browser.CefFrame;
import org.cef.browser.CefMessageRouter;
import org.cef.callback.CefQueryCallback;
import org.cef.handler.CefMessageRouterHandlerAdapter;

/**
 * Retrieves the currently selected text from the web page.
 */
class CEFBrowserSelectedTextRetriever implements BrowserSelectedTextRetriever {

    /**
     * The CEF browser reached through this field may be null; every call checks for that before
     * using it.
     */
    private final LightweightCEFBrowser fLightweightCEFBrowser;

    CEFBrowserSelectedTextRetriever(LightweightCEFBrowser lightweightCEFBrowser) {
        fLightweightCEFBrowser = lightweightCEFBrowser;
    }

    public void getSelectedText(final HtmlDataListener<String> listener) {

        final CefMessageRouter fMessageRouter;

        // A new router is made on each call so the handler can remove exactly this router once its
        // answer arrives.
        fMessageRouter = CefMessageRouter.create();

        fMessageRouter.addHandler(new CefMessageRouterHandlerAdapter() {
            @Override
            public boolean onQuery(CefBrowser browser, CefFrame frame, long queryId, final String request, boolean persistent, CefQueryCallback callback) {
                // The client is captured now because the removal runs later on the browser queue.
                final CefClient client = browser.getClient();
                // Deliver the selected text to the listener on the browser queue.
                BrowserQueue.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        if (client != null) {
                            // Removing the router here keeps it from staying attached to the
                            // client after its one answer is delivered.
                            client.getMessageRouters().remove(fMessageRouter);
                        }
                        // A null request skips the listener, so it gets no callback in that case.
                        if (request != null) {
                            listener.dataRetrieved(request);
                        }
                    }
                });
                // Returning true marks the query as handled; callback is never used, so the page
                // gets no success or failure reply.
                return true;
            }
        }, true);

        if (fLightweightCEFBrowser.getCefBrowser() != null){
            // The router has to be registered before the script runs so the cefQuery call from the
            // page has a handler to reach.
            fLightweightCEFBrowser.getCefBrowser().getClient().addMessageRouter(fMessageRouter);

            // Couple of things happening here:
            // 1. If window.getSelection() has a non-empty selected text, return it.
            // 2. If there is no selection in window, check the iframes.
            //    If anywhere in an iframe, retrieve the user selected text.
            // 3. Otherwise return the selectionText, which is empty or undefined if nothing is selected.
            fLightweightCEFBrowser.getCefBrowser().executeJavaScript(
                    "(function() {\n" +
                    "    var selectionText;\n" +
                    "    if (window.getSelection) {\n" +
                    "        selectionText = window.getSelection().toString();\n" +
                    "        if (selectionText && selectionText.trim().length) {\n" +
                    "            window.cefQuery({request: selectionText});\n" +
                    "            return;\n" +
                    "        }\n" +
                    "    }\n" +
                    "    var iframes = document.getElementsByTagName('iframe');\n" +
                    "    for (var i = 0; i < iframes.length; i++) {\n" +
                    "      var iframe = iframes[i];\n" +
                    "      var win = iframe.contentWindow;\n" +
                    "      var doc = iframe.contentDocument || win.document;\n" +
                    "      if (win.getSelection) {\n" +
                    "        selectionText = win.getSelection().toString();\n" +
                    "      } else if (doc.selection && doc.selection.createRange) {\n" +
                    "        selectionText = doc.selection.createRange().text;\n" +
                    "      }\n" +
                    "      if (selectionText && selectionText.trim().length) {\n" +
                    "            window.cefQuery({request: selectionText});\n" +
                    "            return;\n" +
                    "      }\n" +
                    "    }\n" +
                    "    window.cefQuery({request: selectionText});\n" +
                    "    return;\n" +
                    "})();", null, 0);
        }
    }
}
