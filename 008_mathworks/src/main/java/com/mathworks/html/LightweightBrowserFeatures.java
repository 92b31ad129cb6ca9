/*
 * Gathers the optional capabilities of a lightweight browser into one holder: history navigation,
 * event listeners, context menu, find-in-page, selection retrieval, page info, print and save
 * commands, new-window handling and request handling. A Builder starts with a default for each,
 * mostly Dummy classes, and the browser may replace any of them. build then copies the builder's
 * current choices into the holder's final fields. Callers reach each capability through
 * package-private getters. Selected-text retrieval is the exception: it is forwarded as a call
 * rather than handed out as an object.
 */
package com.mathworks.html;

import java.util.EnumSet;
import java.util.Set;

/**
 * Each instance holds one object per capability. Only Builder.build can create one, because the
 * constructor is private.
 */
public class LightweightBrowserFeatures {
    /**
     * All nine fields are assigned once in the constructor and never reassigned, so a built holder
     * keeps the same objects for its whole life.
     */
    private final BrowserHistoryNavigator fNavigator;
    private final LightweightBrowserEventListeners fEventListeners;
    private final LightweightBrowserContextMenuHandler fContextMenuHandler;
    private final HtmlFindInPage fHtmlFindInPage;
    private final BrowserSelectedTextRetriever fSelectedTextRetriever;
    private final CurrentPageInfoHandler fCurrentPageInfoHandler;
    private final LightweightBrowserSupportedCommand fLightweightBrowserSupportedCommand;
    private final LightweightRequestHandlerAdapter fLightweightRequestHandlerAdapter;
    private final LightweightNewWindowHandler fLightweightNewWindowHandler;
    
    /**
     * These are the feature kinds a caller can request; the builder keeps its own copy of whatever
     * set it is given.
     */
    public enum LightweightBrowserFeaturesEnum{
        HISTORY_NAV,
        EVENT_LISTENER,
        SWING_CONTEXT_MENU,
        NATIVE_FIND,
        SELECTION_TEXT_RETRIEVER,
        PAGE_SOURCE_RETRIEVER,
        BROWSER_SUPPORTED_COMMAND,
        NEW_BROWSER_LISTENER,
        REQUEST_HANDLING
    }
    
    /**
     * The parameter order differs from the field order: the new-window handler comes before the
     * request adapter. build passes its arguments in this order, so keep the two in step when
     * adding a feature.
     */
    private LightweightBrowserFeatures(final BrowserHistoryNavigator navigator,
                                       final LightweightBrowserEventListeners eventListeners,
                                       final LightweightBrowserContextMenuHandler contextMenuHandler,
                                       final HtmlFindInPage htmlFindInPage,
                                       final BrowserSelectedTextRetriever selectedTextRetriever,
                                       final CurrentPageInfoHandler currentPageInfoHandler,
                                       final LightweightBrowserSupportedCommand lightweightBrowserSupportedCommand,
                                       final LightweightNewWindowHandler lightweightNewWindowHandler,
                                       final LightweightRequestHandlerAdapter lightweightRequestHandlerAdapter){
        fNavigator = navigator;
        fEventListeners = eventListeners;
        fContextMenuHandler = contextMenuHandler;
        fHtmlFindInPage = htmlFindInPage;
        fSelectedTextRetriever = selectedTextRetriever;
        fCurrentPageInfoHandler = currentPageInfoHandler;
        fLightweightBrowserSupportedCommand = lightweightBrowserSupportedCommand;
        fLightweightNewWindowHandler = lightweightNewWindowHandler;
        fLightweightRequestHandlerAdapter = lightweightRequestHandlerAdapter;
    }
    
    /**
     * A null set is accepted and becomes an empty requested set.
     */
    static Builder builder(final Set<LightweightBrowserFeaturesEnum> requestedFeatures) {
        return new Builder(requestedFeatures);
    }

    public static class Builder{
        /**
         * An EnumSet filled by addAll holds a separate copy, so later changes to the caller's set
         * do not reach the builder.
         */
        private final Set<LightweightBrowserFeaturesEnum> iRequestedFeatures = EnumSet.noneOf(LightweightBrowserFeaturesEnum.class);
        /**
         * Each builder creates fresh default instances, so two builders never share a default.
         */
        private BrowserHistoryNavigator iNavigator = new DummyNavigator();
        private LightweightBrowserEventListeners iEventManager = new LightweightBrowserEventListeners();
        private LightweightBrowserContextMenuHandler iContextMenuHandler  = new DummyContextMenuHandler();
        private HtmlFindInPage iHtmlFindInPage = new DummyHtmlFindInPage();
        private BrowserSelectedTextRetriever iSelectedTextRetriever = new DummyBrowserSelectedTextRetriever();
        private CurrentPageInfoHandler iCurrentPageInfoHandler = new DummyCurrentPageInfoHandler();
        private LightweightBrowserSupportedCommand iLightweightBrowserSupportedCommand = new DummyLightweightBrowserSupportedCommand();
        private LightweightNewWindowHandler iLightweightNewWindowHandler = new DummyLightweightNewWindowHandler();
        private LightweightRequestHandlerAdapter iLightweightRequestHandlerAdapter = LightweightRequestHandlerAdapter.getDummyRequestHandlerAdapter();
        
        /**
         * With null nothing is added and the requested set stays empty.
         */
        private Builder(final Set<LightweightBrowserFeaturesEnum> requestedFeatures) {
            if (requestedFeatures != null) {
                iRequestedFeatures.addAll(requestedFeatures);
            }
        }
        
        /**
         * Like the other replace-or-default setters, this returns the builder for chaining. A null
         * argument restores a fresh default instead of being stored, so build never receives null
         * for this feature.
         */
        Builder addNavigation(final BrowserHistoryNavigator navigator){
            iNavigator = navigator == null ? new DummyNavigator() : navigator;
            return this;
        }
        
        Builder addEventHandling(final LightweightBrowserEventListeners eventManager){
            iEventManager = eventManager == null ? new LightweightBrowserEventListeners() : eventManager;
            return this;
        }
        
        Builder addContextMenuHandling(final LightweightBrowserContextMenuHandler contextMenuHandler){
            iContextMenuHandler = contextMenuHandler == null ? new DummyContextMenuHandler() : contextMenuHandler;
            return this;
        }
        
        Builder setHtmlFindInPage(final HtmlFindInPage htmlFindInPage){
            iHtmlFindInPage = htmlFindInPage == null ? new DummyHtmlFindInPage() : htmlFindInPage;
            return this;
        }
        
        Builder setBrowserSelectedTextRetriever(final BrowserSelectedTextRetriever selectedTextRetriever){
            iSelectedTextRetriever = selectedTextRetriever == null ? new DummyBrowserSelectedTextRetriever() : selectedTextRetriever;
            return this;
        }
        
        Builder setCurrentPageInfoHandler(final CurrentPageInfoHandler currentPageInfoHandler){
            iCurrentPageInfoHandler = currentPageInfoHandler == null ? new DummyCurrentPageInfoHandler() : currentPageInfoHandler;
            return this;
        }
        
        Builder setLightweightBrowserSupportedCommand(final LightweightBrowserSupportedCommand lightweightBrowserSupportedCommand){
            iLightweightBrowserSupportedCommand = lightweightBrowserSupportedCommand == null ? new DummyLightweightBrowserSupportedCommand() : lightweightBrowserSupportedCommand;
            return this;
        }
        
        Builder addNewWindowHandling(final LightweightNewWindowHandler lightweightNewWindowHandler){
            iLightweightNewWindowHandler = lightweightNewWindowHandler == null ? new DummyLightweightNewWindowHandler() : lightweightNewWindowHandler;
            return this;
        }

        /**
         * This returns the builder's own set, not a copy, so changes made through it alter what
         * the builder holds.
         */
        Set<LightweightBrowserFeaturesEnum> getRequestedFeatures() {
            return iRequestedFeatures;
        }

        Builder addRequestHandling(final LightweightRequestHandlerAdapter adapter) {
            iLightweightRequestHandlerAdapter = adapter;
            return this;
        }
        
        /**
         * build can be called more than once; each call makes a new holder that shares the same
         * component objects.
         */
        LightweightBrowserFeatures build(){
            return new LightweightBrowserFeatures(iNavigator,
                                                  iEventManager,
                                                  iContextMenuHandler,
                                                  iHtmlFindInPage,
                                                  iSelectedTextRetriever,
                                                  iCurrentPageInfoHandler,
                                                  iLightweightBrowserSupportedCommand,
                                                  iLightweightNewWindowHandler,
                                                  iLightweightRequestHandlerAdapter);
        }
    }
    
    BrowserHistoryNavigator getNavigator() {
        return fNavigator;
    }
    
    LightweightBrowserEventListeners getEventListeners() {
        return fEventListeners;
    }
    
    LightweightBrowserContextMenuHandler getContextMenuHandler() {
        return fContextMenuHandler;
    }

    LightweightNewWindowHandler getLightweightNewWindowHandler() {
        return fLightweightNewWindowHandler;
    }

    HtmlFindInPage getHtmlFindInPage() {
        return fHtmlFindInPage;
    }
    
    /**
     * Nothing is returned here; the retriever reports the text through the listener.
     */
    void getSelectedText(final HtmlDataListener<String> listener) {
        fSelectedTextRetriever.getSelectedText(listener);
    }
    
    CurrentPageInfoHandler getCurrentPageInfoHandler() {
        return fCurrentPageInfoHandler;
    }
    
    LightweightBrowserSupportedCommand getLightweightBrowserSupportedCommand() {
        return fLightweightBrowserSupportedCommand;
    }
    
    LightweightRequestHandlerAdapter getRequestHandlerAdapter() {
        return fLightweightRequestHandlerAdapter;
    }
}
