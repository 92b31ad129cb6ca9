package com.webrenderer.event;

/* Stand-in for the commercial HTML renderer's Java API (a renderer that no registry serves and that is not rebuilt):
 * the address of the page that has been read. */
public class NetworkEvent {
    private final String fUrl;

    public NetworkEvent(String url) {
        fUrl = url;
    }

    public String getURL() {
        return fUrl;
    }
}
