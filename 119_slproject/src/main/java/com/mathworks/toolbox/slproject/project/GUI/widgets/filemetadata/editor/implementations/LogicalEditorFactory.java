/*
 * Pairs Boolean label data with an editor: compatible accepts a handler only when its handled
 * class is exactly Boolean, and produce then builds a LogicalEditor for the given label.
 */
package com.mathworks.toolbox.slproject.project.GUI.widgets.filemetadata.editor.implementations;

import com.mathworks.toolbox.slproject.project.GUI.widgets.filemetadata.editor.LabelDataEditor;
import com.mathworks.toolbox.slproject.project.GUI.widgets.filemetadata.editor.LabelDataEditorFactory;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.metadata.label.FileLabel;
import com.mathworks.toolbox.slproject.project.metadata.label.data.LabelDataHandler;

public class LogicalEditorFactory implements LabelDataEditorFactory<Boolean>{
    
    public boolean compatible(LabelDataHandler<?> labelDataHandler) {
        // Calls equals on the returned Class object, so a null handler or a null handled class
        // throws NullPointerException.
        return labelDataHandler.getHandledClass().equals(Boolean.class);
    }
    
    @SuppressWarnings("unchecked")
    public LabelDataEditor<Boolean> produce(
            FileLabel fileLabel, ProjectManager projectManager) {
        return new LogicalEditor(fileLabel);
    }
}
