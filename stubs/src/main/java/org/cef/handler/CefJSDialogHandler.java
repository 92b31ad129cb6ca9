package org.cef.handler;

/* Stand-in for the embedded Chromium engine's Java API (the host's browser engine, a renderer that is not rebuilt):
 * the handler of the page's script dialogs. Called members only. */
public interface CefJSDialogHandler {
}
