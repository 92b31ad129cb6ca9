package com.mathworks.mlwidgets.html;

/**
 * Opens a link of a browser page in that browser or in a new one.
 */
public interface OpenUrlInBrowser {
    void openInCurrentTab(String location);

    void openInNewTab(String location);
}
