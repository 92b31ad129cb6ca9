/*
 * Holds the listener for new browser windows, with setter and getter.
 */
package com.mathworks.html;

public interface LightweightNewWindowHandler {
    void setNewLightweightBrowserWindowListener(final NewLightweightBrowserListener listener);
    NewLightweightBrowserListener getLightweightNewBrowserListener();
}
