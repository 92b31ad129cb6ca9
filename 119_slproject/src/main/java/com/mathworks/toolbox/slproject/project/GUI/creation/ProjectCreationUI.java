/*
 * Builds the name-and-folder form used for project creation and keeps a ProjectCreator in step
 * with it. Both constructors preset the creator's directory and name from one folder. buildGUI
 * then lays out a project name editor and a directory selector in labelled rows. Choosing a
 * directory writes it straight into the creator. The editing components are collected so that a
 * containing dialog can enable or disable them together.
 */
package com.mathworks.toolbox.slproject.project.GUI.creation;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.shared.computils.file.widgets.DefaultDirectoryNaming;
import com.mathworks.toolbox.shared.computils.file.widgets.DirectorySelector;
import com.mathworks.toolbox.slproject.project.GUI.creation.widgets.ProjectNameWidget;
import com.mathworks.toolbox.slproject.project.GUI.util.LabeledComponentLayoutBuilder;
import com.mathworks.toolbox.slproject.project.creation.ProjectCreator;
import com.mathworks.toolbox.slproject.project.prefs.global.creation.DefaultProjectFolderPref;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;
import com.mathworks.widgets.ComponentBuilder;

import java.awt.BorderLayout;
import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JComponent;
import javax.swing.JLabel;

public class ProjectCreationUI implements ComponentBuilder
{
    public static final String TITLE =
            SlProjectResources.getString("interface.project.creation.title");

    private final ProjectCreator fProjectCreator;
    private JComponent fMainPanel;
    private DirectorySelector fDirectorySelector;
    /**
     * The name widget receives this reference when it is built, so a value set later, as the
     * one-argument constructor does, is visible through it. With the two-argument constructor it
     * stays unset.
     */
    private AtomicReference<DefaultDirectoryNaming> fDefaultPath =
            new AtomicReference<DefaultDirectoryNaming>();
    private Collection<JComponent> fComponents = new HashSet<JComponent>();

    public ProjectCreationUI(final ProjectCreator creator)
    {
        // The default folder is the default-folder preference joined with the default project
        // name; for example, a preference of /home/me/projects and a name P give
        // /home/me/projects/P.
        this(creator,
             new File(new DefaultProjectFolderPref().getValue(),
                      SlProjectResources.getString("interface.project.creation.defaultProjectName")));

        // This runs after buildGUI, so the selector already exists. The naming default uses the
        // directory that the two-argument constructor just stored.
        final File projectDirectory = fProjectCreator.getProjectDirectory();
        fDefaultPath.set(
                new DefaultDirectoryNaming(fDirectorySelector,
                                           projectDirectory));
    }

    public ProjectCreationUI(final ProjectCreator creator, final File defaultDirectory)
    {
        fProjectCreator = creator;
        // The project name is taken from the folder's last path element.
        fProjectCreator.setProjectDirectory(defaultDirectory).setProjectName(defaultDirectory.getName());
        buildGUI();
        // createFileSelector disables the selector while wiring it, and it is enabled only once
        // the whole form is built.
        fDirectorySelector.setEnabled(true);
    }

    @ThreadCheck(access = OnlyEDT.class)
    @Override
    public JComponent getComponent()
    {
        return fMainPanel;
    }

    /**
     * Returns the editing components used by the UI.
     */
    Collection<JComponent> getSubComponents()
    {
        // A read-only view: callers can enable or disable the components but cannot change the
        // set.
        return Collections.unmodifiableCollection(fComponents);
    }


    @ThreadCheck(access = OnlyEDT.class)
    private void buildGUI()
    {
        final MJPanel panel = new MJPanel(new BorderLayout());
        final LabeledComponentLayoutBuilder builder = new LabeledComponentLayoutBuilder();
        // The name editor is added first, so it forms the labelled row above the folder row.
        createProjectNameEditor(builder);
        createFileSelector(builder, panel);
        builder.setPanelLayout(panel);

        fMainPanel = panel;
        fMainPanel.setName("ProjectCreationUI");
    }

    @ThreadCheck(access = OnlyEDT.class)
    private void createFileSelector(final LabeledComponentLayoutBuilder builder,
                                    final JComponent bigPanel)
    {
        // The selector is given the outer panel passed in.
        fDirectorySelector = new DirectorySelector(bigPanel);
        fDirectorySelector.setEnabled(false);
        fDirectorySelector.setFile(fProjectCreator.getProjectDirectory());
        // Each selector action copies the chosen folder into the creator, but the project name is
        // not updated here.
        fDirectorySelector.addActionListener(event ->
                                             {
                                                 final File selectedDirectory = fDirectorySelector.getFile();
                                                 fProjectCreator.setProjectDirectory(selectedDirectory);
                                             });

        final JLabel folderLabel = buildLabel("interface.project.creation.projectDirectory");

        fComponents.add(fDirectorySelector);
        builder.add(folderLabel, fDirectorySelector);
    }

    /**
     * This method should be called on the EDT.
     */
    @ThreadCheck(access = OnlyEDT.class)
    private void createProjectNameEditor(final LabeledComponentLayoutBuilder builder)
    {
        final JComponent projectNameWidget =
                new ProjectNameWidget(fProjectCreator, fDefaultPath).getComponent();
        fComponents.add(projectNameWidget);
        builder.add(buildLabel("interface.project.creation.projectName"), projectNameWidget);
    }

    private JLabel buildLabel(final String id)
    {
        return new MJLabel(SlProjectResources.getString(id));
    }
}
