package com.mathworks.mde.help;

import com.mathworks.mlservices.MLHelpBrowser;

/**
 * A bridge class providing access to methods on the plain Java interface
 * {MLHelpBrowser}.
 */
final class HelpBrowserBridge implements MLHelpBrowser
{
    /** The HelpBrowser being bridged. */
    private HelpBrowser sMe;

    /** Constructor, creates the bridge. */
    HelpBrowserBridge(HelpBrowser browser)
    {
        // Every method below dereferences this field and no null check is made, so a null browser
        // fails only when the first method is called.
        sMe = browser;
    }

    /** Invokes the help browser window. */
    public void invoke()
    {
        sMe.invoke();
    }

    /** Set the current location to the given URL. */
    public void setCurrentLocation(String location)
    {
        sMe.setCurrentLocation(location);
    }

    /** Set the current location to the given URL and highlight keywords. */
    public void setCurrentLocationAndHighlightKeywords(String location,
                                                       String[] keywords)
    {
        sMe.setCurrentLocationAndHighlightKeywords(location, keywords);
    }

    /**
     * Topic and keyword are passed to the bridged browser unchanged.
     */
    public void showHelpPage(String topic, String keyword) {
        sMe.showHelpPage(topic, keyword);
    }

    public void showHelpPageAndHighlightKeywords(String topic, String keyword, String[] highlightList)
    {
        sMe.showHelpPageAndHighlightKeywords(topic, keyword, highlightList);
    }

    public boolean showProductPage(String product) {
        // The bridged browser's boolean result is returned to the caller as is.
        return sMe.showProductPage(product);
    }

    public String showReferencePage(String filename) {
        // Returns whatever string the bridged browser gives for this file name.
        return sMe.showReferencePage(filename);
    }

    public String getCurrentLocation() {
        return sMe.getCurrentLocation();
    }

    public void setHtmlText(String htmlCodeStr) {
        sMe.setHtmlText(htmlCodeStr);
    }

    public String getHtmlText() {
        return sMe.getHtmlText();
    }

    public void docSearch(String searchString) {
        sMe.docSearch(searchString);
    }

    public void showNavigator() {
        sMe.showNavigator();
    }

    public void showDemos() {
        sMe.showDemos();
    }

    public void showDemos(String product) {
        sMe.showDemos(product);
    }

    /**
     * The three showDemos overloads differ only in how many of category and product are passed on.
     */
    public void showDemos(String category, String product) {
        sMe.showDemos(category, product);
    }

    public void displayTopic(String map, String topic) {
        sMe.displayTopic(map, topic);
    }
}
