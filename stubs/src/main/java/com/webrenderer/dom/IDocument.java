package com.webrenderer.dom;

/* Stand-in for the commercial HTML renderer's Java API (a renderer that no registry serves and that is not rebuilt):
 * the page a browser shows: its address, source, links, selection and scrolling. Called members only. */
public interface IDocument {
    String getURL();

    String getDocumentSource();

    IElementCollection getAnchors();

    IDocument[] getChildFrames();

    IRange getSelectionAsRange();

    String getActiveInnerHTML();

    void scrollTo(long x, long y);
}
