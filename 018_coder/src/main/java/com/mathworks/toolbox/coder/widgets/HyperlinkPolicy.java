/*
 * Callers decide which hyperlink URLs to accept and how fired links are handled.
 */
package com.mathworks.toolbox.coder.widgets;

public interface HyperlinkPolicy {
    boolean acceptHyperlink(String url);

    void onHyperlinkFired(String url);
}
