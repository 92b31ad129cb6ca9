package com.webrenderer.event;

/* Stand-in for the commercial HTML renderer's Java API (a renderer that no registry serves and that is not rebuilt):
 * told of the keys pressed in the page; does nothing until overridden. Called members only. */
public class KeyAdapter {
    public void onKeyDown(KeyEvent evt) {
    }
}
