/*
 * Retriever that never invokes the callback, so callers never receive text.
 */
package com.mathworks.html;

public class DummyBrowserSelectedTextRetriever implements BrowserSelectedTextRetriever {

    @Override
    public void getSelectedText(final HtmlDataListener<String> callback) {
        // No selected text.
    }

}
