/*
 * Builds the panel shown when no CM adapters are available, with a message naming the project root
 * and a button that starts converting the project to source control. On click, the converter is
 * constructed on the ProjectExecutor thread. Then, back on the Event Dispatch Thread, the canvas
 * controller keyed by the project root's absolute path is looked up, and a
 * ProjectToSandboxConverterUI wrapping that converter is set as its child.
 */
package com.mathworks.toolbox.slproject.project.GUI.widgets.cminfo;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJMultilineLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.GUI.canvas.ProjectCanvasController;
import com.mathworks.toolbox.slproject.project.GUI.canvas.factory.ProjectCanvasFactorySingleton;
import com.mathworks.toolbox.slproject.project.GUI.widgets.sandboxcreation.ProjectToSandboxConverterUI;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;
import com.mathworks.widgets.ComponentBuilder;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class NoCMAdaptersAvailablePanel implements ComponentBuilder {
    private final JPanel fPanel;
    /**
     * The absolute path of the project root, used as the key to the canvas controller in
     * provideFor.
     */
    private final String fCanvasControllerId;

    public NoCMAdaptersAvailablePanel(final File projectRoot) {
        // The message resource is formatted with the project root's absolute path as its argument.
        MJMultilineLabel messageText = new MJMultilineLabel(SlProjectResources.getString("ui.cmInfoPanel.NoCm.message", projectRoot.getAbsolutePath()));
        fCanvasControllerId = projectRoot.getAbsolutePath();
        JButton projectSyncButton = new MJButton(SlProjectResources.getString("ui.cmInfoPanel.NoCm.sync"));
        projectSyncButton.setName("ui.cmInfoPanel.NoCm.sync");
        projectSyncButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Create the converter on the project executor, then show its UI on the EDT.
                ProjectExecutor.getInstance().execute(new Runnable() {
                    public void run() {
                        // Constructed off the Event Dispatch Thread on the executor. Conversion
                        // errors go to a handler generated for this panel's component.
                        final ProjectToSandboxConverterUI.ProjectToCMConverter projectToCMConverter = new ProjectToSandboxConverterUI.ProjectToCMConverter(projectRoot, ProjectExceptionHandler.generateCompUtilsHandler(getComponent()));
                        // The result is handed back to the Event Dispatch Thread, because setting
                        // the controller's child changes Swing state.
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                // Uses the same absolute-path key as the message, so the
                                // controller for this project root is the one whose child is set.
                                ProjectCanvasController controller = ProjectCanvasFactorySingleton.getInstance().provideFor(fCanvasControllerId);
                                controller.setChild(new ProjectToSandboxConverterUI(controller, projectToCMConverter));
                            } 
                        });
                    }
                });
            }
        });


        final JPanel panel = new MJPanel();
        GroupLayout layout = new GroupLayout(panel);
        panel.setLayout(layout);
        layout.setAutoCreateContainerGaps(true);
        layout.setAutoCreateGaps(true);

        // Top to bottom: the message at its fixed preferred height (-2 = PREFERRED_SIZE), then the
        // button.
        layout.setVerticalGroup(layout.createSequentialGroup().addComponent(messageText, -2, -2,  -2).addComponent(projectSyncButton));
        // The message has minimum 0, default preferred (-1) and unbounded maximum, so it fills the
        // panel width and wraps within it.
        layout.setHorizontalGroup(layout.createParallelGroup().addComponent(messageText, 0, -1, Integer.MAX_VALUE).addComponent(projectSyncButton));

        fPanel = panel;
    }

    public JComponent getComponent() {
        return fPanel;
    }
}
