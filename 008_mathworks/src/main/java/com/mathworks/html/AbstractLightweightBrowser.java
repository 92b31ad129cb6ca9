/*
 * Fills a LightweightBrowserFeatures builder by mapping each requested feature to a protected
 * factory method that supplies its handler. The default factories return placeholder objects,
 * except event handling, which gets a new LightweightBrowserEventListeners. Subclasses override
 * only the factories for features they really support and must implement getCurrentLocation. A
 * factory is called only while configureFeatures runs, and only for features the builder reports
 * as requested.
 */
package com.mathworks.html;

public abstract class AbstractLightweightBrowser implements LightweightBrowser {

    /**
     * Adds the handler for each requested feature to the builder.
     */
    void configureFeatures(LightweightBrowserFeatures.Builder featuresBuilder){

        // A factory runs once for each time its feature is returned by getRequestedFeatures;
        // features that are not returned are never built.
        for (LightweightBrowserFeatures.LightweightBrowserFeaturesEnum feature : featuresBuilder.getRequestedFeatures()) {
            // There is no default branch, so any enum value not listed here is silently skipped.
            switch (feature) {
                case EVENT_LISTENER:
                    featuresBuilder.addEventHandling(getEventHandling());
                    break;
                case HISTORY_NAV:
                    featuresBuilder.addNavigation(getBrowserHistoryNavigator());
                    break;
                case SWING_CONTEXT_MENU:
                    featuresBuilder.addContextMenuHandling(getContextMenuHandling());
                    break;
                case NATIVE_FIND:
                    featuresBuilder.setHtmlFindInPage(getHtmlFindInPage());
                    break;
                case SELECTION_TEXT_RETRIEVER:
                    featuresBuilder.setBrowserSelectedTextRetriever(getBrowserSelectedTextRetriever());
                    break;
                case PAGE_SOURCE_RETRIEVER:
                    featuresBuilder.setCurrentPageInfoHandler(getCurrentPageInfoHandler());
                    break;
                case BROWSER_SUPPORTED_COMMAND:
                    featuresBuilder.setLightweightBrowserSupportedCommand(getLightweightBrowserSupportedCommand());
                    break;
                case REQUEST_HANDLING:
                    featuresBuilder.addRequestHandling(getRequestHandling());
                    break;
                case NEW_BROWSER_LISTENER:
                    // This is the last case, so it needs no break; a case added after it would
                    // need one here.
                    featuresBuilder.addNewWindowHandling(getNewWindowHandler());
            }
        }
    }

    /**
     * Every concrete subclass must supply this; no default exists.
     */
    protected abstract String getCurrentLocation();

    /**
     * Get LightweightBrowserEventListeners, which are used to attach and track 
     * events.
     * 
     * @return LightweightBrowserEventListeners
     */
    protected LightweightBrowserEventListeners getEventHandling(){
        // Each call builds a new, empty listener set rather than reusing one.
        return new LightweightBrowserEventListeners();
    }

    /**
     * Get BrowserHistoryNavigator. Default implementation returns dummy 
     * navigator. 
     * 
     * @return BrowserHistoryNavigator
     */
    protected BrowserHistoryNavigator getBrowserHistoryNavigator(){
        return new DummyNavigator();
    }
    
    protected LightweightBrowserContextMenuHandler getContextMenuHandling() {
        return new DummyContextMenuHandler();
    }
    
    protected HtmlFindInPage getHtmlFindInPage() {
        return new DummyHtmlFindInPage();
    }
    
    protected BrowserSelectedTextRetriever getBrowserSelectedTextRetriever() {
        return new DummyBrowserSelectedTextRetriever();
    }
    
    protected CurrentPageInfoHandler getCurrentPageInfoHandler() {
        return new DummyCurrentPageInfoHandler();
    }
    
    protected LightweightBrowserSupportedCommand getLightweightBrowserSupportedCommand() {
        return new DummyLightweightBrowserSupportedCommand();
    }

    protected LightweightRequestHandlerAdapter getRequestHandling() {
        // Obtained from a static factory on the adapter class instead of being constructed here
        // like the other defaults.
        return LightweightRequestHandlerAdapter.getDummyRequestHandlerAdapter();
    }
    
    protected LightweightNewWindowHandler getNewWindowHandler() {
        return new DummyLightweightNewWindowHandler();
    }
}
