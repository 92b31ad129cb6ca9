package com.webrenderer.dom;

/* Stand-in for the commercial HTML renderer's Java API (a renderer that no registry serves and that is not rebuilt):
 * an element of the page, whose attributes can be read and changed. Called members only. */
public interface IElement {
    String getAttribute(String name, int flags);

    void setAttribute(String name, String value, int flags);

    String getValue();
}
