/*
 * Stand-in for the host's embedded Chromium renderer behind com.mathworks.html.HtmlPanel (which
 * loads this class by name). No Chromium is rebuilt: pages show in Swing's HTML view (JEditorPane),
 * with the history, request handlers, listeners, context menu and find in page the panel calls.
 * Scripts do not run: a script's result is null.
 */
package com.mathworks.mwjxbrowser.chromium;

import com.mathworks.html.BrowserListeners;
import com.mathworks.html.BrowserNavigator;
import com.mathworks.html.BrowserRequest;
import com.mathworks.html.ContextMenuTargetData;
import com.mathworks.html.FindOption;
import com.mathworks.html.HtmlActionGroups;
import com.mathworks.html.HtmlComponentIdentifier;
import com.mathworks.html.HtmlDataListener;
import com.mathworks.html.HtmlFindInPage;
import com.mathworks.html.HtmlPanelContextMenuHandler;
import com.mathworks.html.HtmlPanelSupport;
import com.mathworks.html.HtmlPanelSupportFactory;
import com.mathworks.html.LoadFailureHandlerMap;
import com.mathworks.html.NewBrowserListener;
import com.mathworks.html.PageChangedEvent;
import com.mathworks.html.StandardHtmlActionId;
import com.mathworks.html.StatusTextChangedEvent;
import com.mathworks.html.Url;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.print.PrinterException;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

public class JxBrowserChromiumFactory implements HtmlPanelSupportFactory
{
    private Support fSupport;
    private final List<ComponentCreatedListener> fWaiting = new ArrayList<ComponentCreatedListener>();

    public HtmlPanelSupport buildSupport(BrowserListeners listeners)
    {
        fSupport = new Support(listeners);
        for (ComponentCreatedListener listener : fWaiting) {
            listener.panelCreated(fSupport.getComponent());
        }
        fWaiting.clear();
        return fSupport;
    }

    public void doWhenPanelCreated(ComponentCreatedListener listener)
    {
        if (fSupport != null) {
            listener.panelCreated(fSupport.getComponent());
        } else {
            fWaiting.add(listener);
        }
    }

    private static final HtmlComponentIdentifier ID = new HtmlComponentIdentifier() {
        public String getUniqueId()
        {
            return "JxBrowserChromium";
        }

        public boolean isSupported()
        {
            return true;
        }

        public boolean beforeSetAsDefault()
        {
            return true;
        }
    };

    private static class Support implements HtmlPanelSupport, BrowserNavigator, HtmlFindInPage
    {
        private final BrowserListeners fListeners;
        private final JEditorPane fEditor = new JEditorPane();
        private final JScrollPane fScroller = new JScrollPane(fEditor);
        private final List<Url> fHistory = new ArrayList<Url>();
        private int fIndex = -1;
        private HtmlPanelContextMenuHandler fContextMenuHandler;
        private NewBrowserListener fNewBrowserListener;

        Support(BrowserListeners listeners)
        {
            fListeners = listeners;
            fEditor.setEditable(false);
            fEditor.setContentType("text/html");
            fEditor.setName("HtmlPanel.Browser");
            fEditor.addHyperlinkListener(e -> {
                String link = e.getURL() != null ? e.getURL().toString() : e.getDescription();
                if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                    setCurrentLocation(link);
                } else if (e.getEventType() == HyperlinkEvent.EventType.ENTERED) {
                    fListeners.getStatusTextListener().statusChanged(new StatusTextChangedEvent(link));
                } else {
                    fListeners.getStatusTextListener().statusChanged(new StatusTextChangedEvent(""));
                }
            });
            fEditor.addPropertyChangeListener("page", e -> pageLoaded());
            fEditor.addMouseListener(new MouseAdapter() {
                public void mousePressed(MouseEvent e)
                {
                    showMenu(e);
                }

                public void mouseReleased(MouseEvent e)
                {
                    showMenu(e);
                }
            });
        }

        private void showMenu(MouseEvent e)
        {
            if (e.isPopupTrigger() && fContextMenuHandler != null) {
                fContextMenuHandler.showContextMenu(fEditor, e.getX(), e.getY(),
                        new ContextMenuTargetData(null, fEditor.getSelectedText()));
            }
        }

        /**
         * Shows the url as entry index of the history; a new page drops the entries after it, a
         * move in the history (keep) does not.
         */
        private void load(Url url, int index, boolean keep)
        {
            final Url target = url;
            if (fListeners.getRequestHandler().handleRequest(new BrowserRequest() {
                public Url getUrl()
                {
                    return target;
                }
            })) {
                return;
            }
            try {
                Url old = getCurrentLocation();
                fIndex = index;
                if (!keep) {
                    while (fHistory.size() > fIndex) {
                        fHistory.remove(fHistory.size() - 1);
                    }
                    fHistory.add(url);
                }
                URL page = new URL(url.toString());
                if (page.equals(fEditor.getPage())) {
                    fEditor.getDocument().putProperty(Document.StreamDescriptionProperty, null);
                }
                fEditor.setPage(page);
                if (old != null && url.toString().equals(old.toString())) {
                    pageLoaded();
                }
            }
            catch (IOException e) {
                fEditor.setText("<html><body>Cannot load " + url + ": " + e.getMessage() + "</body></html>");
            }
        }

        private void pageLoaded()
        {
            Url url = getCurrentLocation();
            String title = getTitle();
            fListeners.getPageChangedListener().pageChanged(new PageChangedEvent(title, url, null));
            fListeners.getTitleListener().dataRetrieved(title);
        }

        public JComponent getComponent()
        {
            return fScroller;
        }

        public boolean isInitialized()
        {
            return true;
        }

        public BrowserNavigator getNavigator()
        {
            return this;
        }

        public String getTitle()
        {
            Object title = fEditor.getDocument().getProperty(Document.TitleProperty);
            if (title != null) {
                return title.toString();
            }
            Url url = getCurrentLocation();
            return url == null ? "" : url.toString();
        }

        public void executeScript(String javaScript, HtmlDataListener<String> listener)
        {
            if (listener != null) {
                listener.dataRetrieved(null);
            }
        }

        public void getSelectedText(HtmlDataListener<String> listener)
        {
            listener.dataRetrieved(fEditor.getSelectedText());
        }

        public String getHtmlText()
        {
            return fEditor.getText();
        }

        public boolean isPrintingSupported()
        {
            return true;
        }

        public void print(HtmlDataListener<Boolean> listener)
        {
            boolean done;
            try {
                done = fEditor.print();
            }
            catch (PrinterException e) {
                done = false;
            }
            if (listener != null) {
                listener.dataRetrieved(done);
            }
        }

        public void saveAs(File outputFile) throws IOException
        {
            Files.write(outputFile.toPath(), getHtmlText().getBytes(StandardCharsets.UTF_8));
        }

        public void dispose()
        {
            fHistory.clear();
            fIndex = -1;
        }

        public void setContextMenuHandler(HtmlPanelContextMenuHandler handler)
        {
            fContextMenuHandler = handler;
        }

        public HtmlFindInPage getFindInPage()
        {
            return this;
        }

        public void setNewBrowserListener(NewBrowserListener l)
        {
            fNewBrowserListener = l;
        }

        public HtmlActionGroups getBrowserSuppliedActions()
        {
            return new HtmlActionGroups();
        }

        public Map<StandardHtmlActionId, Action> getBrowserSuppliedStandardActions()
        {
            return Collections.emptyMap();
        }

        public HtmlComponentIdentifier getId()
        {
            return ID;
        }

        // BrowserNavigator

        public void setCurrentLocation(String stringForm)
        {
            Url url = Url.parseSilently(stringForm);
            if (url != null) {
                setCurrentLocation(url);
            }
        }

        public void setCurrentLocation(Url url)
        {
            load(url, fIndex + 1, false);
        }

        public void addLoadFailureHandlers(LoadFailureHandlerMap map)
        {
        }

        public boolean canGoBack()
        {
            return fIndex > 0;
        }

        public void goBack()
        {
            if (canGoBack()) {
                load(fHistory.get(fIndex - 1), fIndex - 1, true);
            }
        }

        public boolean canGoForward()
        {
            return fIndex + 1 < fHistory.size();
        }

        public void goForward()
        {
            if (canGoForward()) {
                load(fHistory.get(fIndex + 1), fIndex + 1, true);
            }
        }

        public void reload()
        {
            if (fIndex >= 0) {
                load(fHistory.get(fIndex), fIndex, true);
            }
        }

        public Url getCurrentLocation()
        {
            return fIndex >= 0 && fIndex < fHistory.size() ? fHistory.get(fIndex) : null;
        }

        public void setHtmlText(String html)
        {
            fEditor.setText(html);
            fListeners.getTitleListener().dataRetrieved(getTitle());
        }

        // HtmlFindInPage: selects the next match after the selection (or the previous one)

        public void find(String textToFind, Collection<FindOption> options, HtmlDataListener<Boolean> listener)
        {
            boolean found = false;
            if (textToFind != null && !textToFind.isEmpty()) {
                try {
                    Document doc = fEditor.getDocument();
                    String text = doc.getText(0, doc.getLength());
                    String word = textToFind;
                    if (!options.contains(FindOption.MATCH_CASE)) {
                        text = text.toLowerCase(Locale.ENGLISH);
                        word = word.toLowerCase(Locale.ENGLISH);
                    }
                    int at = options.contains(FindOption.SEARCH_BACKWARDS)
                            ? text.lastIndexOf(word, fEditor.getSelectionStart() - 1)
                            : text.indexOf(word, fEditor.getSelectionEnd());
                    if (at >= 0) {
                        fEditor.select(at, at + word.length());
                        fEditor.getCaret().setSelectionVisible(true);
                        found = true;
                    }
                }
                catch (BadLocationException e) {
                    found = false;
                }
            } else {
                fEditor.select(0, 0);
            }
            if (listener != null) {
                listener.dataRetrieved(found);
            }
        }
    }
}
