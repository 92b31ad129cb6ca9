package com.mathworks.toolbox.instrument.browser;

import com.mathworks.toolbox.testmeas.browser.BrowserTreeNode;

import javax.swing.JPanel;

/**
 * A page of the instrument control browser: the panel the detail view shows for a node. The
 * browser sets it up when it is shown, updates it with the selected node, cleans it up when
 * another page is shown and disposes of it when the browser closes.
 */
public abstract class InstrumentControlBrowserPage extends JPanel {

    private static final long serialVersionUID = 1L;

    public void setup() {
    }

    public void cleanup() {
    }

    /** Shows node's data. */
    public void update(BrowserTreeNode node) {
    }

    public void dispose() {
    }

    /** Scans the page's hardware; the page tells the browser when it is done. */
    public void scanForAll(boolean disableOnStart, boolean enableOnFinish) {
    }
}
