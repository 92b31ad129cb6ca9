package com.mathworks.help.helpui.ddux;

import com.mathworks.help.helpui.DocPage;

import java.util.Map;

/**
 * Logging interface for help usage events: page views with their context, searches with or without
 * a result count, viewed search results by index, and help browser preferences.
 */
public interface DduxCommandWrapper {
    public void logHelpPageView(DduxHelpPageViewContext context, DocPage docPage);
    public void logDocSearch(Map<String, String> searchParameters);
    public void logDocSearch(Map<String, String> searchParameters, int resultLength);
    public void logSearchResultViewed(int resultIndex, DocPage docPage);
    public void logHelpBrowserConfig(Map<DduxHelpBrowserConfigKeys, String> customerPrefs);
}
