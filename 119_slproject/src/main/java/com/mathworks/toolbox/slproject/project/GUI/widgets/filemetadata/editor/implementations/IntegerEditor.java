/*
 * Text-field editor for integer label data held as LabelIntegerPackage values, with parsing and
 * display done by the integer data handler and Apply and Cancel confirmation inherited from
 * ConfirmingLabelDataEditor.
 */
package com.mathworks.toolbox.slproject.project.GUI.widgets.filemetadata.editor.implementations;

import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.shared.computils.widgets.BorderlessJTextField;
import com.mathworks.toolbox.slproject.project.metadata.label.FileLabel;
import com.mathworks.toolbox.slproject.project.metadata.label.data.implementations.IntegerLabelDataHandler;
import com.mathworks.toolbox.slproject.project.metadata.label.data.implementations.util.LabelIntegerPackage;

import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

@ThreadCheck(access = OnlyEDT.class)
public class IntegerEditor extends ConfirmingLabelDataEditor<LabelIntegerPackage>{

    public IntegerEditor(final FileLabel label) {
        super(label, createDataEditor(), new IntegerLabelDataHandler());
        getComponent().setName("IntegerEditorPanel");
    }

    /**
     * Static so it can run in the super argument list before the object exists; builds a
     * transparent borderless text field named for lookup by name.
     */
    private static JTextComponent createDataEditor() {
        final JTextField component = new BorderlessJTextField();
        component.setOpaque(false);
        component.setName("IntegerEditorTextField");
        return component;
    }
}
