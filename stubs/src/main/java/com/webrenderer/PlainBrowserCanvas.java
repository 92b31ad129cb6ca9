package com.webrenderer;

import com.webrenderer.dom.IDocument;
import com.webrenderer.dom.IElement;
import com.webrenderer.dom.IElementCollection;
import com.webrenderer.dom.IRange;
import com.webrenderer.event.BrowserAdapter;
import com.webrenderer.event.BrowserEvent;
import com.webrenderer.event.KeyAdapter;
import com.webrenderer.event.KeyEvent;
import com.webrenderer.event.MouseAdapter;
import com.webrenderer.event.MouseEvent;
import com.webrenderer.event.NetworkAdapter;
import com.webrenderer.event.NetworkEvent;
import com.webrenderer.event.PromptEvent;
import com.webrenderer.event.PromptListener;
import com.webrenderer.event.ProtocolEvent;
import com.webrenderer.event.ProtocolListener;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.ElementIterator;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

/* Stand-in for the commercial HTML renderer's Java API (a renderer that no registry serves and that is not rebuilt):
 * the browser that BrowserFactory spawns. It is a heavyweight canvas, as the renderer's is, that paints the page
 * through Swing's HTML view (text, links, simple layout; no scripts, no frames, no form input). A load runs later on
 * the event thread: the browser listeners may block it; a registered scheme's listener serves its data, other URLs
 * (files, jar entries, http) are read directly, through the proxy when one is enabled; a failure raises an alert that a
 * prompt listener may block. A page shown tells its URL, title and completion to the listeners and enters the
 * back/forward history. The mouse wheel scrolls; a click on a link follows it; a drag selects text. Called members
 * only. */
class PlainBrowserCanvas extends Canvas implements IMozillaBrowserCanvas {
    private final JEditorPane fPane = new JEditorPane();
    private final Map<String, ProtocolListener> fProtocols = new HashMap<String, ProtocolListener>();
    private final List<BrowserAdapter> fBrowserListeners = new ArrayList<BrowserAdapter>();
    private final List<NetworkAdapter> fNetworkListeners = new ArrayList<NetworkAdapter>();
    private final List<MouseAdapter> fMouseListeners = new ArrayList<MouseAdapter>();
    private final List<KeyAdapter> fKeyListeners = new ArrayList<KeyAdapter>();
    private final List<PromptListener> fPromptListeners = new ArrayList<PromptListener>();
    private final Map<String, Object> fPrefs = new HashMap<String, Object>();
    private int fIndex = -1;
    private final List<String> fHistory = new ArrayList<String>() {
        public void clear() {
            super.clear();
            fIndex = -1;
        }
    };
    private String fUrl = null;
    private String fTitle = null;
    private String fSource = null;
    private int fScroll = 0;
    private int fLoad = 0;
    private ProxySetting fProxySetting = null;
    private boolean fProxyEnabled = false;
    private String fLinkUnderMouse = null;
    private boolean fDragged = false;

    PlainBrowserCanvas() {
        fPane.setEditable(false);
        fPane.setContentType("text/html");
        fPane.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
        setFocusable(true);
        EventRelay relay = new EventRelay();
        addMouseListener((MouseListener) relay);
        addMouseMotionListener(relay);
        addMouseWheelListener(relay);
        addKeyListener((KeyListener) relay);
    }

    public Canvas getCanvas() {
        return this;
    }

    public String getBrowserType() {
        return "MOZILLA";
    }

    public void loadURL(String url) {
        navigate(url, null, true);
    }

    public void loadHTML(String html, String url) {
        navigate(url == null || url.length() == 0 ? "about:blank" : url, html, true);
    }

    public void stopLoad() {
        fLoad++;
    }

    public void reload(int flags) {
        if (fUrl != null) {
            navigate(fUrl, null, false);
        }
    }

    public boolean canGoBack() {
        return fIndex > 0;
    }

    public boolean canGoForward() {
        return fIndex >= 0 && fIndex < fHistory.size() - 1;
    }

    public void goBack() {
        if (canGoBack()) {
            navigate(fHistory.get(--fIndex), null, false);
        }
    }

    public void goForward() {
        if (canGoForward()) {
            navigate(fHistory.get(++fIndex), null, false);
        }
    }

    public List<String> getHistory() {
        return fHistory;
    }

    public String getURL() {
        return fUrl;
    }

    public String getTitle() {
        return fTitle;
    }

    /** Loads the page on the event thread, unless a later load or stopLoad comes first. */
    private void navigate(final String url, final String html, final boolean record) {
        final int load = ++fLoad;
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (load == fLoad) {
                    load(load, url, html, record);
                }
            }
        });
    }

    private void load(int load, String url, String html, boolean record) {
        BrowserEvent intercept = new BrowserEvent(url, null, null);
        for (BrowserAdapter l : new ArrayList<BrowserAdapter>(fBrowserListeners)) {
            l.onLoadIntercept(intercept);
        }
        if (intercept.isLoadBlocked() || load != fLoad) {
            return;
        }
        if (html == null) {
            int colon = url.indexOf(':');
            ProtocolListener protocol = colon > 0 ? fProtocols.get(url.substring(0, colon)) : null;
            if (protocol != null) {
                ProtocolEvent request = new ProtocolEvent(url, null);
                protocol.onOpen(request);
                if (load != fLoad || request.getStatus() < 0) {
                    return;
                }
                if (request.getStatus() != ProtocolEvent.REQUEST_OK) {
                    alert(url + " could not be loaded. Please check the name and try again.");
                    return;
                }
                html = request.getData();
            } else {
                try {
                    html = read(new URL(url));
                } catch (MalformedURLException e) {
                    alert((colon > 0 ? url.substring(0, colon) : url) + " is not a registered protocol.");
                    return;
                } catch (IOException e) {
                    alert("The file " + url + " cannot be found. Please check the name and try again.");
                    return;
                }
            }
        }
        show(url, html, record);
    }

    private String read(URL url) throws IOException {
        URLConnection connection = fProxyEnabled && fProxySetting != null && url.getProtocol().startsWith("http")
            ? url.openConnection(new Proxy(Proxy.Type.HTTP,
                                           new InetSocketAddress(fProxySetting.getHost(), fProxySetting.getPort())))
            : url.openConnection();
        InputStream in = connection.getInputStream();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    private void alert(String text) {
        PromptEvent prompt = new PromptEvent(0, text);
        for (PromptListener l : new ArrayList<PromptListener>(fPromptListeners)) {
            l.onPromptDialog(prompt);
        }
        if (!prompt.isBlocked()) {
            JOptionPane.showMessageDialog(this, text);
        }
    }

    private void show(String url, String html, boolean record) {
        HTMLEditorKit kit = (HTMLEditorKit) fPane.getEditorKit();
        HTMLDocument doc = (HTMLDocument) kit.createDefaultDocument();
        doc.putProperty("IgnoreCharsetDirective", Boolean.TRUE);
        try {
            doc.setBase(new URL(url));
        } catch (MalformedURLException e) {
            // a page of a registered scheme: its links are read against its own BASE tag, if any
        }
        try {
            kit.read(new StringReader(html), doc, 0);
        } catch (IOException | BadLocationException | RuntimeException e) {
            // what could be read is shown
        }
        fPane.setDocument(doc);
        fUrl = url;
        fSource = html;
        Object title = doc.getProperty(javax.swing.text.Document.TitleProperty);
        fTitle = title == null ? "" : title.toString();
        fScroll = 0;
        if (record) {
            while (fHistory.size() > fIndex + 1) {
                fHistory.remove(fHistory.size() - 1);
            }
            fHistory.add(url);
            fIndex = fHistory.size() - 1;
        }
        repaint();
        for (BrowserAdapter l : new ArrayList<BrowserAdapter>(fBrowserListeners)) {
            l.onURLChange(new BrowserEvent(url, null, null));
            l.onTitleChange(new BrowserEvent(url, fTitle, null));
        }
        for (NetworkAdapter l : new ArrayList<NetworkAdapter>(fNetworkListeners)) {
            l.onDocumentComplete(new NetworkEvent(url));
        }
    }

    /** Lays the page out at the canvas's width; returns its height. */
    private int layoutPage() {
        int width = Math.max(getWidth(), 1);
        fPane.setSize(width, 1);
        int height = Math.max(fPane.getPreferredSize().height, getHeight());
        fPane.setSize(width, height);
        return height;
    }

    private void scrollBy(int dy) {
        fScroll = Math.max(0, Math.min(fScroll + dy, layoutPage() - getHeight()));
        repaint();
    }

    public void update(Graphics g) {
        paint(g);
    }

    public void paint(Graphics g) {
        if (getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        layoutPage();
        Image image = createImage(getWidth(), getHeight());
        Graphics ig = image.getGraphics();
        ig.setColor(fPane.getBackground());
        ig.fillRect(0, 0, getWidth(), getHeight());
        ig.translate(0, -fScroll);
        fPane.paint(ig);
        ig.dispose();
        g.drawImage(image, 0, 0, null);
    }

    private int offsetAt(int x, int y) {
        layoutPage();
        return fPane.viewToModel(new Point(x, y + fScroll));
    }

    /** @return the href of the link at the offset, resolved against the page, or null */
    private String linkAt(int offset) {
        if (offset < 0) {
            return null;
        }
        HTMLDocument doc = (HTMLDocument) fPane.getDocument();
        Object a = doc.getCharacterElement(offset).getAttributes().getAttribute(HTML.Tag.A);
        if (!(a instanceof AttributeSet)) {
            return null;
        }
        Object href = ((AttributeSet) a).getAttribute(HTML.Attribute.HREF);
        if (href == null) {
            return null;
        }
        try {
            return doc.getBase() != null ? new URL(doc.getBase(), href.toString()).toString() : href.toString();
        } catch (MalformedURLException e) {
            return href.toString();
        }
    }

    private void linkChanged(String link) {
        if (link == null ? fLinkUnderMouse != null : !link.equals(fLinkUnderMouse)) {
            fLinkUnderMouse = link;
            for (BrowserAdapter l : new ArrayList<BrowserAdapter>(fBrowserListeners)) {
                l.onLinkChange(new BrowserEvent(fUrl, fTitle, link == null ? "" : link));
            }
        }
    }

    /** Turns the canvas's AWT input into the page's behaviour and the renderer's events. */
    private class EventRelay extends java.awt.event.MouseAdapter implements MouseMotionListener, KeyListener {
        public void mousePressed(java.awt.event.MouseEvent e) {
            requestFocus();
            fDragged = false;
            if (SwingUtilities.isLeftMouseButton(e)) {
                fPane.setCaretPosition(Math.max(0, offsetAt(e.getX(), e.getY())));
            }
        }

        public void mouseDragged(java.awt.event.MouseEvent e) {
            fDragged = true;
            fPane.moveCaretPosition(Math.max(0, offsetAt(e.getX(), e.getY())));
            fPane.getCaret().setSelectionVisible(true);
            repaint();
        }

        public void mouseReleased(java.awt.event.MouseEvent e) {
            String link = linkAt(offsetAt(e.getX(), e.getY()));
            MouseEvent up = new MouseEvent(PlainBrowserCanvas.this, e.getButton() - 1, e.getX(), e.getY(),
                                           e.isPopupTrigger() || SwingUtilities.isRightMouseButton(e));
            for (MouseAdapter l : new ArrayList<MouseAdapter>(fMouseListeners)) {
                l.onMouseUp(up);
            }
            if (SwingUtilities.isLeftMouseButton(e) && !fDragged && link != null) {
                loadURL(link);
            }
        }

        public void mouseMoved(java.awt.event.MouseEvent e) {
            linkChanged(linkAt(offsetAt(e.getX(), e.getY())));
        }

        public void mouseExited(java.awt.event.MouseEvent e) {
            linkChanged(null);
        }

        public void mouseWheelMoved(MouseWheelEvent e) {
            scrollBy(e.getWheelRotation() * 3 * fPane.getFont().getSize());
        }

        public void keyPressed(java.awt.event.KeyEvent e) {
            KeyEvent down = new KeyEvent(e.getKeyChar());
            for (KeyAdapter l : new ArrayList<KeyAdapter>(fKeyListeners)) {
                l.onKeyDown(down);
            }
            int code = e.getKeyCode();
            if (code == java.awt.event.KeyEvent.VK_DOWN || code == java.awt.event.KeyEvent.VK_UP) {
                scrollBy((code == java.awt.event.KeyEvent.VK_DOWN ? 1 : -1) * fPane.getFont().getSize());
            } else if (code == java.awt.event.KeyEvent.VK_PAGE_DOWN || code == java.awt.event.KeyEvent.VK_PAGE_UP) {
                scrollBy((code == java.awt.event.KeyEvent.VK_PAGE_DOWN ? 1 : -1) * getHeight());
            }
        }

        public void keyReleased(java.awt.event.KeyEvent e) {
        }

        public void keyTyped(java.awt.event.KeyEvent e) {
        }
    }

    public IDocument getDocument() {
        return fUrl == null ? null : new PageDocument((HTMLDocument) fPane.getDocument(), fUrl, fSource);
    }

    public String getSelectedText() {
        return fPane.getSelectedText();
    }

    /** @return null: the page has no input fields here */
    public IElement getElementAtCaretPosition(boolean input) {
        return null;
    }

    public Dimension getPageSize() {
        return new Dimension(getWidth(), layoutPage());
    }

    public boolean findInPage(String text, boolean ignoreCase, boolean counting, boolean forward, boolean wrap) {
        String page;
        try {
            page = fPane.getDocument().getText(0, fPane.getDocument().getLength());
        } catch (BadLocationException e) {
            return false;
        }
        if (ignoreCase) {
            page = page.toLowerCase();
            text = text.toLowerCase();
        }
        int found = forward ? page.indexOf(text, fPane.getSelectionEnd())
                            : page.lastIndexOf(text, fPane.getSelectionStart() - 1);
        if (found < 0 && wrap) {
            found = forward ? page.indexOf(text) : page.lastIndexOf(text);
        }
        if (found < 0) {
            return false;
        }
        fPane.select(found, found + text.length());
        fPane.getCaret().setSelectionVisible(true);
        try {
            layoutPage();
            Rectangle r = fPane.modelToView(found);
            if (r != null && (r.y < fScroll || r.y + r.height > fScroll + getHeight())) {
                fScroll = Math.max(0, r.y - getHeight() / 2);
            }
        } catch (BadLocationException e) {
            // the selection stays where it is shown
        }
        repaint();
        return true;
    }

    public void print(int copies) {
        try {
            fPane.print();
        } catch (java.awt.print.PrinterException e) {
            JOptionPane.showMessageDialog(this, e.getMessage());
        }
    }

    /** The page runs no scripts here. */
    public void executeScript(String script) {
        throw new UnsupportedOperationException("this browser runs no scripts");
    }

    /** The page runs no scripts here. */
    public String executeScriptWithReturn(String script) {
        throw new UnsupportedOperationException("this browser runs no scripts");
    }

    /** Keeps the setting; the default font's family and the variable font size are used for the page. */
    public void setPrefProperty(String name, String value) {
        fPrefs.put(name, value);
        applyFont();
    }

    public void setPrefProperty(String name, int value) {
        fPrefs.put(name, Integer.valueOf(value));
        applyFont();
    }

    private void applyFont() {
        Object family = fPrefs.get("font.default");
        Object size = fPrefs.get("font.size.variable." + java.util.Locale.getDefault().getLanguage());
        Font font = fPane.getFont();
        fPane.setFont(new Font(family != null ? family.toString() : font.getFamily(), Font.PLAIN,
                               size instanceof Integer ? ((Integer) size).intValue() : font.getSize()));
        repaint();
    }

    public void registerProtocol(String scheme, ProtocolListener listener) {
        fProtocols.put(scheme, listener);
    }

    /** There is no built-in context menu here; the mouse listeners show one. */
    public void enableDefaultContextMenu(boolean enable) {
    }

    public void setProxyProtocol(ProxySetting setting) {
        fProxySetting = setting;
    }

    public void enableProxy() {
        fProxyEnabled = true;
    }

    public void disableProxy() {
        fProxyEnabled = false;
    }

    public void addBrowserListener(BrowserAdapter listener) {
        fBrowserListeners.add(listener);
    }

    public void addNetworkListener(NetworkAdapter listener) {
        fNetworkListeners.add(listener);
    }

    public void addMouseListener(MouseAdapter listener) {
        fMouseListeners.add(listener);
    }

    public void addKeyListener(KeyAdapter listener) {
        fKeyListeners.add(listener);
    }

    public void addPromptListener(PromptListener listener) {
        fPromptListeners.add(listener);
    }

    /** Stops any load and forgets the listeners (BrowserFactory.destroyBrowser). */
    void destroy() {
        stopLoad();
        fBrowserListeners.clear();
        fNetworkListeners.clear();
        fMouseListeners.clear();
        fKeyListeners.clear();
        fPromptListeners.clear();
        fProtocols.clear();
    }

    /** The page shown: its links are the A elements with an href; a changed href is written into the page. */
    private class PageDocument implements IDocument {
        private final HTMLDocument fDoc;
        private final String fDocUrl;
        private final String fDocSource;

        PageDocument(HTMLDocument doc, String url, String source) {
            fDoc = doc;
            fDocUrl = url;
            fDocSource = source;
        }

        public String getURL() {
            return fDocUrl;
        }

        public String getDocumentSource() {
            return fDocSource;
        }

        public IElementCollection getAnchors() {
            final List<IElement> anchors = new ArrayList<IElement>();
            ElementIterator it = new ElementIterator(fDoc);
            AttributeSet last = null;
            for (Element e = it.first(); e != null; e = it.next()) {
                Object a = e.getAttributes().getAttribute(HTML.Tag.A);
                if (e.isLeaf() && a instanceof AttributeSet && a != last
                    && ((AttributeSet) a).getAttribute(HTML.Attribute.HREF) != null) {
                    last = (AttributeSet) a;
                    anchors.add(new Anchor(e));
                }
            }
            return new IElementCollection() {
                public int length() {
                    return anchors.size();
                }

                public IElement item(int index) {
                    return anchors.get(index);
                }
            };
        }

        /** @return none: frames are not kept as documents of their own here */
        public IDocument[] getChildFrames() {
            return new IDocument[0];
        }

        public IRange getSelectionAsRange() {
            final String selected = fPane.getDocument() == fDoc ? fPane.getSelectedText() : null;
            return selected == null ? null : new IRange() {
                public String toString() {
                    return selected;
                }
            };
        }

        /** @return null: no element of the page takes the focus here */
        public String getActiveInnerHTML() {
            return null;
        }

        /** Scrolls the page to y, given in twips (1440 an inch). */
        public void scrollTo(long x, long y) {
            fScroll = 0;
            scrollBy((int) (y * Toolkit.getDefaultToolkit().getScreenResolution() / 1440));
        }
    }

    /** A link of the page: the run of text that its A tag covers. */
    private class Anchor implements IElement {
        private final Element fElement;

        Anchor(Element element) {
            fElement = element;
        }

        private AttributeSet tag() {
            return (AttributeSet) fElement.getAttributes().getAttribute(HTML.Tag.A);
        }

        public String getAttribute(String name, int flags) {
            Object value = tag().getAttribute(HTML.getAttributeKey(name.toLowerCase()));
            return value == null ? null : value.toString();
        }

        public void setAttribute(String name, String value, int flags) {
            SimpleAttributeSet tag = new SimpleAttributeSet(tag());
            tag.addAttribute(HTML.getAttributeKey(name.toLowerCase()), value);
            SimpleAttributeSet run = new SimpleAttributeSet();
            run.addAttribute(HTML.Tag.A, tag);
            ((HTMLDocument) fElement.getDocument()).setCharacterAttributes(
                fElement.getStartOffset(), fElement.getEndOffset() - fElement.getStartOffset(), run, false);
        }

        /** @return null: a link holds no input value */
        public String getValue() {
            return null;
        }
    }
}
