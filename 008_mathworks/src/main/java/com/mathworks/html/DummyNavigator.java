package com.mathworks.html;

/**
 * The history navigation of a browser that keeps no history: nothing to go back or forward to.
 */
class DummyNavigator implements BrowserHistoryNavigator {
    public boolean canGoBack() {
        return false;
    }

    public void goBack() {
    }

    public boolean canGoForward() {
        return false;
    }

    public void goForward() {
    }

    public void reload() {
    }

    public Url getCurrentLocation() {
        return null;
    }

    public void setHtmlText(String html) {
    }
}
