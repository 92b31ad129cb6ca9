package com.mathworks.mlwidgets.html;

import com.mathworks.mwswing.MJPanel;

import java.awt.Cursor;

/**
 * The browser engine behind an HTMLRenderer (the commercial renderer's WebRenderer extends it): the panel that shows
 * the engine's page, and what the renderer and its helpers, such as the PDF file handler, call on it.
 */
public abstract class HTMLRendererSupport extends MJPanel {
    /**
     * Shows or clears the wait cursor over the page.
     */
    public void setWaitCursor(boolean wait) {
        setCursor(wait ? Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR) : null);
    }

    public abstract boolean canExecuteScripts();

    public abstract void executeScript(String script) throws UnsupportedOperationException;

    public abstract String executeScriptWithReturn(String script) throws UnsupportedOperationException;
}
