/*
 * No-op DduxCommandWrapper in which every method ignores its arguments. It fits wherever the
 * interface is required but no usage events should be recorded.
 */
package com.mathworks.help.helpui.ddux;

import com.mathworks.help.helpui.DocPage;

import java.util.Map;

public class DummyDduxCommandWrapper implements DduxCommandWrapper {

    @Override
    public void logHelpPageView(DduxHelpPageViewContext context, DocPage docPage) {
        // do nothing
    }

    @Override
    public void logDocSearch(Map<String, String> searchParameters) {
        // do nothing
    }

    @Override
    public void logDocSearch(Map<String, String> searchParameters, int resultLength) {
        // do nothing
    }

    @Override
    public void logSearchResultViewed(int resultIndex, DocPage docPage) {
        // do nothing
    }

    @Override
    public void logHelpBrowserConfig(Map<DduxHelpBrowserConfigKeys, String> customerPrefs) {
        // do nothing
    }
}
