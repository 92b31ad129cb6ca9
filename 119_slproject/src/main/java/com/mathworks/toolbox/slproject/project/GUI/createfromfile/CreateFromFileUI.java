/*
 * Builds the page for making a project from seed files. It holds a name field, a directory
 * breadcrumb, a checkbox tree of the files to include, a list of external dependencies, two
 * hideable post-creation options and OK, Cancel and Help buttons. One ProjectFromFileCreator backs
 * every widget. Choosing another directory in the breadcrumb rebuilds the file selection model and
 * swaps it into an AtomicReference, which the Create action later reads on the ProjectExecutor
 * thread. Create then validates, shows a progress child on the canvas, creates the project, closes
 * the page and registers the new project root. Help requests also run on the executor.
 */
package com.mathworks.toolbox.slproject.project.GUI.createfromfile;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJSplitPane;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.shared.computils.file.widgets.DefaultDirectoryNaming;
import com.mathworks.toolbox.shared.computils.file.widgets.DirectorySelector;
import com.mathworks.toolbox.shared.computils.widgets.DisposableComponent;
import com.mathworks.toolbox.shared.computils.widgets.OkCancelPanel;
import com.mathworks.toolbox.slproject.Exceptions.DeferredComponentExceptionHandler;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.GUI.canvas.AbstractProjectCanvasChild;
import com.mathworks.toolbox.slproject.project.GUI.canvas.ProjectCanvasController;
import com.mathworks.toolbox.slproject.project.GUI.createfromfile.widgets.DirectoryBrowserBreadcrumbBar;
import com.mathworks.toolbox.slproject.project.GUI.createfromfile.widgets.ExternalDependenciesListWidget;
import com.mathworks.toolbox.slproject.project.GUI.createfromfile.widgets.FileBrowserCheckboxTreeWithSelection;
import com.mathworks.toolbox.slproject.project.GUI.createfromfile.widgets.PostProjectCreationOptionCheckBox;
import com.mathworks.toolbox.slproject.project.GUI.createfromfile.widgets.SelectionModel;
import com.mathworks.toolbox.slproject.project.GUI.creation.widgets.AdvancedHidingButton;
import com.mathworks.toolbox.slproject.project.GUI.creation.widgets.ProjectNameWidget;
import com.mathworks.toolbox.slproject.project.GUI.util.LabeledComponentLayoutBuilder;
import com.mathworks.toolbox.slproject.project.HelpRequestDispatcher;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.controlset.store.implementations.SingletonProjectStore;
import com.mathworks.toolbox.slproject.project.creation.ProjectFromFileCreator;
import com.mathworks.toolbox.slproject.project.creation.postcreationactions.AddFoldersToProjectPath;
import com.mathworks.toolbox.slproject.project.creation.postcreationactions.AddShortcutToFile;
import com.mathworks.toolbox.slproject.project.creation.postcreationactions.PostProjectCreationAction;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.Collection;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

/**
 * Root UI used by the project creation wizard when creating a new project from
 * a file. This UI is used to display all possible selections that can be made
 * by a user when creating a project from a file and to issue creation, cancel
 * and help commands
 */
@ThreadCheck(access = OnlyEDT.class)
public class CreateFromFileUI implements DisposableComponent {
    /**
     * The root panel also parents the directory selector, the deferred exception handler, and the
     * error and help requests, so all of them report against this page.
     */
    private final JPanel fRoot = new MJPanel();
    /**
     * Runs both from the Cancel button and, queued on the EDT, after a successful create.
     */
    private final Runnable fCloseAction;
    private final AdvancedHidingButton fAdvancedButton = new AdvancedHidingButton();
    private final ProjectNameWidget fNameEntry;
    private final OkCancelPanel fOkCancelPanel;
    private final DirectoryBrowserBreadcrumbBar fDirectoryBrowserBreadcrumbBar;
    /**
     * Shared by every widget here. The breadcrumb listener changes its project directory, so any
     * later read of that directory sees the latest choice.
     */
    private final ProjectFromFileCreator fProjectFromFileCreator;
    private final ProjectCanvasController fProjectCanvasController;
    /**
     * Written by the breadcrumb listener and read by the creation task on the executor thread, so
     * it goes through an AtomicReference rather than a plain field.
     */
    private final AtomicReference<SelectionModel<File>> fSelectionModel;
    private final FileBrowserCheckboxTreeWithSelection fFileBrowserCheckboxTree;
    private final ExternalDependenciesListWidget fExternalDependenciesListWidget;
    private final PostProjectCreationOptionCheckBox fCreateShortcutFromSeedFile;
    private final PostProjectCreationOptionCheckBox fAddFoldersToProjectPath;


    /**
     * The location of the createProjectFromModel page in the project documentation
     */
    private static final String HELP_LOCATION_STRING = "new_project_from_model";

    /**
     * Used both as the starting divider fraction and as the resize weight of both split panes:
     * widening the panes by 100 pixels gives 60 to the left side and 40 to the right.
     */
    private static final double HORIZONTAL_FRACTION = 0.6;


    /**
     * Creates a new <code>CreateFromFileUI</code> which can be used to show all available
     * selections which go into a project creation including name, directory and project files
     *
     * @param seedFiles the files passed on to a {@link ProjectFromFileCreator}
     * @param projectDir the file the project is created from; a shortcut to it can be added
     * @param closeAction the action to perform when the wizard is closed
     * @param projectCanvasController the controller responsible for displaying UI on behalf of the
     *                                root component
     * @throws ProjectException on unexpected error
     */
    public CreateFromFileUI(Collection<File> seedFiles, File projectDir, Runnable closeAction, ProjectCanvasController projectCanvasController) throws ProjectException {
        fRoot.setName("CreateProjectFromModel");
        fCloseAction = closeAction;
        fProjectCanvasController = projectCanvasController;
        // The creator is built first because every widget below reads its project creator or
        // project directory.
        fProjectFromFileCreator = new ProjectFromFileCreator(seedFiles, projectDir);
        // The starting model is rooted at the creator's project directory and pre-checked with the
        // dependencies found under that root.
        final SelectionModel<File> selectionModel = new DefaultSelectionModel<File>(
            fProjectFromFileCreator.getProjectCreator().getProjectDirectory()
        );
        // This query can throw ProjectException (the breadcrumb listener catches it); here it
        // leaves the constructor, so the page is never built.
        selectionModel.setSelectedEntities(fProjectFromFileCreator.getProjectDependenciesUnderProjectRoot());
        AddShortcutToFile shortcutCreator = new AddShortcutToFile(projectDir);
        // createCheckBoxFor registers each action with the creator during construction, shortcut
        // first and then folders-to-path. Each checkbox wraps the same instance it registered.
        fCreateShortcutFromSeedFile = createCheckBoxFor(
            shortcutCreator,
            "createShortcutCheckBox",
            SlProjectResources.getString("interface.project.creation.createShortcutCheckboxText"));
        fAddFoldersToProjectPath = createCheckBoxFor(
            new AddFoldersToProjectPath(),
            "addFoldersToPathCheckBox",
            SlProjectResources.getString("interface.project.creation.addFoldersToPathCheckBoxText"));
        // Tree errors are deferred to a handler tied to this page's root panel.
        DeferredComponentExceptionHandler exceptionHandler = new DeferredComponentExceptionHandler(fRoot);
        fFileBrowserCheckboxTree = new FileBrowserCheckboxTreeWithSelection(selectionModel, exceptionHandler);
        // The reference starts on the same model the tree was built with, so tree and Create
        // action agree until the directory changes.
        fSelectionModel = new AtomicReference<SelectionModel<File>>(selectionModel);
        fExternalDependenciesListWidget = new ExternalDependenciesListWidget(fProjectFromFileCreator);
        // OK runs projectCreationAction, Cancel runs fCloseAction and Help runs helpAction; the
        // last argument is the OK button's label.
        fOkCancelPanel = new OkCancelPanel(
            projectCreationAction(),
            fCloseAction,
            helpAction(),
            SlProjectResources.getString("interface.project.creation.create")
        );
        // The breadcrumb starts at the creator's current project directory and is also given
        // projectDir.
        fDirectoryBrowserBreadcrumbBar = new DirectoryBrowserBreadcrumbBar(
            fProjectFromFileCreator.getProjectCreator().getProjectDirectory(), projectDir);
        // The name widget edits the same project creator; its directory naming opens a selector
        // parented on this page and starts at the project directory.
        fNameEntry = new ProjectNameWidget(
            fProjectFromFileCreator.getProjectCreator(),
            new AtomicReference<>(
                new DefaultDirectoryNaming(new DirectorySelector(fRoot),
                                           fProjectFromFileCreator.getProjectCreator().getProjectDirectory())
            )
        );
        addListeners();
        layoutWidget();
    }

    /**
     * Registers the action with the creator before wrapping it, so an action exists in the creator
     * whether or not its checkbox is ever shown.
     */
    private PostProjectCreationOptionCheckBox createCheckBoxFor(PostProjectCreationAction postCreationAction,
                                                                 String name,
                                                                 String label) {
        fProjectFromFileCreator.addPostCreationAction(postCreationAction);
        PostProjectCreationOptionCheckBox result =
            new PostProjectCreationOptionCheckBox(name, label, postCreationAction);
        return result;
    }

    /**
     * @return the action to execute when project creation is requested
     */
    private Runnable projectCreationAction() {
        // The work runs on ProjectExecutor, so the EDT stays responsive while files are gathered
        // and the project is created.
        return new Runnable() {
            @Override
            public void run() {
                ProjectExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The model is read when Create is clicked, so the directory chosen
                            // last decides which files are used.
                            Collection<File> projectFiles = fSelectionModel.get().getSelectedEntities();
                            fProjectFromFileCreator.setProjectFiles(projectFiles);
                            // Validation runs before the canvas swap is queued, so a
                            // ProjectException here leaves this page showing and goes to the
                            // handler below.
                            fProjectFromFileCreator.getProjectCreator().validate();
                            // Canvas changes are Swing work, so they are posted to the EDT; the
                            // swap may run while create() is already under way on this thread.
                            SwingUtilities.invokeLater(new Runnable() {
                                @Override
                                public void run() {
                                    CreateFromFileAffordanceCanvasChild child = new CreateFromFileAffordanceCanvasChild(
                                        fProjectFromFileCreator);
                                    fProjectCanvasController.removeCurrentChild();
                                    fProjectCanvasController.setChild(child);
                                }
                            });
                            // create() blocks this executor thread until the project exists, then
                            // its root is used for registration.
                            ProjectManager result = fProjectFromFileCreator.create();
                            // The close is queued on the EDT before the new root is added to the
                            // project store on this thread.
                            SwingUtilities.invokeLater(fCloseAction);
                            SingletonProjectStore.getInstance().addTopLevelProject(result.getProjectRoot());
                        } catch (ProjectException e) {
                            // Failures in setProjectFiles, validate or create are all reported
                            // against this page's root panel.
                            ProjectExceptionHandler.handle(e, getComponent());
                        }
                    }
                });
            }
        };
    }

    /**
     * @return the action to run when a help command is issued
     */
    private Runnable helpAction() {
        return new Runnable() {
            @Override
            public void run() {
                // The help lookup also runs on the executor, off the EDT.
                ProjectExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        HelpRequestDispatcher.getHelp(HELP_LOCATION_STRING, getComponent());
                    }
                });
            }
        };
    }

    private void addListeners() {
        // componentAdded is the signal that the breadcrumb's leaf may have changed. The equality
        // check below skips events that leave the project directory as it was.
        fDirectoryBrowserBreadcrumbBar.addContainerListener(new ContainerListener() {
            @Override
            public void componentAdded(ContainerEvent e) {
                final File selectedFile = fDirectoryBrowserBreadcrumbBar.getLeafFile();
                // If several components are added for one navigation, only the first rebuilds,
                // because the directory is already updated when the later events arrive.
                if (!selectedFile.equals(fProjectFromFileCreator.getProjectCreator().getProjectDirectory())) {
                    // The directory is set first so that the dependency query and the list refresh
                    // below read the new root.
                    fProjectFromFileCreator.getProjectCreator().setProjectDirectory(selectedFile);
                    SelectionModel<File> selectionModel = new DefaultSelectionModel<File>(selectedFile);
                    // On failure the error is only logged, and the new model is still installed
                    // with whatever selection it holds.
                    try {
                        selectionModel.setSelectedEntities(fProjectFromFileCreator.getProjectDependenciesUnderProjectRoot());
                    } catch (ProjectException pe) {
                        ProjectExceptionHandler.logException(pe);
                    }
                    // The tree is refreshed and the reference swapped together, so a later Create
                    // reads the same model the user sees.
                    fFileBrowserCheckboxTree.refresh(selectionModel);
                    fSelectionModel.set(selectionModel);
                    // The breadcrumb's children changed, so its layout is marked invalid.
                    fDirectoryBrowserBreadcrumbBar.getComponent().revalidate();
                    // The external dependencies list re-reads the creator, which now has the new
                    // directory.
                    fExternalDependenciesListWidget.refresh();
                }
            }

            @Override
            public void componentRemoved(ContainerEvent e) {
                //nothing to do
            }
        });
    }

    private void layoutWidget() {
        JLabel nameLabel = createLabel("interface.project.creation.projectName");
        JComponent nameEntryComponent = fNameEntry.getComponent();
        JLabel projectDirectoryLabel = createLabel("interface.project.creation.projectDirectory");
        // The breadcrumb scrolls only sideways; the scrollbar is always shown so its height does
        // not jump as paths grow.
        MJScrollPane directoryBreadCrumbPane = new MJScrollPane(fDirectoryBrowserBreadcrumbBar.getComponent(),
                                                                MJScrollPane.VERTICAL_SCROLLBAR_NEVER,
                                                                MJScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        JLabel projectFilesLabel = createLabel("interface.project.creationFromModel.projectFiles");
        JComponent fileBrowserCheckboxTree = fFileBrowserCheckboxTree.getComponent();
        JLabel externalDependenciesLabel = createLabel("interface.project.creationFromModel.externalDependencies");
        MJScrollPane externalDependenciesListScrollPane = new MJScrollPane(fExternalDependenciesListWidget.getComponent());

        // Labels and content sit in separate split panes with the same fraction, so each label
        // starts above its column.
        JSplitPane splitPane =
            layoutSplitPane(projectFilesLabel, externalDependenciesLabel, HORIZONTAL_FRACTION);
        JSplitPane lowerSplitPane  =
            layoutSplitPane(fileBrowserCheckboxTree, externalDependenciesListScrollPane, HORIZONTAL_FRACTION);
        // Mirrored listeners keep the two dividers aligned: dragging the lower one to 420 moves
        // the upper one to 420. The echo back carries an equal value, and an int property change
        // with equal old and new values is not fired, so the exchange stops.
        addDividerChangeListener(splitPane, lowerSplitPane);
        addDividerChangeListener(lowerSplitPane, splitPane);

        LabeledComponentLayoutBuilder builder = new LabeledComponentLayoutBuilder();
        JComponent advancedView = fAdvancedButton.getComponent();

        JLabel shortcutLabel = createLabel("interface.project.creation.createShortcut");
        JComponent shortcutCheckBox = fCreateShortcutFromSeedFile.getComponent();

        // Registered as hideable so the advanced toggle shows or hides the label and checkbox
        // together.
        addHideablePair(shortcutLabel, shortcutCheckBox);
        builder.add(shortcutLabel, shortcutCheckBox);

        JLabel projectPathLabel = createLabel("interface.project.creation.addFoldersToPath");
        JComponent projectPathCheckBox = fAddFoldersToProjectPath.getComponent();
        addHideablePair(projectPathLabel, projectPathCheckBox);
        builder.add(projectPathLabel,projectPathCheckBox);

        JPanel optionsPanel = new JPanel();
        // The builder lays out its label and component rows on the options panel.
        builder.setPanelLayout(optionsPanel);

        JComponent buttonBar = fOkCancelPanel.getComponent();

        // Called after both pairs are registered, so the starting hidden state covers all of them.
        fAdvancedButton.setShowAdvanced(false);

        GroupLayout layout = new GroupLayout(fRoot);
        fRoot.setLayout(layout);
        layout.setAutoCreateContainerGaps(true);
        layout.setAutoCreateGaps(true);
        // The name entry and breadcrumb stretch from 0 up to Short.MAX_VALUE in width, while the
        // labels and the advanced toggle keep their preferred width.
        layout.setHorizontalGroup(
            layout.createParallelGroup()
            .addComponent(nameLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
            .addComponent(nameEntryComponent, 0, GroupLayout.PREFERRED_SIZE, Short.MAX_VALUE)
            .addComponent(projectDirectoryLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
            .addComponent(directoryBreadCrumbPane, 0, GroupLayout.PREFERRED_SIZE, Short.MAX_VALUE)
            .addComponent(splitPane)
            .addComponent(lowerSplitPane)
            .addComponent(advancedView, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
            .addComponent(optionsPanel)
            .addComponent(buttonBar)

        );
        // Only lowerSplitPane, optionsPanel and buttonBar use default sizes and can take up extra
        // height; the rows above them stay at preferred height.
        layout.setVerticalGroup(
            layout.createSequentialGroup()
            .addComponent(nameLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
            .addComponent(nameEntryComponent, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
            .addComponent(projectDirectoryLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
            .addComponent(directoryBreadCrumbPane, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
            .addComponent(splitPane, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
            .addComponent(lowerSplitPane)
            .addComponent(advancedView, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
            .addComponent(optionsPanel)
            .addComponent(buttonBar)

        );
    }

    private JLabel createLabel(String key) {
        return new MJLabel(SlProjectResources.getString(key));
    }

    private void addHideablePair(JLabel label, JComponent component) {
        fAdvancedButton.addHideable(label);
        fAdvancedButton.addHideable(component);
    }

    /**
     * One-way link; the instanceof check skips any new value that is not an Integer, such as null.
     */
    private static void addDividerChangeListener(final JSplitPane first,
                                                 final JSplitPane second) {
        first.addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY,
                                        new PropertyChangeListener() {
                                            @Override
                                            public void propertyChange(PropertyChangeEvent evt) {
                                                if (evt.getNewValue() instanceof Integer) {
                                                    second.setDividerLocation((Integer)evt.getNewValue());
                                                }
                                            }
                                        });
    }

    /**
     * resizeWeight is used both as the proportional starting divider location and as the share of
     * extra width given to the left component.
     */
    private static JSplitPane layoutSplitPane(JComponent left, JComponent right, double resizeWeight) {
        JSplitPane splitPane = new MJSplitPane();
        splitPane.setLeftComponent(left);
        splitPane.setRightComponent(right);
        splitPane.setDividerLocation(resizeWeight);
        splitPane.setResizeWeight(resizeWeight);
        splitPane.setContinuousLayout(true);
        // The border is removed so the two stacked split panes line up without a double edge.
        splitPane.setBorder(null);
        return splitPane;
    }

    @Override
    public JComponent getComponent() {
        return fRoot;
    }

    @Override
    public void dispose() {
        //Nothing to do
    }


    /**
     * <code>ProjectCanvasChild</code> which displays the progress of adding
     * files to the new project.
     */
    private static class CreateFromFileAffordanceCanvasChild extends AbstractProjectCanvasChild {
        /**
         * Holds the progress UI's root component, which the canvas shows in place of this page
         * while files are added.
         */
        private final JComponent fRoot;

        /**
         * @param creator the {@link ProjectFromFileCreator} whose progress is shown
         */
        CreateFromFileAffordanceCanvasChild(ProjectFromFileCreator creator) {
            fRoot = new AddFilesToNewProjectProgressUI(creator).getComponent();
        }

        @Override
        public String getTitle() {
            // The canvas title comes from the resource bundle.
            return SlProjectResources.getString("project.progress.addFiles");
        }

        @Override
        public JComponent getComponent() {
            return fRoot;
        }
    }
}
