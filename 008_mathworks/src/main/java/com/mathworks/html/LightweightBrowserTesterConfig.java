/*
 * Supplies a debug port number and a browser Url to callers.
 */
package com.mathworks.html;

public interface LightweightBrowserTesterConfig {
    int getDebugPort();
    Url getBrowserUrl();
}
