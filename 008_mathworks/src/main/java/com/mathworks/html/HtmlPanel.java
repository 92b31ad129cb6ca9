/*
 * Embeds a browser engine in a Swing panel and implements HtmlComponent on top of it. A factory
 * builds the HtmlPanelSupport engine binding around a shared BrowserListeners object, where the
 * panel registers its page, status and title listeners and its request handlers. Navigation calls
 * go through the support's navigator. After construction, a deferred callback on the event thread
 * installs action-state managers, which are refreshed on each page change. Clearing the navigation
 * flag blocks back, forward and reload and strips navigation actions. A static resource directory
 * is shared by all panels.
 */
package com.mathworks.html;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * An HtmlComponent implementation which provides embedded HTML browser capabilities.
 * 
 * @see HtmlComponent
 */
public final class HtmlPanel implements HtmlComponent
{
    /**
     * Static, so it is shared by every panel; it is guarded by the class lock in the synchronized
     * accessors and is filled lazily on first read.
     */
    private static File sResourceDir = null;

    private final HtmlPanelSupport fSupport;
    private final JPanel fPanel;
    /**
     * Visited in insertion order by updateActionStates on every page change; entries are only
     * added, never removed.
     */
    private final List<HtmlActionStateManager> fStateManagers = new LinkedList<HtmlActionStateManager>();

    /**
     * Handed to the factory when the support is built, so listeners added to it later still reach
     * events raised by the engine.
     */
    private final BrowserListeners fBrowserListeners = new BrowserListeners();

    /**
     * Null until setActions is called; while null, page changes update no action states and
     * dispose skips it.
     */
    private HtmlActions fActions;
    private String fHomeUrl = null;
    private HtmlContextMenuBuilder fHtmlContextMenuBuilder;
    /**
     * Set to false only by disableNavigation; nothing sets it back to true.
     */
    private boolean fNavigationEnabled = true;
    /**
     * The bar placed in the NORTH slot by addMessageBar.
     */
    private Component fMessageBar;

    /**
     * Uses the reflectively loaded factory; if loading fails, that factory is null and is passed
     * on as is.
     */
    public HtmlPanel()
    {
        this(getImplementorFactory());
    }

    public HtmlPanel(HtmlPanelSupportFactory supportFactory)
    {
        // The support must exist before anything else, because its component is added to the panel
        // and the context-menu handler is attached to it.
        fSupport = supportFactory.buildSupport(fBrowserListeners);
        fSupport.setContextMenuHandler(new HtmlPanelContextMenuHandler(this));
        fPanel = new JPanel(new BorderLayout());
        fPanel.add(fSupport.getComponent(), BorderLayout.CENTER);
        // When the outer panel gains focus, focus is passed on to the browser component, so
        // keyboard input reaches the page.
        fPanel.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e)
            {
                fSupport.getComponent().requestFocusInWindow();
            }
        });
        // Both request handlers are registered in the shared listener object before any page is
        // loaded, so they apply from the first navigation.
        addRequestHandler(new FileExtensionHandler("pdf", "doc", "docx", "c", "cpp", "xls",
                                                   "xlsx"));
        addRequestHandler(new FileContentsRequestHandler(this));
        fHtmlContextMenuBuilder = new DefaultContextMenuBuilder();
        
        // State listeners are only added once the browser panel has been created.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // Runs on the event dispatch thread after the constructor has returned. The
                // factory calls back only once its browser panel exists, and by then this object
                // is fully built.
                supportFactory.doWhenPanelCreated(new UpdateActionStatesListener());
            }
        });
    }

    /**
     * Each time it is called, it adds one basic state manager and one page listener, so repeated
     * calls would register duplicates.
     */
    private class UpdateActionStatesListener implements HtmlPanelSupportFactory.ComponentCreatedListener
    {
        public void panelCreated(Component browserObject)
        {
            addHtmlActionStateManager(new BasicHtmlActionStateManager(HtmlPanel.this));
            addPageChangedListener(new PageChangedListener() {
                public void pageChanged(PageChangedEvent evt)
                {
                    updateActionStates();
                }
            });
        }
    }

    /**
     * Does nothing while no actions are set; otherwise every registered manager updates the same
     * action set in turn.
     */
    private void updateActionStates()
    {
        HtmlActions htmlActions = getActions();
        if (htmlActions != null) {
            for (HtmlActionStateManager stateManager : fStateManagers) {
                stateManager.updateActionStates(htmlActions);
            }
        }
    }

    static HtmlPanelSupportFactory getImplementorFactory()
    {
        return getJxBrowserChromiumFactory();
    }

    /**
     * Loads the engine factory by class name through reflection. Any Throwable, such as a missing
     * class, a failed constructor or a failed cast, makes the method return null instead of
     * throwing.
     */
    private static HtmlPanelSupportFactory getJxBrowserChromiumFactory()
    {
        HtmlPanelSupportFactory factory = null;

        try {
            Class jxFactoryClass = Class.forName(
                "com.mathworks.mwjxbrowser.chromium.JxBrowserChromiumFactory");

            if (jxFactoryClass == null) {
                return null;
            }

            // newInstance needs a public no-argument constructor on the loaded class.
            factory = (HtmlPanelSupportFactory) jxFactoryClass.newInstance();
        }
        catch (Throwable t) {
            factory = null;
        }

        return factory;
    }

    @Override
    public JComponent getComponent()
    {
        return fPanel;
    }

    /**
     * Removes any previous bar first, so the NORTH slot shows only the new one. revalidate and
     * repaint refresh the layout of an already visible panel.
     */
    void addMessageBar(Component bar)
    {
        removeMessageBar();
        fMessageBar = bar;
        fPanel.add(bar, BorderLayout.NORTH);
        fPanel.revalidate();
        fPanel.repaint();
    }

    void removeMessageBar()
    {
        if (fMessageBar != null) {
            fPanel.remove(fMessageBar);
            fPanel.revalidate();
            fPanel.repaint();
        }
    }

    @Override
    public boolean isInitialized()
    {
        return fSupport.isInitialized();
    }

    /**
     * Tries a strict parse first. On MalformedURLException, the string is passed through
     * HtmlUtils.correctUrl and handed to the navigator instead of failing.
     */
    @Override
    public void setCurrentLocation(String url)
    {
        try {
            setCurrentLocation(Url.parse(url));
        }
        catch (MalformedURLException e) {
            fSupport.getNavigator().setCurrentLocation(HtmlUtils.correctUrl(url));
        }
    }

    @Override
    public void setCurrentLocation(Url url)
    {
        fSupport.getNavigator().setCurrentLocation(url);
    }

    @Override
    public void setHtmlText(String htmlText)
    {
        // A null string is ignored silently, so the current page stays loaded.
        if (htmlText != null) {
            fSupport.getNavigator().setHtmlText(htmlText);
        }
    }

    @Override
    public String getCurrentLocation()
    {
        Url currentLocation = fSupport.getNavigator().getCurrentLocation();
        // Returns an empty string rather than null when the navigator has no location yet.
        return (currentLocation == null) ? "" : currentLocation.toString();
    }

    @Override
    public String getTitle()
    {
        return fSupport.getTitle();
    }

    @Override
    public void executeScript(String javaScript)
    {
        // Passes a null listener, so the script runs and any result is not delivered.
        executeScript(javaScript, null);
    }

    @Override
    public void executeScript(String javaScript, HtmlDataListener<String> listener)
    {
        fSupport.executeScript(javaScript, listener);
    }

    @Override
    public boolean canGoBack()
    {
        // Reports false while navigation is disabled, whatever the history holds.
        return fNavigationEnabled && fSupport.getNavigator().canGoBack();
    }

    @Override
    public void goBack()
    {
        // Silently ignored when navigation is disabled; the same applies to goForward and reload.
        if (fNavigationEnabled) {
            fSupport.getNavigator().goBack();
        }
    }

    @Override
    public boolean canGoForward()
    {
        return fNavigationEnabled && fSupport.getNavigator().canGoForward();
    }

    @Override
    public void goForward()
    {
        if (fNavigationEnabled) {
            fSupport.getNavigator().goForward();
        }
    }

    @Override
    public void reload()
    {
        if (fNavigationEnabled) {
            fSupport.getNavigator().reload();
        }
    }

    /**
     * Only stores the value; nothing in this class navigates to it.
     */
    public void setHomeUrl(String homeUrl)
    {
        fHomeUrl = homeUrl;
    }

    public String getHomeUrl()
    {
        return fHomeUrl;
    }

    /**
     * Wraps the caller's listener so the engine's raw selection is whitespace-corrected before
     * delivery; the caller never sees the uncorrected text.
     */
    public void getSelectedText(final HtmlDataListener<String> listener)
    {
        // Normalizes the whitespace of the selected text before passing it on.
        HtmlDataListener<String> dataListener = new HtmlDataListener<String>() {
            public void dataRetrieved(String data)
            {
                String corrected = SelectedTextUtils.correctSelectedTextWhitespace(data);
                listener.dataRetrieved(corrected);
            }
        };

        fSupport.getSelectedText(dataListener);
    }

    public String getHtmlText()
    {
        return fSupport.getHtmlText();
    }

    public boolean isPrintingSupported()
    {
        return fSupport.isPrintingSupported();
    }

    public void print(HtmlDataListener<Boolean> listener)
    {
        fSupport.print(listener);
    }

    public void saveAs(File outputFile) throws IOException
    {
        fSupport.saveAs(outputFile);
    }

    public void dispose()
    {
        // The actions are disposed before the engine support, while the support still exists.
        if (fActions != null) {
            fActions.dispose();
        }
        fSupport.dispose();
    }

    /**
     * Listener registration goes into the shared BrowserListeners the support was built with, not
     * into the support directly.
     */
    public void addPageChangedListener(PageChangedListener pageChangeListener)
    {
        fBrowserListeners.getPageChangedListener().addListener(pageChangeListener);
    }

    public void removePageChangedListener(PageChangedListener pageChangeListener)
    {
        fBrowserListeners.getPageChangedListener().removeListener(pageChangeListener);
    }

    public void addStatusTextListener(StatusTextListener statusTextListener)
    {
        fBrowserListeners.getStatusTextListener().addListener(statusTextListener);
    }

    public void removeStatusTextListener(StatusTextListener statusTextListener)
    {
        fBrowserListeners.getStatusTextListener().removeListener(statusTextListener);
    }

    @Override
    public void addTitleChangedListener(HtmlDataListener<String> listener)
    {
        fBrowserListeners.getTitleListener().addListener(listener);
    }

    @Override
    public void removeTitleChangedListener(HtmlDataListener<String> listener)
    {
        fBrowserListeners.getTitleListener().removeListener(listener);
    }
    
    @Override
    public void disableNavigation()
    {
        // One-way. The current action set is stripped here, and setActions strips any set assigned
        // later.
        fNavigationEnabled = false;
        if (fActions != null) {
            fActions.removeNavigationActions();
        }
    }

    public void addRequestHandler(RequestHandler handler)
    {
        fBrowserListeners.getRequestHandler().addRequestHandler(handler);
    }

    /**
     * A null argument is allowed and clears the actions. When navigation is disabled, navigation
     * actions are removed before the set is stored.
     */
    public void setActions(HtmlActions actions)
    {
        if (!fNavigationEnabled && actions != null) {
            actions.removeNavigationActions();
        }
        fActions = actions;
    }

    public HtmlActions getActions()
    {
        return fActions;
    }

    public Map<StandardHtmlActionId, Action> getBrowserSuppliedStandardActions()
    {
        return fSupport.getBrowserSuppliedStandardActions();
    }

    public HtmlActionGroups getBrowserSuppliedActions()
    {
        return fSupport.getBrowserSuppliedActions();
    }

    public HtmlContextMenuBuilder getContextMenuBuilder()
    {
        return fHtmlContextMenuBuilder;
    }

    public void setHtmlContextMenuBuilder(HtmlContextMenuBuilder htmlContextMenuBuilder)
    {
        fHtmlContextMenuBuilder = htmlContextMenuBuilder;
    }

    public void findInPage(String find, Collection<FindOption> options, HtmlDataListener<Boolean> listener)
    {
        // When the engine offers no find support, no search runs and the listener is never called.
        HtmlFindInPage findSupport = fSupport.getFindInPage();
        if (findSupport != null) {
            findSupport.find(find, options, listener);
        }
    }

    /**
     * Managers added here also take part in every later page-change update, alongside the one
     * installed by the creation callback.
     */
    public void addHtmlActionStateManager(HtmlActionStateManager stateManager)
    {
        fStateManagers.add(stateManager);
    }

    /**
     * Customize the location for storing the internal contents of the HTML panel on disk.
     * <p/>
     * If this methods is called multiple times, last application will win.
     *
     * @param baseDirectory the desired location for storing HTML panel contents
     */
    public static synchronized void setResourceDirectory(File baseDirectory)
    {
        sResourceDir = baseDirectory;
    }

    /**
     * Get the base directory for access HTML panel contents. This will normally reside in the temporary
     * directory, but it may be overridden through the use of the {@link #setResourceDirectory(java.io.File)}
     * method.
     *
     * @return the local directory where the HTML panel can store its contents
     */
    public static synchronized File getResourceDirectory()
    {
        // The default is created lazily as an mw_htmlpanel folder under java.io.tmpdir. If the
        // folder neither exists nor can be made, the field stays null, null is returned, and the
        // next call tries again.
        if (sResourceDir == null) {
            File tmpDir = new File(System.getProperty("java.io.tmpdir"));
            File resourceDir = new File(tmpDir, "mw_htmlpanel");
            if (resourceDir.exists() || resourceDir.mkdirs()) {
                sResourceDir = resourceDir;
            }
        }
        return sResourceDir;
    }

    /**
     * Support popup browser windows (browser windows launched due to javascript). Every new
     * browser request is accepted and its popup component is made visible.
     * 
     * @param popupListener an object which can be used to customize the initial contents of the 
     * popup browser window
     * @deprecated use {@link #setNewBrowserListener(NewBrowserListener)}
     */
    @Deprecated
    public void setPopupWindowListener(final PopupWindowListener popupListener)
    {
        // Adapts the older listener: every new-browser request is accepted.
        setNewBrowserListener(new NewBrowserListener() {
            public boolean newBrowserRequested(NewBrowserEvent event)
            {
                return true;
            }

            public HtmlContainer afterNewBrowserCreated(NewBrowserEvent event, 
                                                        HtmlPanel newBrowser)
            {
                // The popup container is made visible before it is wrapped and returned with the
                // new browser.
                Container container = popupListener.createPopupComponent(newBrowser);
                container.setVisible(true);
                return new DefaultHtmlContainer(container, newBrowser);
            }
        });
    }

    /**
     * Set how new browsers should be handled when a browser navigates to a link that specifies
     * a new window.
     * 
     * @param newBrowserListener an object which can be used to trap and handle 
     * new-window requests when the navigation is initiated by the browser
     */
    public void setNewBrowserListener(NewBrowserListener newBrowserListener)
    {
        fSupport.setNewBrowserListener(newBrowserListener);
    }

    public void addLoadFailureHandlers(LoadFailureHandlerMap l)
    {
        // Load-failure handlers go to the navigator, which performs the loads.
        fSupport.getNavigator().addLoadFailureHandlers(l);
    }

    @Override
    public HtmlComponentIdentifier getId()
    {
        return fSupport.getId();
    }
}
