package com.mathworks.matlab.api.editor;

/*
 * Stand-in for the host editor's interface com.mathworks.matlab.api.editor.EditorLayerProvider (in no
 * part): a factory of the layers an editor installs on its text. Called members only; the layer
 * providers of the parts implement it.
 */
public interface EditorLayerProvider {
    boolean requiresEditor();

    EditorLayer createEditorLayer();
}
