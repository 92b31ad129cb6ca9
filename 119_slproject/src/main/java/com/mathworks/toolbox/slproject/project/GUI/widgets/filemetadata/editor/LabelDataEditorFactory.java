/*
 * Creates editors for label data: compatible tells whether a data handler suits this factory, and
 * produce builds the editor for a file label.
 */
package com.mathworks.toolbox.slproject.project.GUI.widgets.filemetadata.editor;

import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.metadata.label.FileLabel;
import com.mathworks.toolbox.slproject.project.metadata.label.data.LabelDataHandler;

public interface LabelDataEditorFactory<T> {
    boolean compatible(LabelDataHandler<?> handler);

    LabelDataEditor<T> produce(FileLabel label, ProjectManager projectManager);
}
