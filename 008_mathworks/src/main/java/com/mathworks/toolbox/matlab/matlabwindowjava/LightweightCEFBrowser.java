/*
 * Provides a lightweight browser backed by a CEF web component that lives inside a JPanel, first
 * hosted in a hidden JFrame. Static state is shared by all instances: the CefApp, a list of
 * browsers with live web components, and a wait queue of creation requests. The constructor builds
 * the panel, initialises JCEF when JcefClient is in state NONE and checks whether CEF is already
 * running. On Macintosh, creation may be queued until the CEF context is initialised, and then
 * runs on the event dispatch thread. Elsewhere the web component is created at once. A shutdown
 * listener disposes every browser and then disposes the CefApp.
 */
package com.mathworks.toolbox.matlab.matlabwindowjava;

import com.mathworks.desktop.overlay.impl.DefaultOverlayManager;
import com.mathworks.html.AbstractLightweightBrowser;
import com.mathworks.html.BrowserCreationException;
import com.mathworks.html.BrowserHistoryNavigator;
import com.mathworks.html.BrowserOptions;
import com.mathworks.html.BrowserSelectedTextRetriever;
import com.mathworks.html.CurrentPageInfoHandler;
import com.mathworks.html.HtmlFindInPage;
import com.mathworks.html.LightweightBrowserEventListeners;
import com.mathworks.html.LightweightBrowserSupportedCommand;
import com.mathworks.html.LightweightBrowserTesterConfig;
import com.mathworks.html.LightweightBrowserZoomPlugin;
import com.mathworks.html.LightweightNewWindowHandler;
import com.mathworks.html.LightweightRequestHandler;
import com.mathworks.html.LightweightRequestHandlerAdapter;
import com.mathworks.html.NewLightweightBrowserListener;
import com.mathworks.html.Url;
import com.mathworks.html.ZoomSettingsManager;
import com.mathworks.services.settings.Setting;
import com.mathworks.services.settings.SettingPath;
import com.mathworks.services.settings.SettingUtils;
import com.mathworks.toolbox.matlab.jcefapp.AppHandler;
import com.mathworks.toolbox.matlab.jcefapp.JcefClient;
import com.mathworks.toolbox.matlab.jcefapp.JcefClient.CefState;
import com.mathworks.toolbox.matlab.matlabwindowjava.handler.RequestHandler;
import com.mathworks.util.Pair;
import com.mathworks.util.event.GlobalEventListener;
import com.mathworks.util.event.GlobalEventManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.cef.CefApp;
import org.cef.CefApp.CefAppState;
import org.cef.OS;
import org.cef.browser.CefBrowser;

/**
 * This class is the CEF implementation of the AbstractLightweightBrowser interface.
 */
public class LightweightCEFBrowser extends AbstractLightweightBrowser {
    /**
     * The starting URL that is used when an initial blank page is required.
     */

    public static final String INITIAL_BLANK_PAGE = "data:text/html,<html></html>";
    /**
     * Stays null until CreateWebComponent runs, which may be later than the constructor on
     * Macintosh; most methods check it before delegating.
     */
    private CEFWebComponent fWebComponent = null;
    /**
     * Shared by all instances; set only by IntializeJCEF, which runs when JcefClient reports state
     * NONE.
     */
    private static CefApp cefApp;
    /**
     * Rewritten by every constructor from the "cefInit" setting through isCefRunning, and read by
     * handleAsyncInit.
     */
    private static boolean isRunning;
    private JFrame fComponentOwner;
    private LightweightRequestHandler lightweightRequestHandler;
    private CEFBrowserEventListeners fCEFBrowserEventListeners = null;
    private LightweightCEFBrowserContextMenuHandler fLightweightCEFBrowserContextMenuHandler = null;
    private NewLightweightBrowserListener fNewLightweightBrowserListener = null;
    /**
     * Synchronized list holding browsers whose web component exists; CreateWebComponent adds to it
     * and close removes from it.
     */
    private static Collection<LightweightCEFBrowser> browserList;
    /**
     * Maps a browser to its options and initial URL while its web component is deferred; every
     * access locks on the map itself.
     */
    private static HashMap<LightweightCEFBrowser, Pair<BrowserOptions,String>> waitQueue;
    private JComponent fBrowserComponent;    
    /**
     * Guarded by dispose's lock so that the close sequence starts at most once per browser.
     */
    private boolean fIsClosing = false;
    /**
     * Set only by onBeforeTerminate of the ClientAppHandler created by this instance; when true,
     * closing the owner frame no longer closes the web component.
     */
    private boolean fMATLABTerminated = false;
    
    static {
        // Add shutdown listener
        GlobalEventManager.addListener("shutdown", new GlobalEventListener() {
            public void actionPerformed(final String aString) {

                JcefClient.getInstance().Log("GlobalEventListener:actionPerformed");
                // Iterates a copy because dispose leads to close, which removes the browser from
                // browserList; iterating the live list while that happens on the same thread would
                // throw ConcurrentModificationException.
                ArrayList<LightweightCEFBrowser> browserListCopy = new ArrayList<LightweightCEFBrowser>();
                browserListCopy.addAll(browserList);
                JcefClient.getInstance().Log("MATLAB exiting");
                for (LightweightCEFBrowser browserToDispose : browserListCopy) {
                     browserToDispose.dispose();
                }               
                browserListCopy.removeAll(browserListCopy);
                // Wait for the browser windows to close
                try {
                    JcefClient.getInstance().waitForWindowCloseandShutDown(false);
                }
                catch (InterruptedException e) {};
                JcefClient.getInstance().Log("Shutting down CEF");
                // The CefApp is disposed only after every listed browser has been disposed and the
                // first wait has returned.
                CefApp.getInstance().dispose();
                // Wait for the CEF shutdown to complete.
                try {
                    JcefClient.getInstance().waitForWindowCloseandShutDown(true);
                }
                catch (InterruptedException e) {};
            }
        });
        
        // The listener registered above only reads browserList when the shutdown event fires, and
        // by then this initialisation has already run.
        browserList = Collections.synchronizedList(new ArrayList<LightweightCEFBrowser>());
        waitQueue = new HashMap<LightweightCEFBrowser, Pair<BrowserOptions,String>>();
        cefApp = null;
        isRunning = false;
    }
    
    /**
     * Inner class, so it is bound to the browser that initialised JCEF; processRequestsInWaiting
     * works on the static queue, so queued browsers of any instance are served.
     */
    class ClientAppHandler extends AppHandler {

            public ClientAppHandler(String[] args) {
            super(args);
        }
        
        @Override
        public void onContextInitialized() {
            super.onContextInitialized();
            // Creation is posted to the event dispatch thread rather than run on the CEF callback
            // thread, so Swing components are built there.
            SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        // Create the web components whose creation was deferred until CEF was initialized.
                       processRequestsInWaiting();
                    }
                });                    
        };
                        
        public boolean onBeforeTerminate()       {
            JcefClient.getInstance().Log("ClientAppHandler:onBeforeTerminate");
            fMATLABTerminated = true;
            return false;
        }        

    
        /**
         * Passes the end of CEF shutdown on to JcefClient through shutDownCompleted.
         */
        public void onAfterShutDown()       {
            JcefClient.getInstance().Log("onAfterShutDown");
            JcefClient.getInstance().shutDownCompleted();
        }
    };
    
    /**
     * Instantiate a lightweight browser with the given options.
     *
     * @param options BrowserOptions which can be used to configure the lightweight browser.
     * (Warning: depending on implementation and platform, these options might be ignored).
     * @throws com.mathworks.html.BrowserCreationException if the browser cannot be created.
     */
    public LightweightCEFBrowser(final BrowserOptions options) throws BrowserCreationException {
        this(options, INITIAL_BLANK_PAGE);
    }

    /**
     * Reads cefInit/InitValue. When it is positive, JcefClient is forced to INITIALIZED and given
     * the DebugPort setting, and the method returns true. The setting path is deleted after any
     * read that does not throw. Any exception is swallowed and the method returns false.
     */
    private static boolean isCefRunning() {
        boolean ret = false;     
    try {
        SettingPath cefInitSettings = SettingUtils.getSettingPath("cefInit");
        Setting<Integer> sVal = SettingUtils.<Integer>getSetting(cefInitSettings, Integer.class, "InitValue");
        if(sVal.get() > 0) {
            JcefClient.getInstance();
            JcefClient.setState(JcefClient.CefState.INITIALIZED);
            Setting<Integer> port = SettingUtils.<Integer>getSetting(cefInitSettings, Integer.class, "DebugPort");          
            JcefClient.getInstance().setDebugPort(port.get());
            ret = true;
        }
        cefInitSettings.delete();
    } catch (Exception e) {
        
    }
    return ret;
}
    
    private void IntializeJCEF()
    {
        // Adds the app handler so that onContextInitialized can drain the wait queue, then creates
        // the client.
        cefApp = JcefClient.getInstance().InitJcef();
        cefApp.addAppHandler(new ClientAppHandler(null));
        cefApp.createClient();
    }

    private void addToQueue(BrowserOptions options, String initialUrl)
    {
        // Keyed by this browser, so a second call for the same browser replaces its earlier
        // request.
        Pair rqst = new Pair<BrowserOptions,String>(options, initialUrl);
        synchronized (waitQueue) {
            waitQueue.put(this, rqst);
    }
    }
                 
    public LightweightCEFBrowser(final BrowserOptions options, final String initialUrl) throws
        BrowserCreationException {
        try {
            // The panel must exist first: both immediate creation and the queued request later
            // place the web component inside fBrowserComponent.
            createBrowserComponent();
            if (JcefClient.getState() == CefState.NONE) {
                IntializeJCEF();
            }
            
            isRunning = isCefRunning();
            // On Mac, defer creation of web component until CEF initialization is complete
            if (OS.isMacintosh()) 
                handleAsyncInit(options, initialUrl);
            else
                  CreateWebComponent(cefApp, fBrowserComponent, options,
                    initialUrl);
        } catch (Throwable e) {
            // Any failure, including an Error from native CEF code, reaches callers only as a
            // BrowserCreationException with reason INSTANTIATION_ERROR.
            throw new BrowserCreationException(BrowserCreationException.Reason.INSTANTIATION_ERROR, e);
        }
    }
    
    /**
     * Called from the constructor, or from processRequestsInWaiting on the queued browser, so the
     * fields it sets belong to that browser.
     */
    private void CreateWebComponent(CefApp cefApp, JComponent fBrowserComponent, final BrowserOptions options, String initialUrl)
    {
        fWebComponent = new CEFWebComponent(cefApp, fBrowserComponent, options.getContextName(), 
            initialUrl);
        fBrowserComponent.setName("CEFWebComponent");
        fBrowserComponent.putClientProperty("testerInfo", new CEFTesterConfig());   
        DefaultOverlayManager.tagAsHeavyweight(fBrowserComponent);
        // Zoom is added only after fWebComponent is assigned, because addZoom does nothing useful
        // without it. The starting level is the saved level for this context name.
        if (options.isZoomEnabled()) {
            addZoom(ZoomSettingsManager.getInstance().getContextZoomLevel(options.getContextName()));
        }
        // Only browsers that reach this line are disposed by the shutdown listener.
        browserList.add(this);
    }

    
    private void createBrowserComponent() {
    fBrowserComponent = new JPanel(new BorderLayout()) {
                // Override JComponent#requestFocus()to ensure that the focus goes to the appropriate
                // component inside the WebComponent.
            @Override
            public void requestFocus() {
                // Does not call super, so focus requests before creation do nothing; afterwards
                // they are forwarded to the web component.
                if (fWebComponent != null) {
                    fWebComponent.onFocusGained();
                }
            }
                /*
                 * This method is overridden to notify CEF when AddNotify lifecycle event occurs
                 * on the browser component container (java.awt.container)
                 */
            @Override
            public void addNotify() {
                // super.addNotify runs first so the panel is attached before CEF is told that a
                // parent add has started.
                super.addNotify();
                if (fWebComponent != null) {
                    fWebComponent.parentAddStarted(true);
                }
                Object isReparentingToSameHostWin = null;
                // Only on Windows, and only when the page URL contains "editor", does the
                // "isReparentingToSameHostPane" client property turn on immediate focus.
                if (fWebComponent != null && OS.isWindows() && 
                    fWebComponent.getBrowser().getURL().contains("editor")) {
                    isReparentingToSameHostWin = fBrowserComponent.getClientProperty("isReparentingToSameHostPane");
                    if ((isReparentingToSameHostWin != null) && (true == (Boolean)isReparentingToSameHostWin)) {
                        fWebComponent.setImmediateFocus(true);
                    }
                }
            }
            /*
             * This method is overridden to notify CEF when RemoveNotify lifecycle event occurs
             * on the browser component container (java.awt.container)
             */
            @Override
            public void removeNotify() {
                if (fWebComponent != null && OS.isWindows() && 
                    fWebComponent.getBrowser().getURL().contains("editor")) {
                    final Object isClosingEditor = fBrowserComponent.getClientProperty("isClosingEditorPane");
                    final Object isReparentingToSameHostWin = fBrowserComponent.getClientProperty("isReparentingToSameHostPane");
                    // && binds tighter than ||, so immediate focus is set when either property is
                    // present and true.
                    if ((isClosingEditor != null) && (true == (Boolean)isClosingEditor) ||
                        (isReparentingToSameHostWin != null) && (true == (Boolean)isReparentingToSameHostWin))  {
                        fWebComponent.setImmediateFocus(true);
                    }                
                }
                // The focus flag is set before super.removeNotify, while the panel is still
                // attached.
                super.removeNotify();
            }
                /*
                 * This method overrides setBackground and also sets the given background
                 * color on the browser's component.
                 */
            @Override
            public void setBackground(Color newColor) {
                super.setBackground(newColor);
                // Keeps the native canvas colour in step with the panel; the call below runs
                // before fWebComponent exists, so at that point only the panel turns white.
                if (fWebComponent != null) {
                    Component canvas_browser = fWebComponent.getComponent();
                    canvas_browser.setBackground(newColor);
                }
            }
        };
        
        fBrowserComponent.setBackground(Color.WHITE);                                      
        // The invisible frame named "WebComponentFrame" hosts the panel; close uses this frame's
        // content pane to re-home the web component before closing it.
        fComponentOwner = new JFrame();
        fComponentOwner.setName("WebComponentFrame");
        fComponentOwner.add(fBrowserComponent);
        fComponentOwner.setVisible(false);
        /*
         * Close the web component when the owner frame is closing, unless MATLAB has terminated.
         */
        fComponentOwner.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                if (fWebComponent != null && fMATLABTerminated == false) {
                    JcefClient.getInstance().Log("fComponentOwner:windowClosing");
                    fWebComponent.close();
                }
            }
        });
    }
    
    private void handleAsyncInit(BrowserOptions options, String initialUrl) {
        // Macintosh path: queue while CEF is still INITIALIZING and not known to be running;
        // create now if running or INITIALIZED. Any other combination neither creates nor queues,
        // which leaves fWebComponent null.
        if ((isRunning == false) && (JcefClient.getState() == CefState.INITIALIZING) && 
            (JcefClient.getState() != CefState.INITIALIZED)) {
            addToQueue(options, initialUrl);
        }
        else if ((isRunning == true) || (JcefClient.getState() == CefState.INITIALIZED)) {
             CreateWebComponent(cefApp, fBrowserComponent, options, initialUrl);
        }
    }
    
    /**
     * This method is called on CefAppHandler's onContextInitialized() method. This method is ensuring 
     * that the web component creation requests that are added to the wait queue are processed by creating 
     * the pending browsers/web component.
    */
    private void processRequestsInWaiting() {
        // Holds the queue lock for the whole pass, so load and close cannot change entries
        // mid-iteration; HashMap order means browsers are created in no fixed order.
        synchronized (waitQueue) {
            Set<Map.Entry<LightweightCEFBrowser, Pair<BrowserOptions,String>>> browsers = waitQueue.entrySet();
            for (Map.Entry<LightweightCEFBrowser, Pair<BrowserOptions,String>> pair : browsers) {
                LightweightCEFBrowser lightweightCEFBrowser = pair.getKey();
                Pair <BrowserOptions,String> create = pair.getValue();
                lightweightCEFBrowser.CreateWebComponent(cefApp, (JComponent) lightweightCEFBrowser.getComponent(), 
                    create.getFirst(), create.getSecond());
                // Deferred browsers get the display, request, context-menu and new-window wiring
                // here, using values stored on each browser while it waited.
                lightweightCEFBrowser.getCefBrowser().getClient().addDisplayHandler(
                    new LightweightTitleDisplayHandler(
                        lightweightCEFBrowser.getCEFBrowserEventListeners()));
                lightweightCEFBrowser.getRequestHandler().setLightweightRequestHandler(
                    lightweightCEFBrowser.getLightweightRequestHandler());
                lightweightCEFBrowser.getCefBrowser().getClient().removeContextMenuHandler();
                lightweightCEFBrowser.getContextMenuHandling().registerContextMenuDeferred();                    
                lightweightCEFBrowser.getBrowserLoader()
                    .setNewWindowHandler(lightweightCEFBrowser.getNewLightweightBrowserListener());
            }
            // Cleared only after every entry has been processed.
            waitQueue.clear();
        }
    }
    
    void updateBrowserURL(LightweightCEFBrowser lightweightCEFBrowser, String url) {
        synchronized(waitQueue) {
            Set<Map.Entry<LightweightCEFBrowser, Pair<BrowserOptions,String>>> browsers = waitQueue.entrySet();
            for (Map.Entry<LightweightCEFBrowser, Pair<BrowserOptions,String>> pair : browsers) {
                // Replacing the value of an existing key is not a structural change, so iteration
                // continues safely. A browser that is not queued is left unchanged and the URL is
                // dropped.
                if (lightweightCEFBrowser == pair.getKey()) {
                    Pair <BrowserOptions,String> create = pair.getValue();
                    waitQueue.put(lightweightCEFBrowser,new Pair<BrowserOptions,String>(create.getFirst(),url));
                }
            }
        }
    }
    
    private void addZoom(final int zoom) {
        if (fWebComponent != null) {
            fWebComponent.setZoomLevel(zoom);
            // The actions are seeded with the same level just applied, so their cached level
            // matches the browser before any zoom request.
            CefZoomActions zoomActions = new CefZoomActions(fWebComponent, zoom);
            final LightweightBrowserZoomPlugin plugin = new LightweightBrowserZoomPlugin(fBrowserComponent,
                zoomActions);
            plugin.configureZoom();
        } else
            System.out.println("Zoom not applied");
    }
    
    /**
     * Returns the viewable component for this browser, for use in a GUI context.
     *
     * @return the JComponent representing this browser
     */
    public Component getComponent() {
        return fBrowserComponent;
    }

    /**
     * Loads the named resource. The string can refer to http, https, or file resources.
     *
     * @param address is a valid URL string
     */
    public void load(String address) {
        if (fWebComponent != null) {
            fWebComponent.load(address);
        } else {
            // Before creation the address replaces the queued initial URL, so the page loaded at
            // creation is the last one requested.
            updateBrowserURL(this, address);
        }

    }

    /**
     * Loads the named resource.
     *
     * @param address is a valid URL
     */
    public void load(Url address) {
        load(address.toString());
    }

    /**
     * Executes the given script in the context of the current document.
     *
     * @param script is a valid Javascript expression
     */
    public void executeScript(String script) {
        // Scripts sent before the web component exists are dropped, not queued.
        if (fWebComponent != null)
            fWebComponent.executeScript(script);
    }

    @Override
    protected LightweightBrowserEventListeners getEventHandling() {
        if (fCEFBrowserEventListeners == null) {
            fCEFBrowserEventListeners = new CEFBrowserEventListeners(this);
        }
        
        return fCEFBrowserEventListeners;
    }

    @Override
    protected BrowserHistoryNavigator getBrowserHistoryNavigator() {
        // Each call builds a new navigator; no instance is cached.
        return new CEFHistoryNavigator(this);
    }

    @Override
    protected LightweightCEFBrowserContextMenuHandler getContextMenuHandling() {
        if (fLightweightCEFBrowserContextMenuHandler == null) {
            fLightweightCEFBrowserContextMenuHandler = new LightweightCEFBrowserContextMenuHandler(this);
        }
        return fLightweightCEFBrowserContextMenuHandler;
    }
    
    @Override
    protected String getCurrentLocation() {
        // Needs the web component: before creation getCefBrowser returns null and this call throws
        // NullPointerException.
        return getCefBrowser().getURL();
    }

    @Override
    protected HtmlFindInPage getHtmlFindInPage() {
        return new LightweightCEFBrowserFindInPage(this);
    }

    @Override
    protected BrowserSelectedTextRetriever getBrowserSelectedTextRetriever() {
        return new CEFBrowserSelectedTextRetriever(this);
    }

    @Override
    protected CurrentPageInfoHandler getCurrentPageInfoHandler() {
        return new CEFCurrentPageInfoHandler(this);
    }

    @Override
    protected LightweightBrowserSupportedCommand getLightweightBrowserSupportedCommand() {
        return new LightweightCEFBrowserSupportedCommand(this);
    }

    @Override
    protected LightweightNewWindowHandler getNewWindowHandler() {
        return new LightweightCEFNewWindowAdapter(this);
    }
    
    @Override
    protected LightweightRequestHandlerAdapter getRequestHandling() {
        return new CEFRequestHandlerAdapter(this);
    }

    @Override
    public synchronized void dispose() {
        if (fIsClosing) {
            return;
        }        
        // The flag is set under this object's lock, so concurrent or repeated calls return early.
        // The browser is told closing has started at once, even off the event dispatch thread.
        fIsClosing = true; 
        if (getCefBrowser() != null) {
            getCefBrowser().closeStarted();
        }
        // Close on the event dispatch thread.
            
       if (SwingUtilities.isEventDispatchThread()) {
                    close();
        }
                        else {
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                            close();
                        }
                            });
                    }
                }

    private synchronized void close() {
        if (fWebComponent != null) {
            // Done first, so the shutdown listener cannot pick this browser up again.
            browserList.remove(this);  
            // Once CEF has reached TERMINATED the native close is skipped, though the browser
            // still leaves browserList.
            if (CefApp.getState() != CefAppState.TERMINATED) {
                Component  webComponentRoot = SwingUtilities.getRoot(fWebComponent.getComponent());
                if ((webComponentRoot == null) || (webComponentRoot.getName() != "WebComponentFrame"))
                    fComponentOwner.getContentPane().add(fWebComponent.getComponent());
                JcefClient.getInstance().Log("LightweightCEFBrowser:close");
                // Closing is logged and performed only after the component has been placed back in
                // the owner frame.
                fWebComponent.doClose();
            }
        } else {
        // The web component was not created yet: drop its pending creation request from the wait queue.
        synchronized (waitQueue) {
            Set<Map.Entry<LightweightCEFBrowser, Pair<BrowserOptions,String>>> browsers = waitQueue.entrySet();
            for (Map.Entry<LightweightCEFBrowser, Pair<BrowserOptions,String>> pair : browsers) {
                if (this == pair.getKey()) {
                    // Breaks right after removing, because continuing to iterate the entry set
                    // after a structural change would throw ConcurrentModificationException.
                    waitQueue.remove(pair.getKey());
                    break;
        }
    }
        }    
    }

    }

    /**
     * This getter and the two below return null until the web component exists;
     * processRequestsInWaiting calls them only after creation.
     */
    protected CefBrowser getCefBrowser() {
        if (fWebComponent != null) {
            return fWebComponent.getCefBrowser();
        }
        return null;
    }    

    protected CEFWebComponent.BrowserLoader getBrowserLoader() {
        if (fWebComponent != null) {
            return fWebComponent.getBrowserLoader();
        }
        return null;
    }    

    protected RequestHandler getRequestHandler() {
        if (fWebComponent != null) {
            return fWebComponent.getRequestHandler();
        }
        return null;
    }    
 
    void setLightweightRequestHandler(LightweightRequestHandler lightweightRequestHandler) {
        this.lightweightRequestHandler = lightweightRequestHandler;
    }

    /**
     * Read by processRequestsInWaiting to hand a request handler, stored while creation was
     * deferred, to the new web component's RequestHandler.
     */
    LightweightRequestHandler getLightweightRequestHandler() {
        return this.lightweightRequestHandler;
    }

    CEFBrowserEventListeners getCEFBrowserEventListeners() {
        // Returns the field directly, so it stays null until getEventHandling has created the
        // listeners.
        return fCEFBrowserEventListeners;
    }

    void setNewLightweightBrowserListener(NewLightweightBrowserListener newLightweightBrowserListener) {
        this.fNewLightweightBrowserListener = newLightweightBrowserListener;
    }

    NewLightweightBrowserListener getNewLightweightBrowserListener() {
        return this.fNewLightweightBrowserListener;
    }

    /**
     * Exposed through the panel's "testerInfo" client property; the debug port comes from
     * JcefClient, which isCefRunning may have set from the DebugPort setting.
     */
    private class CEFTesterConfig implements LightweightBrowserTesterConfig {
        public int getDebugPort() {
            return JcefClient.getInstance().getDebugPort();
        }
        public Url getBrowserUrl() {
            if (getCefBrowser() != null) {
                // Returns null until a CEF browser exists.
                return Url.parseSilently(getCefBrowser().getURL());
            }
            return null;
        }
    }
}
