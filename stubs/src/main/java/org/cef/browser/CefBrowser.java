package org.cef.browser;

import java.awt.Component;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JEditorPane;

import org.cef.CefClient;
import org.cef.callback.CefCallback;
import org.cef.callback.CefSchemeHandlerFactory;
import org.cef.callback.CefStringVisitor;
import org.cef.handler.CefDisplayHandler;
import org.cef.handler.CefLifeSpanHandler;
import org.cef.handler.CefLoadHandler;
import org.cef.handler.CefRequestHandler;
import org.cef.handler.CefResourceHandler;
import org.cef.misc.IntRef;
import org.cef.misc.StringRef;
import org.cef.network.CefRequest;
import org.cef.network.CefResponse;

/* Stand-in for the embedded Chromium engine's Java API (the host's browser engine, a renderer that is not rebuilt):
 * a browser with no Chromium behind it. Its page shows in a Swing HTML pane: data:text/html URLs, files,
 * and pages of the schemes that have a registered handler factory; any other URL (no network here) ends
 * in a load error. It keeps the back/forward history and the zoom level, and reports creation, browsing,
 * loading, address, title and closing to its client's handlers. A navigation runs to its end before the
 * address or the source is read. It runs no JavaScript. Called members only. */
public class CefBrowser {
    private static int sNextId = 1;

    private final CefClient fClient;
    private final CefRequestContext fContext;
    private final JEditorPane fPane = new JEditorPane();
    private final int fId;
    private final List<String> fHistory = new ArrayList<String>();
    private int fIndex = -1;
    private String fPendingUrl;
    private String fSource = "";
    private double fZoomLevel = 0;
    private boolean fClosing = false;

    public CefBrowser(CefClient client, String url, CefRequestContext context) {
        fClient = client;
        fContext = context;
        fPendingUrl = url;
        synchronized (CefBrowser.class) {
            fId = sNextId++;
        }
        fPane.setEditable(false);
        fPane.setContentType("text/html");
    }

    public CefClient getClient() {
        return fClient;
    }

    public Component getUIComponent() {
        return fPane;
    }

    public void setFocusable(boolean focusable) {
        fPane.setFocusable(focusable);
    }

    public boolean isFocusable() {
        return fPane.isFocusable();
    }

    public void setFocus(boolean enable) {
        if (enable) {
            fPane.requestFocusInWindow();
        }
    }

    /** The browser comes to life: the life span handler hears of it, and the first URL loads. */
    public void createImmediately() {
        CefLifeSpanHandler handler = fClient.getLifeSpanHandler();
        if (handler != null) {
            handler.onAfterCreated(this, fId);
        }
        if (fPendingUrl != null && fIndex < 0) {
            loadURL(fPendingUrl);
        }
    }

    public synchronized String getURL() {
        return fIndex < 0 ? fPendingUrl : fHistory.get(fIndex);
    }

    public synchronized void loadURL(String url) {
        while (fHistory.size() > fIndex + 1) {
            fHistory.remove(fHistory.size() - 1);
        }
        fHistory.add(url);
        fIndex = fHistory.size() - 1;
        navigate(url, CefRequest.TransitionType.TT_EXPLICIT, null);
    }

    public synchronized void loadString(String html, String url) {
        loadURL(url);
        show(url, html);
    }

    public boolean canGoBack() {
        return fIndex > 0;
    }

    public synchronized void goBack() {
        if (canGoBack()) {
            fIndex--;
            navigate(fHistory.get(fIndex), CefRequest.TransitionType.TT_LINK, null);
        }
    }

    public boolean canGoForward() {
        return fIndex >= 0 && fIndex < fHistory.size() - 1;
    }

    public synchronized void goForward() {
        if (canGoForward()) {
            fIndex++;
            navigate(fHistory.get(fIndex), CefRequest.TransitionType.TT_LINK, null);
        }
    }

    public synchronized void reload() {
        if (fIndex >= 0) {
            navigate(fHistory.get(fIndex), CefRequest.TransitionType.TT_RELOAD, null);
        }
    }

    public void stopLoad() {
    }

    /** No script engine: the script is not run. */
    public void executeJavaScript(String code, String url, int line) {
    }

    public synchronized void getSource(CefStringVisitor visitor) {
        visitor.visit(fSource);
    }

    public void setZoomLevel(double zoomLevel) {
        fZoomLevel = zoomLevel;
    }

    public double getZoomLevel() {
        return fZoomLevel;
    }

    public void print() {
    }

    public void find(int identifier, String searchText, boolean forward, boolean matchCase, boolean findNext) {
    }

    public void stopFinding(boolean clearSelection) {
    }

    public void setCloseAllowed() {
        fClosing = true;
    }

    public void closeStarted() {
        fClosing = true;
    }

    public boolean doClose() {
        return false;
    }

    /** Closes the browser: the life span handler may keep it (unless forced), then hears it close. */
    public void close(boolean force) {
        CefLifeSpanHandler handler = fClient.getLifeSpanHandler();
        if (handler != null) {
            if (handler.doClose(this) && !force) {
                return;
            }
            handler.onBeforeClose(this);
        }
    }

    private void navigate(String url, CefRequest.TransitionType type, String html) {
        CefFrame frame = new CefFrame(url);
        CefRequest request = new CefRequest(url, type);
        CefRequestHandler requestHandler = fClient.getRequestHandler();
        if (requestHandler != null && requestHandler.onBeforeBrowse(this, frame, request, false, false)) {
            return;
        }
        CefLoadHandler loadHandler = fClient.getLoadHandler();
        if (loadHandler != null) {
            loadHandler.onLoadingStateChange(this, true, canGoBack(), canGoForward());
            loadHandler.onLoadStart(this, frame, type);
        }
        CefDisplayHandler display = fClient.getDisplayHandler();
        if (display != null) {
            display.onAddressChange(this, frame, url);
        }
        String page;
        try {
            page = read(url, request);
        } catch (IOException e) {
            if (loadHandler != null) {
                loadHandler.onLoadError(this, frame, CefLoadHandler.ErrorCode.ERR_FILE_NOT_FOUND, e.getMessage(), url);
                loadHandler.onLoadingStateChange(this, false, canGoBack(), canGoForward());
            }
            return;
        }
        show(url, page);
        if (display != null) {
            display.onTitleChange(this, url);
        }
        if (loadHandler != null) {
            loadHandler.onLoadEnd(this, frame, 200);
            loadHandler.onLoadingStateChange(this, false, canGoBack(), canGoForward());
        }
    }

    private void show(String url, String page) {
        fSource = page;
        fPane.setText(page);
    }

    private String read(String url, CefRequest request) throws IOException {
        int colon = url.indexOf(':');
        String scheme = colon < 0 ? "" : url.substring(0, colon);
        if (url.startsWith("data:")) {
            int comma = url.indexOf(',');
            return URLDecoder.decode(url.substring(comma + 1), StandardCharsets.UTF_8);
        }
        if (scheme.equals("file")) {
            return new String(Files.readAllBytes(Paths.get(URI.create(url))), StandardCharsets.UTF_8);
        }
        CefSchemeHandlerFactory factory = fClient.getApp().getSchemeHandlerFactory(scheme);
        CefResourceHandler handler = factory == null ? null : factory.create(this, new CefFrame(url), scheme, request);
        if (handler == null || !handler.processRequest(request, new CefCallback())) {
            throw new IOException("No handler for " + url);
        }
        CefResponse response = new CefResponse();
        IntRef length = new IntRef();
        handler.getResponseHeaders(response, length, new StringRef());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        IntRef read = new IntRef();
        while (handler.readResponse(buffer, buffer.length, read, new CefCallback())) {
            out.write(buffer, 0, read.get());
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
