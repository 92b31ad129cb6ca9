package com.mathworks.widgets;

/**
 * An object that an object browser shows gives its own label for the browser's tree.
 */
public interface BrowserInfo
{
    String getBrowserLabel();
}
