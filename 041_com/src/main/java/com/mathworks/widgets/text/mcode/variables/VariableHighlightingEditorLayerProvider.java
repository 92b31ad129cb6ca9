/*
 * Creates variable highlighting layers for editors on demand.
 */
package com.mathworks.widgets.text.mcode.variables;

import com.mathworks.matlab.api.editor.EditorLayer;
import com.mathworks.matlab.api.editor.EditorLayerProvider;

public class VariableHighlightingEditorLayerProvider implements EditorLayerProvider {

    public boolean requiresEditor() { return false; }
    /**
     * Each call builds a separate layer instance rather than reusing one.
     */
    public EditorLayer createEditorLayer() { return new VariableHighlightingLayer(); }
}
