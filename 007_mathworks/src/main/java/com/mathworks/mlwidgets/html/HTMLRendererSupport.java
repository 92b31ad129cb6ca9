package com.mathworks.mlwidgets.html;

/**
 * The browser engine behind an HTMLRenderer (the commercial renderer's WebRenderer extends it):
 * what the renderer's helpers, such as the PDF file handler, call on it.
 */
public abstract class HTMLRendererSupport {
    /**
     * Shows or clears the wait cursor over the page.
     */
    public abstract void setWaitCursor(boolean wait);
}
