/*
 * Supplies a browser URL and HTML text as configuration values.
 */
package com.mathworks.html;

public interface LightweightBrowserClientTesterConfig
{
    Url getBrowserUrl();
    String getHtmlText();
}
