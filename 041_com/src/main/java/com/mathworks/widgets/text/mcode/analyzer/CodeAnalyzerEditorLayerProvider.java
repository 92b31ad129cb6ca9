/*
 * Returns a new CodeAnalyzerLayer on each request and reports that the layer does not require an
 * editor.
 */
package com.mathworks.widgets.text.mcode.analyzer;

import com.mathworks.matlab.api.editor.EditorLayer;
import com.mathworks.matlab.api.editor.EditorLayerProvider;

public class CodeAnalyzerEditorLayerProvider implements EditorLayerProvider {
    @Override
    public boolean requiresEditor() {
        return false;
    }

    @Override
    public EditorLayer createEditorLayer() {
        return new CodeAnalyzerLayer();
    }
}
