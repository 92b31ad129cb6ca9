package com.mathworks.html;

/**
 * Adds loading a location, by string or Url, and registering load-failure handlers to history
 * navigation.
 */
public interface BrowserNavigator extends BrowserHistoryNavigator {
    
    void setCurrentLocation(String stringForm);

    void setCurrentLocation(Url url);

    void addLoadFailureHandlers(LoadFailureHandlerMap map);
}
