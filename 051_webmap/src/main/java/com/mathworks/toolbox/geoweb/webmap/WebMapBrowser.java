/*
 * Hosts an HTML component inside a MATLAB desktop client window that shows web maps, and keeps a
 * static registry of open instances plus the one most recently activated. The constructor
 * registers the instance at once but builds the UI later on the event dispatch thread. Until then,
 * setCurrentLocation, setHtmlText and executeScript queue BrowserAction objects, and flushQueue
 * replays them once the HTMLBrowserPanel exists. Listeners on the HTML component drive the title,
 * the status bar, the wait cursor and the page-loaded flag. createBrowser runs construction
 * through invokeAndWait and reuses the active browser once the preference-defined tab maximum is
 * reached.
 */
package com.mathworks.toolbox.geoweb.webmap;

import com.mathworks.html.HtmlComponent;
import com.mathworks.html.HtmlComponentClient;
import com.mathworks.html.HtmlDataListener;
import com.mathworks.html.HtmlPanel;
import com.mathworks.html.HtmlUtils;
import com.mathworks.html.PageChangedEvent;
import com.mathworks.html.PageChangedListener;
import com.mathworks.html.StatusTextChangedEvent;
import com.mathworks.html.StatusTextListener;
import com.mathworks.html.Url;
import com.mathworks.jmi.AWTUtilities;
import com.mathworks.jmi.Matlab;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mde.webbrowser.WebBrowserGroup;
import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.mlwidgets.html.HTMLBrowserPanel;
import com.mathworks.mlwidgets.html.HTMLPrefs;
import com.mathworks.mlwidgets.html.HTMLRenderer;
import com.mathworks.mlwidgets.html.HTMLUtils;
import com.mathworks.mlwidgets.html.HtmlActionsToolBar;
import com.mathworks.mlwidgets.html.HtmlComponentFactory;
import com.mathworks.mlwidgets.html.HtmlConversionUtils;
import com.mathworks.mlwidgets.html.MJHtmlPanel;
import com.mathworks.mlwidgets.html.MJHtmlPanelPopupListener;
import com.mathworks.mlwidgets.html.OpenUrlInBrowser;
import com.mathworks.mlwidgets.html.StatusChangedListener;
import com.mathworks.mwswing.MJStatusBar;
import com.mathworks.util.PostVMInit;
import com.mathworks.mwswing.desk.DTClientAdapter;
import com.mathworks.mwswing.desk.DTClientBase;
import com.mathworks.mwswing.desk.DTClientEvent;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.util.List;
import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * MATLAB web browser.
 */
public class WebMapBrowser extends DTClientBase implements HtmlComponentClient {
    
    //*********************************************************************************
    // Types and constants
    //*********************************************************************************
    public static enum RendererType { HTMLRENDERER, HTMLPANEL }
    
    /**
     * Deferred work that needs the browser panel. doWhenReady either queues it or posts it to the
     * event dispatch thread, and it is always handed the panel built in finishBuildingEdt.
     */
    private interface BrowserAction {
        public void whenReady(HTMLBrowserPanel browserPanel);
    }
    
    //*********************************************************************************
    // Fields
    //*********************************************************************************
    
    // Remembers the active web browser
    private static WebMapBrowser sActiveBrowser;
    /**
     * Each instance is added here when constructed and removed when its desktop client closes.
     * CreateBrowser.run compares its size with the tab maximum, and its last element becomes
     * active when the active browser closes. Vector methods are synchronized.
     */
    private static List<WebMapBrowser> sBrowsers = new Vector<WebMapBrowser>();
    
    // The panel containing the browser and (optionally) toolbars
    private HTMLBrowserPanel fBrowser;
    
    // Status bar shared by the browser and its popups (if any)
    private MJStatusBar fStatusBar;
    
    // Queue of actions to be performed on the browser when it is ready
    private Vector<BrowserAction> fQueue = new Vector<BrowserAction>();
    
    // Used to check if the page is fully loaded
    private boolean pageIsLoaded = false;
        
    //*********************************************************************************
    // Construction
    //*********************************************************************************
    
    private WebMapBrowser(boolean aUsingToolbar, boolean aUsingAddressBox) {
        // Passing null makes finishBuildingEdt build a fresh HTML component through
        // buildHtmlComponent.
        this(null, aUsingToolbar, aUsingAddressBox);
    }
    
    /**
     * Does the desktop setup synchronously but defers the HTML component and panel to the event
     * dispatch thread, so fBrowser is still null when the constructor returns. A non-null
     * component is only passed for popups of an existing panel.
     */
    private WebMapBrowser(final HtmlComponent aHtmlComponent, final boolean aUsingToolbar, 
                            final boolean aUsingAddressBox) {
        setLayout(new BorderLayout());
        final String name = "Web Browser";
        setName(name);
        setClientName(getName());
               
        // The status bar is handled by this client itself
        fStatusBar = new MJStatusBar();
        fStatusBar.setName("HTML Status Bar");
        // The status bar exists before the UI is built, so setStatusText and the mouse-over
        // listener can post updates even while fBrowser is null.
        setStatusBar(fStatusBar);
        
        //This web browser will be the active one until added otherwise
        sActiveBrowser = this;
        // Registration happens before the UI is finished, so the tab maximum check in
        // CreateBrowser also counts browsers that are still being built.
        sBrowsers.add(this);
        
        // Joins the shared web browser group with fixed initial bounds. The flags that follow
        // allow several instances and keep the client out of menu merging, user undocking and
        // reopening.
        setGroup(WebBrowserGroup.getInstance());
        setBounds(10, 10, 600, 600);
        setMultipleInstances(true);
        setDontMergeMenu(true);
        setPermitUserUndock(false);
        setDontReopen(true);
        
        // Building is posted with invokeLater, so code that runs right after construction on the
        // event dispatch thread still runs before the UI exists.
        finishBuilding(aHtmlComponent, aUsingToolbar, aUsingAddressBox);
    }
    
    /**
     * Finish building the UI, etc. so that it happens on the event dispatch thread
     */
    private void finishBuilding(final HtmlComponent aHtmlComponent, final boolean aUsingToolbar, 
                                final boolean aUsingAddressBox) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                finishBuildingEdt(aHtmlComponent, aUsingToolbar, aUsingAddressBox);
            }
        });
    }
    
    /**
     * Finish building the UI, etc. - must occur on the event dispatch thread.
     */
    private void finishBuildingEdt(final HtmlComponent aHtmlComponent, final boolean aUsingToolbar, 
                                   final boolean aUsingAddressBox) {
        // The client is added to the desktop before its contents exist. The DTCL listener attached
        // here keeps the static registry and the active browser up to date.
        MLDesktop.getInstance().addClient(this, "Web Map Browser", true, null, true, new DTCL());
        
        // Assemble the components that make up the browser panel (toolbar and address box are optional)
        HtmlComponent htmlComponent = (aHtmlComponent != null) ? aHtmlComponent : buildHtmlComponent();
        // The visitor only acts on MJHtmlPanel components, giving them a popup listener.
        // HTMLRenderer components are left unchanged.
        HtmlConversionUtils.visitBrowser(htmlComponent, new WebBrowserVisitor());
        fBrowser = new HTMLBrowserPanel(htmlComponent, null);
        if (aUsingToolbar) {
            // The toolbar is built from the component's own actions. The address box is only added
            // when a toolbar exists, so asking for an address box without a toolbar shows neither.
            HtmlActionsToolBar toolBar = new HtmlActionsToolBar(fBrowser.getHtmlComponent().getActions());
            add(toolBar, BorderLayout.NORTH);
            if (aUsingAddressBox) fBrowser.addAddressBox(toolBar);
        }
            
        // Add listeners
        fBrowser.addStatusChangedListener(new MyStatusChangedListener());
        htmlComponent.addPageChangedListener(new MyPageChangedListener());
        htmlComponent.addTitleChangedListener(new WebBrowserTitleListener());
        htmlComponent.addStatusTextListener(new MyMouseOverLinkListener());
        
        // Add the browser to this component
        add(fBrowser, BorderLayout.CENTER);
            
        // If there are any queued browser actions, perform them now
        flushQueue(fBrowser);
    }
    
    /**
     * Listener and adapter classes
     */
    private class WebBrowserVisitor implements HtmlConversionUtils.BrowserVisitor {
        public void visitMJHtmlPanel(MJHtmlPanel aPanel) {
            aPanel.setPopupWindowListener(new WebBrowserPopupListener());
        }
        public void visitHTMLRenderer(HTMLRenderer aBrowser) {
        }
    }
	
    /**
     * Each popup window becomes a new WebMapBrowser without toolbar or address box, using the
     * parent MJHtmlPanel as its HTML component. It is constructed directly rather than through
     * createBrowser, so no tab maximum check applies, but it still joins sBrowsers and becomes the
     * active browser.
     */
    private static class WebBrowserPopupListener extends MJHtmlPanelPopupListener {
        protected Container createPopupComponent(MJHtmlPanel aParentHtmlPanel) {
            WebMapBrowser popup = new WebMapBrowser(aParentHtmlPanel, false, false);
            return popup;
        }
    }

    private class WebBrowserOpenUrlInBrowser implements OpenUrlInBrowser {
        public void openInCurrentTab(String aLocation) {
            openUrl(aLocation, false);
        }
        public void openInNewTab(String aLocation) {
            openUrl(aLocation, true);
        }
    }
    
    private void openUrl(String aUrl, boolean aNewTab) {
        openUrl(Url.parseSilently(aUrl), aNewTab);
    }
    
    private void openUrl(Url aUrl, boolean aNewTab) {
        if (aNewTab) {
            // Single quotes are doubled so the URL stays inside the MATLAB string literal
            final String command = "web('" + aUrl.toString().replace("'", "''") + "','-new')";
            Matlab.whenMatlabReady(new Runnable() {
                public void run() {
                    doMatlabEval(command);
                }
            });
        } else {
            setCurrentLocation(aUrl.toString());
        }
    }
    
    private synchronized void doMatlabEval(String aCommand) {
        new Matlab().evalConsoleOutput(aCommand);
    }
    
    /**
     * Passes three candidate types to the factory: the preference-following type first, then the
     * two concrete renderer types.
     */
    private static HtmlComponent buildHtmlComponent() {
        return HtmlComponentFactory.buildHtmlComponent(new HtmlComponentFactory.HtmlComponentType[] {
                HtmlComponentFactory.HtmlComponentType.FOLLOW_PREFERENCE,
                HtmlComponentFactory.HtmlComponentType.HTMLPANEL,
                HtmlComponentFactory.HtmlComponentType.HTMLRENDERER});
    }
    
    //--------------------------------------------------------------------------------
    public String getStatusText() {
        return fStatusBar.getText(); 
    }
    //--------------------------------------------------------------------------------   
    public void setStatusText(String aText) {
        // Copied into a final local so the anonymous Runnable can capture it. The update is always
        // posted to the event dispatch thread, and an empty string clears the bar instead of
        // showing blank text. A null text throws inside the posted Runnable.
        final String fText = aText;
        if (fStatusBar != null){
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    if (fText.length() == 0) {
                        fStatusBar.clearText();
                    } else {
                        fStatusBar.setText(fText);
                    }
                }
            });
        }
    }
    
    //*********************************************************************************
    // Methods
    //*********************************************************************************
    
    /**
     * Returns the active web browser.
     */
    public static WebMapBrowser getActiveBrowser() {
        // Null before any browser is created and again after every browser has closed.
        return sActiveBrowser;
    }
    
    /**
     * Creates a web browser with a toolbar and address box.
     */
    public static WebMapBrowser createBrowser() {
        // Both toolbar and address box are shown. The two-argument overload applies the reuse
        // rule.
        return createBrowser(true, true);
    }
    
    /**
     * Creates a web browser or returns the active one, if the maximum number of
     * allowed browsers has been created.  The toolbar and address box are shown
     * as requested.
     */
    public static WebMapBrowser createBrowser(boolean aUsingToolbar, boolean aUsingAddressBox) {
        // Create the browser on the EDT.
        CreateBrowser browserCreator = new CreateBrowser(aUsingToolbar, aUsingAddressBox);
        // The creator runs through AWTUtilities.invokeAndWait. Whether or not that throws, the
        // result comes from getBrowser, which may return null when creation failed or had not
        // finished.
        try {
            AWTUtilities.invokeAndWait(browserCreator);
        } catch (Throwable t) {
            return browserCreator.getBrowser();
        }
        return browserCreator.getBrowser();
    }
    
    /**
     * Runnable that creates or reuses a browser and records each step in iCreationLog, so
     * getBrowser can report why no browser is available.
     */
    private static class CreateBrowser implements Runnable {
        
        /**
         * Read and written only through the synchronized accessors below, because run executes on
         * the event dispatch thread while getBrowser is called from the creating thread.
         */
        private boolean iInRunMethod = false;
        private StringBuffer iCreationLog = new StringBuffer();
        private boolean iWantToolbar;
        private boolean iWantAddressBox;
        private Throwable iBrowserException;
        private WebMapBrowser iBrowser;
        
        private CreateBrowser(boolean aWantToolbar, boolean aWantAddressBox) {
            iWantToolbar = aWantToolbar;
            iWantAddressBox = aWantAddressBox;
        }
        
        public void run() {
            setInRunMethod(true);
            try {
                iCreationLog.append("\nIn CreateBrowser.run().");
                try {
                    // We must not create too many browsers...
                    if (sBrowsers.size() >= HTMLPrefs.getBrowserTabMaximum()) {
                        // Reuse case: with a tab maximum of 5 and five registered browsers, the
                        // active browser is returned instead of a new one. If sActiveBrowser is
                        // null, the toString call in the next statement throws, and the catch
                        // below logs and stores the exception.
                        iBrowser = sActiveBrowser;
                        iCreationLog.append("\nMaximum number of browsers created, " + 
                                "returning active web browser: ").append(iBrowser.toString());
                    } else {
                        iBrowser = new WebMapBrowser(iWantToolbar, iWantAddressBox);
                        iCreationLog.append("\nCreated new web browser: ").append(iBrowser.toString());
                    }
                } catch (Throwable t) {
                    // Any failure, including errors, is stored rather than rethrown, so run
                    // returns normally and getBrowser decides how to report it.
                    iCreationLog.append("\nEncountered a problem creating a web browser: ").append(t.getMessage());
                    iBrowserException = t;
                }
                iCreationLog.append("\nExiting CreateBrowser.run().  iBrowser is ");
                // Produces either "iBrowser is NOT null" or "iBrowser is null" at the end of the
                // log.
                if (iBrowser != null) iCreationLog.append("NOT ");
                iCreationLog.append("null");
            } finally {
                // Cleared in finally so an exception cannot leave the flag set.
                setInRunMethod(false);
            }
        }
        
        // Let any caller get the browser.
        private WebMapBrowser getBrowser() {
            assertBrowserCreation();
            return iBrowser;
        }
        
        /**
         * Only acts when no browser exists. It notes whether run was still in progress, prints any
         * captured exception, then fails an assertion carrying the whole log. With assertions
         * disabled, the caller just receives null.
         */
        private void assertBrowserCreation() {
            if (iBrowser == null) {
                if (isInRunMethod()) {
                    iCreationLog.append("\nAccessed getBrowser() before run() method completed.");
                }
                
                if (iBrowserException != null) iBrowserException.printStackTrace();                
                assert false : iCreationLog.toString();
            }
        }

        // Tracks whether run() is in progress, to diagnose browser creation.
        private synchronized void setInRunMethod(boolean aInRunMethod) {
            iInRunMethod = aInRunMethod;
        }
        private synchronized boolean isInRunMethod() {
            return iInRunMethod;
        }
    }
    
    /**
     * Add a browser action to be performed when the browser is ready
     */
    private synchronized void doWhenReady(BrowserAction aBrowserAction) {
        // Actions queue while the panel is missing, and also while earlier actions are still
        // queued, so a new action cannot overtake waiting ones. For example, setCurrentLocation
        // followed by executeScript before the UI exists both queue, and flushQueue posts them in
        // that order. The lock is shared with doNextQueueItem, so this check and the add cannot
        // interleave with a removal.
        if ((fBrowser == null) || (!fQueue.isEmpty())) {
            fQueue.add(aBrowserAction);
        } else {
            final BrowserAction action = aBrowserAction;
            final HTMLBrowserPanel browserPanel = fBrowser;
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    action.whenReady(browserPanel);
                }
            });
        }
    }
    
    /**
     * Perform the next item in the action queue (if any)
     * @return true if the queue is not empty after processing the next action
     */
    private synchronized boolean doNextQueueItem(final HTMLBrowserPanel aBrowserPanel) {
        // Removes from the head so actions run in the order they were queued. Each action is
        // posted to the event dispatch thread rather than run inline, so it runs after the current
        // event, such as finishBuildingEdt, completes.
        if (!fQueue.isEmpty()) {
            final BrowserAction action = fQueue.remove(0);
            SwingUtilities.invokeLater(new Runnable(){ 
                public void run() {
                    action.whenReady(aBrowserPanel);
                }
            });
        }
        // The flag is read under the same lock as the removal, so flushQueue stops only when the
        // queue was empty at that moment.
        return !fQueue.isEmpty();
    }
    
    /**
     * Process all the remaining actions in the queue
     */
    private void flushQueue(final HTMLBrowserPanel aBrowserPanel) {
        // Loops until the queue is empty, so anything added while flushing is picked up too. Once
        // it is empty and fBrowser is set, doWhenReady posts new actions to the event dispatch
        // thread after those already posted.
        boolean queueNotEmpty = true;
        // Each iteration takes the lock separately, so doWhenReady calls from other threads can
        // slip in between. Those calls append to the tail because the queue is not yet empty.
        while (queueNotEmpty) {
            queueNotEmpty = doNextQueueItem(aBrowserPanel);
        }
    }
    
    /**
     * Has the browser been initialized yet?
     */
    public boolean isInitialized() {
        // Needs both a built panel and a component that reports itself initialized. It is false
        // before finishBuildingEdt runs.
        return (fBrowser != null) && fBrowser.getHtmlComponent().isInitialized();
    }
    
    // ---------------------------------------------------------------------------------------------
    
    /**
     * Show the given URL string in the browser. If the browser is not active, activate it.
     */
    public void setCurrentLocation(final String aUrl) {
        // Shows the client and sets the wait cursor at once, even when the load itself is only
        // queued. The status listener clears the cursor once the component reports it is no longer
        // busy.
        MLDesktop.getInstance().showClient(this, null, true);
        setWaitCursor(true);
        doWhenReady(new BrowserAction() {
            public void whenReady(HTMLBrowserPanel aBrowserPanel) {
                aBrowserPanel.setCurrentLocation(aUrl);
            }
        });
    }
    
    public String getCurrentLocation() {
        // Returns null until the panel is built. Queued locations are not reflected until they
        // run.
        return (fBrowser != null) ? fBrowser.getHtmlComponent().getCurrentLocation() : null;
    }
            
    /**
     * Show the given HTML text in the browser. If the browser is not active, activate it.
     */
    public void setHtmlText(final String aHtmlText) {
        // Uses the same show, cursor and queue sequence as setCurrentLocation, but for raw HTML
        // instead of a URL.
        MLDesktop.getInstance().showClient(this, null, true);
        setWaitCursor(true);
        doWhenReady(new BrowserAction() {
            public void whenReady(HTMLBrowserPanel aBrowserPanel) {
                aBrowserPanel.setHtmlText(aHtmlText);
            }
        });
    }
    
    public String getHtmlText() {
        return (fBrowser != null) ? fBrowser.getHtmlComponent().getHtmlText() : null; 
    }
    
    /**
     * Reloads the current page.
     */
    public void reload() {
        // Unlike the setters, reload is not queued. It does nothing while the panel is missing,
        // and otherwise calls the component directly on the calling thread.
        if (fBrowser != null) {
            setWaitCursor(true);
            fBrowser.getHtmlComponent().reload();
        }
    }
    
    public void close() {
        MatlabDesktopServices.getDesktop().closeClient(this);
    }
    
    /**
     * See HTMLBrowserPanel.requestFocusInWindow()
     */
    @Override
    public boolean requestFocusInWindow() {
        if (fBrowser != null) {
            // Sends focus to the rendering component itself so keyboard input reaches the page.
            // Before the UI is built, it falls back to the client panel.
            return fBrowser.getHtmlComponent().getComponent().requestFocusInWindow();
        }
        return super.requestFocusInWindow();
    }
    
    /**
     * See HTMLBrowserPanel.requestFocus()
     */
    @Override
    public void requestFocus() {
        // Requests focus for the client first, then moves it into the HTML component through the
        // override above.
        super.requestFocus();
        requestFocusInWindow();
    }
    
    //*********************************************************************************
    // Listeners
    //*********************************************************************************
    
    private class DTCL extends DTClientAdapter {
        
        /**
         * Tracks activation so that the focus request posted in clientActivated is dropped if the
         * client is deactivated before it runs.
         */
        private boolean iActive = false;
        
        public void clientClosed(DTClientEvent aEvent) {
            // Listeners receive the closing browser as the new value of clientIsClosing before it
            // is unregistered and its component disposed.
            WebMapBrowser.this.firePropertyChange("clientIsClosing", null, WebMapBrowser.this);
            sBrowsers.remove(WebMapBrowser.this);
            fBrowser.getHtmlComponent().dispose();
            
            if (sActiveBrowser == WebMapBrowser.this) {
                if (!sBrowsers.isEmpty()) {
                    // The most recently registered remaining browser becomes active. With browsers
                    // A, B and C registered and active C closing, B becomes active.
                    sActiveBrowser = sBrowsers.get(sBrowsers.size() - 1);
                } else {
                    sActiveBrowser = null;
                }
            }
        }
        
        public void clientActivated(DTClientEvent e) {
            sActiveBrowser = WebMapBrowser.this;            
            iActive = true;
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    if (iActive) requestFocus();
                }
            });
        }
        
        public void clientDeactivated(DTClientEvent e) {
            iActive = false;
        }
    }
    
    private class MyStatusChangedListener implements StatusChangedListener {
        public void statusChanged(StatusChangedListener.StatusChangedEvent aEvent) {
            // A null event leaves the cursor unchanged. Otherwise the cursor follows the busy
            // flag.
            if(aEvent != null) {
                if(aEvent.isBusy()) {
                    setWaitCursor(true);
                } else {
                    setWaitCursor(false);
                }
            } 
        }
    }    
    
    public void setWaitCursor(final boolean state) // shows or hides the wait cursor on the event dispatch thread
    {
      // Callable from any thread: on the event dispatch thread the change applies at once, and
      // elsewhere it is posted.
      if (SwingUtilities.isEventDispatchThread()) {
          setAllWaitCursors(state);
      } 
      else {
          SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                setAllWaitCursors(state);
            }
          });
      }
    
    }
    
    /**
     * Sets the cursor on both the client and the panel, so the wait cursor shows over the whole
     * window. Before the UI is built, only the client changes.
     */
    private void setAllWaitCursors(boolean state) {
        if (state) {
              setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
              if (fBrowser != null) {
                fBrowser.setWaitCursor(true);
              }
            } 
            else {
              setCursor(Cursor.getDefaultCursor());
              if (fBrowser != null) {
                fBrowser.setWaitCursor(false);
              }
            }
    
    }
    
    
    // Checks if the page is fully loaded
    public boolean isPageLoaded()
    {
      // Set to true by the first page-change event and never cleared afterwards, so it reports
      // that some page has loaded, not that the latest request has.
      return pageIsLoaded;
    }
    

    private class MyPageChangedListener implements PageChangedListener {
        public void pageChanged(final PageChangedEvent aEvent) {
            // Title updates change Swing state, so they run on the event dispatch thread and are
            // posted when the event arrives on another thread.
            if (SwingUtilities.isEventDispatchThread()) {
                setTitlesAndCursor(aEvent);
            } 
            else {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        setTitlesAndCursor(aEvent);
                    }
                });
            }
            // These two statements run on the listener's own thread right away, so the flag may
            // become true before the posted title update runs.
            WebMapBrowser.this.setStatusText("Web map is loaded.");
            WebMapBrowser.this.pageIsLoaded = true;
        }
        
        private void setTitlesAndCursor(PageChangedEvent aEvent) {
            final Url newUrl = aEvent.getNewUrl();
            final String urlString = newUrl.toString();
            String possibleTitle = aEvent.getTitle();
            // Pages set from HTML text have a URL with the text protocol and report that URL as
            // their title. They get the localized untitled label instead.
            if (urlString.equals(possibleTitle) && newUrl.getProtocol().equals("text")) {
                possibleTitle = HTMLUtils.sRes.getString("icecontainer.address_box_untitled");
            }
            final String title = HtmlUtils.correctUrl(possibleTitle);
            WebMapBrowser.this.setTitle(title);
            // Try to set a more sensible, shorter title too:
            if (urlString.equals(title)) {
                // When the title is just the URL, the short title is its last path segment: a
                // title ending in /maps/index.html gives index.html. Without any slash, the short
                // title is left as it was.
                int lastSlash = title.lastIndexOf('/');
                if (lastSlash < 0 || lastSlash >= title.length()) return;
                WebMapBrowser.this.setShortTitle(title.substring(lastSlash + 1));
            } else {
                // Here the short title uses the uncorrected title, while the full title uses the
                // corrected one.
                WebMapBrowser.this.setShortTitle(possibleTitle);
            }
        }
    }
    
    private class WebBrowserTitleListener implements HtmlDataListener<String> {
        public void dataRetrieved(final String aData) {
            // Each retrieved title is corrected and then used as both the full and the short
            // title, replacing any values set earlier by setTitlesAndCursor.
            final String title = HtmlUtils.correctUrl(aData);
            WebMapBrowser.this.setTitle(title);
            WebMapBrowser.this.setShortTitle(title);
        }
    }
    private class MyMouseOverLinkListener implements StatusTextListener {
        /**
         * Holds the latest status text for the posted Runnable to read.
         */
        private String fText;

        public void statusChanged(final StatusTextChangedEvent aEvent) {
            if (fStatusBar != null){
                // As in setStatusText, an empty text clears the bar on the event dispatch thread.
                fText = aEvent.getStatusText();
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        if (fText.length() == 0) {
                            fStatusBar.clearText();
                        } else {
                            fStatusBar.setText(fText);
                        }
                    }
                });
            }
        }
    }
    
    
    /**
     * Sample code for running a web browser from Matlab
     */ 
    public static void main(String[] args) {
        // Outside a running MATLAB session, the VM-level initialization is performed before any
        // desktop client is created.
        if (!Matlab.isMatlabAvailable()) PostVMInit.perform(true, false);
        WebMapBrowser browser = WebMapBrowser.createBrowser();
        // The UI may still be pending right after createBrowser returns, so this load can go
        // through the queue.
        browser.setCurrentLocation("http://www.mathworks.com");
    }
    
    //*****************************************************************************
    // JavaScript execution
    //*****************************************************************************
    
    /**
     * Run script written in JavaScript on this page.
     */
    public void executeScript(final String aJavaScript) {
        // Queued like the navigation calls, so a script requested before the UI exists runs after
        // earlier queued loads. Nothing here waits for isPageLoaded.
        doWhenReady(new BrowserAction() {
            public void whenReady(HTMLBrowserPanel aBrowserPanel) {
                aBrowserPanel.executeScript(aJavaScript);
            }
        });
    }
    
    /**
     * Run script written in JavaScript on this page.
     */
    public void executeScript(final String aJavaScript, final HtmlDataListener<String> aListener) {
        // The listener receives the script result as delivered by the panel's executeScript.
        doWhenReady(new BrowserAction() {
            public void whenReady(HTMLBrowserPanel aBrowserPanel) {
                aBrowserPanel.executeScript(aJavaScript, aListener);
            }
        });
    }
    
    /**
     * For any specialized operations not yet in WebMapBrowser.
     */
    public HtmlComponent getHtmlComponent() {
        // Null until finishBuildingEdt has built the panel.
        return (fBrowser == null) ? null : fBrowser.getHtmlComponent();
    }
    
    /**
     * Which renderer does this browser instance use (HTMLPANEL or HTMLRENDERER)?
     */
    public RendererType getRendererType() {
        HtmlComponent component = getHtmlComponent();
        // Both panel classes count as HTMLPANEL. Anything else, including a null component before
        // the UI is built, reports HTMLRENDERER.
        if ((component instanceof MJHtmlPanel) || (component instanceof HtmlPanel)) {
            return RendererType.HTMLPANEL;
        } else {
            return RendererType.HTMLRENDERER;
        }
    }
}
