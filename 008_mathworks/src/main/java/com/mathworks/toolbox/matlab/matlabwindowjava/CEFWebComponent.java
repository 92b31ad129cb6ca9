package com.mathworks.toolbox.matlab.matlabwindowjava;

import com.mathworks.html.BrowserCreationException;
import com.mathworks.html.BrowserOptions;
import com.mathworks.html.HtmlContainer;
import com.mathworks.html.NewBrowserEvent;
import com.mathworks.html.NewLightweightBrowserListener;
import com.mathworks.html.Url;
import com.mathworks.html.ZoomSettingsManager;
import com.mathworks.toolbox.matlab.jcefapp.JcefClient;
import com.mathworks.toolbox.matlab.matlabwindowjava.dialog.FileDialog;
import com.mathworks.toolbox.matlab.matlabwindowjava.handler.ContextMenuHandler;
import com.mathworks.toolbox.matlab.matlabwindowjava.handler.DefaultMessageRouterHandler;
import com.mathworks.toolbox.matlab.matlabwindowjava.handler.DragHandler;
import com.mathworks.toolbox.matlab.matlabwindowjava.handler.JSDialogHandler;
import com.mathworks.toolbox.matlab.matlabwindowjava.handler.KeyboardHandler;
import com.mathworks.toolbox.matlab.matlabwindowjava.handler.RequestHandler;
import com.mathworks.toolbox.matlab.matlabwindowjava.handler.ZoomMessageHandler;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.FocusManager;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.cef.CefApp;
import org.cef.CefClient;
import org.cef.OS;
import org.cef.browser.CefBrowser;
import org.cef.browser.CefFrame;
import org.cef.browser.CefMessageRouter;
import org.cef.browser.CefRequestContext;
import org.cef.handler.CefFocusHandler;
import org.cef.handler.CefLifeSpanHandler;
import org.cef.handler.CefMessageRouterHandlerAdapter;

/**
 * Initializes CEF browser component.
 */
class CEFWebComponent {
    // CEF client object, which has a one-to-one relationship with the browser object.
    private final CefClient fCefClient;
    // CEF browser to be added to the container.
    private final CefBrowser fBrowser;
    // Inner class to manage one-time loading and running Javascript.
    private final BrowserLoader fBrowserLoader;
    // Inner class which maintains browser zoom level.
    private final CEFWebComponentZoomHandler fZoomHandler;
    // Manages focus transitions between the browser and the rest of Java.
    private final CEFBrowserFocusManager fCefBrowserFocusManager;
    // Handles messages from JavaScript.
    private final CefMessageRouterHandlerAdapter fMessageRouterHandler;
    // Handles browser requests.
    private final RequestHandler fRequestHandler;
    // Inner class which handles loading
    private final CEFWebComponentLoadHandler fLoadHandler;
    // Handles file dialogs
    private final FileDialog fFileDialog;

    private boolean osrEnabled = OS.isLinux();
    // State of browser: open or closed
    private boolean isClosed_ = false;
    // Number of open browsers, shared by all CEF Web Components.
    private static int browserCount_ = 0;
    // State of CEFWebComponent
    private boolean fIsClosing = false;
    // Whether we've started adding this component to the Swing layout
    private boolean addStarted_ = false;

    // Set to true when the browser receives a mouse pressed event, marking that focus was
    // requested directly on the browser.
    private boolean fImmediateFocus = false;

    static {
        // The static block runs once per class load, so the listener is installed once however
        // many components are created.
        if (OS.isMacintosh()) {
            // On Mac, CefBrowserAwtEventListener is installed once at startup.
            CEFBrowserAwtEventListener.install();
        }
    }

    CEFWebComponent(CefApp application, final JComponent fBrowserComponent, final String contextName, final String url) {

        // Create load handler that manages one-time load/execution once the browser is created.
        fBrowserLoader = new BrowserLoader(this,contextName);
        fZoomHandler = new CEFWebComponentZoomHandler(contextName);
        fRequestHandler = new RequestHandler();

        fCefClient = application.createClient();
        fCefClient.addLifeSpanHandler(fBrowserLoader);
        fCefClient.addContextMenuHandler(new ContextMenuHandler());
        // The same DragHandler instance is passed to the message router handler below.
        final DragHandler handler = new DragHandler();
        fCefClient.addDragHandler(handler);
        fCefClient.addJSDialogHandler(new JSDialogHandler());
        fCefClient.addKeyboardHandler( new KeyboardHandler(osrEnabled));

        // Create message router to handle messages from JavaScript.
        fMessageRouterHandler = new DefaultMessageRouterHandler(fZoomHandler, handler);

        CefMessageRouter messageRouter = CefMessageRouter.create();
        final boolean isPersistent  = true;
        // The handler is added as persistent.
        messageRouter.addHandler(fMessageRouterHandler, isPersistent);
        fCefClient.addMessageRouter(messageRouter);

        fCefClient.addRequestHandler(fRequestHandler);

        fLoadHandler = new CEFWebComponentLoadHandler(this, contextName);
        fCefClient.addLoadHandler(fLoadHandler);

        // Create the browser with the request context for this context name.
        final boolean createImmediately = false;
        // Components created with the same context name get the context returned for that name.
        final CefRequestContext context = CefRequestContextManager.getContext(contextName);
        // With createImmediately false, native creation waits for the createImmediately() call
        // below. This lets the focusable state and mouse listener be in place first. All client
        // handlers are already added at this point, so they see creation events.
        fBrowser = fCefClient.createBrowser(url, osrEnabled, createImmediately, context);

        // Keep the browser non-focusable until focus is explicitly requested.
        fBrowser.setFocusable(false);

        // A press on the browser records direct focus. It pulls Java focus into the browser only
        // when the browser doesn't already own it.
        fBrowser.getUIComponent().addMouseListener(new java.awt.event.MouseAdapter() {
            @Override
            public void mousePressed(final MouseEvent event) {
                super.mousePressed(event);
                fImmediateFocus = true;
                if (!browserHasFocus()) {
                    JcefClient.getInstance().Log("In CEFWebComponent::addMouseListener::mousePressed, browser doesn't have focus so calling onFocusGained\n");
                    onFocusGained();
                }
            }
       });

        fBrowser.createImmediately();

        // Lets other code find the browser from its container.
        fBrowserComponent.putClientProperty("CefBrowser", fBrowser);

        if(OS.isLinux()) {
            // Let the browser UI component receive focus traversal key presses itself.
            fBrowser.getUIComponent().setFocusTraversalKeysEnabled(false);
        }

        // Pass focus gained on the container on to the browser.
        fBrowserComponent.addFocusListener(new java.awt.event.FocusAdapter() {
            @Override
            public void focusGained(FocusEvent event) {
                JcefClient.getInstance().Log("In CEFWebComponent::addFocusListener::focusGained, calling onFocusGained\n");
                onFocusGained();
            }
        });

        // Add browser to parent component.
        fBrowser.getUIComponent().setBackground(fBrowserComponent.getBackground());
        fBrowserComponent.add(fBrowser.getUIComponent(), BorderLayout.CENTER);
        // Until this point changeZoomLevel does nothing, and setZoomLevel only saves the setting.
        fZoomHandler.setBrowser(fBrowser);

        fFileDialog = new FileDialog(fBrowserComponent);
        fCefClient.addDialogHandler(fFileDialog);

        fCefBrowserFocusManager = CEFBrowserFocusManager.install(this);
        // Any focus handler already on the client is removed, so only the one below handles focus
        // events.
        fCefClient.removeFocusHandler();
        fCefClient.addFocusHandler(new CefFocusHandler() {

            // Nothing happens when the browser hands focus on.
            @Override
            public void onTakeFocus(CefBrowser browser, boolean next) {
            } // doneOnTakeFocus

            @Override
            public boolean onSetFocus(CefBrowser browser, FocusSource source) {
                JcefClient.getInstance().Log("In CEFWebComponent::addFocusHandler::onSetFocus\n");
                // Returning true cancels the focus change.
                if (OS.isLinux()) {
                    JcefClient.getInstance().Log("In CEFWebComponent::addFocusHandler::onSetFocus, running on Linux so calling onFocusHandler.\n");
                    CEFWebComponent.this.onFocusHandler();
                    
                    return false;
                } else if (OS.isMacintosh() && !fBrowser.isFocusable()) {
                    JcefClient.getInstance().Log("In CEFWebComponent::addFocusHandler::onSetFocus, returning true.\n");
                    return true;
                } else {
                    JcefClient.getInstance().Log("In CEFWebComponent::addFocusHandler::onSetFocus, returning false.\n");
                    return false;
                }

            } // doneOnSetFocus

            @Override
            public void onGotFocus(CefBrowser browser) {
                JcefClient.getInstance().Log("In CEFWebComponent::addFocusHandler::onGotFocus\n");
                // Linux already calls onFocusHandler from onSetFocus, so it is not repeated here.
                if (OS.isLinux()) {
                    JcefClient.getInstance().Log("In CEFWebComponent::addFocusHandler::onGotFocus, running on Linux so returning.\n");
                    return;
                }
                JcefClient.getInstance().Log("In CEFWebComponent::addFocusHandler::onGotFocus calling onFocusHandler\n");
                CEFWebComponent.this.onFocusHandler();
            } // doneOnGotFocus

        });  // doneAddFocusHandler


        // On Mac, re-add or remove the browser UI component when the showing state of the
        // container changes.
        if (OS.isMacintosh()) {
            fBrowserComponent.addHierarchyListener(new HierarchyListener() {
                @Override
                public void hierarchyChanged(final HierarchyEvent e) {
                    // The hierarchy change is handled in a later EDT turn. The showing state is
                    // read again there.
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0) {
                                final Component uiComponent = fBrowser.getUIComponent();
                                if (fBrowserComponent.isShowing()) {
                                    // The parent check keeps the UI component from being added
                                    // twice or removed from a container it isn't in.
                                    if (!fBrowserComponent.equals(uiComponent.getParent())) {
                                        fBrowserComponent.add(uiComponent, BorderLayout.CENTER);
                                        // Focus is requested one more EDT turn after the add.
                                        SwingUtilities.invokeLater(new Runnable() {
                                            public void run() {
                                                onFocusGained();
                                            }
                                        });
                                    }
                                } else {
                                    if (fBrowserComponent.equals(uiComponent.getParent())) {
                                        fBrowserComponent.remove(uiComponent);
                                    }
                                }
                            }
                        }
                    });
                }
            });
        }

    }

    void setImmediateFocus(boolean fImmediateFocus) {
        this.fImmediateFocus = fImmediateFocus;
    }

    boolean isImmediateFocus() {
        return fImmediateFocus;
    }

    /**
     * Focusability is set before the request, because onFocusHandler and the Mac branch of
     * onSetFocus both depend on it.
     */
    void onFocusGained() {
        JcefClient.getInstance().Log("In CEFWebComponent::onFocusGained\n");
        fBrowser.setFocusable(true);
        requestFocusInWindowOnEDT();
    }

    // Requests focus for the browser if it is focusable and doesn't have focus yet.
    private void onFocusHandler () {
        JcefClient.getInstance().Log("In CEFWebComponent::onFocusHandler\n");
        if (!browserHasFocus() && fBrowser.isFocusable()){
            requestFocusInWindowOnEDT();
        } else {
            JcefClient.getInstance().Log("In CEFWebComponent::onFocusHandler, returing\n");
        }
    }

    /**
     * Checks whether the browser component has focus.
     */
    private boolean browserHasFocus() {
        // A null focus owner gives false.
        final Component focusOwner = FocusManager.getCurrentManager().getFocusOwner();
        return (fBrowser.getUIComponent().equals(focusOwner));
    }

    /**
     * Requests focus in window on EDT in the event that focus has not already been lost.
     */
    private void requestFocusInWindowOnEDT(){
        JcefClient.getInstance().Log("In CEFWebComponent::requestFocusInWindowOnEDT\n");
        final Runnable runnable = new Runnable(){
            public void run() {
                // Skip if the component is closing.
                if (!fIsClosing) {
                    // Only Windows also calls requestFocus before requestFocusInWindow.
                    if(OS.isWindows()) {
                        JcefClient.getInstance().Log("In CEFWebComponent::requestFocusInWindowOnEDT calling requestFocus.\n");
                        fBrowser.getUIComponent().requestFocus();
                    }
                    JcefClient.getInstance().Log("In CEFWebComponent::requestFocusInWindowOnEDT calling requestFocusInWindow.\n");
                    fBrowser.getUIComponent().requestFocusInWindow();
                }
            }
        };
        // On the EDT the request runs directly. Off the EDT it is queued only if the browser has
        // focus, the last loss was temporary, or a browser component owns focus. Otherwise the
        // request is dropped.
        if (javax.swing.SwingUtilities.isEventDispatchThread()){
            JcefClient.getInstance().Log("In CEFWebComponent::requestFocusInWindowOnEDT calling runnable.run()\n");
            runnable.run();
        } else if (browserHasFocus() || fCefBrowserFocusManager.wasFocusLossTemporary() || CEFBrowserFocusManager.isBrowserComponent(FocusManager.getCurrentManager().getFocusOwner())){
            JcefClient.getInstance().Log("In CEFWebComponent::requestFocusInWindowOnEDT taking focus by calling invokeLater\n");
            // The temporary-loss flag is cleared before queuing, so one temporary loss allows only
            // one deferred request.
            fCefBrowserFocusManager.clearTemporaryFocusLoss();
            SwingUtilities.invokeLater(runnable);
        }
    }

    Component getComponent() {
        return fBrowser.getUIComponent();
    }

    /**
     * Keeps track of whether we called adding this component to the Swing layout
     * @param startedAdd
     */
    void parentAddStarted(boolean startedAdd) {
        addStarted_ = startedAdd;
    }
    
    boolean didStartParentAdd(){
        return addStarted_;
    }

    /**
     * Repeat calls return at once. The focus manager is uninstalled right away, but the close
     * itself runs 200 ms later on the EDT through the Swing timer. Focus runnables queued
     * meanwhile see fIsClosing and do nothing.
     */
    void doClose() {

        // Return immediately if already closing.
        if (fIsClosing) {
            return;
        }

        fIsClosing = true;

        CEFBrowserFocusManager.uninstall(fBrowser, fCefBrowserFocusManager);

        // Delay the actual close with a one-shot Swing timer.
        Timer timer = new Timer(200, new ActionListener() {

            @Override
            public void actionPerformed(final ActionEvent e) {
                close();
            }
        });
        timer.setRepeats(false);
        timer.start();
    }

    /**
     * The first call passes false to close. Any later call, with isClosed_ already true, first
     * allows the close and passes true.
     */
    void close() {
        if (fBrowser == null) {
            isClosed_ = true;
            return;
        }
        
        boolean gfClose = isClosed_;
        if (gfClose){
            fBrowser.setCloseAllowed();
        }
        fBrowser.close(gfClose);
        
        if (!isClosed_){
            isClosed_ = true;
        }
    }

    void load(final String targetUrl) {
        // A null loadStringText means the URL is loaded rather than a string.
        fBrowserLoader.attemptLoad(fBrowser, targetUrl, null, fLoadHandler);
    }

    void executeScript(final String script) {
        fBrowser.executeJavaScript(script, fBrowser.getURL(), 0);
    }

    void setZoomLevel(int zoomLevel) {
        fZoomHandler.setZoomLevel(zoomLevel);
    }

    int getZoomLevel(){
        return fZoomHandler.getZoomLevelFromBrowser();
    }

    /**
     * The count is shared by all instances and synchronized on the class. True adds one, false
     * subtracts one, and the new count is returned.
     */
    public synchronized static int updateBrowserCount(boolean increaseOnly) {
        if(increaseOnly){
            browserCount_ += 1;
            JcefClient.getInstance().Log("Browser Count Added: "+Integer.toString(browserCount_));
        } else{
            browserCount_ -= 1;
            JcefClient.getInstance().Log("Browser Count Removed: "+Integer.toString(browserCount_));
        }
        return browserCount_;
    }

    /**
     * Inner class ensures one-time invocation of browser load or run of JavaScript. A load requested before the
     * browser is created is kept and run once the browser is available.
     */
    static class BrowserLoader implements CefLifeSpanHandler {

        private boolean iInitialized = false;
        private Runnable iLoadRunnable;
        private NewLightweightBrowserListener iLightweightBrowserListener;
        // The name of the context in which this tab is loading.
        private String iContextName = null;
        private CEFWebComponent fCEFWebComponent = null;

        BrowserLoader(CEFWebComponent cefWebComponent, String name) {
            iContextName = name;
            fCEFWebComponent = cefWebComponent;
        }

        /**
         * Load the URL that is attached to this handler.  Setting of URL is delayed until after browser is available.
         *
         * @param targetUrl URL of location to set
         * @param loadHandler CEF interface for handling loads
         */
        private synchronized void attemptLoad(final CefBrowser cefBrowser, final String targetUrl, final String loadStringText, final CEFWebComponentLoadHandler loadHandler) {
            // Before onAfterCreated, only the latest request is kept. An earlier pending load is
            // replaced, not queued.
            final BrowserLoadRunnable loadRunnable = new BrowserLoadRunnable(cefBrowser, targetUrl, loadStringText, loadHandler);
            if (iInitialized) {
                doLoad(loadRunnable);
            } else {
                iLoadRunnable = loadRunnable;
            }
        }

        /**
         * Load method to be used when browser is available.
         *
         * @param loadRunnable runnable for exuting the load
         */
        private static void doLoad(final Runnable loadRunnable) {
            // Call the load/execute inside a new thread so as not to block the CEF thread.
            final Thread loadThread = new Thread(loadRunnable);
            // A separate thread is needed because BrowserLoadRunnable can block for up to 10
            // seconds in waitForFirstLoad. Running it on the CEF or Swing thread would stall that
            // thread for as long.
            loadThread.start();
        }

        @Override
        public synchronized void onAfterCreated(final CefBrowser cefBrowser, final int browserId) {
            // Log the browser count on creation
            JcefClient.getInstance().Log("onAfterCreated. Browser ID: "+Integer.toString(browserId));
            updateBrowserCount(true);
            
            SwingUtilities.invokeLater(new Runnable() {
                public void run(){
                // The component's own size is applied again on the EDT, but only when both width
                // and height are positive.
                Dimension componentDimension = cefBrowser.getUIComponent().getSize();
                   double componentHeight = componentDimension.getHeight();
                   double componentWidth = componentDimension.getWidth();
                   if (componentWidth > 0 && componentHeight > 0)
                   cefBrowser.getUIComponent().setSize(componentDimension);
                }
            });
            // The pending load runs and iInitialized is set inside the same synchronized method. A
            // concurrent attemptLoad therefore either stores its runnable before this check or
            // runs it directly afterwards.
            if (iLoadRunnable != null) {
                doLoad(iLoadRunnable);
            }
            iInitialized = true;
        }
        
        @Override
        public void onAfterParentChanged(final CefBrowser cefBrowser){
            // This acts only after parentAddStarted(true). The flag is cleared so that later
            // parent changes do nothing.
            if(fCEFWebComponent.didStartParentAdd()){
                fCEFWebComponent.parentAddStarted(false);
                SwingUtilities.invokeLater(new Runnable(){
                    public void run(){
                        fCEFWebComponent.getComponent().invalidate();
                        fCEFWebComponent.getComponent().repaint();
                        // On Mac, if Java focus is on the browser after reparenting, native focus
                        // is set to match.
                        if(PlatformInfo.isMacintosh() && fCEFWebComponent.browserHasFocus()){
                            cefBrowser.setFocus(true);
                        }
                    }
                });
            }
        }

        @Override
        public boolean onBeforePopup(final CefBrowser cefBrowser, final CefFrame cefFrame, final String targetUrl, final String targetFrameName) {
            // Non-null iLightweightBrowserListener indicates that a new window in MATLAB is expected.
            if (iLightweightBrowserListener == null) {
                return false;
            }
            // Set up and fire the event.
            final NewBrowserEvent event = new NewBrowserEvent(Url.parseSilently(targetUrl), NewBrowserEvent.NewBrowserType.POPUP_WINDOW, NewBrowserEvent.RequestType.PAGE_REQUEST, false);
            // When the listener accepts, a LightweightCEFBrowser is built on the EDT with this
            // loader's context name. The requested URL is loaded into the container that is
            // returned.
            if (iLightweightBrowserListener.newBrowserRequested(event)) {

                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        try {
                            final BrowserOptions browserOptions = new BrowserOptions();
                            browserOptions.setContextName(iContextName);
                            final LightweightCEFBrowser browser = new LightweightCEFBrowser(browserOptions);
                            final HtmlContainer container = iLightweightBrowserListener.afterNewBrowserCreated(event, browser);
                            final Url url = event.getUrl();
                            if (url != null) { // If there is a URL, immediately load it.
                                container.setCurrentLocation(url, event.isSelectBrowser());
                            }
                        } catch (BrowserCreationException e) {
                            // do nothing.
                        }
                    }
                });
            }
            // Once a listener is set, the result is always true, so CEF does not open its own
            // popup window. A returned false lets CEF handle the popup as usual.
            return true;
        }

        @Override
        public boolean doClose(final CefBrowser cefbrowser) {
            return cefbrowser.doClose();
        }

        @Override
        public void onBeforeClose(final CefBrowser cefBrowser) {
            // Log the browser count on close
            int remainingBrowsers = updateBrowserCount(false);

            // The last window is reported only when the count reaches exactly 0.
            if(remainingBrowsers == 0) {
                JcefClient.getInstance().Log("onBeforeClose:Last Window Closing\n");
                JcefClient.getInstance().setLastWindowClosed();
            }
        }
        
        /**
         * Set handler to creation of new browsers.
         *
         * @param newWindowHandler the handler
         */
        void setNewWindowHandler(final NewLightweightBrowserListener newWindowHandler) {
            iLightweightBrowserListener = newWindowHandler;
        }

        /**
         * Returns registered handler.
         *
         * @return registered handler
         */
        NewLightweightBrowserListener getNewWindowHandler() {
            return iLightweightBrowserListener;
        }
    }

    /**
     * Inner class manages running a load or running JavaScript to replace the URL.
     */
    private static class BrowserLoadRunnable implements Runnable {

        private final CefBrowser iBrowser;
        private final String iUrl;
        private final String loadStringText;
        private final CEFWebComponentLoadHandler iLoadHandler;

        private BrowserLoadRunnable(final CefBrowser cefBrowser, final String targetUrl, final String loadString, final CEFWebComponentLoadHandler loadHandler) {
            iBrowser = cefBrowser;
            iUrl = targetUrl;
            loadStringText = loadString;
            iLoadHandler = loadHandler;
        }

        @Override
        public void run() {
            // Handle any file URIs as a straightforward load.
            if (iUrl.startsWith("file:")) {
                // file: URLs are always loaded directly, without waiting for the first load.
                iBrowser.loadURL(iUrl);
            } else {
                // After the first load, use the JS redirection.
                if (iLoadHandler.waitForFirstLoad()) {
                    // Escape the URL so it stays inside the JavaScript string literal.
                    final String escapedUrl = iUrl.replace("\\", "\\\\").replace("'", "\\'");
                    final String script = "document.location.replace('" + escapedUrl + "');";
                    // The script runs with an empty script URL and start line 1.
                    iBrowser.executeJavaScript(script, "", 1);
                } else {
                    // Otherwise do a load rather than document.location.replace,
                    // since no first content has been loaded.
                    iBrowser.stopLoad();
                    if (loadStringText != null) {
                        iBrowser.loadString(loadStringText, iUrl);
                    } else {
                        iBrowser.loadURL(iUrl);
                    }
                }
            }
        }
    }

    /**
     * Inner class handles zoom changes.
     */
    private static class CEFWebComponentZoomHandler implements ZoomMessageHandler {
        private final String iContextName;
        private CefBrowser iCefBrowser;

        private CEFWebComponentZoomHandler(final String contextName) {
            iContextName = contextName;
        }

        @Override
        public synchronized void changeZoomLevel(final int delta) {
            // Without a browser the change is dropped and no setting is saved.
            if (iCefBrowser != null) {
                setZoomLevel(getZoomLevelFromBrowser() + delta);
            }
        }

        @Override
        public synchronized void setZoomLevel(final int newZoomLevelPercent) {
            if (iCefBrowser != null) {
                iCefBrowser.setZoomLevel(createBrowserZoomLevel(newZoomLevelPercent));
            }

            // Store the user-specified zoom level percent.
            ZoomSettingsManager.getInstance().saveZoomSetting(iContextName, newZoomLevelPercent);
        }

        private synchronized void setBrowser(final CefBrowser cefBrowser) {
            iCefBrowser = cefBrowser;
        }
 
        /**
         * Return zoom level from browser in format user wants us to present.
         *
         * @return zoom level in percent
         */
        private int getZoomLevelFromBrowser() {
            // Converts the browser's level to a percent as round(100 × 1.2^level). Level 0 gives
            // 100, 1 gives 120 and -1 gives 83. iCefBrowser must already be set by setBrowser.
            return (int) Math.round(100 * Math.pow(1.2, iCefBrowser.getZoomLevel()));
        }

        /**
         * Set zoom level in format needed by browser.
         *
         * @param zoomLevelPercent zoom level from user code
         * @return zoom level in format we need to pass to browser
         */
        private static double createBrowserZoomLevel(final int zoomLevelPercent) {
            // This is the inverse of getZoomLevelFromBrowser, log base 1.2 of percent/100. 144
            // gives 2.0 and 100 gives 0. A percent of 0 gives negative infinity and a negative
            // percent gives NaN.
            return Math.log(zoomLevelPercent / 100.0) / Math.log(1.2);
        }
    }

    CefClient getCefClient() {
        return fCefClient;
    }

    CefBrowser getCefBrowser() {
        return fBrowser;
    }

    BrowserLoader getBrowserLoader() {
        return fBrowserLoader;
    }

    public String getURL() {
        return fBrowser.getURL();
    }


    RequestHandler getRequestHandler() {
         return fRequestHandler;
    }


    CefBrowser getBrowser() {
        return fBrowser;
    }
}
