/*
 * Decides on new browser requests and supplies a container for created browsers.
 */
package com.mathworks.html;

public interface NewLightweightBrowserListener {

    boolean newBrowserRequested(NewBrowserEvent event);

    HtmlContainer afterNewBrowserCreated(NewBrowserEvent event, LightweightBrowser newBrowser);
}
