/*
 * Pairs String label data with a StringEditor, accepting a handler only when its handled class is
 * exactly String.
 */
package com.mathworks.toolbox.slproject.project.GUI.widgets.filemetadata.editor.implementations;

import com.mathworks.toolbox.slproject.project.GUI.widgets.filemetadata.editor.LabelDataEditor;
import com.mathworks.toolbox.slproject.project.GUI.widgets.filemetadata.editor.LabelDataEditorFactory;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.metadata.label.FileLabel;
import com.mathworks.toolbox.slproject.project.metadata.label.data.LabelDataHandler;

public class StringEditorFactory implements LabelDataEditorFactory<String> {
    
    public boolean compatible(LabelDataHandler<?> labelDataHandler) {
        // A null handler or a null handled class throws NullPointerException.
        return labelDataHandler.getHandledClass().equals(String.class);
    }

    @SuppressWarnings("unchecked")
    public LabelDataEditor<String> produce(
            FileLabel fileLabel, ProjectManager projectManager) {
        // The project root becomes the editor's project location, which feeds the code tip shown
        // for oversized values.
        return new StringEditor(fileLabel, projectManager.getProjectRoot());
    }
}
