package com.mathworks.toolbox.testmeas.uddi.browser;

/**
 * Stand-in for the host engine's browser tree node that a hardware browser node mirrors (the
 * host engine is not rebuilt).
 */
public interface BrowserTreeNode {
}
