/*
 * Implementation bound in ComponentsModule; it returns a new JEditorPaneHyperlinkHandler for each
 * call.
 */
package com.mathworks.wizard.ui.components;

import javax.swing.JEditorPane;

final class HyperlinkHandlerFactoryImpl implements HyperlinkHandlerFactory {
    public HyperlinkHandler createHyperlinkHandler(final JEditorPane editorPane) {
        return new JEditorPaneHyperlinkHandler(editorPane);
    }
}
