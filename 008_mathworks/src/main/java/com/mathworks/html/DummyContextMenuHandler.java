package com.mathworks.html;

import java.awt.Component;

/**
 * Dummy <code>LightweightBrowserContextMenuHandler</code>.  This implementation does nothing.
 */
public class DummyContextMenuHandler implements LightweightBrowserContextMenuHandler {

    /**
     * This method intentionally left blank.
     */
    public void registerContextMenuActions(final Component component, final HtmlActions actions, final HtmlContextMenuBuilder ignored) {
        // empty
    }
}
