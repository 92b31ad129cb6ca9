package com.mathworks.html;

/**
 * Hands the selected text to a listener instead of returning it.
 */
public interface BrowserSelectedTextRetriever {
    void getSelectedText(HtmlDataListener<String> listener);
}
