/*
 * Contract for moving through history, reading the current location and replacing the displayed
 * HTML.
 */
package com.mathworks.html;

public interface BrowserHistoryNavigator {

    boolean canGoBack();
    void goBack();
    boolean canGoForward();
    void goForward();
    void reload();
    Url getCurrentLocation();
    void setHtmlText(String html);
}
