/*
 * Edits a Boolean label value with a single checkbox. Each user click writes the new state to the
 * file label at once, with no confirm step, on the project executor; a ProjectException is
 * reported against the editor panel. setDataToEdit only changes the checkbox, so loading a value
 * does not write it back.
 */
package com.mathworks.toolbox.slproject.project.GUI.widgets.filemetadata.editor.implementations;

import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.GUI.widgets.filemetadata.editor.LabelDataEditor;
import com.mathworks.toolbox.slproject.project.metadata.label.FileLabel;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

@ThreadCheck(access = OnlyEDT.class)
public class LogicalEditor implements LabelDataEditor<Boolean> {

    private final JPanel fMainPanel;
    private final JCheckBox fCheckBox;
    private final FileLabel fFileLabel;

    public LogicalEditor(final FileLabel label) {
        fFileLabel = label;
        fMainPanel = new MJPanel();
        fMainPanel.setName("LogicalEditorPanel");
        fCheckBox = new MJCheckBox();
        fCheckBox.setName("LogicalEditorCheckBox");

        layout();
        fCheckBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent actionEvent) {
                // The state is read on the event thread at click time and captured, so the
                // background task stores that value even if the box changes again before it runs.
                final Boolean value = fCheckBox.isSelected();
                ProjectExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            fFileLabel.setData(value);
                        } catch (ProjectException e) {
                            ProjectExceptionHandler.handle(e, fMainPanel);
                        }
                    }
                });
            }
        });
    }

    private void layout() {
        fMainPanel.setLayout(new BorderLayout());
        // NORTH keeps the checkbox at its preferred height at the top instead of stretching it
        // over the panel.
        fMainPanel.add(fCheckBox, BorderLayout.NORTH);
    }

    @Override
    public Component getComponent() {
        return fMainPanel;
    }

    @Override
    public void setDataToEdit(final Boolean data) {
        // A null value shows as unchecked; setSelected fires no action event, so this does not
        // trigger a store.
        final Boolean safeToDisplay = data != null && data;
        fCheckBox.setSelected(safeToDisplay);
    }


}
