package com.mathworks.mlwidgets.html;

/**
 * A BrowserCreationHook is an initialization step for the creation of a Java lightweight browser.
 */
public abstract class BrowserCreationHook {
    /**
     * Perform any necessary configuration.
     */
    protected abstract void initialize();
}
