package org.cef.callback;

/* Stand-in for the embedded Chromium engine's Java API (the host's browser engine, a renderer that is not rebuilt):
 * a receiver of a string the browser hands back (its page source). Called members only. */
public interface CefStringVisitor {
    void visit(String string);
}
