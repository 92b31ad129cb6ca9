/*
 * Provides a placeholder label-data editor whose component is a fixed panel showing a localized
 * message in its centre; it never reacts to the data it is given.
 */
package com.mathworks.toolbox.slproject.project.GUI.widgets.filemetadata.editor.implementations;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.slproject.project.GUI.widgets.filemetadata.editor.LabelDataEditor;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class NullEditor implements LabelDataEditor{
    
    private final JPanel fMainPanel;
    
    public NullEditor() {
        fMainPanel = new MJPanel(new BorderLayout());
        fMainPanel.setName("NullEditorPanel");
        final JLabel labelTextLabel = new MJLabel();
        labelTextLabel.setName("NullEditorLabel");
        labelTextLabel.setText(SlProjectResources.getString("label.data.edit.null.title"));
        fMainPanel.add(labelTextLabel, BorderLayout.CENTER);
    }

    @Override
    public Component getComponent() {
        // Returns the same panel built in the constructor on every call.
        return fMainPanel;
    }

    /**
     * Ignores the value, including null, so the displayed message never changes.
     */
    @Override
    public void setDataToEdit(Object object) {
    }
}
