/*
 * Adapts HelpBrowser to the MLHelpBrowser service interface by forwarding every call to the
 * instance given at construction. Five methods (setCurrentLocation,
 * setCurrentLocationAndHighlightKeywords, showHelpPage, showHelpPageAndHighlightKeywords and
 * displayTopic) pass an extra true to the HelpBrowser overload that takes a boolean; the others
 * pass their arguments and return values through unchanged.
 */
package com.mathworks.mde.help;

import com.mathworks.mlservices.MLHelpBrowser;

/**
 * Exposes HelpBrowser as an implementation of the MLHelpBrowser
 * service interface by delegating each call to HelpBrowser.
 */
final class HelpBrowserBridge implements MLHelpBrowser {

    /**
     * Set only by the constructor; every method dereferences it, so the bridge needs a non-null
     * HelpBrowser.
     */
    private HelpBrowser sMe = null;

    HelpBrowserBridge(HelpBrowser me) {
        sMe = me;
    }

    public void invoke() {
        sMe.invoke();
    }

    public void setCurrentLocation(String location) {
        // The interface method has no flag, so true is always supplied here.
        sMe.setCurrentLocation(location, true);
    }

    public void setCurrentLocationAndHighlightKeywords(String location, String[] keywords) {
        sMe.setCurrentLocationAndHighlightKeywords(location, keywords, true);
    }

    public void showHelpPage(String doc, String file) {
        sMe.showHelpPage(doc, file, true);
    }

    public void showHelpPageAndHighlightKeywords(String doc, String file, String[] keywords) {
        sMe.showHelpPageAndHighlightKeywords(doc, file, keywords, true);
    }

    public boolean showProductPage(String doc) {
        return sMe.showProductPage(doc);
    }

    public String showReferencePage(String ref) {
        return sMe.showReferencePage(ref);
    }

    public String getCurrentLocation() {
        return sMe.getCurrentLocation();
    }

    public void setHtmlText(String html) {
        sMe.setHtmlText(html);
    }

    public void setHtmlTextAndHighlightKeywords(String html, String[] keywords) {
        sMe.setHtmlTextAndHighlightKeywords(html, keywords);
    }

    public String getHtmlText() {
        return sMe.getHtmlText();
    }

    public void setDemoText(String demo) {
        sMe.setDemoText(demo);
    }

    /**
     * docSearch is overloaded: this form takes a URL, the next a file name plus keywords.
     */
    public void docSearch(String url) {
        sMe.docSearch(url);
    }

    public void docSearch(String filename, String[] keywords) {
        sMe.docSearch(filename, keywords);
    }

    public void showDemos() {
        sMe.showDemos();
    }

    /**
     * The showDemos overloads forward zero, one or two strings to the matching HelpBrowser
     * overload.
     */
    public void showDemos(String toutc) {
        sMe.showDemos(toutc);
    }

    public void showDemos(String toutc, String demo) {
        sMe.showDemos(toutc, demo);
    }

    public void displayTopic(String doc, String file) {
        sMe.displayTopic(doc, file, true);
    }

}
