package com.mathworks.html;

import java.awt.Container;

/**
 * A new browser in the container that shows it.
 */
public class DefaultHtmlContainer implements HtmlContainer
{
    private final Container fContainer;
    private final HtmlComponent fBrowser;

    public DefaultHtmlContainer(Container container, HtmlComponent browser)
    {
        fContainer = container;
        fBrowser = browser;
    }

    public Container getContainer()
    {
        return fContainer;
    }

    public void setCurrentLocation(Url url, boolean isUserTyped)
    {
        fBrowser.setCurrentLocation(url);
    }
}
