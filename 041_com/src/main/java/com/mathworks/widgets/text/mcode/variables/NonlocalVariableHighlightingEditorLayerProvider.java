/*
 * Hands the editor a new NonlocalVariableHighlightingLayer on each request and reports that no
 * editor is needed to create one.
 */
package com.mathworks.widgets.text.mcode.variables;

import com.mathworks.matlab.api.editor.EditorLayer;
import com.mathworks.matlab.api.editor.EditorLayerProvider;

public class NonlocalVariableHighlightingEditorLayerProvider implements EditorLayerProvider {
    public boolean requiresEditor() {
        return false;
    }

    public EditorLayer createEditorLayer() {
        return new NonlocalVariableHighlightingLayer();
    }
}
