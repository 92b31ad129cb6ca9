package com.webrenderer.event;

/* Stand-in for the commercial HTML renderer's Java API (a renderer that no registry serves and that is not rebuilt):
 * told when a page has been read and shown; does nothing until overridden. Called members only. */
public class NetworkAdapter {
    public void onDocumentComplete(NetworkEvent evt) {
    }
}
