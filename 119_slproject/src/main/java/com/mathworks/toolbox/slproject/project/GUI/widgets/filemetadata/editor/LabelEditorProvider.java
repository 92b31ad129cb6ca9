/*
 * Chooses an editor for a file label from the data type handler of the label's category. A single
 * shared instance holds a fixed list of factories that are asked in order.
 */
package com.mathworks.toolbox.slproject.project.GUI.widgets.filemetadata.editor;

import com.mathworks.toolbox.slproject.project.GUI.widgets.filemetadata.editor.implementations.DoubleEditorFactory;
import com.mathworks.toolbox.slproject.project.GUI.widgets.filemetadata.editor.implementations.IntegerEditorFactory;
import com.mathworks.toolbox.slproject.project.GUI.widgets.filemetadata.editor.implementations.LogicalEditorFactory;
import com.mathworks.toolbox.slproject.project.GUI.widgets.filemetadata.editor.implementations.NullEditor;
import com.mathworks.toolbox.slproject.project.GUI.widgets.filemetadata.editor.implementations.NullEditorFactory;
import com.mathworks.toolbox.slproject.project.GUI.widgets.filemetadata.editor.implementations.StringEditorFactory;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.metadata.label.FileLabel;
import com.mathworks.toolbox.slproject.project.metadata.label.Label;
import com.mathworks.toolbox.slproject.project.metadata.label.data.LabelDataHandler;

import java.util.Arrays;
import java.util.Collection;

public class LabelEditorProvider {

    private static final LabelEditorProvider INSTANCE = new LabelEditorProvider();

    public static LabelEditorProvider getInstance() {
        return INSTANCE;
    }

    private final Collection<LabelDataEditorFactory> fFactories;

    private LabelEditorProvider() {
        // The first factory whose compatible check passes wins, so a factory listed earlier takes
        // precedence over later ones for the same handler.
        fFactories = Arrays.asList(
            new StringEditorFactory(),
            new DoubleEditorFactory(),
            new IntegerEditorFactory(),
            new LogicalEditorFactory(),
            new NullEditorFactory()
        );
    }

    /**
     * Asks each factory in turn; e.g. a category whose handler handles Double is matched by the
     * double factory and gets a DoubleEditor. If no factory accepts the handler, a NullEditor is
     * returned.
     */
    public LabelDataEditor<?> provideFor(final FileLabel label, final ProjectManager projectManager) {
        for (final LabelDataEditorFactory factory : fFactories) {
            if (factory.compatible(getDataHandler(label))) {
                return factory.produce(label, projectManager);
            }
        }
        return new NullEditor();
    }

    /*
     * Util method.
     */

    private LabelDataHandler<?> getDataHandler(final Label label) {
        return label.getCategory().getDataTypeHandler();
    }
}
