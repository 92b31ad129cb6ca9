/*
 * Collects CSS and body markup in two buffers through package-private append methods. build
 * assembles them into an html element containing a UTF-8 content-type meta tag, then a head
 * holding one style element, then the body. Appended text is concatenated as given, with no
 * escaping.
 */
package com.mathworks.toolbox.rptgenxmlcomp.gui.printable;

public class HTMLDocBuilder {
    private static final String HTML_TAG = "html";
    private static final String HEAD_TAG = "head";
    private static final String STYLE_TAG = "style";
    private static final String BODY_TAG = "body";

    private final StringBuilder fBodyContent = new StringBuilder();
    private final StringBuilder fStyleContent = new StringBuilder();

    void appendStyle(String s) {
        fStyleContent.append(s);
    }

    void appendBody(String s) {
        fBodyContent.append(s);
    }

    public String build() {
        String charset =  "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"/>";
        String headContent = charset + HTMLUtils.wrapInTag(HTMLUtils.wrapInTag(fStyleContent.toString(), STYLE_TAG), HEAD_TAG);
        String bodyContent = HTMLUtils.wrapInTag(fBodyContent.toString(), BODY_TAG);
        return HTMLUtils.wrapInTag(headContent + bodyContent, HTML_TAG);
    }
}
