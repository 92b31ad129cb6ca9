package com.mathworks.toolbox.coder.nide.editor;

import com.mathworks.matlab.api.editor.EditorLayerProvider;

import org.jetbrains.annotations.Nullable;

/**
 * A {@link EditorLayerProvider} which creates {@link CoderEditorLayer}s.
 */
public interface CoderEditorLayerProvider extends EditorLayerProvider {
    
    /**
     * Narrows the return type to CoderEditorLayer; implementations may return null.
     */
    @Nullable CoderEditorLayer createEditorLayer();
      
}
