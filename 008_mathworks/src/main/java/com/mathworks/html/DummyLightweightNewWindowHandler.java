/*
 * Discards any listener passed to the setter and returns a new
 * DefaultNewLightweightBrowserListener on every call to the getter.
 */
package com.mathworks.html;

public  class DummyLightweightNewWindowHandler implements LightweightNewWindowHandler {

    @Override
    public void setNewLightweightBrowserWindowListener(final NewLightweightBrowserListener newWindowListener) {
    }

    @Override
    public NewLightweightBrowserListener getLightweightNewBrowserListener() {
        return new DefaultNewLightweightBrowserListener();
    }
}
