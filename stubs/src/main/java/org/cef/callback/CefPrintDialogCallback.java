package org.cef.callback;

/* Stand-in for the embedded Chromium engine's Java API (the host's browser engine, a renderer that is not rebuilt):
 * the answer to a print dialog. Called members only. */
public interface CefPrintDialogCallback {
}
