/*
 * Builds the content of the project path panel: a scrolled ProjectPathView above a row holding a
 * Close and a Help button, aligned to the right. The path view is built from the project UI's
 * manager and handler. The Close button only runs the action the caller passed in, so closing the
 * window is up to that caller. dispose does nothing but dispose the path view.
 */
package com.mathworks.toolbox.slproject.project.GUI.references.path;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.toolbox.shared.computils.widgets.DisposableComponent;
import com.mathworks.toolbox.slproject.project.GUI.projectui.ProjectUI;
import com.mathworks.toolbox.slproject.project.GUI.util.UIConstants;
import com.mathworks.toolbox.slproject.project.GUI.widgets.buttons.HelpButton;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;
import com.mathworks.util.ResolutionUtils;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JScrollPane;

public class ProjectPathPanel
                    implements DisposableComponent {

    private final JComponent fRoot;
    private final Runnable fCloseAction;
    private final ProjectPathView fProjectPathView;
    private final JComponent fCloseButton;
    private final JComponent fHelpButton;
    /**
     * Preferred width of 600, scaled for the screen's resolution.
     */
    private static final int WIDTH = ResolutionUtils.scaleSize(600);
    /**
     * Help topic key handed to the HelpButton.
     */
    private static final String HELP_LOCATION_STRING = "specify_project_path";

    public ProjectPathPanel(ProjectUI projectUI, Runnable closeAction) {
        
        fCloseAction = closeAction;
        // Both buttons are created before layoutPanel runs, because createButtonPanel places these
        // fields.
        fCloseButton = createCloseButton();
        fHelpButton = new HelpButton(HELP_LOCATION_STRING).getComponent();
        
        JComponent panel = new MJPanel();
        
        ProjectManager projectManager = projectUI.getProjectControlSet().getProjectManager();
        fProjectPathView = new ProjectPathView(projectManager, projectUI.getHandler());
        
        layoutPanel(panel);
        
        panel.setPreferredSize(new Dimension(WIDTH, -1));
        fRoot = panel;
    }

    private void layoutPanel(JComponent panel) {
        GroupLayout layout = new GroupLayout(panel);
        panel.setLayout(layout);
        
        JScrollPane scroller = new MJScrollPane(fProjectPathView.getComponent());
        // The separator border on the scroller divides the list from the buttons below it.
        scroller.setBorder(UIConstants.FOOTER_SEPARATOR);
        
        JComponent buttonPanel = createButtonPanel();
        
        // TRAILING alignment pushes the narrower button panel to the right edge, under the
        // scroller.
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                .addComponent(scroller)
                .addComponent(buttonPanel));
        
        layout.setVerticalGroup(
                layout.createSequentialGroup()
                .addComponent(scroller)
                .addComponent(buttonPanel));
    }
    
    private JComponent createButtonPanel() {
        JComponent panel = new MJPanel();
        GroupLayout buttonLayout = new GroupLayout(panel);
        panel.setLayout(buttonLayout);
        
        buttonLayout.setAutoCreateGaps(true);
        // Container gaps pad the buttons away from the panel edges.
        buttonLayout.setAutoCreateContainerGaps(true);
        
        buttonLayout.setHorizontalGroup(
                buttonLayout.createSequentialGroup()
                .addComponent(fCloseButton)
                .addComponent(fHelpButton));
        // The two buttons are centered vertically against each other.
        buttonLayout.setVerticalGroup(
                buttonLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                .addComponent(fCloseButton)
                .addComponent(fHelpButton));
        
        return panel;
    }

    @Override
    public JComponent getComponent() {
        return fRoot;
    }

    @Override
    public void dispose() {
        fProjectPathView.dispose();
    }
    
    private JComponent createCloseButton() {
        JButton button = new MJButton(SlProjectResources.getString("ui.button.close"));
        // Named so the button can be found by its component name.
        button.setName("path.panel.close");
        
        button.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // The panel does not dispose itself here; whatever closeAction does decides that.
                fCloseAction.run();
            }
        });
        
        return button;
    }
}
