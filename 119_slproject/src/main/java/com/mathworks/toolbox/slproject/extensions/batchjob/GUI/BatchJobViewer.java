/*
 * Builds the batch job panel, a CardLayout that holds a configuration card and a progress card,
 * both driven by one BatchJobManager. Files are chosen in a project tree view over a flattened
 * project file system. The tree view has a checkbox column whose FileSelectionModel reads and
 * changes the manager's file set directly. A listener registered with the manager opens a
 * BatchJobResultsFrame on the event dispatch thread when the manager reports finalizing. Every
 * part that needs cleanup, including removing that listener, is collected in fDisposables, and
 * dispose releases them all.
 */
package com.mathworks.toolbox.slproject.extensions.batchjob.GUI;

import com.mathworks.cmlink.management.cache.CmStatusCache;
import com.mathworks.explorer.RunnableFileInfoProvider;
import com.mathworks.matlab.api.explorer.CoreActionID;
import com.mathworks.matlab.api.explorer.ExtensionRegistry;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.mlwidgets.explorer.model.table.FileSystemExpansionProvider;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.cmlinkutils.types.ItemFactory;
import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.shared.computils.widgets.DisposableComponent;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.extensions.batchjob.BatchJobManager;
import com.mathworks.toolbox.slproject.extensions.batchjob.util.AbstractBatchJobManagerListener;
import com.mathworks.toolbox.slproject.project.GUI.explorer.columns.ProjectCategoryColumn;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.ProjectExtensionRegistry;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.ConfigurationManagement.CMFileInfoProvider;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.DisableRenameActionProvider;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.FileMenuActionProvider;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.menu.MenuBuilder;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.menu.MenuClickItem;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.project.ConcreteActions.LabelAdd;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.project.ConcreteActions.LabelRemove;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.project.ConcreteActions.ProjectActionRemove;
import com.mathworks.toolbox.slproject.project.GUI.explorer.filesystems.AbstractProjectFileSystem;
import com.mathworks.toolbox.slproject.project.GUI.explorer.filesystems.project.ProjectFileListProvider;
import com.mathworks.toolbox.slproject.project.GUI.explorer.filesystems.project.ProjectFileSystem;
import com.mathworks.toolbox.slproject.project.GUI.explorer.treeview.ConfigurationGenerator;
import com.mathworks.toolbox.slproject.project.GUI.explorer.treeview.ProjectHierarchyTreeView;
import com.mathworks.toolbox.slproject.project.GUI.explorer.treeview.ProjectTreeViewBuilder;
import com.mathworks.toolbox.slproject.project.GUI.explorer.treeview.ProjectTreeViewConfigurationBuilder;
import com.mathworks.toolbox.slproject.project.GUI.explorer.treeview.ProjectTreeViewConfigurationSerializer;
import com.mathworks.toolbox.slproject.project.GUI.explorer.treeview.factories.DefaultProjectTreeViewConfigurationBuilder;
import com.mathworks.toolbox.slproject.project.ProjectManagementSet;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.extensions.util.fileselection.FileSelectionActionProvider;
import com.mathworks.toolbox.slproject.project.extensions.util.fileselection.FileSelectionModel;
import com.mathworks.toolbox.slproject.project.extensions.util.fileselection.ProjectCheckBoxColumn;
import com.mathworks.toolbox.slproject.project.metadata.label.Category;
import com.mathworks.util.Disposable;
import com.mathworks.widgets.grouptable.GroupingTableConfiguration;

import java.awt.CardLayout;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public class BatchJobViewer implements DisposableComponent {
    /**
     * These are the card keys under which the configuration and progress components are added to
     * the CardLayout panel.
     */
    private static final String CONFIGURATION = "configuration";
    private static final String PROGRESS = "progress";

    private final BatchJobManager fBatchJobManager;
    /**
     * Holds every object to dispose when the viewer is disposed, in the order added:
     * configuration, progress, then removal of the listener.
     */
    private final Collection<Disposable> fDisposables = new CopyOnWriteArrayList<Disposable>();
    private final JComponent fMainPanel;
    private final BatchJobListener fListener;

    private BatchJobViewer(final ProjectManagementSet extensionSet, BatchJobManager manager, final ViewContext context, final Runnable cancelAction) throws ProjectException {
        fBatchJobManager = manager;
        AbstractProjectFileSystem fileSystem = new ProjectFileSystem(extensionSet.getProjectManager(), context);
        fileSystem.setProvider(new ProjectFileListProvider(extensionSet.getProjectManager()));
        // The file system is flattened before the tree view and configuration are built on it.
        fileSystem.flatten();
        // The same selection model goes to the tree view's checkbox column and to the
        // configuration card, and both read and write the manager's file set through it.
        BatchJobFileSelectionModel selectionModel = new BatchJobFileSelectionModel(fBatchJobManager);
        ProjectHierarchyTreeView projectTreeView = createProjectTreeView(extensionSet, selectionModel, fileSystem, context);
        fMainPanel = new MJPanel(new CardLayout());
        BatchJobConfiguration configuration = new BatchJobConfiguration(extensionSet, fBatchJobManager, fileSystem, selectionModel, projectTreeView, context, cancelAction);
        fDisposables.add(configuration);
        BatchJobProgress progress = new BatchJobProgress(fBatchJobManager);
        fDisposables.add(progress);
        fMainPanel.add(configuration.getComponent(), CONFIGURATION);
        fMainPanel.add(progress.getComponent(), PROGRESS);
        fMainPanel.setName("extension.batchJob");

        // The step that removes the listener is queued in fDisposables before the listener is
        // added to the manager, so dispose undoes that registration.
        fListener = new BatchJobListener(extensionSet, selectionModel, context);
        fDisposables.add(new Disposable() {
            @Override
            public void dispose() {
                fBatchJobManager.removeListener(fListener);
            }
        });

        fBatchJobManager.addListener(fListener);
    }

    /**
     * The only way to get an instance; the runnable is passed to the configuration card as its
     * cancel action.
     */
    public static BatchJobViewer newInstance(ProjectManagementSet extensionSet, BatchJobManager manager, ViewContext context, Runnable runnable) throws ProjectException {
        return new BatchJobViewer(extensionSet, manager, context, runnable);
    }

    @Override
    public JComponent getComponent() {
        return fMainPanel;
    }

    @Override
    public void dispose() {
        // Runs each disposable in insertion order. Clearing the list afterwards makes a second
        // dispose call do nothing.
        for (Disposable disposable : fDisposables) {
            disposable.dispose();
        }
        fDisposables.clear();
    }

    private ProjectHierarchyTreeView createProjectTreeView(final ProjectManagementSet extensionSet, final FileSelectionModel fileSelectionModel, AbstractProjectFileSystem fileSystem, ViewContext context) throws ProjectException {
        final ProjectManager projectManager = extensionSet.getProjectManager();
        // Column settings for this view are stored in the project instance preference storage
        // under the key "BatchJobView".
        final ProjectTreeViewConfigurationSerializer configurationSerializer = new ProjectTreeViewConfigurationSerializer(
            extensionSet.getProjectInstancePreferenceStorage(),
            "BatchJobView",
            fileSystem) {

            @Override
            protected String[] getFlatViewColumnsToHide() {
                Collection<String> itemsToHide;

                try {
                    Collection<Category> allCategories = extensionSet.getProjectManager().getCategoryManager().getAllCategories();
                    itemsToHide = ListTransformer.transform(allCategories, new SafeTransformer<Category, String>() {
                        @Override
                        public String transform(final Category category) {
                            return ProjectCategoryColumn.createKey(category);
                        }
                    });
                } catch (ProjectException e) {
                    ProjectExceptionHandler.logException(e);
                    itemsToHide = new ArrayList<String>();
                }

                itemsToHide.addAll(Arrays.asList("projectStatus", "projectType", "size", "modified", "CMStatusIcon", "CMRevisionColumn"));

                return itemsToHide.toArray(new String[itemsToHide.size()]);
            }
        };

        // After the base registry is populated, this adds the run-file info provider, the rename
        // blocker, a file menu section and the selection action provider. The configuration
        // management file info provider is added only when the project status cache reports that
        // configuration management is in use.
        final ProjectExtensionRegistry extensionRegistry = new ProjectExtensionRegistry(extensionSet, fileSystem, context) {
            @Override
            protected void populate(ExtensionRegistry registry) {
                super.populate(registry);

                registry.addActionProvider(new RunnableFileInfoProvider());
                registry.addActionProvider(new DisableRenameActionProvider(fProjectManager));

                // The menu builder puts the remove-from-project, add-label and remove-label items
                // into the file menu section of the registry.
                MenuBuilder menuBuilder = new MenuBuilder(FileMenuActionProvider.MENU_SECTION);
                menuBuilder.addItem(new MenuClickItem(new ProjectActionRemove(fProjectManagementSet, fViewContext)));
                menuBuilder.addItem(new MenuClickItem(new LabelAdd(fProjectManager, fViewContext)));
                menuBuilder.addItem(new MenuClickItem(new LabelRemove(fProjectManager, fViewContext)));
                menuBuilder.build(registry);

                registry.addActionProvider(new FileSelectionActionProvider(fileSelectionModel));

                final CmStatusCache cmStatusCache = fProjectManagementSet.getProjectCMStatusCache();
                if (cmStatusCache.usingCM()) {
                    registry.addInfoProvider(new CMFileInfoProvider(cmStatusCache, fProjectManagementSet.getRolledUpStatusCache()));
                }
            }

            @Override
            protected Collection<CoreActionID> getUnwantedMenuItemsToRemove() {
                // Delete, cut, paste, show in file system and find files are listed for removal,
                // and copy is listed separately as hidden.
                return Arrays.asList(
                    CoreActionID.DELETE,
                    CoreActionID.CUT,
                    CoreActionID.PASTE,
                    CoreActionID.SHOW_FOLDER_IN_FILESYSTEM,
                    CoreActionID.FIND_FILES
                );
            }

            @Override
            protected Collection<CoreActionID> getMenuItemsToHide() {
                return Collections.singleton(CoreActionID.COPY);
            }
        };

        // Each call to make builds a new configuration builder with the checkbox column bound to
        // the selection model. The tree view builder and the configuration generator below both
        // use this factory, so every table configuration they produce includes that column.
        final ItemFactory<ProjectTreeViewConfigurationBuilder, ProjectException> configurationBuilderFactory = new ItemFactory<ProjectTreeViewConfigurationBuilder, ProjectException>() {
            @Override
            public ProjectTreeViewConfigurationBuilder make() throws ProjectException {
                final ProjectTreeViewConfigurationBuilder builder = new DefaultProjectTreeViewConfigurationBuilder(extensionSet, extensionRegistry, configurationSerializer, projectManager);
                builder.addColumn(new ProjectCheckBoxColumn(fileSelectionModel));
                return builder;
            }
        };

        // The tree view accepts drag and drop and uses "FileSelectionTable" as its table name.
        final ProjectHierarchyTreeView treeView = new ProjectTreeViewBuilder()
            .allowDragEvents()
            .allowDropEvents()
            .build(extensionSet, fileSystem, configurationBuilderFactory, "FileSelectionTable");

        // The view is flattened to match the flattened file system, and its folders are hidden.
        treeView.flatten();
        treeView.hideFolders();

        // Regenerated table configurations go through the same factory, so they keep the checkbox
        // column.
        treeView.setConfigurationGenerator(new ConfigurationGenerator() {
            @Override
            public GroupingTableConfiguration<FileSystemEntry> create(final FileSystemExpansionProvider provider) throws ProjectException {
                return configurationBuilderFactory.make().createTableConfiguration(provider);
            }
        });

        return treeView;
    }

    /**
     * Keeps no state of its own: every query and change goes straight to the BatchJobManager, so
     * the checkboxes show the manager's current file set.
     */
    private static class BatchJobFileSelectionModel implements FileSelectionModel {
        private final BatchJobManager fBatchJobManager;

        private BatchJobFileSelectionModel(BatchJobManager batchJobManager) {
            fBatchJobManager = batchJobManager;
        }

        @Override
        public boolean isFileSelected(File file) {
            return fBatchJobManager.isFileIncluded(file);
        }

        @Override
        public void setFileState(File file, boolean selected) {
            // Each checkbox toggle becomes a one-element set for addFiles or removeFiles.
            Set<File> files = Collections.singleton(file);
            if (selected) {
                fBatchJobManager.addFiles(files);
            } else {
                fBatchJobManager.removeFiles(files);
            }

        }

        @Override
        public Collection<File> getSelectedFiles() {
            return fBatchJobManager.getFiles();
        }
    }

    /**
     * An inner class, not static, so it can reach the viewer's fBatchJobManager when the job
     * finalizes.
     */
    private class BatchJobListener extends AbstractBatchJobManagerListener {

        private final ProjectManagementSet fProjectManagementSet;
        private final FileSelectionModel fFileSelectionModel;
        private final ViewContext fViewContext;


        private BatchJobListener(ProjectManagementSet projectManagementSet, FileSelectionModel fileSelectionModel, ViewContext viewContext) {
            fProjectManagementSet = projectManagementSet;
            fFileSelectionModel = fileSelectionModel;
            fViewContext = viewContext;
        }

        @Override
        public void finalizing() {
            // The frame is built inside the posted runnable, so getResults is read when the
            // runnable runs on the event dispatch thread, not at the moment finalizing is
            // signalled.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    try {
                        BatchJobResultsFrame frame = BatchJobResultsFrame.create(fProjectManagementSet, fViewContext, fBatchJobManager.getResults());
                        frame.setLocationRelativeTo(fViewContext.getComponent());
                        frame.show();
                        // Focus is requested only after show, because Swing cannot give focus to a
                        // component that is not yet displayed.
                        frame.requestFocusOnFileTable();
                    } catch (ProjectException e) {
                        // A ProjectException while building the frame is reported through the view
                        // context, and no window is shown.
                        fViewContext.handle(e);
                    }
                }
            });
        }
    }

}
