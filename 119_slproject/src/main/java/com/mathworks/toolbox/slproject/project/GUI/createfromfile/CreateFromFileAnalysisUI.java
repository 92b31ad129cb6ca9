/*
 * Shows the progress of a dependency analysis above a Cancel button, and cancels that analysis
 * when the button is pressed. The constructor builds the progress panel from the wrapper's
 * dependency manager, lays the panel and the button out in one GroupLayout column, and then wires
 * the button. Progress is read from the inner manager, but cancel goes to the wrapper, so one
 * wrapper drives both. dispose passes on only to the progress panel.
 */
package com.mathworks.toolbox.slproject.project.GUI.createfromfile;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.shared.computils.widgets.DisposableComponent;
import com.mathworks.toolbox.slproject.extensions.dependency.GUI.analyzeview.AnalyzingPanel;
import com.mathworks.toolbox.slproject.extensions.dependency.util.DependencyAnalysisWrapper;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class CreateFromFileAnalysisUI implements DisposableComponent {
    private final JPanel fRoot = new MJPanel();
    private final AnalyzingPanel fPanel;
    private final JButton fCancelButton;
    /**
     * Kept so the Cancel listener can reach the wrapper after construction.
     */
    private final DependencyAnalysisWrapper fDependencyAnalysisWrapper;

    /**
     * Create a new instance of <code>CreateFromFileAnalysisUI</code> which is used
     * to display analysis progress when creating a project from files
     * @param dependencyManager the analysis runner
     */
    public CreateFromFileAnalysisUI(DependencyAnalysisWrapper dependencyManager) {
        fDependencyAnalysisWrapper = dependencyManager;
        // The panel observes the wrapper's inner dependency manager, while cancellation below goes
        // through the wrapper itself.
        fPanel = new AnalyzingPanel(dependencyManager.getDependencyManager());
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
        // TRAILING alignment keeps the button at its preferred width, at the right edge under the
        // panel.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                  .addComponent(fPanel.getComponent())
                  .addComponent(fCancelButton)
        );
        // The vertical group stacks the button below the analysis panel.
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
                // Cancel goes to the wrapper, not to the manager the panel watches.
                fDependencyAnalysisWrapper.cancel();
            }
        });
    }

    @Override
    public JComponent getComponent() {
        return fRoot;
    }

    @Override
    public void dispose() {
        // Only the analyzing panel is disposed; the root panel and the button stay as they are.
        fPanel.dispose();
    }
}
