package com.mathworks.html;

import java.awt.Component;

/**
 * Builds the browser behind an HtmlPanel (HtmlPanel loads the implementation by name).
 */
public interface HtmlPanelSupportFactory
{
    /**
     * The support calls the given listeners and request handlers for every page it loads.
     */
    HtmlPanelSupport buildSupport(BrowserListeners listeners);

    /**
     * Runs the listener once the browser component exists (at once if it already does).
     */
    void doWhenPanelCreated(ComponentCreatedListener listener);

    interface ComponentCreatedListener
    {
        void panelCreated(Component browserObject);
    }
}
