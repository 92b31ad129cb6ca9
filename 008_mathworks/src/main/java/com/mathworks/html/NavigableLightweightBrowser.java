/*
 * Wraps a LightweightBrowser and forwards component access, loading, script execution and disposal
 * to it unchanged. It also exposes the optional features held in a LightweightBrowserFeatures. The
 * features are fixed at construction: a builder is made from the requested set, the wrapped
 * browser fills it in only if it is an AbstractLightweightBrowser, and the result is built once.
 * For any other browser, every feature keeps the builder's default.
 */
package com.mathworks.html;

import java.awt.Component;
import java.util.EnumSet;
import java.util.Set;

public class NavigableLightweightBrowser implements LightweightBrowser {

    private final LightweightBrowser fLightweightBrowser;
    private final LightweightBrowserFeatures fFeatures;

    public NavigableLightweightBrowser(final LightweightBrowser browser) {
        // The one-argument form requests every value of the feature enum.
        this(browser, EnumSet.allOf(LightweightBrowserFeatures.LightweightBrowserFeaturesEnum.class));
    }

    public NavigableLightweightBrowser(final LightweightBrowser browser,
                                       final Set<LightweightBrowserFeatures.LightweightBrowserFeaturesEnum> requestedFeatures) {
        fLightweightBrowser = browser;
        final LightweightBrowserFeatures.Builder builder = LightweightBrowserFeatures.builder(requestedFeatures);
        // configureFeatures runs before build, so the browser's replacements are captured. The
        // builder is not kept afterwards, so later changes to it have no effect.
        if (browser instanceof AbstractLightweightBrowser) {
            ((AbstractLightweightBrowser) browser).configureFeatures(builder);
        }
        fFeatures = builder.build();
    }

    @Override
    public Component getComponent(){
        return fLightweightBrowser.getComponent();
    }
    
    @Override
    public void load(String url){
        fLightweightBrowser.load(url);
    }

    @Override
    public void load(Url url) {
        fLightweightBrowser.load(url);
    }
    
    @Override
    public void executeScript(String script) {
        fLightweightBrowser.executeScript(script);
    }

    @Override
    public void dispose() {
        fLightweightBrowser.dispose();
    }
    
    public BrowserHistoryNavigator getHistoryNavigator(){
        return fFeatures.getNavigator();
    }

    public LightweightBrowserEventListeners getEventListeners() {
        return fFeatures.getEventListeners();
    }

    public LightweightBrowserContextMenuHandler getContextMenuHandler() {
        return fFeatures.getContextMenuHandler();
    }
    
    public HtmlFindInPage getHtmlFindInPage(){
        return fFeatures.getHtmlFindInPage();
    }
    
    /**
     * The text arrives through the listener rather than as a return value.
     */
    public void getSelectedText(final HtmlDataListener<String> listener) {
        fFeatures.getSelectedText(listener);
    }
    
    public CurrentPageInfoHandler getCurrentPageInfoHandler() {
        return fFeatures.getCurrentPageInfoHandler();
    }
    
    public LightweightBrowserSupportedCommand getBrowserSupportedCommand(){
        return fFeatures.getLightweightBrowserSupportedCommand();
    }

    public LightweightRequestHandlerAdapter getRequestHandlerAdapter() {
        return fFeatures.getRequestHandlerAdapter();
    }
    
    public LightweightNewWindowHandler getLightWeightNewWindowHandler() {
        return fFeatures.getLightweightNewWindowHandler();
    }
}
