/*
 * Offers the Double editor for any data handler whose handled class is exactly Double.
 */
package com.mathworks.toolbox.slproject.project.GUI.widgets.filemetadata.editor.implementations;

import com.mathworks.toolbox.slproject.project.GUI.widgets.filemetadata.editor.LabelDataEditor;
import com.mathworks.toolbox.slproject.project.GUI.widgets.filemetadata.editor.LabelDataEditorFactory;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.metadata.label.FileLabel;
import com.mathworks.toolbox.slproject.project.metadata.label.data.LabelDataHandler;

public class DoubleEditorFactory implements LabelDataEditorFactory<Double> {
    @Override
    public boolean compatible(final LabelDataHandler<?> handler) {
        // equals on the class means only Double itself matches, not other Number types.
        return handler.getHandledClass().equals(Double.class);
    }

    @Override
    public LabelDataEditor<Double> produce(final FileLabel label, final ProjectManager projectManager) {
        // The project manager is not used; the editor writes through the label itself.
        return new DoubleEditor(label);
    }
}
