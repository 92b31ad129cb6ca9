package com.webrenderer.event;

/* Stand-in for the commercial HTML renderer's Java API (a renderer that no registry serves and that is not rebuilt):
 * a browser's new address, title or link under the mouse, or a load about to start, which blockLoad stops. */
public class BrowserEvent {
    private final String fUrl;
    private final String fTitle;
    private final String fLink;
    private boolean fBlocked = false;

    public BrowserEvent(String url, String title, String link) {
        fUrl = url;
        fTitle = title;
        fLink = link;
    }

    public String getURL() {
        return fUrl;
    }

    public String getTitle() {
        return fTitle;
    }

    public String getLink() {
        return fLink;
    }

    public void blockLoad() {
        fBlocked = true;
    }

    public boolean isLoadBlocked() {
        return fBlocked;
    }
}
