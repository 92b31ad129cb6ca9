/*
 * Hyperlink handling that becomes active when start is called.
 */
package com.mathworks.wizard.ui.components;

interface HyperlinkHandler {
    void start();
}
