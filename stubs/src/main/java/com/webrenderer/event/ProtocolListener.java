package com.webrenderer.event;

/* Stand-in for the commercial HTML renderer's Java API (a renderer that no registry serves and that is not rebuilt):
 * serves the pages of a URL scheme registered with the browser. */
public interface ProtocolListener {
    void onOpen(ProtocolEvent evt);
}
