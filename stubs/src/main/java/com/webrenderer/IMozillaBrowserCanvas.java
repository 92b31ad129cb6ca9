package com.webrenderer;

/* Stand-in for the commercial HTML renderer's Java API (a renderer that no registry serves and that is not rebuilt):
 * a browser with find in page. Called members only. */
public interface IMozillaBrowserCanvas extends IBrowserCanvas {
    /** Selects the next match of the text in the page; counting (a match count) is not kept here. */
    boolean findInPage(String text, boolean ignoreCase, boolean counting, boolean forward, boolean wrap);
}
