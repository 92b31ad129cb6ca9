/*
 * Adapts an HTMLRenderer Swing component to the HtmlComponent interface, mostly by forwarding each
 * call to the wrapped renderer. The constructor registers the adapter with HtmlComponentRegistry
 * and gives the returned id to the renderer, and dispose removes that registration before
 * disposing the renderer. Listener add and remove calls go through two maps that pair each
 * caller's listener with one wrapper object, so a remove finds the same wrapper that was added to
 * the renderer. The methods that take an HtmlDataListener call the renderer synchronously and hand
 * the result to the listener before returning. Actions are wrapped lazily in an
 * HtmlActionsAdapter, which sorts the renderer's action fields into standard and Matlab-specific
 * maps.
 */
package com.mathworks.mlwidgets.html;

import com.mathworks.html.FindOption;
import com.mathworks.html.HtmlActionGroup;
import com.mathworks.html.HtmlActionGroups;
import com.mathworks.html.HtmlActions;
import com.mathworks.html.HtmlComponent;
import com.mathworks.html.HtmlComponentIdentifier;
import com.mathworks.html.HtmlDataListener;
import com.mathworks.html.LoadFailureHandlerMap;
import com.mathworks.html.StandardHtmlActionId;
import com.mathworks.html.StatusTextChangedEvent;
import com.mathworks.html.StatusTextListener;
import com.mathworks.html.Url;
import com.mathworks.mwswing.MJAbstractAction;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.Action;

public class HtmlComponentAdapter implements HtmlComponent {
    /**
     * The wrapped renderer: every forwarding method, listener wrapper and action map works on it,
     * and getComponent returns it as the Swing component.
     */
    private final HTMLRenderer fHTMLRenderer;
    /**
     * Null until the first getActions call, then reused, so all callers share one
     * HtmlActionsAdapter and see each other's removeNavigationActions changes.
     */
    private HtmlActions fActions;
    /**
     * Kept only so that dispose can remove this adapter's entry from HtmlComponentRegistry.
     */
    private final int fRegistryId;

    public HtmlComponentAdapter(HTMLRenderer htmlRenderer) {
        fHTMLRenderer = htmlRenderer;
        // Stores the adapter on the renderer as a client property, so code that holds only the
        // Swing component can reach this adapter.
        fHTMLRenderer.putClientProperty("mwjavaguitest.instance", this);
        // Registering in the constructor means every adapter keeps a registry entry until dispose
        // is called; the id is then given to the renderer so the renderer can be matched to that
        // entry.
        fRegistryId = HtmlComponentRegistry.registerHtmlComponent(this);
        fHTMLRenderer.setBrowserId(fRegistryId);
    }

    /**
     * One identifier shared by all adapters; it reports itself as supported, and it always agrees
     * to be set as the default.
     */
    private static final HtmlComponentIdentifier ID = new HtmlComponentIdentifier() {
        public String getUniqueId() {
            return "HTMLRenderer";
        }
        public boolean isSupported() {
            return true;
        }
        public boolean beforeSetAsDefault() {
            return true;
        }
    };

    @Override
    public HtmlComponentIdentifier getId() {
        return ID;
    }

    public Component getComponent() {
        return fHTMLRenderer;
    }

    public boolean isInitialized() {
        // The adapter counts as initialized only once the renderer reports that it can run
        // scripts.
        return fHTMLRenderer.canExecuteScripts();
    }

    public void setCurrentLocation(String url) {
        fHTMLRenderer.setCurrentLocation(url);
    }

    public void setCurrentLocation(Url url) {
        // The renderer takes only strings, so the Url is passed in its toString form.
        fHTMLRenderer.setCurrentLocation(url.toString());
    }

    public String getCurrentLocation() {
        return fHTMLRenderer.getCurrentLocation();
    }

    public String getTitle() {
        return fHTMLRenderer.getCurrentPageTitle();
    }

    public void setHtmlText(String htmlText) {
        fHTMLRenderer.setHtmlText(htmlText);
    }

    public void executeScript(String script) {
        fHTMLRenderer.executeScript(script);
    }

    public void executeScript(String script, HtmlDataListener<String> resultListener) {
        // The script runs and its result is delivered on the calling thread before this method
        // returns; resultListener must be non-null.
        resultListener.dataRetrieved(fHTMLRenderer.executeScriptWithReturn(script));
    }

    public void getSelectedText(HtmlDataListener<String> selectionListener) {
        selectionListener.dataRetrieved(fHTMLRenderer.getSelectedText());
    }

    public String getHtmlText() { return fHTMLRenderer.getHtmlText(); }

    public boolean canGoBack() { return fHTMLRenderer.canGoBack(); }
    public void goBack() { fHTMLRenderer.goBack(); }
    public boolean canGoForward() { return fHTMLRenderer.canGoForward(); }
    public void goForward() { fHTMLRenderer.goForward(); }
    public void reload() { fHTMLRenderer.reload(); }
    public String getHomeUrl() { return fHTMLRenderer.getHomeUrl(); }

    public boolean isPrintingSupported() {
        return true;
    }

    public void print(HtmlDataListener<Boolean> printerListener) {
        // The listener is given true once doPrint returns; the value does not come from the
        // renderer.
        fHTMLRenderer.doPrint();
        printerListener.dataRetrieved(true);
    }

    /**
     * Files.write with no open options creates the file or truncates an existing one, and any
     * IOException from the write passes to the caller.
     */
    public void saveAs(File toFile) throws IOException {
        // Written as UTF-8, as the renderer's own save does.
        java.nio.file.Files.write(toFile.toPath(),
                                  fHTMLRenderer.getHtmlText().getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    public void disableNavigation() {
        fHTMLRenderer.disableNavigation();
    }

    public void dispose() {
        // The order is: leave the registry, dispose the renderer, then drop the wrappers. Once the
        // maps are cleared, a later remove call finds no wrapper and leaves the renderer alone.
        HtmlComponentRegistry.removeHtmlComponent(fRegistryId);
        fHTMLRenderer.dispose();
        fAdaptedPageChangedListeners.clear();
        fAdaptedStatusTextListeners.clear();
    }

    public void findInPage(String text, Collection<FindOption> findOptions, HtmlDataListener<Boolean> findResultHandler) {
        // Each FindOption becomes one boolean flag; any option missing from the collection counts
        // as false, so an empty collection means a forward, case-insensitive search that is not
        // limited to whole words.
        boolean searchBackwards = findOptions.contains(FindOption.SEARCH_BACKWARDS);
        boolean matchCase       = findOptions.contains(FindOption.MATCH_CASE);
        boolean wholeWords      = findOptions.contains(FindOption.WHOLE_WORDS);

        // The renderer's search result goes to the handler synchronously.
        findResultHandler.dataRetrieved(fHTMLRenderer.search(text, searchBackwards, matchCase, wholeWords, false));
    }

    /**
     * Keyed by the caller's listener using HashMap equality, so a later remove with an equal
     * listener finds the same wrapper.
     */
    private final Map<com.mathworks.html.PageChangedListener, PageChangedListener>
        fAdaptedPageChangedListeners = new HashMap<com.mathworks.html.PageChangedListener, PageChangedListener>();

    public void addPageChangedListener(com.mathworks.html.PageChangedListener listener) {
        // Adding the same listener twice reuses its existing wrapper, so the renderer is handed
        // that same wrapper object again.
        com.mathworks.mlwidgets.html.PageChangedListener l = adaptPageChangedListener(listener, true);
        fHTMLRenderer.addPageChangedListener(l);
    }

    public void removePageChangedListener(com.mathworks.html.PageChangedListener listener) {
        com.mathworks.mlwidgets.html.PageChangedListener l = adaptPageChangedListener(listener, false);
        // A listener that was never added gives null here, and then nothing is removed from the
        // renderer.
        if (l != null) fHTMLRenderer.removePageChangedListener(l);
    }

    /**
     * Pairs each StatusTextListener with the ActionListener wrapper that is registered on the
     * renderer.
     */
    private final Map<StatusTextListener, ActionListener> fAdaptedStatusTextListeners = new HashMap<StatusTextListener, ActionListener>();

    public void addStatusTextListener(StatusTextListener listener) {
        ActionListener actionListener = adaptStatusTextListener(listener, true);
        // Status text comes from the renderer's mouse-over-link events, so listeners hear about
        // hovered links only.
        fHTMLRenderer.addMouseOverLinkListener(actionListener);
    }

    public void removeStatusTextListener(StatusTextListener listener) {
        ActionListener actionListener = adaptStatusTextListener(listener, false);
        if (actionListener != null) fHTMLRenderer.removeMouseOverLinkListener(actionListener);
    }

    /**
     * Title listeners are accepted and ignored; they are never called.
     */
    public void addTitleChangedListener(HtmlDataListener<String> titleListener) {
        // Not supported
    }

    public void removeTitleChangedListener(HtmlDataListener<String> titleListener) {
        // Not supported
    }

    public HtmlActions getActions() {
        if (fActions == null) {
            fActions = new HtmlActionsAdapter(fHTMLRenderer.getActions());
        }
        return fActions;
    }

    public HtmlActionGroups getBrowserSuppliedActions() {
        // Returns null rather than an empty group set, so callers must check for null.
        return null;
    }

    public Map<StandardHtmlActionId, Action> getBrowserSuppliedStandardActions() {
        return Collections.emptyMap();
    }

    /**
     * The given handlers are ignored.
     */
    public void addLoadFailureHandlers(LoadFailureHandlerMap loadFailureHandlerMap) {
    }

    public HTMLRenderer getHTMLRenderer() {
        return fHTMLRenderer;
    }

    /**
     * One lookup serves both add and remove. An add with a new listener creates and stores a
     * wrapper. An add with a known listener returns the stored wrapper. A remove with a known
     * listener deletes the entry and returns the wrapper so the caller can unregister it. A remove
     * with an unknown listener returns null.
     */
    private ActionListener adaptStatusTextListener(StatusTextListener listener, boolean add) {
        ActionListener actionListener = fAdaptedStatusTextListeners.get(listener);

        if (actionListener != null) {
            if (!add) {
                // ok, remove
                fAdaptedStatusTextListeners.remove(listener);
            }
        } else if (add) {
            actionListener = new StatusTextListenerAdapter(listener);
            fAdaptedStatusTextListeners.put(listener, actionListener);
        }

        return actionListener;
    }

    /**
     * Turns an ActionEvent from the renderer into a StatusTextChangedEvent, using the event's
     * action command as the status text.
     */
    private static class StatusTextListenerAdapter implements ActionListener {
        private final StatusTextListener iTextListener;

        private StatusTextListenerAdapter(StatusTextListener textListener) {
            iTextListener = textListener;
        }

        public void actionPerformed(ActionEvent e) {
            String url = e.getActionCommand();
            StatusTextChangedEvent event = new StatusTextChangedEvent(url);

            iTextListener.statusChanged(event);
        }
    }

    /**
     * Follows the same add and remove rules as adaptStatusTextListener, with a page-change wrapper
     * in place of the status one.
     */
    private PageChangedListener adaptPageChangedListener(com.mathworks.html.PageChangedListener pageChangedListener, boolean add) {
        PageChangedListener listener = fAdaptedPageChangedListeners.get(pageChangedListener);

        if (listener != null) {
            if (!add) {
                // ok, remove
                fAdaptedPageChangedListeners.remove(pageChangedListener);
            }
        } else if (add) {
            listener = new PageChangedListenerAdapter(pageChangedListener);
            fAdaptedPageChangedListeners.put(pageChangedListener, listener);
        }

        return listener;
    }

    /**
     * Each wrapper remembers the last location it reported. For example, a load of a.html followed
     * by a.html#x gives a first event with a null previous location and a second event whose
     * previous location is a.html.
     */
    private static class PageChangedListenerAdapter
        implements com.mathworks.mlwidgets.html.PageChangedListener {
        private final com.mathworks.html.PageChangedListener iRealListener;
        /**
         * Null until this wrapper's first pageChanged call.
         */
        private Url iLastUrl;

        private PageChangedListenerAdapter(com.mathworks.html.PageChangedListener listener) {
            iRealListener = listener;
        }
        public void pageChanged(PageChangedEvent eventIn) {
            String pageTitle = eventIn.getTitle();
            // The full URL, including any #target, becomes the new location.
            Url newLocation = Url.parseSilently(eventIn.getFullUrl());

            // Modify the event to contain our url class:
            com.mathworks.html.PageChangedEvent eventOut =
                    new com.mathworks.html.PageChangedEvent(pageTitle, newLocation, iLastUrl);

            // Remember the last location now (for the next time through):
            iLastUrl = newLocation;

            // iLastUrl is updated before the forward, so an exception thrown by the real listener
            // still leaves the next event with the right previous location.
            iRealListener.pageChanged(eventOut);
        }
    }

    /**
     * Builds both action maps once, when it is constructed, from the renderer's action fields;
     * after that, only removeNavigationActions changes them.
     */
    private static class HtmlActionsAdapter implements HtmlActions {
        private final Map<StandardHtmlActionId, MJAbstractAction> iBasicActions;
        private final Map<MatlabHtmlActionId, MJAbstractAction> iMatlabActions;

        private HtmlActionsAdapter(HTMLRendererActions rendererActions) {
            // EnumMaps keep their entries in enum declaration order, and the menus built from them
            // follow that order.
            iBasicActions = buildBasicActionsMap(rendererActions);
            iMatlabActions = buildMatlabActionsMap(rendererActions);
        }

        private static Map<StandardHtmlActionId,MJAbstractAction>
        buildBasicActionsMap(HTMLRendererActions rendererActions) {
            final Map<StandardHtmlActionId,MJAbstractAction> actionMap
                    = new EnumMap<StandardHtmlActionId, MJAbstractAction>(StandardHtmlActionId.class);
            // Every StandardHtmlActionId is tried. An id with no matching renderer field, or whose
            // field is null, is left out, so the map can be smaller than the enum.
            for (StandardHtmlActionId standardActionId : StandardHtmlActionId.values()) {
                MJAbstractAction basicAction = getStandardAction(rendererActions, standardActionId);
                if (basicAction != null) {
                    actionMap.put(standardActionId, basicAction);
                }
            }
            return actionMap;
        }

        private static MJAbstractAction getStandardAction(HTMLRendererActions rendererActions,
                                                          StandardHtmlActionId standardActionId) {
            switch (standardActionId) {
                case GO_BACK:        return rendererActions.fGoBackAction;
                case GO_FORWARD:     return rendererActions.fGoForwardAction;
                case COPY:           return rendererActions.fCopyAction;
                case SAVE_AS:        return rendererActions.fSaveAsAction;
                case FIND:           return rendererActions.fFindAction;
                case HOME:           return rendererActions.fHomeAction;
                case RELOAD:         return rendererActions.fReloadAction;
                case PRINT:          return rendererActions.fPrintAction;
                case VIEW_SOURCE:    return rendererActions.fViewSourceAction;
                // Any id not listed above has no renderer action.
                default:             return null;
            }
        }

        private static Map<MatlabHtmlActionId,MJAbstractAction>
        buildMatlabActionsMap(HTMLRendererActions rendererActions) {
            final Map<MatlabHtmlActionId,MJAbstractAction> actionMap
                    = new EnumMap<MatlabHtmlActionId, MJAbstractAction>(MatlabHtmlActionId.class);
            for (MatlabHtmlActionId matlabActionId : MatlabHtmlActionId.values()) {
                MJAbstractAction matlabAction = getMatlabAction(rendererActions, matlabActionId);
                if (matlabAction != null) {
                    actionMap.put(matlabActionId, matlabAction);
                }
            }
            return actionMap;
        }

        private static MJAbstractAction getMatlabAction(HTMLRendererActions rendererActions,
                                                        MatlabHtmlActionId matlabActionId) {
            switch (matlabActionId) {
                case EVALUATE_SELECTION: return rendererActions.fEvalSelectionAction;
                case HELP_ON_SELECTION:  return rendererActions.fHelpSelectionAction;
                case OPEN_SELECTION:     return rendererActions.fOpenSelectionAction;
                default:                 return null;
            }
        }

        public Map<StandardHtmlActionId,MJAbstractAction> getBasicActions() {
            // A read-only view over the live map: entries removed later by removeNavigationActions
            // also disappear from views already handed out.
            return Collections.unmodifiableMap(iBasicActions);
        }

        public HtmlActionGroups getCustomActionGroups() {
            // A LinkedHashMap fixes the order as evaluate, help, open. If the renderer has no
            // action for an id, that id's key is stored with a null value.
            final Map<String,MJAbstractAction> customActionMap = new LinkedHashMap<String,MJAbstractAction>();
            customActionMap.put(MatlabHtmlActionId.EVALUATE_SELECTION.toString(),
                                iMatlabActions.get(MatlabHtmlActionId.EVALUATE_SELECTION));
            customActionMap.put(MatlabHtmlActionId.HELP_ON_SELECTION.toString(),
                                iMatlabActions.get(MatlabHtmlActionId.HELP_ON_SELECTION));
            customActionMap.put(MatlabHtmlActionId.OPEN_SELECTION.toString(),
                                iMatlabActions.get(MatlabHtmlActionId.OPEN_SELECTION));

            final HtmlActionGroup actionGroup = new HtmlActionGroup("MatlabActions", customActionMap);
            // Each call builds a new HtmlActionGroups holding one group named "MatlabActions".
            final HtmlActionGroups actionGroups = new HtmlActionGroups();
            actionGroups.addCustomActionGroup(actionGroup);
            return actionGroups;
        }

        public void removeNavigationActions() {
            // Removes back, forward, reload and home from the shared basic map, which affects
            // every later getBasicActions call and every existing view of it.
            iBasicActions.remove(StandardHtmlActionId.GO_BACK);
            iBasicActions.remove(StandardHtmlActionId.GO_FORWARD);
            iBasicActions.remove(StandardHtmlActionId.RELOAD);
            iBasicActions.remove(StandardHtmlActionId.HOME);
        }

        public void dispose() {
            // Nothing needed here
        }
    }

    public static HtmlComponentIdentifier getHTMLRendererIdentifier() {
        return ID;
    }
}
