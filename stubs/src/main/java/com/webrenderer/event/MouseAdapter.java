package com.webrenderer.event;

/* Stand-in for the commercial HTML renderer's Java API (a renderer that no registry serves and that is not rebuilt):
 * told when a mouse button is released over the page; does nothing until overridden. Called members only. */
public class MouseAdapter {
    public void onMouseUp(MouseEvent evt) {
    }
}
