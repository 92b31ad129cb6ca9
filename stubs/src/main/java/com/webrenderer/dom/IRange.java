package com.webrenderer.dom;

/* Stand-in for the commercial HTML renderer's Java API (a renderer that no registry serves and that is not rebuilt):
 * a stretch of the page, such as the selection; toString gives its text. */
public interface IRange {
}
