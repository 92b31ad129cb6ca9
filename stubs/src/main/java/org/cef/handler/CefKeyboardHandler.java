package org.cef.handler;

/* Stand-in for the embedded Chromium engine's Java API (the host's browser engine, a renderer that is not rebuilt):
 * the handler of the browser's key events. Called members only. */
public interface CefKeyboardHandler {
}
