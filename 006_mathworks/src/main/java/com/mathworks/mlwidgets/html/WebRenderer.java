/*
 * Embeds a Mozilla browser canvas from the WebRenderer library as an HTML renderer for the MATLAB
 * desktop, with navigation, history, printing, search, script execution and proxy support. The
 * first call that loads a URL or HTML text starts a background thread that spawns the browser and
 * registers listeners, then moves to the event dispatch thread to add the canvas and drain a queue
 * of deferred load requests. Browser events come back through inner listener classes, which keep a
 * history counter, rewrite links in help documents, send external links and PDFs elsewhere, and
 * pass matlab: URLs to the MATLAB console. Most state lives in fields shared by these listeners,
 * so loads, navigation flags and history updates depend on each other's order.
 */
package com.mathworks.mlwidgets.html;

import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.desk.DTClientBase;
import com.mathworks.mwswing.desk.DTClientProperty;
import com.mathworks.services.Prefs;
import com.mathworks.util.NativeUtil;
import com.webrenderer.BrowserFactory;
import com.webrenderer.IBrowserCanvas;
import com.webrenderer.IMozillaBrowserCanvas;
import com.webrenderer.ProxySetting;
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

import java.awt.BorderLayout;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.jar.JarFile;

import javax.swing.SwingUtilities;

/**
 * Until a URL or HTML text is first requested, fBrowser stays null, and most public methods return
 * a neutral value (false, null, "" or -1) in that state.
 */
class WebRenderer extends HTMLRendererSupport
{
    private IBrowserCanvas fBrowser;
    private HTMLRenderer fParent;
    private MJPopupMenu fPopupMenu;
    private WebRendererCachedBrowser fCachedBrowser;
    /**
     * The URL last requested through setCurrentLocation, cleared when a document finishes loading;
     * onLoadIntercept and the prompt listener treat a non-null value as a load the caller started,
     * not a link click.
     */
    private String fPendingUrl;
    private boolean fNavigationEnabled = true;
    /**
     * Only used when navigation is disabled, because the HTML then goes straight to the browser
     * and not into fCachedBrowser, so getHtmlText needs this copy.
     */
    private String fCurrentHtmlText = null;
    /**
     * Set by the first load intercept of a page and cleared on document complete, so the cached
     * title and URL are reset once per page and not again on later intercepts.
     */
    private boolean fDocumentLoading = false;
    private static final int NOT_NAVIGATING = 0;
    private static final int NAVIGATING_BACK = 1;
    private static final int NAVIGATING_FORWARD = 2;
    private static final int NAVIGATING_RELOAD = 3;
    /**
     * One of the four NAVIGATING constants; back, forward and reload set it so onDocumentComplete
     * does not count those loads as new history entries.
     */
    private int fNavigating = NOT_NAVIGATING;
    /**
     * Static, so a user's approval of matlab: calls from one web page is shared by every instance
     * and holds only while sMatlabProtocolLocation still equals the current location.
     */
    private static boolean sMatlabProtocolOK = false;
    private static String sMatlabProtocolLocation = null;
    private Matlab fMatlab = new Matlab();
    private PDFFileHandler fPdfFileHandler;

    private static String sLanguage = Locale.getDefault().getLanguage();
    /**
     * Font sizes set in setHTMLFont go to these language groups as well as to the default locale's
     * language.
     */
    private static String[] sLanguageFonts =
        {
            "x-western",
            "ja",
        };

    static {
        // Runs once when the class loads, before any browser is spawned, pointing the browser
        // profile at the preferences directory and registering license data with BrowserFactory.
        BrowserFactory.setProfilePath(new File(Prefs.getPropertyDirectory()));
        BrowserFactory.setLicenseData("<license-user>", "<license-key>");
    }
    /**
     * Holds a font requested before the browser exists; the setup runnable on the event dispatch
     * thread applies it after the canvas is added.
     */
    private Font fInitialFont = null;
    private Thread fSetupThread;
    /**
     * Starts at -1 so the first completed document brings it to 0; canGoBack needs it above 0.
     */
    private int fHistoryPos = -1;
    /**
     * Runnables queued until setup ends; set to null by getNextPostSetupThread once drained, and
     * that null is how later callers know setup is done.
     */
    private List<Runnable> fAfterSetup = new ArrayList<>();
    private String fOverLink = null;
    /**
     * Integer arithmetic, so at 96 dpi the factor is 96*15/96 = 15, and at 120 dpi 1800/96
     * truncates to 18; scroll positions are multiplied by it before scrollTo.
     */
    private static long sTwipConversionFactor =
    Toolkit.getDefaultToolkit().getScreenResolution() * 15 / 96;

    /**
     * Returns the fully qualified names of the three WebRenderer classes this renderer depends on.
     */
    static String[] getClassNames()
    {
        return new String[] {
            "com.webrenderer.BrowserFactory",
            "com.webrenderer.IBrowserCanvas",
            "com.webrenderer.IMozillaBrowserCanvas"
        };
    }

    private static void setMLRoot(String root) {
        HTMLRenderer.setMatlabRoot(root);
    }

    /**
     * Only sets the parent, layout and white background; no browser is created here, so building a
     * renderer costs nothing until content is requested.
     */
    HTMLRendererSupport createRenderer(HTMLRenderer parent)
    {
        fParent = parent;
        setLayout(new BorderLayout());
        setBackground(Color.white);
        return this;
    }

    /**
     * The methods below are used to initialize Mozilla in a background thread.
     *
     * createWebRenderer will start a background init thread which we assume is done once
     * fAfterSetup is null.
     *
     * Before any operations which require a Mozilla instance, wrap the operation in a
     * Runnable and pass it to addPostSetupThread.  If the post-setup thread is already done, it
     * will return false and Runnable should be run immediately.
     */
    private synchronized void createWebRenderer()
    {
        // Synchronized and guarded by the null check, so repeated load requests start the setup
        // thread only once per instance.
        if (fSetupThread == null) {
            fSetupThread = new Thread(new SetupThread());
            fSetupThread.start();
        }
    }

    private synchronized boolean addPostSetupThread(Runnable runnable)
    {
        // Returns false once the queue has been drained, telling the caller to run the runnable
        // itself instead of queuing it.
        if (fAfterSetup != null) {
            fAfterSetup.add(runnable);
            return true;
        }
        return false;
    }

    private synchronized Runnable getNextPostSetupThread()
    {
        // Get the next Runnable to run.
        if (fAfterSetup != null && fAfterSetup.size() > 0) {
            return fAfterSetup.remove(0);
        }
        // Clearing the queue here, inside the same synchronized method that found it empty, means
        // no runnable can be added after the final drain check and then be lost.
        fAfterSetup = null;
        return null;
    }

    private class SetupThread implements Runnable
    {
        /**
         * Runs on its own thread: spawns the browser, configures it and attaches listeners, then
         * hands the Swing work to the event dispatch thread.
         */
        public void run()
        {
            // Initialize a new Webrenderer instance.

            // Set the location of the WebRenderer native files
            BrowserFactory.setHomeDirectory(HTMLRenderer.getMatlabRoot() + File.separator + "sys");
            BrowserFactory.setWebRendererDirectoryName("webrenderer");
            // Spawn a Mozilla browser
            fBrowser = BrowserFactory.spawnMozilla();

            // Tell WebRenderer how to detect the default charset.
            // Needed for Japanese only:
            if (sLanguage.equals("ja"))
            {
                // Only under a Japanese default locale does the browser get a universal charset
                // detector plus MATLAB's native character encoding as the default charset.
                fBrowser.setPrefProperty(
                    "intl.charset.detector", "universal_charset_detector");
                fBrowser.setPrefProperty(
                    "intl.charset.default", NativeUtil.getMatlabCharEncoding());
            }

            // Set up MATLAB Protocol Listener
            fBrowser.registerProtocol("matlab", new MatlabProtocolListener());

            // The cache wraps the browser cast to IMozillaBrowserCanvas, so spawnMozilla must
            // return that type.
            fCachedBrowser = new WebRendererCachedBrowser((IMozillaBrowserCanvas)fBrowser);
            fBrowser.addBrowserListener(new MyBrowserListener());
            fBrowser.addNetworkListener(new MyNetworkListener());
            fBrowser.enableDefaultContextMenu(false);
            fBrowser.addMouseListener(new MyMouseListener());
            fBrowser.addPromptListener(new MyPromptListener());
            fBrowser.addKeyListener(new MyKeyListener());

            // Created after fBrowser is assigned, because the handler gets this renderer and
            // onLoadIntercept hands PDF URLs to it.
            fPdfFileHandler = new DefaultPDFFileHandler(WebRenderer.this);

            // Update proxy properties
            setWebRendererProxySettings();
            // Keeps proxy settings current: every proxy preference change calls
            // setWebRendererProxySettings again.
            HTMLPrefs.addProxyListener(new MatlabProxyListener());

            // The listeners attach to the first Canvas found inside the browser component, not
            // necessarily the browser component itself.
            final Canvas canvas = findCanvas((Canvas)fBrowser);
            if (canvas != null) {
                canvas.addHierarchyListener(new WebRendererHierarchyListener());
                canvas.addComponentListener(new WebRendererCanvasComponentAdapter());
            }

            // Adding the canvas and running queued loads must happen on the event dispatch thread;
            // this thread only spawned and configured the browser.
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    add((Canvas)fBrowser, BorderLayout.CENTER);
                    validate();

                    // Applies a font that setHTMLFont stored while fBrowser was still null.
                    if (fInitialFont != null)
                    {
                        setHTMLFont(fInitialFont);
                    }

                    // Run any post-setup operations that were posted:
                    Runnable nextThread = getNextPostSetupThread();
                    // Each runnable is taken under the lock one at a time, so runnables queued
                    // while the drain is running are still run in order.
                    while (nextThread != null) {
                        nextThread.run();
                        nextThread = getNextPostSetupThread();
                    }
                }
            });
        }
    }

    /**
     * Marks the nearest DTClientBase ancestor as heavyweight the first time one exists; the flag
     * stops it being set again on later hierarchy changes.
     */
    private class WebRendererHierarchyListener implements HierarchyListener
    {
        private boolean fSetHeavyweight = false;

        public void hierarchyChanged(HierarchyEvent event)
        {
            if (!fSetHeavyweight) {
                Container parent = SwingUtilities.getAncestorOfClass(DTClientBase.class,
                                                                     WebRenderer.this);
                if (parent != null) {
                    ((DTClientBase)parent).putClientProperty(DTClientProperty.HEAVYWEIGHT,
                                                           Boolean.TRUE);
                    fSetHeavyweight = true;
                }
            }
        }

    }

    private class WebRendererCanvasComponentAdapter extends ComponentAdapter
    {
        /**
         * If the inner canvas gets hidden while this renderer is still on screen, it is made
         * visible again so the page does not go blank.
         */
        public void componentHidden(ComponentEvent event) {
            if (isShowing()) {
                event.getComponent().setVisible(true);
            }
        }
    }

    /**
     * Depth-first search through nested containers that returns the first Canvas found; null input
     * returns null because instanceof fails.
     */
    private Canvas findCanvas(Component component)
    {
        if (component instanceof Canvas) {
            return (Canvas)component;
        } else if (component instanceof Container) {
            int count = ((Container)component).getComponentCount();
            for (int i = 0; i < count; i++) {
                Canvas canvas = findCanvas(((Container)component).getComponent(i));
                if (canvas != null) {
                    return canvas;
                }
            }
        }
        return null;
    }

    /**
     * Passes visibility on to the inner canvas as well; before setup fBrowser is null, findCanvas
     * returns null and only this component changes.
     */
    public void setVisible(boolean visible)
    {
        super.setVisible(visible);

        final Canvas canvas = findCanvas((Canvas)fBrowser);
        if (canvas != null) {
            canvas.setVisible(visible);
        }
    }

    void setHTMLFont(Font font)
    {
        // With no browser yet, the font is only stored and later applied by the setup runnable.
        if( fBrowser == null ) {
            fInitialFont = font;
        } else {
            // Sets the default font and the variable and fixed sizes for the locale's language and
            // for each entry of sLanguageFonts, so one size covers all of them.
            String fontName = MJUtilities.getOSFontName(font.getFamily());
            fBrowser.setPrefProperty("font.default", fontName);
            int fontSize = font.getSize();
            fBrowser.setPrefProperty("font.size.variable." + sLanguage, fontSize);
            fBrowser.setPrefProperty("font.size.fixed." + sLanguage, fontSize);

            for (String setting : sLanguageFonts) {
                fBrowser.setPrefProperty("font.size.variable." + setting, fontSize);
                fBrowser.setPrefProperty("font.size.fixed." + setting, fontSize);
            }
        }
    }

    /**
     * Needs both the browser's own history and the local counter; for example after two loads
     * fHistoryPos is 1 and going back is allowed, after one load it is 0 and going back is not.
     */
    boolean canGoBack(String currentLocation)
    {
        if (fBrowser == null) {
            return false;
        }
        return fBrowser.canGoBack() && fHistoryPos > 0;
    }

    boolean canGoForward(String currentLocation)
    {
        if (fBrowser == null) {
            return false;
        }
        return fBrowser.canGoForward();
    }

    void goBack()
    {
        if( fBrowser == null ) {
            return;
        }
        // The flag is set before goBack so that the completed document is not counted as a new
        // page; the counter is then moved by hand.
        fNavigating = NAVIGATING_BACK;
        fBrowser.goBack();
        fHistoryPos--;
    }

    void goForward()
    {
        if( fBrowser == null ) {
            return;
        }
        fNavigating = NAVIGATING_FORWARD;
        fBrowser.goForward();
        fHistoryPos++;
    }

    void reload()
    {
        reload(true);
    }

    /**
     * With updateCache false the cached HTML is left as it is; onDocumentComplete uses that form
     * when it forces a reload.
     */
    private void reload(final boolean updateCache)
    {
        if( fBrowser == null ) {
            return;
        }

        // getURL is checked for null before decoding, because decodeUrl calls startsWith on its
        // argument.
        String url = fBrowser.getURL() == null ? null : decodeUrl(fBrowser.getURL());
        // For cached text documents, change all the class names
        // from highlight -> nohighlight before reloading.
        if (updateCache &&
            url != null &&
            url.startsWith("text:") &&
            !url.equals(getCurrentLocation())) {
            // Only text: pages whose decoded URL differs from the mapped location returned by
            // getCurrentLocation get their highlight class renamed in the cache, so the reload
            // shows no highlighting.
            String html =
                fCachedBrowser.getHTML(url).replace(".highlight", ".nohighlight");
            fCachedBrowser.setHTML(url, html);
        }

        // Marks the load as a reload so onDocumentComplete neither moves the history counter nor
        // forces another reload.
        fNavigating = NAVIGATING_RELOAD;
        fBrowser.reload(0);
    }

    void print()
    {
        if( fBrowser == null ) {
            return;
        }
        // Printing is posted to the event dispatch thread through PrinterJob instead of being run
        // in the caller.
        SwingUtilities.invokeLater(new PrinterJob());
    }

    /**
     * Prefers the DOM selection range; otherwise it takes the active element's inner HTML with
     * tags stripped, and only if both are null asks the browser for its selected text; never
     * returns null.
     */
    String getSelectedText()
    {
        if( fBrowser == null ) {
            return "";
        }
        String text = "";
        IDocument doc = fBrowser.getDocument();
        if (doc == null){
            return "";
        }
        IRange range = doc.getSelectionAsRange();
        String temp;
        if (range != null) {
            temp = range.toString();
        } else {
            temp = doc.getActiveInnerHTML();
                if (temp != null) {
                    // The non-greedy pattern removes each tag on its own, so "<b>x</b>" becomes
                    // "x" instead of the whole string being removed.
                    temp = temp.replaceAll("\\<.*?\\>","");
                }
        }

        if (temp == null) {
            temp = fBrowser.getSelectedText();
        }

        if (temp != null) {
            // Replaces each of four characters, among them the no-break space U+00A0, with a plain
            // space.
            temp = temp.replace('\u00C3', ' ').replace('\u0082', ' ').replace('\u00C2', ' ').replace('\u00A0', ' ');
        }

        text = temp;

        if (text == null) {
            text = "";
        }
        return text;
    }

    private class PrinterJob implements Runnable
    {
        public void run(){
            fBrowser.print(1);
        }
    }

    private void enableDisableEvents() {
        fParent.enableDisableEvents();
    }

    /**
     * Null or empty locations are ignored; otherwise the URL is normalized, remembered as pending,
     * and loaded either after setup or at once on the event dispatch thread.
     */
    void setCurrentLocation(String url)
    {
        if (url == null || url.equals("")) {
            return;
        }

        url = HTMLUtils.getUrlStringFromLocation(url);
        fPendingUrl = url;
        SetLocationThread thread = new SetLocationThread(url);
        createWebRenderer();
        // After setup the load runs directly when already on the event dispatch thread and is
        // posted there from any other thread, so the browser is only driven from that thread.
        if (!addPostSetupThread(thread)) {
            if (SwingUtilities.isEventDispatchThread()) {
                thread.run();
            } else {
                SwingUtilities.invokeLater(thread);
            }
        }
    }

    /**
     * Extends Thread but is only ever run as a Runnable, either from the setup queue or on the
     * event dispatch thread.
     */
    private class SetLocationThread extends Thread
    {
        private String fUrl;
        public SetLocationThread(String url)
        {
            fUrl = url;
        }

        public void run()
        {
            // Stops any load still running so it cannot finish after, and override, the new one.
            fBrowser.stopLoad();
            // Mozilla does not return an failure.  Also, if there's a reference (#) we can't
            // returna failure because the reference may not exist.
            // So, if the URL references a file or a section of a file (#) in a jar file,
            // check to see if it exists and post an linkerr: page.
            if (fUrl.startsWith("jar:") && !doesJarEntryExist(fUrl)) {
                fParent.showLinkErrPage(fUrl);
            } else  {
                fBrowser.loadURL(fUrl);
            }
        }
    }

    /**
     * Only jar:file: URLs with a "!" separator can pass; any other form, or a jar that cannot be
     * opened, counts as not existing.
     */
    private boolean doesJarEntryExist(String url)
    {
        url = decodeUrl(url);

        if (!url.startsWith("jar:file:")) {
            return false;
        }

        int ind;
        if ((ind = url.indexOf("!")) < 0) {
            return false;
        }
        String filename = url.substring(9, ind);
        if (filename.startsWith("///")) {
            filename = filename.substring(3);
        }
        // Skipping two characters drops the "!/" separator, leaving "a/b.html", which goes through
        // HTMLUtils.getFilenameFromURL before the entry lookup.
        url = url.substring(ind + 2);
        // try-with-resources closes the jar on every path; an IOException falls through to return
        // false.
        try (JarFile jf = new JarFile(filename)) {
            return jf.getJarEntry(HTMLUtils.getFilenameFromURL(url)) != null;
        } catch (IOException e) {
        }
        return false;
    }


    /**
     * Once disabled, navigation is never enabled again here; HTML text then bypasses the cache and
     * is loaded directly.
     */
    void disableNavigation()
    {
        fNavigationEnabled = false;
    }

    void clearHistory()
    {
        if( fBrowser == null ) {
            return;
        }
        fBrowser.getHistory().clear();
        // Resets the counter to its starting value so the next completed document becomes position
        // 0 again.
        fHistoryPos = -1;
    }

    String getCurrentLocation()
    {
        if ( fBrowser == null ) {
            return null;
        }
        String url = fBrowser.getURL();
        if( url == null ) {
            url = "";
        }
        // text: URLs are internal cache keys, so they are mapped back through fCachedBrowser to
        // the location the HTML was loaded under.
        if (url.startsWith("text:")) {
            url = fCachedBrowser.getUrl(url);
        }
        return decodeUrl(url);
    }

    String getCurrentPageTitle()
    {
        if( fBrowser == null ) {
            return null;
        }
        String title = fBrowser.getTitle();
        if (title != null) {
            // Strips the font tags that can appear in titles of plain text documents.
            title = title.replaceAll("</?font>", "");
        }
        return title;
    }

    /**
     * An empty location is passed, so the HTML is cached or loaded without a real URL.
     */
    void setHtmlText(String html)
    {
        setHtmlText("", html);
    }

    /**
     * Follows the same deferred path as setCurrentLocation: it starts setup if needed, queues
     * until setup ends, and after that runs on the event dispatch thread.
     */
    void setHtmlText(String url, String html)
    {
        SetHtmlTextThread thread = new SetHtmlTextThread(html, url);
        createWebRenderer();
        if (!addPostSetupThread(thread)) {
            if (SwingUtilities.isEventDispatchThread()) {
                thread.run();
            } else {
                SwingUtilities.invokeLater(thread);
            }
        }

    }

    private class SetHtmlTextThread extends Thread
    {
        private String fText;
        private String fLoc;

        public SetHtmlTextThread(String text, String loc)
        {
            fText = text;
            fLoc = loc;
        }

        public void run()
        {
            fBrowser.stopLoad();
            // With navigation enabled the HTML goes into the cache so back, forward and reload can
            // find it; otherwise it is loaded straight into the browser and kept for getHtmlText.
            if( fNavigationEnabled ) {
                fCachedBrowser.loadHTML(fText, decodeUrl(fLoc));
            } else {
                fCurrentHtmlText = fText;
                fBrowser.loadHTML(fText, fLoc);
            }
        }
    }

    String getHtmlText()
    {
        if( fBrowser == null ) {
            return null;
        }
        String html = null;
        String url = fBrowser.getURL();
        if( url != null ) {
            // Cached text pages are read back from the cache or from fCurrentHtmlText, depending
            // on whether navigation is enabled; about:blank returns null.
            if (url.startsWith("text://")) {
                if( fNavigationEnabled ) {
                    html =  fCachedBrowser.getHTML(url);
                } else {
                    html = fCurrentHtmlText;
                }
            } else {
                if( !url.equals("about:blank") ) {
                    html =  fBrowser.getDocument().getDocumentSource();
                }
            }
        }
        return html;
    }

    /**
     * Only a Mozilla canvas is searched; the return is 1 when findInPage reports a match and -1
     * otherwise, so it is a found flag rather than a position.
     */
    int search(String str, boolean wrapFw, boolean ignoreCase,
                       boolean craseWrap, boolean counting)
    {
        if( fBrowser == null ) {
            return -1;
        }
        int index=-1;

        if (fBrowser.getBrowserType().equals("MOZILLA")) {
            if (((IMozillaBrowserCanvas)fBrowser).findInPage(str, ignoreCase, counting, wrapFw, craseWrap)) {
                index = 1;
            }
        }

        return index;
    }

    /**
     * The page height is widened to long before multiplying by sTwipConversionFactor, so large
     * pages cannot overflow int.
     */
    void scrollToBottom() {
        fBrowser.getDocument().scrollTo(0, ((long)fBrowser.getPageSize().getHeight()) * sTwipConversionFactor);
    }

    /**
     * The same conversion as scrollToBottom is applied to the vertical position.
     */
    public void setVerticalScrollPosition(int verticalPosition)
    {
        fBrowser.getDocument().scrollTo(0, verticalPosition * sTwipConversionFactor);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean canExecuteScripts()
    {
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void executeScript(String script) throws UnsupportedOperationException
    {
        // Waits for the setup thread so fBrowser has been assigned; an interrupt ends the wait
        // early and the interrupt flag is set again.
        if (fSetupThread != null) {
            try {
                fSetupThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        if (fBrowser == null) {
            return;
        }
        fBrowser.executeScript(script);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String executeScriptWithReturn(String script) throws UnsupportedOperationException
    {
        if (fSetupThread != null) {
            try {
                fSetupThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        if (fBrowser == null) {
            return null;
        }
        return fBrowser.executeScriptWithReturn(script);
    }

    /**
     * {@inheritDoc}
     */
    public void dispose()
    {
        // If this HTMLRenderer was never used, then the
        // browser engine was never created.
        if( fBrowser == null ) {
            return;
        }
        // Destroy the browser engine instance in order
        // to destroy any browser engine instance threads.
        BrowserFactory.destroyBrowser(fBrowser);
    }

    /**
     * Runs when a document finishes loading: it fixes help links, updates history and clears the
     * per-load state.
     */
    private class MyNetworkListener extends NetworkAdapter
    {
        public void onDocumentComplete(NetworkEvent evt)
        {
            // A text: URL is mapped to its real location before the jar:/file: check, so cached
            // help pages are also fixed.
            String url = HTMLUtils.getCanonicalUrl(evt.getURL());
            if (url.startsWith("text:")) {
                url = fCachedBrowser.getUrl(url);
            }
            // Document populated - fix anchors if from HelpFileLocations
            if (fParent.getJarFileLinkListener() != null &&
                (url.startsWith("jar:") || url.startsWith("file:"))) {
                IDocument doc = fBrowser.getDocument();
                // A null document URL means the DOM was not filled; the reload is forced only
                // once, since that reload sets NAVIGATING_RELOAD and the next completion will not
                // post another.
                if (doc.getURL() == null) {
                    if (fNavigating != NAVIGATING_RELOAD) {
                        // WebRenderer sometimes does not populate the
                        // dom tree on navigation, so force a reload.
                        final WebRenderer that = WebRenderer.this;
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                that.reload(false);
                            }
                        });
                    }
                } else {
                    try {
                        fixDocumentLinks(doc, new HashSet<String>());
                    } catch (NullPointerException e) {
                        // If it happens, leave the links as they are.
                    }
                }
            }


            // Completions of matlab: URLs leave history and the navigation flag untouched; other
            // loads add a history entry only if not started by back, forward or reload.
            if (!url.startsWith("matlab:")) {
                if( fNavigating == NOT_NAVIGATING ) {
                    fHistoryPos++;
                }
                fNavigating = NOT_NAVIGATING;
            }
            enableDisableEvents();
            // Clearing the pending URL here is what lets onLoadIntercept treat later loads as link
            // clicks.
            fPendingUrl = null;
            fDocumentLoading = false;
        }
    }

    /**
     * Rewrites file: and ".." anchors in the document and then in each child frame, passing the
     * same seen set down so a frame URL already visited is not walked again.
     */
    private void fixDocumentLinks(IDocument document, Set<String> seen)
    {
        IElementCollection elements = document.getAnchors();
        String parentURL = decodeUrl(document.getURL());
        if (parentURL.startsWith("text:")) {
            parentURL = fCachedBrowser.getUrl(parentURL);
        }

        if (elements != null) {
            for (int i=0; i<elements.length(); i++) {
                IElement anchor = elements.item(i);
                String href = anchor.getAttribute("href", 0);
                // Fix any link that starts with file: or contains ..
                if (href != null && (href.startsWith("file:") || href.indexOf("..") > -1)) {
                    href = fParent.getJarFileLinkListener().getRealFilename(parentURL, href);
                    if (!href.startsWith("file") && !href.startsWith("jar")) {
                        href = "file:///" + href;
                    }
                    anchor.setAttribute("href", href, 0);
                }
            }
        }
        // Fix any link in the child documents (frames)
        seen.add(document.getURL());

        IDocument docs[] = document.getChildFrames();
        if (docs != null) {
            for (IDocument doc : docs) {
                if (doc.getURL() != null) {
                    // Frames without a URL are skipped, and the seen set keeps frames that contain
                    // each other from recursing forever.
                    if (!seen.contains(doc.getURL())) {
                        fixDocumentLinks(doc, seen);
                    }
                }
            }
        }
    }


    /**
     * Only alert dialogs (type 0) with one of the two endings are blocked; every other prompt is
     * shown as usual.
     */
    private class MyPromptListener implements PromptListener
    {
        public void onPromptDialog(PromptEvent evt) {
            // Block the alert shown for an unknown protocol or a missing page
            // and show the linkerr page instead.
            if (evt.getDialogType() == 0 &&
                (evt.getDialogText().endsWith("is not a registered protocol.") ||
                 evt.getDialogText().endsWith("Please check the name and try again."))) {
                evt.blockPromptDialog();
                // show the linkerr page.
                fParent.showLinkErrPage(fPendingUrl);
            }
        }
    }

    private class MyKeyListener extends KeyAdapter
    {
         public void onKeyDown(KeyEvent evt)
         {
             // If the backspace key is pressed and the focus is not on
             // an input field, then go back one page in history.
             if (evt.getKeyChar() == 8) {
                 // The caret element has a value only for input fields, so backspace goes back
                 // only when no such field has focus.
                 IElement el = fBrowser.getElementAtCaretPosition(true);
                 if (el == null || el.getValue() == null) {
                     goBack();
                 }
             }
        }
    }

    private class MyMouseListener extends MouseAdapter
    {
        public void onMouseUp(MouseEvent evt)
        {
            // Events are refreshed for any non-zero button, a click not on a link, or a link to
            // the current page; a left click on a link to another page is left to
            // onDocumentComplete.
            if (evt.getButton() != 0 || fOverLink == null || isLinkOnCurrentPage(fOverLink)) {
                enableDisableEvents();
            }
            if( evt.isPopupTrigger() ) {
                // The popup menu is created from the parent on first use and reused after that.
                if(fPopupMenu == null) {
                    fPopupMenu = fParent.createPopupMenu();
                }
                fPopupMenu.show(evt.getComponent(), evt.getX(), evt.getY());
            }
        }
    }

    private boolean isLinkOnCurrentPage(String link)
    {
        String url = fBrowser.getURL();
        if (url == null) {
            return false;
        }
        int pos = url.indexOf("#");
        if (pos > -1) {
            url = url.substring(0, pos);
        }
        pos = link.indexOf("#");
        if (pos > -1) {
            link = link.substring(0, pos);
        }
        return url.equals(link);
    }

    /**
     * matlab: commands are not decoded, so their percent signs and plus signs reach MATLAB as
     * written; decoding failures return the input unchanged, and the input must not be null.
     */
    private String decodeUrl(String input) {
        if (!input.startsWith("matlab:")) {
            try {
                return URLDecoder.decode(input, "UTF-8");
            } catch (Exception e) {
            }
        }
        return input;
    }

    private class MyBrowserListener extends BrowserAdapter
    {
        /**
         * The URL and title of the current page, gathered from separate events and reported
         * together once both are set.
         */
        private String fUrl = null;
        private String fTitle = null;

        public void onURLChange(BrowserEvent evt)
        {
            fUrl = decodeUrl(evt.getURL());
            notifyPageChangedListeners();
        }

        public void onTitleChange(BrowserEvent evt) {
            fTitle = evt.getTitle();
            // Remove font tags.  Normally when in a plain text doc in the
            // viewer, WebRenderer encoding the title with whatever font was
            // selected.
            fTitle = fTitle.replaceAll("</?font>", "");
            // An empty title falls back to the current URL; the find dialog title is updated only
            // when the result is not null.
            if (fTitle.equals("")) {
                fTitle = fUrl;
            }
            if (fTitle != null) {
                fParent.resetFindDialogTitle(fTitle);
            }
            notifyPageChangedListeners();
        }

        public void onLinkChange(BrowserEvent evt)
        {
            String link = evt.getLink();
            // Null, empty or "done" link text means the pointer left a link; the status bar is
            // told whether it was over one before fOverLink is cleared.
            if( link == null || link.length() == 0 ||
                                link.equalsIgnoreCase("done") )  {
                fParent.updateStatusBar(link, false, fOverLink != null);
                fOverLink = null;
            } else {
                fParent.updateStatusBar(evt.getLink(),false, true);
                fOverLink = link;
            }
        }

        /**
         * Listeners are told only when both URL and title are known and neither is about:blank, so
         * the half-loaded states in between are not reported.
         */
        private void notifyPageChangedListeners()
        {
            String url = fUrl;
            String title = fTitle;
            if (url != null && title != null &&
                !url.equals("about:blank") && !title.equals("about:blank")) {
                for(int i=0;i<fParent.fPageChangedListeners.size();i++) {
                    ((PageChangedListener)fParent.fPageChangedListeners.elementAt(i)).pageChanged(
                        new PageChangedListener.PageChangedEvent(title, url, false));
                }
            }
        }

        public void onLoadIntercept(BrowserEvent evt)
        {
            if (!fDocumentLoading) {
                // We've been told to load this document which is the beginning of
                // a new "page" so that's a good time to clear out the cached
                // title and url.  We are checking the flag because there's another
                // notification after the page's contents are fully loaded but we don't
                // want to clear at that time.
                fUrl = null;
                fTitle = null;
            }
            fDocumentLoading =  true;

            String url = evt.getURL();

            // Handling external links
            if( fParent.getUseSystemBrowserForExternalLinks() &&
                    isExternalLink(url) &&
                    fPendingUrl == null &&
                    !url.endsWith(".pdf") ) {
                // External links go to MATLAB's web command, only when they were clicked (no
                // pending URL) and not for PDFs; for example "it's" becomes it''s inside the
                // quotes.
                evt.blockLoad();
                // Quotes are doubled so the URL stays a single MATLAB string literal.
                fMatlab.evalConsoleOutput("web('" + url.replace("'", "''") + "');");
            } else {
                url = decodeUrl(url);
                // Try to handle a PDF file ourselves.
                if(  url.endsWith(".pdf") ) {
                    // PDFs are always blocked here and opened by the PDF handler, with the browser
                    // canvas's window as the dialog parent.
                    evt.blockLoad();
                    fPdfFileHandler.open((Frame)SwingUtilities.windowForComponent(fBrowser.getCanvas()), url);
                } else if (fParent.getJarFileLinkListener() != null &&
                    fPendingUrl == null && url.startsWith("file:///") &&
                    fNavigating == NOT_NAVIGATING) {
                    // Find the real parent of this file and create the full file path.
                    String base = getCurrentLocation();
                    // Only when the current page is itself a file: URL is the load swapped for the
                    // resolved path through setCurrentLocation; otherwise it goes ahead unchanged.
                    if (base.startsWith("file:")) {
                        // Stop loading this one and load fixed up url.
                        evt.blockLoad();
                        setCurrentLocation(fParent.getJarFileLinkListener().getRealFilename(base, url));
                    }

                }
            }
        }

        /**
         * Only http, https and ftp count as external; file:, jar:, matlab: and text: URLs stay in
         * this browser.
         */
        private boolean isExternalLink(String url) {
            return url.startsWith("http://") ||
                   url.startsWith("https://") ||
                   url.startsWith("ftp://");
        }
    }

    /**
     * Handles matlab: URLs by evaluating them in the MATLAB console, asking the user first when
     * the current page is not one of the local schemes listed in onOpen.
     */
    private class MatlabProtocolListener implements ProtocolListener
    {
        public void onOpen(ProtocolEvent evt)
        {
            // Stops the browser's own load so it does not try to show the matlab: URL as a page.
            fBrowser.stopLoad();

            boolean safeLocation = true;

            // matlab: protocol calls from web pages that are not local documents
            // need the user's confirmation.
            String currentLocation = getCurrentLocation();
            // safeLocation stays true for a null or empty location and for file:, jar:, matlab:,
            // linkerr:, text: and about:blank pages.
            if(currentLocation != null) {
                if( !currentLocation.equals("") &&
                        !currentLocation.startsWith("file:") &&
                        !currentLocation.startsWith("jar:") &&
                        !currentLocation.startsWith("matlab:") &&
                        !currentLocation.startsWith("linkerr:") &&
                        !currentLocation.startsWith("text:") &&
                        !currentLocation.equals("about:blank")  ) {
                    safeLocation = false;
                    // The dialog is skipped only when approval was given for this exact location;
                    // a different location clears the earlier approval first, and cancelling
                    // leaves it cleared.
                    if(!sMatlabProtocolOK || !currentLocation.equals(sMatlabProtocolLocation)){
                        // we are on a webpage we D0 NOT trust (in which matlab: protocol calls
                        // are not permitted); the user's answer applies to this page only
                        sMatlabProtocolOK = false;
                        sMatlabProtocolLocation = null;
                        java.awt.Window parent = SwingUtilities.windowForComponent(fParent);
                        if ( MJOptionPane.showConfirmDialog(parent, HTMLUtils.sRes.getString("alert.security_warning"),HTMLUtils.sRes.getString("alert.security_warning_title"), MJOptionPane.OK_CANCEL_OPTION, MJOptionPane.WARNING_MESSAGE) == MJOptionPane.OK_OPTION ) {
                            sMatlabProtocolOK = true;
                            sMatlabProtocolLocation = currentLocation;
                        }
                    }
                }
            }
            // The command is the URL minus its 7-character "matlab:" prefix; POST data is appended
            // as a quoted argument, so "matlab:foo" with data "a=1" evaluates foo('?a=1').
            if(sMatlabProtocolOK || safeLocation) {
                String command = evt.getURL();
                String data = evt.getPOSTData();
                if( data != null && !data.equals("")){
                    // Quotes are doubled so the data stays a single MATLAB string literal.
                    data = "('?"+data.replace("'", "''")+"')";
                }
                if( data == null ) {
                    data = "";
                }
                fMatlab.evalConsoleOutput(command.substring(7)+data);
            }
        }
    }

    /**
     * A port that does not parse returns early and leaves the browser's proxy state as it was;
     * otherwise the proxy is set and enabled, or disabled when proxies are off.
     */
    private void setWebRendererProxySettings()
    {
        if (HTMLPrefs.getUseProxy()) {
            String host = HTMLPrefs.getProxyHost();
            int port;
            try {
                port = Integer.parseInt(HTMLPrefs.getProxyPort());
            } catch (NumberFormatException x) {
                return;
            }
            // 31 selects all proxy protocols.
            ProxySetting setting = new ProxySetting(31, host, port);
            fBrowser.setProxyProtocol(setting);
            fBrowser.enableProxy();
        } else {
            fBrowser.disableProxy();
        }
    }

    /**
     * Registered in the setup thread; each proxy preference change applies the new settings to
     * this browser.
     */
    private class MatlabProxyListener implements ActionListener
    {
        public void actionPerformed(ActionEvent evt)
        {
            setWebRendererProxySettings();
        }
    }
}
