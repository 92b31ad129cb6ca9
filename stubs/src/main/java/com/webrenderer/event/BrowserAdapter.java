package com.webrenderer.event;

/* Stand-in for the commercial HTML renderer's Java API (a renderer that no registry serves and that is not rebuilt):
 * receives a browser's address, title and link-under-mouse changes and each load before it starts; does nothing
 * until overridden. Called members only. */
public class BrowserAdapter {
    public void onURLChange(BrowserEvent evt) {
    }

    public void onTitleChange(BrowserEvent evt) {
    }

    public void onLinkChange(BrowserEvent evt) {
    }

    public void onLoadIntercept(BrowserEvent evt) {
    }
}
