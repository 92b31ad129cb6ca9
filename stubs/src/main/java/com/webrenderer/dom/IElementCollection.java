package com.webrenderer.dom;

/* Stand-in for the commercial HTML renderer's Java API (a renderer that no registry serves and that is not rebuilt):
 * a list of elements of the page. Called members only. */
public interface IElementCollection {
    int length();

    IElement item(int index);
}
