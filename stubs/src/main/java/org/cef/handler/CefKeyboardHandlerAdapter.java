package org.cef.handler;

/* Stand-in for the embedded Chromium engine's Java API (the host's browser engine, a renderer that is not rebuilt):
 * a key handler that leaves the keys to the engine until overridden. */
public abstract class CefKeyboardHandlerAdapter implements CefKeyboardHandler {
}
