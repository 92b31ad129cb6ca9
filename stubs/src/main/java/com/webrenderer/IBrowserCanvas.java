package com.webrenderer;

import com.webrenderer.dom.IDocument;
import com.webrenderer.dom.IElement;
import com.webrenderer.event.BrowserAdapter;
import com.webrenderer.event.KeyAdapter;
import com.webrenderer.event.MouseAdapter;
import com.webrenderer.event.NetworkAdapter;
import com.webrenderer.event.PromptListener;
import com.webrenderer.event.ProtocolListener;

import java.awt.Canvas;
import java.awt.Dimension;
import java.util.List;

/* Stand-in for the commercial HTML renderer's Java API (a renderer that no registry serves and that is not rebuilt):
 * the browser component: it loads a URL or HTML text, keeps a back/forward history and tells its listeners of each
 * load. Called members only. */
public interface IBrowserCanvas {
    void loadURL(String url);

    void loadHTML(String html, String url);

    void stopLoad();

    void reload(int flags);

    boolean canGoBack();

    boolean canGoForward();

    void goBack();

    void goForward();

    List<String> getHistory();

    String getURL();

    String getTitle();

    String getBrowserType();

    IDocument getDocument();

    String getSelectedText();

    IElement getElementAtCaretPosition(boolean input);

    Dimension getPageSize();

    Canvas getCanvas();

    void print(int copies);

    void executeScript(String script);

    String executeScriptWithReturn(String script);

    void setPrefProperty(String name, String value);

    void setPrefProperty(String name, int value);

    void registerProtocol(String scheme, ProtocolListener listener);

    void enableDefaultContextMenu(boolean enable);

    void setProxyProtocol(ProxySetting setting);

    void enableProxy();

    void disableProxy();

    void addBrowserListener(BrowserAdapter listener);

    void addNetworkListener(NetworkAdapter listener);

    void addMouseListener(MouseAdapter listener);

    void addKeyListener(KeyAdapter listener);

    void addPromptListener(PromptListener listener);
}
