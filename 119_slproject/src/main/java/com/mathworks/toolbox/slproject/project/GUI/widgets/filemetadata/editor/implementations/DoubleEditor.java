/*
 * Text-field editor for Double label data, with Apply and Cancel confirmation from its parent and
 * a Double data handler for parsing and display.
 */
package com.mathworks.toolbox.slproject.project.GUI.widgets.filemetadata.editor.implementations;

import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.shared.computils.widgets.BorderlessJTextField;
import com.mathworks.toolbox.slproject.project.metadata.label.FileLabel;
import com.mathworks.toolbox.slproject.project.metadata.label.data.implementations.DoubleLabelDataHandler;

import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

@ThreadCheck(access = OnlyEDT.class)
public class DoubleEditor extends ConfirmingLabelDataEditor<Double> {

    public DoubleEditor(final FileLabel label) {
        super(label, createDataEditor(), new DoubleLabelDataHandler());
        getComponent().setName("DoubleEditorPanel");
    }

    /**
     * Static because it is called inside the super call, before the instance exists; the field is
     * transparent and named so it can be found by name.
     */
    private static JTextComponent createDataEditor() {
        final JTextField component = new BorderlessJTextField();
        component.setOpaque(false);
        component.setName("DoubleEditorTextField");
        return component;
    }

}
