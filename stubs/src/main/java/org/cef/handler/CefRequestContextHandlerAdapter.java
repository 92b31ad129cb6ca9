package org.cef.handler;

/* Stand-in for the embedded Chromium engine's Java API (the host's browser engine, a renderer that is not rebuilt):
 * a request context handler that does nothing until overridden. */
public abstract class CefRequestContextHandlerAdapter implements CefRequestContextHandler {
}
