package com.mathworks.html;

import java.util.Collection;

/**
 * Runs text searches in a browser.
 */
public interface HtmlFindInPage
{
    /**
     * Runs a search on the browser.
     * 
     * @param textToFind the text to find
     * @param options - an enumeration of possible search options (such as case-sensitivity)
     * @param listener - a callback to notify of search completion
     */
    void find(String textToFind, Collection<FindOption> options, HtmlDataListener<Boolean> listener);
}
