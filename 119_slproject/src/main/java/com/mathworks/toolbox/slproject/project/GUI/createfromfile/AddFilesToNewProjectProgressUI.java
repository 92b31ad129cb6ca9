/*
 * Shows the progress of a ProjectFromFileCreator above a Cancel button, and stops that same
 * creator when Cancel is pressed. The constructor builds the progress panel from the creator, lays
 * the panel and the button out in one GroupLayout column, and only then attaches the button
 * listener. getComponent hands the root panel to whoever hosts it, and dispose passes on only to
 * the progress panel.
 */
package com.mathworks.toolbox.slproject.project.GUI.createfromfile;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.shared.computils.widgets.DisposableComponent;
import com.mathworks.toolbox.slproject.project.GUI.createfromfile.widgets.ProgressPanel;
import com.mathworks.toolbox.slproject.project.creation.ProjectFromFileCreator;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * UI to display progress when the ProjectCreator is adding files to the project
 */
public class AddFilesToNewProjectProgressUI implements DisposableComponent {
    private final JPanel fRoot = new MJPanel();
    private final ProgressPanel fPanel;
    private final JButton fCancelButton;
    /**
     * The same creator instance feeds the progress panel and receives cancel, so the progress
     * shown and the work stopped are one operation.
     */
    private final ProjectFromFileCreator fProjectFromFileCreator;

    public AddFilesToNewProjectProgressUI(ProjectFromFileCreator projectFromFileCreator) {
        fProjectFromFileCreator = projectFromFileCreator;
        fPanel = new ProgressPanel(projectFromFileCreator);
        fCancelButton = new MJButton(SlProjectResources.getString("ui.button.cancel"));
        // The name identifies the button among components; the visible text comes from the
        // resource key above.
        fCancelButton.setName("CancelButton");
        layoutWidgets();
        attachListeners();
    }

    private void layoutWidgets() {
        GroupLayout layout = new GroupLayout(fRoot);
        fRoot.setLayout(layout);
        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);
        // A TRAILING parallel group puts both widgets in one column and aligns the button to the
        // right edge instead of stretching it.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                  .addComponent(fPanel.getComponent())
                  .addComponent(fCancelButton)
        );
        // The sequential vertical group stacks the button under the progress panel.
        layout.setVerticalGroup(
            layout.createSequentialGroup()
                  .addComponent(fPanel.getComponent())
                  .addComponent(fCancelButton)
        );
    }

    private void attachListeners() {
        fCancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Cancel is forwarded to the creator; how and when the work stops is decided
                // there.
                fProjectFromFileCreator.cancel();
            }
        });
    }

    @Override
    public JComponent getComponent() {
        return fRoot;
    }

    @Override
    public void dispose() {
        // Disposal goes only to the progress panel; the root panel and the button are left
        // untouched.
        fPanel.dispose();
    }
}
