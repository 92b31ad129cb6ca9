/*
 * Asks for a project name for a folder that has no project and, on OK, creates a project from that
 * folder's files. The constructor presets a ProjectCreator with the folder and its name. It then
 * lays out a warning icon and message, instructions, a name editor built on the creator, and an
 * OK/Cancel row. OK hides the dialog and hands the work to ProjectExecutor, which detects the
 * source control adapter, lists the folder's files through it, filters them, and runs the file
 * system analysis that creates the project. Failures go to a handler tied to the parent component,
 * and the creator's cache is cleared whatever the outcome.
 */
package com.mathworks.toolbox.slproject.project.GUI.creation;

import com.mathworks.cmlink.util.internalapi.InternalCMAdapter;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.shared.computils.dialogs.HTMLMessageDialog;
import com.mathworks.toolbox.shared.computils.file.widgets.DefaultDirectoryNaming;
import com.mathworks.toolbox.shared.computils.file.widgets.DirectorySelector;
import com.mathworks.toolbox.shared.computils.widgets.HTMLMessagePane;
import com.mathworks.toolbox.shared.computils.widgets.OkCancelPanel;
import com.mathworks.toolbox.slproject.Exceptions.DeferredComponentExceptionHandler;
import com.mathworks.toolbox.slproject.project.GUI.createfromfile.CreateProjectFromFileSystemAnalysis;
import com.mathworks.toolbox.slproject.project.GUI.creation.widgets.ProjectNameWidget;
import com.mathworks.toolbox.slproject.project.GUI.util.ProjectRootComponentFinder;
import com.mathworks.toolbox.slproject.project.creation.ProjectCreator;
import com.mathworks.toolbox.slproject.project.creation.fromfiles.FileSystemAnalyzerBuilder;
import com.mathworks.toolbox.slproject.project.creation.precreationactions.FileListingStrategy;
import com.mathworks.toolbox.slproject.project.creation.precreationactions.filters.ProjectAwareFilteredFileCollectionDecorator;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;
import com.mathworks.util.ResolutionUtils;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Dialog for creating a Project for an Existing Name. Assumes a Project does not already
 * exist at the provided location.
 */
public class ProjectCreationFromNameDialog extends MJDialog
{

    /**
     * The width that the dialog's minimum size is held to: 500 scaled by ResolutionUtils.
     */
    public static final int DEFAULT_WIDTH = ResolutionUtils.scaleSize(500);
    private static final String TITLE =
            SlProjectResources.getString("retrieval.interface.createProject");

    public ProjectCreationFromNameDialog(final File location, final JComponent parentComponent)
    {
        // The owner is the frame that encloses the project root component found from
        // parentComponent.
        super(JOptionPane.getFrameForComponent(ProjectRootComponentFinder.locateParent(parentComponent)),
              TITLE, true);
        // Name and directory both come from location, so a folder ending in demo gives the default
        // name demo.
        final ProjectCreator projectCreator =
                ProjectCreator.createWithGlobalCMProvider().setProjectName(location.getName()).setProjectDirectory(location);

        JComponent content = new MJPanel();
        GroupLayout layout = new GroupLayout(content);
        content.setLayout(layout);
        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);

        Icon icon = HTMLMessageDialog.Type.WARNING.getIcon();
        JLabel iconLabel = new MJLabel(icon);

        HTMLMessagePane noProjectLabel = new HTMLMessagePane(false);
        // The message is filled with the location, so the user sees which folder has no project.
        noProjectLabel.setText(
                SlProjectResources.getString("retrieval.interface.noProjectDetected",
                                             location));
        HTMLMessagePane instructionLabel = new HTMLMessagePane(false);
        instructionLabel.setText(
                SlProjectResources.getString("retrieval.interface.dialogInstructions"));

        JLabel newNameLabel = new MJLabel(
                SlProjectResources.getString("interface.project.creation.projectName"));
        // ProjectNameWidget takes its default naming through an AtomicReference; here it is set
        // once at construction and never replaced.
        final AtomicReference<DefaultDirectoryNaming> defaultName =
                new AtomicReference<DefaultDirectoryNaming>(
                        new DefaultDirectoryNaming(new DirectorySelector(content), location));
        // The widget is built on projectCreator, the same creator that the OK action later uses.
        ProjectNameWidget projectNameWidget =
                new ProjectNameWidget(projectCreator, defaultName);

        // The panel is built before the layout so that its component can be placed as the last
        // row.
        OkCancelPanel okCancelPanel = createOkCancelPanel(projectCreator, parentComponent);
        // Horizontally, every row shares one column. The name field can shrink to zero or stretch
        // without limit, while its label stays at preferred size.
        layout.setHorizontalGroup(layout.createParallelGroup()
                                        .addGroup(layout.createSequentialGroup()
                                                        .addComponent(iconLabel)
                                                        .addComponent(noProjectLabel))
                                        .addComponent(instructionLabel)
                                        .addGroup(layout.createSequentialGroup()
                                                        .addComponent(newNameLabel,
                                                                      GroupLayout.PREFERRED_SIZE,
                                                                      GroupLayout.PREFERRED_SIZE,
                                                                      GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(
                                                                projectNameWidget.getComponent(),
                                                                0,
                                                                GroupLayout.PREFERRED_SIZE,
                                                                Short.MAX_VALUE))
                                        .addComponent(okCancelPanel.getComponent()));
        // Vertically, the rows stack from top to bottom, and the no-project message may take any
        // extra height it is given.
        layout.setVerticalGroup(layout.createSequentialGroup()
                                      .addGroup(layout.createParallelGroup()
                                                      .addComponent(iconLabel)
                                                      .addComponent(noProjectLabel,
                                                                    0,
                                                                    GroupLayout.PREFERRED_SIZE,
                                                                    Short.MAX_VALUE))
                                      .addComponent(instructionLabel)
                                      .addGroup(layout.createParallelGroup()
                                                      .addComponent(newNameLabel)
                                                      .addComponent(
                                                              projectNameWidget.getComponent()))
                                      .addComponent(okCancelPanel.getComponent()));

        final Container container = getContentPane();
        container.setLayout(new BorderLayout());
        container.add(content, BorderLayout.CENTER);

        // Packing first produces the preferred height that updateSize then keeps.
        pack();
        updateSize();
        setResizable(false);
        // Centres the dialog over the parent's root component.
        setLocationRelativeTo(ProjectRootComponentFinder.locateParent(parentComponent));
        // The name is the resource key itself, not its translated text, so it stays the same in
        // every locale.
        setName("retrieval.interface.createProject");
    }

    /**
     * Enforces the default width while keeping the packed height.
     */
    private void updateSize()
    {
        // Window.setMinimumSize enlarges a window that is smaller, so a packed width below
        // DEFAULT_WIDTH grows to it. The height comes from the preferred size, not the current
        // one.
        setMinimumSize(new Dimension(DEFAULT_WIDTH, getPreferredSize().height));
    }

    /**
     * Both actions hide the dialog first; only OK then starts creation.
     */
    private OkCancelPanel createOkCancelPanel(final ProjectCreator projectCreator,
                                              final JComponent parentComponent)
    {
        Runnable onOK = new Runnable()
        {
            public void run()
            {
                setVisible(false);
                // createProject only queues the work, so OK returns at once and the hidden dialog
                // stays out of the way while the project is built.
                createProject(projectCreator, parentComponent);
            }
        };
        Runnable onCancel = new Runnable()
        {
            public void run()
            {
                // Cancel hides the dialog without touching the creator, so no project is made.
                setVisible(false);
            }
        };
        return new OkCancelPanel(onOK, onCancel);
    }

    private void createProject(final ProjectCreator projectCreator,
                               final JComponent parentComponent)
    {
        // Created here, before the background task starts, with the parent component that errors
        // are reported against.
        final DeferredComponentExceptionHandler handler =
                new DeferredComponentExceptionHandler(parentComponent);
        ProjectExecutor.getInstance().execute(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // Detection must run before getCMAdapter, because the adapter it yields feeds
                    // the file listing.
                    projectCreator.detectCMAdapter();
                    final InternalCMAdapter adapter = projectCreator.getCMAdapter();
                    // The listing that FileListingStrategy produces for the project folder is
                    // wrapped in the project-aware filter. That filter is then registered as the
                    // analyzer's file visitor.
                    final ProjectAwareFilteredFileCollectionDecorator filteredFiles =
                            new ProjectAwareFilteredFileCollectionDecorator(
                                    new FileListingStrategy(adapter,
                                                            projectCreator.getProjectDirectory()).create());
                    CreateProjectFromFileSystemAnalysis.create(projectCreator,
                                                               new FileSystemAnalyzerBuilder().addFileVisitor(
                                                                       filteredFiles));
                }
                catch (Exception exception)
                {
                    // Any Exception from detection, listing or analysis lands here and is passed
                    // to the handler instead of being thrown out of the executor task.
                    handler.handle(exception);
                }
                finally
                {
                    // In finally, so the creator's cache is cleared even when listing or analysis
                    // throws. The exception is reported through the handler.
                    projectCreator.setCache(null);
                }
            }
        });
    }
}
