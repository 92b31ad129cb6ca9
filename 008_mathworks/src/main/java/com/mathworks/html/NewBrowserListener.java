package com.mathworks.html;

/**
 * Decides on the new browsers a page asks for (a link or script that opens a new window) and
 * places the one that is made.
 */
public interface NewBrowserListener
{
    boolean newBrowserRequested(NewBrowserEvent event);

    HtmlContainer afterNewBrowserCreated(NewBrowserEvent event, HtmlPanel newBrowser);
}
