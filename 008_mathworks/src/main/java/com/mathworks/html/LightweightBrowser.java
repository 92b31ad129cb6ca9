package com.mathworks.html;

import java.awt.Component;

/**
 * A browser component that shows a location or runs a script.
 */
public interface LightweightBrowser {
    Component getComponent();

    void load(String url);

    void load(Url url);

    void executeScript(String script);

    void dispose();
}
