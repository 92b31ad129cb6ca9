package com.mathworks.html;

import java.io.File;

/**
 * Dummy <code>LightweightBrowserSupportedCommand</code>. It does nothing
 */
public class DummyLightweightBrowserSupportedCommand
        implements LightweightBrowserSupportedCommand {

    /**
     * {@inheritDoc}
     * This implementation does nothing.
     */
    public void print() {
    }

    /**
     * {@inheritDoc}
     * This implementation does nothing.
     */
    public void saveAs(final File ignored) {
    }
}
