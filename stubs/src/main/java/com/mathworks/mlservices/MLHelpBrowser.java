package com.mathworks.mlservices;

/*
 * Stand-in for the host's interface com.mathworks.mlservices.MLHelpBrowser (not in any part): what
 * the host's help services call on the registered help browser. The members its implementation
 * (com.mathworks.mde.help.HelpBrowserBridge) gives.
 */
public interface MLHelpBrowser {
    void invoke();

    void setCurrentLocation(String location);

    void setCurrentLocationAndHighlightKeywords(String location, String[] keywords);

    void showHelpPage(String topic, String keyword);

    void showHelpPageAndHighlightKeywords(String topic, String keyword, String[] highlightList);

    boolean showProductPage(String product);

    String showReferencePage(String filename);

    String getCurrentLocation();

    void setHtmlText(String htmlCodeStr);

    String getHtmlText();

    void docSearch(String searchString);

    void showNavigator();

    void showDemos();

    void showDemos(String product);

    void showDemos(String category, String product);

    void displayTopic(String map, String topic);
}
