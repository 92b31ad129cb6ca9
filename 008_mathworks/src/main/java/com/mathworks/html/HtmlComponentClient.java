package com.mathworks.html;

/**
 * An interface for classes that are not HtmlComponent's, but can return one.
 */
public interface HtmlComponentClient {
    HtmlComponent getHtmlComponent();
}
