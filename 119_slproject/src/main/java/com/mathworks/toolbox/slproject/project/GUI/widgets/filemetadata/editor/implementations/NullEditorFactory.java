package com.mathworks.toolbox.slproject.project.GUI.widgets.filemetadata.editor.implementations;

import com.mathworks.toolbox.slproject.project.GUI.widgets.filemetadata.editor.LabelDataEditor;
import com.mathworks.toolbox.slproject.project.GUI.widgets.filemetadata.editor.LabelDataEditorFactory;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.metadata.label.FileLabel;
import com.mathworks.toolbox.slproject.project.metadata.label.data.LabelDataHandler;

/**
 * Returns an editor that displays a message about not editing some labels.
 */
public class NullEditorFactory implements LabelDataEditorFactory{
    /**
     * Always returns false.
     */
    public boolean compatible(LabelDataHandler labelDataHandler) {
        // Because this never matches, a compatibility check never selects this factory.
        return false;
    }
    /**
     * Returns a NullEditor
     * @param fileLabel label to edit
     * @return NullEditor
     */
    public LabelDataEditor produce(
            FileLabel fileLabel, ProjectManager projectManager) {
        // Builds a new panel on every call and ignores both the label and the project manager.
        return new NullEditor();
    }    
}
