package com.mathworks.toolbox.coder.plugin.workflow;

import com.mathworks.matlab.api.editor.EditorLayer;
import com.mathworks.matlab.api.editor.EditorLayerProvider;

/**
 * Gives each editor a new MatlabCoderEditorLayer, which registers itself for proposed-type updates
 * when constructed.
 */
public class MatlabCoderEditorLayerProvider implements EditorLayerProvider
{
    /** 
     * Construct the editor layer provider.
     */
    public MatlabCoderEditorLayerProvider()
    {
    }

    /* Create an editor layer.
     * @return An instance of the MatlabCoderEditorLayer class.
     */
    @Override
    public EditorLayer createEditorLayer()
    {
        return new MatlabCoderEditorLayer();
    }

    @Override
    public boolean requiresEditor()
    {
        return true;
    }
}
