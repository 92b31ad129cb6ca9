package org.cef.handler;

/* Stand-in for the embedded Chromium engine's Java API (the host's browser engine, a renderer that is not rebuilt):
 * a script dialog handler that leaves the dialogs to the engine until overridden. */
public abstract class CefJSDialogHandlerAdapter implements CefJSDialogHandler {
}
