package org.cef.handler;

/* Stand-in for the embedded Chromium engine's Java API (the host's browser engine, a renderer that is not rebuilt):
 * what a browser asks when something is dragged onto it. Called members only. */
public interface CefDragHandler {
}
