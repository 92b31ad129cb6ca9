package com.mathworks.mlwidgets.html;

import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJEditorPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.util.FileUtils;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.print.PrinterException;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * A panel that shows HTML: a page given by its location or as text. It follows links, keeps a
 * history for back and forward, reports the link under the mouse to its mouse-over listeners (as
 * the action command) and each new page to its page listeners, and offers reload, copy, print
 * and find actions (also in its context menu). With the system property mathworks.WebRenderer set to
 * true the pages are shown by the commercial renderer's engine (WebRenderer) instead of Swing's view.
 */
public class HTMLRenderer extends MJPanel {
    private static final ResourceBundle sRes =
        ResourceBundle.getBundle("com.mathworks.mlwidgets.html.resources.RES_HTMLRenderer");
    private static String sMatlabRoot = null;

    public final MJAbstractAction fReloadAction = new MJAbstractAction(sRes.getString("action.Reload")) {
        public void actionPerformed(ActionEvent e) {
            if (fReloadActionListener != null) {
                fReloadActionListener.actionPerformed(e);
            } else {
                reload();
            }
        }
    };
    public final MJAbstractAction fCopyAction = new MJAbstractAction(sRes.getString("action.Copy")) {
        public void actionPerformed(ActionEvent e) {
            if (fEngine != null) {
                String text = fEngine.getSelectedText();
                getToolkit().getSystemClipboard().setContents(new java.awt.datatransfer.StringSelection(text), null);
                return;
            }
            fPane.copy();
        }
    };
    public final MJAbstractAction fPrintAction = new MJAbstractAction(sRes.getString("action.Print")) {
        public void actionPerformed(ActionEvent e) {
            if (fEngine != null) {
                fEngine.print();
                return;
            }
            try {
                fPane.print();
            } catch (PrinterException ex) {
                ex.printStackTrace();
                JOptionPane.showMessageDialog(HTMLRenderer.this, ex.getMessage());
            }
        }
    };
    /** Prints the page, as the Print action does. */
    public void doPrint() { fPrintAction.actionPerformed(null); }
    public final MJAbstractAction fFindAction = new MJAbstractAction(sRes.getString("action.Find")) {
        public void actionPerformed(ActionEvent e) {
            String text = JOptionPane.showInputDialog(HTMLRenderer.this, sRes.getString("find.prompt"),
                                                      fFindDialogTitle, JOptionPane.QUESTION_MESSAGE);
            if (text != null && text.length() > 0) {
                search(text);
            }
        }
    };

    public final MJAbstractAction fGoBackAction = new MJAbstractAction(sRes.getString("action.GoBack")) {
        public void actionPerformed(ActionEvent e) {
            goBack();
        }
    };
    public final MJAbstractAction fGoForwardAction = new MJAbstractAction(sRes.getString("action.GoForward")) {
        public void actionPerformed(ActionEvent e) {
            goForward();
        }
    };
    /** Shows the HTML source of the page. */
    public final MJAbstractAction fViewSourceAction = new MJAbstractAction(sRes.getString("action.ViewSource")) {
        public void actionPerformed(ActionEvent e) {
            String source = fCurrentLocation != null ? HTMLUtils.getSource(fCurrentLocation) : null;
            JTextArea text = new JTextArea(source != null ? source : getHtmlText(), 30, 80);
            text.setEditable(false);
            JOptionPane.showMessageDialog(HTMLRenderer.this, new MJScrollPane(text),
                sRes.getString("action.ViewSource"), JOptionPane.PLAIN_MESSAGE);
        }
    };
    /** Runs the selected text in the engine. */
    public final MJAbstractAction fEvalSelectionAction = new MJAbstractAction(sRes.getString("action.EvalSelection")) {
        public void actionPerformed(ActionEvent e) {
            String selection = getSelectedText();
            if (selection != null && selection.trim().length() > 0 && Matlab.isMatlabAvailable()) {
                new Matlab().evalConsoleOutput(selection);
            }
        }
    };

    /** Shows the home page. */
    public final MJAbstractAction fHomeAction = new MJAbstractAction(sRes.getString("action.Home")) {
        public void actionPerformed(ActionEvent e) {
            if (fHomeUrl != null) {
                setCurrentLocation(fHomeUrl);
            }
        }
    };
    /** Saves the page's HTML in a file the user chooses. */
    public final MJAbstractAction fSaveAsAction = new MJAbstractAction(sRes.getString("action.SaveAs")) {
        public void actionPerformed(ActionEvent e) {
            saveAs();
        }
    };

    private final MJEditorPane fPane = new MJEditorPane();
    private int fBrowserId = -1;
    private HTMLRendererActions fActions = null;
    private final List fMouseOverLinkListeners = new ArrayList();
    final Vector fPageChangedListeners = new Vector();
    private final List fHistory = new ArrayList();
    private int fHistoryIndex = -1;
    private String fHomeUrl = null;
    private String fCurrentLocation = null;
    private boolean fNavigationDisabled = false;
    private ActionListener fReloadActionListener = null;
    private final List fJarFileLinkListeners = new ArrayList();
    private boolean fUseSystemBrowserForExternalLinks = false;
    private String fFileNotFoundTemplate = null;
    private String fFindDialogTitle = null;
    /** The commercial renderer's engine that shows the pages, when it is chosen; else the pane does. */
    private WebRenderer fEngine = null;

    public HTMLRenderer() {
        this(false);
    }

    /** @param withPopupMenu true to give the page a context menu (createPopupMenu) */
    public HTMLRenderer(boolean withPopupMenu) {
        super(new BorderLayout());
        fPane.setContentType("text/html");
        fPane.setEditable(false);
        // A page is read in the background: its title is known once it has been read.
        fPane.addPropertyChangeListener("page", new java.beans.PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent e) {
                firePageChanged();
            }
        });
        fPane.addHyperlinkListener(new HyperlinkListener() {
            public void hyperlinkUpdate(HyperlinkEvent e) {
                String url = e.getURL() != null ? e.getURL().toString() : e.getDescription();
                if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                    if (fNavigationDisabled) {
                        return;
                    }
                    if (fUseSystemBrowserForExternalLinks && isExternalLink(url) && showInSystemBrowser(url)) {
                        return;
                    }
                    if (!fJarFileLinkListeners.isEmpty() && fCurrentLocation != null
                        && (url.startsWith("file:") || url.indexOf("..") > -1)) {
                        url = ((JarFileLinkListener) fJarFileLinkListeners.get(0)).getRealFilename(fCurrentLocation, url);
                    }
                    setCurrentLocation(url);
                } else if (e.getEventType() == HyperlinkEvent.EventType.ENTERED) {
                    fireMouseOverLink(url);
                } else {
                    fireMouseOverLink("");
                }
            }
        });
        if (withPopupMenu) {
            fPane.addMouseListener(new MouseAdapter() {
                public void mousePressed(MouseEvent e) {
                    maybeShowPopup(e);
                }

                public void mouseReleased(MouseEvent e) {
                    maybeShowPopup(e);
                }
            });
        }
        if (Boolean.getBoolean(USE_WEB_RENDERER)) {
            fEngine = new WebRenderer();
            add(fEngine.createRenderer(this), BorderLayout.CENTER);
        } else {
            add(new MJScrollPane(fPane), BorderLayout.CENTER);
        }
    }

    /** The system property that, set to true, has the renderers show their pages through WebRenderer. */
    public static final String USE_WEB_RENDERER = "mathworks.WebRenderer";

    /** @return the classes to load ahead, at startup: the engine's */
    public static String[] getClassNames() {
        return WebRenderer.getClassNames();
    }

    public static String getMatlabRoot() {
        return sMatlabRoot;
    }

    /** Updates the back and forward actions to the history. */
    void enableDisableEvents() {
        fGoBackAction.setEnabled(canGoBack());
        fGoForwardAction.setEnabled(canGoForward());
    }

    /** Shows the page that tells that the location could not be shown. */
    void showLinkErrPage(String location) {
        setHtmlText(getFileNotFoundText(location));
    }

    /** @return the listener that resolves file links (the first one added), or null */
    JarFileLinkListener getJarFileLinkListener() {
        return fJarFileLinkListeners.isEmpty() ? null : (JarFileLinkListener) fJarFileLinkListeners.get(0);
    }

    boolean getUseSystemBrowserForExternalLinks() {
        return fUseSystemBrowserForExternalLinks;
    }

    /** The find dialog is titled with the page's title. */
    void resetFindDialogTitle(String title) {
        fFindDialogTitle = title;
    }

    /**
     * Tells the mouse-over listeners of the link under the mouse, or ("") that it left the link; append
     * is not used here.
     */
    void updateStatusBar(String text, boolean append, boolean link) {
        if (link) {
            fireMouseOverLink(text == null || text.equalsIgnoreCase("done") ? "" : text);
        }
    }

    /** Sets the root of the installation, against which "matlabroot" locations are read. */
    public static void setMatlabRoot(String root) {
        sMatlabRoot = root;
    }

    /** @return the context menu of the page: reload, copy and print */
    protected MJPopupMenu createPopupMenu() {
        MJPopupMenu menu = new MJPopupMenu();
        menu.add(fReloadAction);
        menu.addSeparator();
        menu.add(fCopyAction);
        menu.add(fPrintAction);
        return menu;
    }

    private void maybeShowPopup(MouseEvent e) {
        if (e.isPopupTrigger()) {
            createPopupMenu().show(fPane, e.getX(), e.getY());
        }
    }

    /** @return the localized version of the file (e.g. name_ja.html) if there is one, else path */
    public static String getLocalizedFilename(String path) {
        return FileUtils.getLocalizedFilename(path);
    }

    /** With on, links to http(s) pages open in the system's web browser (where there is one). */
    public void setUseSystemBrowserForExternalLinks(boolean on) {
        fUseSystemBrowserForExternalLinks = on;
    }

    private static boolean isExternalLink(String url) {
        return url.startsWith("http://") || url.startsWith("https://");
    }

    private static boolean showInSystemBrowser(String url) {
        try {
            if (java.awt.Desktop.isDesktopSupported()
                && java.awt.Desktop.getDesktop().isSupported(java.awt.Desktop.Action.BROWSE)) {
                java.awt.Desktop.getDesktop().browse(new URI(url));
                return true;
            }
        } catch (Exception e) {
            // shown here instead
        }
        return false;
    }

    /** The listener resolves file links followed from the pages shown (the first one added). */
    public void addJarFileLinkListener(JarFileLinkListener listener) {
        fJarFileLinkListeners.add(listener);
    }

    public void removeJarFileLinkListener(JarFileLinkListener listener) {
        fJarFileLinkListeners.remove(listener);
    }

    /** @param path an HTML file shown (after the name of what is missing) when a page is missing */
    public void setFileNotFoundTemplate(String path) {
        fFileNotFoundTemplate = path;
    }

    /** @return the page that tells that name was not found: the template's text, if readable */
    public String getFileNotFoundText(String name) {
        String template = null;
        if (fFileNotFoundTemplate != null && new java.io.File(fFileNotFoundTemplate).isFile()) {
            template = FileUtils.getFileContents(fFileNotFoundTemplate);
        }
        String message = "<p>" + java.text.MessageFormat.format(sRes.getString("file.notfound"), name) + "</p>";
        if (template != null && template.toLowerCase().indexOf("<body") > -1) {
            int body = template.indexOf('>', template.toLowerCase().indexOf("<body")) + 1;
            return template.substring(0, body) + message + template.substring(body);
        }
        return "<html><body>" + message + "</body></html>";
    }

    public void setHomeUrl(String url) {
        fHomeUrl = url;
    }

    public String getHomeUrl() {
        return fHomeUrl;
    }

    /** Shows the page at the location and adds it to the history. */
    public void setCurrentLocation(String location) {
        if (fEngine != null) {
            fEngine.setCurrentLocation(location);
            return;
        }
        while (fHistory.size() > fHistoryIndex + 1) {
            fHistory.remove(fHistory.size() - 1);
        }
        fHistory.add(location);
        fHistoryIndex = fHistory.size() - 1;
        show(location);
    }

    public String getCurrentLocation() {
        if (fEngine != null) {
            return fEngine.getCurrentLocation();
        }
        return fCurrentLocation;
    }

    /** @return the file of the page shown (its location without "file:" and target), or null */
    public String getCurrentFilename() {
        String location = getCurrentLocation();
        return location == null ? null : HTMLUtils.getFilenameFromURL(location);
    }

    /** Shows the page at the location with the keywords highlighted, and adds it to the history. */
    public void setCurrentLocationAndHighlightKeywords(String location, String[] keywords) {
        String source = HTMLUtils.getSource(location);
        if (source == null || keywords == null || keywords.length == 0) {
            setCurrentLocation(location);
            return;
        }
        if (fEngine != null) {
            fEngine.setHtmlText(location, HTMLUtils.highlightHtml(source, keywords));
            return;
        }
        while (fHistory.size() > fHistoryIndex + 1) {
            fHistory.remove(fHistory.size() - 1);
        }
        fHistory.add(location);
        fHistoryIndex = fHistory.size() - 1;
        fCurrentLocation = location;
        fPane.setText(HTMLUtils.highlightHtml(source, keywords));
        fPane.setCaretPosition(0);
        firePageChanged();
    }

    private void show(String location) {
        fCurrentLocation = location;
        try {
            // Forget the page read last, so it is read again (a reload, or back after a text).
            fPane.getDocument().putProperty(javax.swing.text.Document.StreamDescriptionProperty, null);
            // A file's name may end in "#anchor": the page is the file, scrolled to the anchor.
            int hash = location.indexOf('#');
            java.io.File file = new java.io.File(hash < 0 ? location : location.substring(0, hash));
            fPane.setPage(file.isFile() ? file.toURI().toURL() + (hash < 0 ? "" : location.substring(hash))
                          : location);
        } catch (IOException e) {
            fPane.setText(fFileNotFoundTemplate != null ? getFileNotFoundText(location)
                          : "<html><body>" + location + "</body></html>");
            firePageChanged();
        }
    }

    /** Shows the text as the page. */
    public void setHtmlText(String text) {
        if (fEngine != null) {
            fEngine.setHtmlText(text);
            return;
        }
        fCurrentLocation = null;
        fPane.setText(text);
        fPane.setCaretPosition(0);
        firePageChanged();
    }

    public String getHtmlText() {
        if (fEngine != null) {
            return fEngine.getHtmlText();
        }
        return fPane.getText();
    }

    public String getCurrentPageTitle() {
        if (fEngine != null) {
            return fEngine.getCurrentPageTitle();
        }
        Object title = fPane.getDocument().getProperty("title");
        return title == null ? "" : title.toString();
    }

    public void reload() {
        if (fEngine != null) {
            fEngine.reload();
            return;
        }
        if (fCurrentLocation != null) {
            show(fCurrentLocation);
        }
    }

    public boolean canGoBack() {
        if (fEngine != null) {
            return fEngine.canGoBack(getCurrentLocation());
        }
        return fHistoryIndex > 0;
    }

    public boolean canGoForward() {
        if (fEngine != null) {
            return fEngine.canGoForward(getCurrentLocation());
        }
        return fHistoryIndex < fHistory.size() - 1;
    }

    public void goBack() {
        if (fEngine != null) {
            fEngine.goBack();
            return;
        }
        if (canGoBack()) {
            show((String) fHistory.get(--fHistoryIndex));
        }
    }

    public void goForward() {
        if (fEngine != null) {
            fEngine.goForward();
            return;
        }
        if (canGoForward()) {
            show((String) fHistory.get(++fHistoryIndex));
        }
    }

    public void clearHistory() {
        if (fEngine != null) {
            fEngine.clearHistory();
            return;
        }
        fHistory.clear();
        fHistoryIndex = -1;
        if (fCurrentLocation != null) {
            fHistory.add(fCurrentLocation);
            fHistoryIndex = 0;
        }
    }

    /** Selects the next occurrence of the text after the selection. */
    public boolean search(String text) {
        return search(text, false, false, false, true);
    }

    /**
     * Selects the next occurrence of the text from the selection on, or the one before it when
     * searching backwards; with wrap, the search goes on from the other end of the page.
     */
    public boolean search(String text, boolean backwards, boolean matchCase, boolean wholeWords, boolean wrap) {
        if (fEngine != null) {
            return fEngine.search(text, !backwards, !matchCase, wrap, false) >= 0;
        }
        String page;
        try {
            page = fPane.getDocument().getText(0, fPane.getDocument().getLength());
        } catch (javax.swing.text.BadLocationException e) {
            return false;
        }
        if (!matchCase) {
            page = page.toLowerCase();
            text = text.toLowerCase();
        }
        int found = find(page, text, backwards ? fPane.getSelectionStart() - 1 : fPane.getSelectionEnd(), backwards, wholeWords);
        if (found < 0 && wrap) {
            found = find(page, text, backwards ? page.length() : 0, backwards, wholeWords);
        }
        if (found < 0) {
            return false;
        }
        fPane.select(found, found + text.length());
        fPane.getCaret().setSelectionVisible(true);
        return true;
    }

    private static int find(String page, String text, int from, boolean backwards, boolean wholeWords) {
        int found = backwards ? page.lastIndexOf(text, from) : page.indexOf(text, from);
        while (found >= 0 && wholeWords && !isWholeWord(page, found, found + text.length())) {
            found = backwards ? page.lastIndexOf(text, found - 1) : page.indexOf(text, found + 1);
        }
        return found;
    }

    private static boolean isWholeWord(String page, int start, int end) {
        return (start == 0 || !Character.isLetterOrDigit(page.charAt(start - 1)))
            && (end == page.length() || !Character.isLetterOrDigit(page.charAt(end)));
    }

    /** Asks for a file and saves the page's HTML in it. */
    public void saveAs() {
        javax.swing.JFileChooser chooser = new javax.swing.JFileChooser();
        if (chooser.showSaveDialog(this) == javax.swing.JFileChooser.APPROVE_OPTION) {
            try {
                java.nio.file.Files.write(chooser.getSelectedFile().toPath(),
                                          getHtmlText().getBytes(java.nio.charset.StandardCharsets.UTF_8));
            } catch (IOException e) {
                JOptionPane.showMessageDialog(this, e.getMessage());
            }
        }
    }

    /** @return the renderer's actions by name */
    public HTMLRendererActions getActions() {
        if (fActions == null) {
            fActions = new HTMLRendererActions(this);
        }
        return fActions;
    }

    /** Sets the id under which the renderer's component is registered. */
    public void setBrowserId(int id) {
        fBrowserId = id;
    }

    /** The page is shown by Swing's HTML view, which runs no scripts. */
    public boolean canExecuteScripts() {
        return fEngine != null && fEngine.canExecuteScripts();
    }

    /** Does nothing: the page runs no scripts (see canExecuteScripts). */
    public void executeScript(String script) {
        if (fEngine != null) {
            fEngine.executeScript(script);
        }
    }

    /** @return null: the page runs no scripts (see canExecuteScripts) */
    public String executeScriptWithReturn(String script) {
        return fEngine != null ? fEngine.executeScriptWithReturn(script) : null;
    }

    public String getSelectedText() {
        return fEngine != null ? fEngine.getSelectedText() : fPane.getSelectedText();
    }

    /** Links are no longer followed. */
    public void disableNavigation() {
        fNavigationDisabled = true;
        if (fEngine != null) {
            fEngine.disableNavigation();
        }
    }

    /** The reload action calls the listener instead of showing the page again. */
    public void setReloadActionListener(ActionListener listener) {
        fReloadActionListener = listener;
    }

    /** Drops the listeners and the page. */
    public void dispose() {
        fMouseOverLinkListeners.clear();
        fPageChangedListeners.clear();
        fReloadActionListener = null;
        fJarFileLinkListeners.clear();
        fHistory.clear();
        fHistoryIndex = -1;
        fPane.setText("");
        if (fEngine != null) {
            fEngine.dispose();
        }
    }

    public void setWaitCursor(boolean wait) {
        if (fEngine != null) {
            fEngine.setWaitCursor(wait);
        }
        fPane.setCursor(wait ? Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR) : null);
    }

    public void setFont(java.awt.Font font) {
        super.setFont(font);
        if (fPane != null && font != null) {
            fPane.setFont(font);
            fPane.putClientProperty(MJEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
        }
        if (fEngine != null && font != null) {
            fEngine.setHTMLFont(font);
        }
    }

    public void requestFocus() {
        fPane.requestFocus();
    }

    public void addMouseOverLinkListener(ActionListener listener) {
        fMouseOverLinkListeners.add(listener);
    }

    public void removeMouseOverLinkListener(ActionListener listener) {
        fMouseOverLinkListeners.remove(listener);
    }

    public void addPageChangedListener(PageChangedListener listener) {
        fPageChangedListeners.add(listener);
    }

    public void removePageChangedListener(PageChangedListener listener) {
        fPageChangedListeners.remove(listener);
    }

    private void fireMouseOverLink(String url) {
        ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, url);
        Object[] listeners = fMouseOverLinkListeners.toArray();
        for (int i = 0; i < listeners.length; i++) {
            ((ActionListener) listeners[i]).actionPerformed(e);
        }
    }

    private void firePageChanged() {
        PageChangedListener.PageChangedEvent e = new PageChangedListener.PageChangedEvent(
            getCurrentPageTitle(), fCurrentLocation == null ? "" : fCurrentLocation, false);
        Object[] listeners = fPageChangedListeners.toArray();
        for (int i = 0; i < listeners.length; i++) {
            ((PageChangedListener) listeners[i]).pageChanged(e);
        }
    }

    // Scrolls the page to the anchor of that name
    public void scrollToTarget(String anchor) {
        fPane.scrollToReference(anchor);
    }
}
