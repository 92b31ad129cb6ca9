package org.cef.handler;

/* Stand-in for the embedded Chromium engine's Java API (the host's browser engine, a renderer that is not rebuilt):
 * the handler of a request context. Called members only. */
public interface CefRequestContextHandler {
}
