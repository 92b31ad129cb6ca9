/*
 * Page-info handler whose getHtmlText never invokes the given callback.
 */
package com.mathworks.html;

public class DummyCurrentPageInfoHandler implements CurrentPageInfoHandler {

    public void getHtmlText(final HtmlDataListener<String> callback) {

    }

}
