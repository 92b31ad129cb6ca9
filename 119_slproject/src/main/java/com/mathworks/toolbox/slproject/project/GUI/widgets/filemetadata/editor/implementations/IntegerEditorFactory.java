/*
 * Supplies an IntegerEditor for data handlers whose handled class is LabelIntegerPackage.
 */
package com.mathworks.toolbox.slproject.project.GUI.widgets.filemetadata.editor.implementations;

import com.mathworks.toolbox.slproject.project.GUI.widgets.filemetadata.editor.LabelDataEditor;
import com.mathworks.toolbox.slproject.project.GUI.widgets.filemetadata.editor.LabelDataEditorFactory;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.metadata.label.FileLabel;
import com.mathworks.toolbox.slproject.project.metadata.label.data.LabelDataHandler;
import com.mathworks.toolbox.slproject.project.metadata.label.data.implementations.util.LabelIntegerPackage;

public class IntegerEditorFactory implements LabelDataEditorFactory<LabelIntegerPackage> {
    @Override
    public boolean compatible(final LabelDataHandler<?> handler) {
        // An exact class comparison: handlers reporting any other class, subclasses included, are
        // rejected and the provider moves on to the next factory.
        return handler.getHandledClass().equals(LabelIntegerPackage.class);
    }

    @Override
    public LabelDataEditor<LabelIntegerPackage> produce(final FileLabel label, final ProjectManager projectManager) {
        // The project manager argument is ignored; the editor needs only the label.
        return new IntegerEditor(label);
    }
}
