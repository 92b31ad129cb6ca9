package com.mathworks.html;

public interface CurrentPageInfoHandler {
    /**
     * The page HTML arrives through the listener, not as a return value.
     */
    void getHtmlText(HtmlDataListener<String> listener);
}
