/*
 * Creates a hyperlink handler bound to the given editor pane.
 */
package com.mathworks.wizard.ui.components;

import javax.swing.JEditorPane;

interface HyperlinkHandlerFactory {
    HyperlinkHandler createHyperlinkHandler(JEditorPane editorPane);
}
