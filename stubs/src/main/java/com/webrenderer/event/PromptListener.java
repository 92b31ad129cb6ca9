package com.webrenderer.event;

/* Stand-in for the commercial HTML renderer's Java API (a renderer that no registry serves and that is not rebuilt):
 * told before the browser shows an alert, which the listener may block. */
public interface PromptListener {
    void onPromptDialog(PromptEvent evt);
}
