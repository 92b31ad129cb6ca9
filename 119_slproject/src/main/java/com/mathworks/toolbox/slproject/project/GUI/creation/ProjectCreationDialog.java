/*
 * Shows a dialog for creating a new project, with a ProjectCreationUI for the name and folder in
 * the centre and a Create/Cancel row below. show and showAsync build a ProjectCreator, optionally
 * preset from a folder, and then open the dialog; showAsync only posts show to the Swing event
 * thread. Create disables the dialog and every tracked component and runs the creation attempt
 * through ProjectExecutor. Back on the event thread it then either disposes the dialog or
 * re-enables it so the user can retry. fComponents gathers the UI's sub components and both
 * buttons, so setEnabled reaches all of them.
 */
package com.mathworks.toolbox.slproject.project.GUI.creation;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.slproject.project.GUI.canvas.ProjectCanvasController;
import com.mathworks.toolbox.slproject.project.GUI.dialogs.ProjectDialog;
import com.mathworks.toolbox.slproject.project.creation.ProjectCreator;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;
import com.mathworks.util.ResolutionUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.File;
import java.util.Collection;
import java.util.HashSet;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;

public class ProjectCreationDialog extends ProjectDialog
{
    /**
     * The minimum dialog width: 500 scaled by ResolutionUtils.
     */
    private static final int WIDTH = ResolutionUtils.scaleSize(500);

    private final ProjectCreator fProjectCreator;
    private final ProjectCanvasController fProjectCanvasController;
    /**
     * Filled during construction with the UI's editing components and the two buttons; setEnabled
     * walks this set.
     */
    private Collection<JComponent> fComponents = new HashSet<JComponent>();

    private ProjectCreationDialog(final JComponent component, final ProjectCanvasController canvasController,
                                  final ProjectCreator projectCreator)
    {
        super(ProjectCreationUI.TITLE, component);
        setName("ProjectCreationDialog");
        fProjectCanvasController = canvasController;
        fProjectCreator = projectCreator;

        final ProjectCreationUI gui;
        // With a preset directory the UI starts from that folder. Otherwise the one-argument UI
        // constructor supplies the default-folder preference joined with the default project name.
        if(fProjectCreator.getProjectDirectory() != null)
        {
            gui = new ProjectCreationUI(fProjectCreator, fProjectCreator.getProjectDirectory());
        }
        else
        {
            gui = new ProjectCreationUI(fProjectCreator);
        }
        fComponents.addAll(gui.getSubComponents());

        setLayout(new BorderLayout());
        add(gui.getComponent(), BorderLayout.CENTER);
        add(createControlButtonPanel(), BorderLayout.SOUTH);

        // Once the GUI is built, it sets how wide the dialog will be.
        setMinimumSize(new Dimension(WIDTH, 0));
        pack();

        // Lock this width as the minimum width.
        setMinimumSize(getSize());
    }

    /**
     * This method should be called on the EDT.
     */
    @ThreadCheck(access = OnlyEDT.class)
    private MJPanel createControlButtonPanel()
    {
        // Each builder adds its button to fComponents, so both buttons are disabled along with the
        // rest during creation.
        final JButton createButton    = buildCreateButton();
        final JButton cancelButton    = buildCancelButton();

        final MJPanel panel = new MJPanel();
        final GroupLayout layout = new GroupLayout(panel);
        panel.setLayout(layout);

        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);
        // The leading unrelated gap can grow without limit, which pushes both buttons to the right
        // edge. The vertical group keeps the buttons at their preferred height.
        layout.setHorizontalGroup(layout.createSequentialGroup().
                addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED, GroupLayout.DEFAULT_SIZE, Integer.MAX_VALUE).
                addComponent(createButton).
                addComponent(cancelButton));
        layout.setVerticalGroup(layout.createSequentialGroup().
                addGroup(layout.createParallelGroup().
                        addComponent(createButton, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE).
                        addComponent(cancelButton, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)));

        return panel;
    }

    /**
     * This method should be called on the EDT.
     */
    @ThreadCheck(access = OnlyEDT.class)
    private JButton buildCancelButton()
    {
        final JButton cancelButton = new MJButton(SlProjectResources.getString("ui.button.cancel"));
        cancelButton.setName("createProjectCancelButton");
        // Cancel is disabled with everything else while a creation attempt runs, so it can only
        // close an idle dialog.
        cancelButton.addActionListener(event -> this.dispose());

        fComponents.add(cancelButton);
        return cancelButton;
    }

    /**
     * This method should be called on the EDT.
     */
    @ThreadCheck(access = OnlyEDT.class)
    private JButton buildCreateButton()
    {
        final JButton createButton = new MJButton(SlProjectResources.getString("interface.project.creation.create"));
        createButton.setName("CreateProjectButton");
        createButton.addActionListener(event ->
        {     // If the project was successfully created, the ProjectCreationDialog should be disposed.
            // Otherwise the user should be able to try again, so it should be re-enabled.
            // First, disable it.
            setEnabled(false);
            // Then build the project.
            ProjectExecutor.getInstance().execute(() ->
            {  // Switch on the result of the project creation.
                // The boolean from projectCreationWasAttempted is computed inside the executor
                // task. Only the follow-up runnable it selects is posted to the event thread.
                SwingUtilities.invokeLater(ProjectCreationUtils.projectCreationWasAttempted(fProjectCreator, fProjectCanvasController,
                                                                       ProjectCreationDialog.this.getRootPane()) ?
                        // Project creation worked, so dispose of the ProjectCreationDialog.
                        ProjectCreationDialog.this::dispose :
                        // Project creation did not work, so the dialog should be enabled again.
                        () -> setEnabled(true));
            });
        });

        fComponents.add(createButton);
        return createButton;
    }

    /**
     * Enables or disables the dialog together with each tracked component, so one call locks the
     * whole form during creation and unlocks it after a failure.
     */
    @Override
    public void setEnabled(boolean newValue)
    {
        super.setEnabled(newValue);
        fComponents.forEach(component -> component.setEnabled(newValue));
    }


    /**
     * Opens the dialog with no preset location.
     */
    public static void show(final JComponent parentComponent,
                            final ProjectCanvasController projectCanvasController)
    {
        show(parentComponent, projectCanvasController, null);
    }

    public static void show(final JComponent parentComponent,
                            final ProjectCanvasController projectCanvasController,
                            final File projectLocation)
    {
        // A preset folder names the project after the folder's last path element; for example, the
        // folder /work/demo gives the name demo.
        final ProjectCreator projectCreator = ProjectCreator.createWithGlobalCMProvider();
        if (projectLocation != null)
        {
            projectCreator.setProjectName(projectLocation.getName()).setProjectDirectory(projectLocation);
        }

        final ProjectCreationDialog dialog =
                new ProjectCreationDialog(parentComponent, projectCanvasController, projectCreator);

        // Runs on the calling thread, but the button builders are marked for the event thread, so
        // callers on other threads should use showAsync.
        dialog.setVisible(true);
    }

    public static void showAsync(final JComponent parentComponent,
                                 final ProjectCanvasController projectCanvasController,
                                 final File projectLocation)
    {
        // Defers the whole show, including building the dialog, to the event thread.
        SwingUtilities.invokeLater(() -> show(parentComponent, projectCanvasController, projectLocation));
    }

}
