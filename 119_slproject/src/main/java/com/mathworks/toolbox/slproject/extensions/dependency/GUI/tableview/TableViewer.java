/*
 * Builds the dependency table view: a flat, non-editable table of the graph's files on top and, in
 * a minimizable split below, a table of the upstream edges of the one selected file. The
 * constructor builds the file table over a DependencyFileSystem and wraps both tables in a
 * MinimizableEnclosure. It then registers listeners for problem changes, selection changes and
 * graph-filter changes, and adds each listener's removal and both tables as disposables. Problem
 * changes regroup the file table, and filter changes clear the selection and reload it, both on
 * the Swing event thread. Selection changes update the label and the upstream table.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.GUI.tableview;

import com.mathworks.cmlink.api.AdapterSupportedFeature;
import com.mathworks.cmlink.management.cache.CmStatusCache;
import com.mathworks.cmlink.management.cache.RolledUpStatusCache;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.mlwidgets.explorer.model.table.FileSystemExpansionProvider;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.shared.computils.widgets.filtering.FilterContainer;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.extensions.dependency.DependencyManager;
import com.mathworks.toolbox.slproject.extensions.dependency.GUI.util.explorer.FileSystemEntryUtils;
import com.mathworks.toolbox.slproject.extensions.dependency.GUI.util.explorer.columns.DependencyFilePathColumn;
import com.mathworks.toolbox.slproject.extensions.dependency.GUI.util.explorer.columns.DependencyIconColumn;
import com.mathworks.toolbox.slproject.extensions.dependency.GUI.util.explorer.columns.DependencyProblemDescriptionColumn;
import com.mathworks.toolbox.slproject.extensions.dependency.GUI.util.explorer.columns.DependencyProjectNameColumn;
import com.mathworks.toolbox.slproject.extensions.dependency.GUI.util.explorer.columns.DependencyStatusColumn;
import com.mathworks.toolbox.slproject.extensions.dependency.GUI.util.explorer.extensions.DependencyResultsExtensionRegistry;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyVertex;
import com.mathworks.toolbox.slproject.extensions.dependency.problems.ProblemListener;
import com.mathworks.toolbox.slproject.extensions.dependency.problems.ProblemManager;
import com.mathworks.toolbox.slproject.extensions.dependency.resources.DependencyIcons;
import com.mathworks.toolbox.slproject.extensions.dependency.resources.DependencyResources;
import com.mathworks.toolbox.slproject.extensions.dependency.views.AbstractDependencyView;
import com.mathworks.toolbox.slproject.extensions.dependency.views.DependencyViewSet;
import com.mathworks.toolbox.slproject.project.GUI.explorer.columns.FileDateColumn;
import com.mathworks.toolbox.slproject.project.GUI.explorer.columns.FileSizeColumn;
import com.mathworks.toolbox.slproject.project.GUI.explorer.columns.FileTypeColumn;
import com.mathworks.toolbox.slproject.project.GUI.explorer.columns.ProjectCategoryColumn;
import com.mathworks.toolbox.slproject.project.GUI.explorer.columns.ProjectFileCMRevisionColumn;
import com.mathworks.toolbox.slproject.project.GUI.explorer.columns.ProjectFileCMStatus;
import com.mathworks.toolbox.slproject.project.GUI.explorer.columns.ProjectFileNameColumn;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.ProjectExtensionRegistry;
import com.mathworks.toolbox.slproject.project.GUI.explorer.filesystems.AbstractProjectFileSystem;
import com.mathworks.toolbox.slproject.project.GUI.explorer.treeview.ConfigurationGenerator;
import com.mathworks.toolbox.slproject.project.GUI.explorer.treeview.ProjectHierarchyTreeView;
import com.mathworks.toolbox.slproject.project.GUI.explorer.treeview.ProjectTreeViewBuilder;
import com.mathworks.toolbox.slproject.project.GUI.explorer.treeview.ProjectTreeViewConfigurationBuilder;
import com.mathworks.toolbox.slproject.project.GUI.explorer.treeview.ProjectTreeViewConfigurationSerializer;
import com.mathworks.toolbox.slproject.project.GUI.util.SeparatorBorder;
import com.mathworks.toolbox.slproject.project.GUI.widgets.enclosure.CFTSplitPaneLabel;
import com.mathworks.toolbox.slproject.project.GUI.widgets.enclosure.MinimizableEnclosure;
import com.mathworks.toolbox.slproject.project.ProjectManagementSet;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.metadata.label.Category;
import com.mathworks.toolbox.slproject.project.prefs.instance.panels.DependencyLinksPanelMinimizedPref;
import com.mathworks.toolbox.cmlinkutils.types.ItemFactory;
import com.mathworks.util.Disposable;
import com.mathworks.widgets.grouptable.GroupingTableConfiguration;
import com.mathworks.widgets.grouptable.GroupingTableSelectionListener;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

class TableViewer extends AbstractDependencyView {
    /**
     * Passed to MinimizableEnclosure as the split position between the file table and the upstream
     * table.
     */
    private static final double SPLIT_PANE_LOCATION = 0.7;

    private final ProjectManagementSet fProjectSet;
    private final ProjectManager fProjectManager;
    private final DependencyManager fDependencyManager;
    private final ProblemManager fProblemManager;

    private final JComponent fMainPanel;
    private final ProjectHierarchyTreeView fDependencyFileView;
    /**
     * Lists the upstream edges of the selected vertex; it is given an empty list whenever no
     * single file vertex is selected.
     */
    private final DependencyEdgeTable fUpstreamFileView;
    /**
     * Header above the upstream table showing either the selected file's name or a no-selection
     * message.
     */
    private final JLabel fSelectedFileLabel;

    TableViewer(DependencyViewSet dependencyViewSet) throws ProjectException {
        super(DependencyResources.getString("view.dependencies"), DependencyIcons.getIcon("icon.table"));
        fProjectSet = dependencyViewSet.getProjectManagementSet();
        fProjectManager = dependencyViewSet.getProjectManagementSet().getProjectManager();
        fDependencyManager = dependencyViewSet.getDependencyManager();
        fProblemManager = dependencyViewSet.getProblemManager();

        // The file view is built first because its component goes straight into the top panel.
        fDependencyFileView = createDependencyFileView(dependencyViewSet);
        JComponent topLevel = new MJPanel(new BorderLayout());
        topLevel.setBorder(new SeparatorBorder());
        topLevel.add(fDependencyFileView.getComponent(), BorderLayout.CENTER);

        fUpstreamFileView = new DependencyEdgeTable(dependencyViewSet);
        fUpstreamFileView.setName("UpstreamFileTable");

        fSelectedFileLabel = new CFTSplitPaneLabel(DependencyIcons.getIcon("icon.table"));
        fSelectedFileLabel.setName("SelectedFileLabel");

        final MinimizableEnclosure enclosure =
                new MinimizableEnclosure(
                        topLevel, fUpstreamFileView.getComponent(), fSelectedFileLabel, SPLIT_PANE_LOCATION,
                        new DependencyLinksPanelMinimizedPref(fProjectSet.getProjectInstancePreferenceStorage()));

        fMainPanel = new MJPanel(new BorderLayout());
        fMainPanel.setName("FilesView");
        fMainPanel.add(enclosure.getComponent(), BorderLayout.CENTER);

        // The listeners are registered only after every field is set, because
        // registerSelectionListener calls setSelectedFile at once, and that uses the label and the
        // upstream table.
        registerProblemListener();
        registerSelectionListener();
        registerFilterListener(dependencyViewSet.getGraphFilterContainer());

        // Disposing this view also disposes both tables, together with the listener removals
        // registered above.
        addDisposable(fDependencyFileView);
        addDisposable(fUpstreamFileView);
    }

    public JComponent getComponent() {
        return fMainPanel;
    }

    private void registerProblemListener() {
        final ProblemListener listener = new ProblemListener() {
            // The set of changed vertices is ignored; any problem change regroups the whole table.
            public void problemsChanged(Collection<DependencyVertex> problemVertices) {
                updateGroups();
            }
        };
        fProblemManager.addListener(listener);
        // The listener's removal is tied to disposal, so the problem manager does not keep
        // notifying a disposed view.
        addDisposable(new Disposable() {
            public void dispose() {
                fProblemManager.removeListener(listener);
            }
        });
    }

    private void registerSelectionListener() {
        fDependencyFileView.addSelectionListener(new GroupingTableSelectionListener<FileSystemEntry>() {
            public void valueChanged(List<FileSystemEntry> selectedItems) {
                DependencyVertex vertex = null;
                // Only an exact single selection is mapped to a vertex; an empty or multiple
                // selection leaves vertex null, which shows the no-selection state. A null result
                // from getFileVertex has the same effect.
                if (selectedItems.size() == 1) {
                    final FileSystemEntry selectedFile = selectedItems.get(0);
                    vertex = FileSystemEntryUtils.getFileVertex(fDependencyManager.getDependencyGraph(), selectedFile);
                }
                setSelectedFile(vertex);
            }
        });
        // Starts in the no-selection state: the label shows the placeholder text and the upstream
        // table is empty.
        setSelectedFile(null);
    }

    private void registerFilterListener(final FilterContainer<?, ?, ?> filterContainer) {
        final FilterContainer.Listener listener = new FilterContainer.Listener() {
            public void filterChanged() {
                refresh();
            }
        };
        filterContainer.add(listener);
        addDisposable(new Disposable() {
            public void dispose() {
                filterContainer.remove(listener);
            }
        });
    }

    private void updateGroups() {
        // invokeLater moves the regrouping onto the Swing event thread, whichever thread sends the
        // notification.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                fDependencyFileView.updateGroups();
            }
        });
    }

    private void refresh() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // The selection is cleared before the reload, so the upstream table cannot keep
                // describing a file the new filter hides.
                setSelectedFile(null);
                fDependencyFileView.refresh();
            }
        });
    }

    private void setSelectedFile(DependencyVertex dependencyVertex) {
        if (dependencyVertex == null) {
            fSelectedFileLabel.setText(DependencyResources.getString("table.upstream.noSelection"));
            // A fresh empty list clears the upstream table.
            fUpstreamFileView.setDependencies(new ArrayList<>());
        }
        else {
            fSelectedFileLabel.setText(DependencyResources.getString("table.upstream",
                    dependencyVertex.getName()));

            // Upstream edges are read from the current graph on every selection, so they match the
            // graph at that moment.
            Collection edges = fDependencyManager.getDependencyGraph().getUpstreamEdges(dependencyVertex);
            fUpstreamFileView.setDependencies(edges);
        }
    }

    private ProjectHierarchyTreeView createDependencyFileView(final DependencyViewSet dependencyViewSet) throws ProjectException {
        // The dependency manager serves as the graph source. The filter container is the same one
        // watched by registerFilterListener, so the listing and the refresh trigger use one
        // filter.
        final AbstractProjectFileSystem dependencyFS =
                new DependencyFileSystem(fProjectManager, fDependencyManager, dependencyViewSet.getGraphFilterContainer());
        // The file system is flattened to match the flat table set up below.
        dependencyFS.flatten();

        final DependencyResultsExtensionRegistry extensionRegistry = new DependencyResultsExtensionRegistry(
                dependencyViewSet, dependencyFS, dependencyViewSet.getContext());

        // Saves the table configuration under the key "DependencyAnalysisResults" in the project
        // instance preferences, and names the columns to hide in the flat view.
        final ProjectTreeViewConfigurationSerializer configurationSerializer =
                new ProjectTreeViewConfigurationSerializer(fProjectSet.getProjectInstancePreferenceStorage(),
                        "DependencyAnalysisResults", dependencyFS) {
                    @Override
                    protected String[] getFlatViewColumnsToHide() {
                        // Column identifiers hidden in the flat view; an identifier here that
                        // matches no column hides nothing.
                        final String[] flatListHiddenColumns = {
                                "projectType",
                                "size",
                                "modified",
                                "CMStatusIcon",
                                "CMRevisionColumn",
                                "ProjectName"
                        };
                        return flatListHiddenColumns;
                    }
                };

        final String DEPENDENCY_FILE_TABLE_NAME = "DownstreamFileTable";
        // The builder receives a factory rather than a finished builder. The
        // ConfigurationGenerator below calls the same createTreeBuilder, so both paths produce the
        // same columns.
        final ProjectHierarchyTreeView projectFileView =
                new ProjectTreeViewBuilder()
                        .allowDragEvents()
                        .allowDropEvents()
                        .build(fProjectSet, dependencyFS, new ItemFactory<ProjectTreeViewConfigurationBuilder, ProjectException>() {
                            public ProjectTreeViewConfigurationBuilder make() throws ProjectException {
                                return createTreeBuilder(extensionRegistry, dependencyViewSet, configurationSerializer);
                            }
                        }, DEPENDENCY_FILE_TABLE_NAME);

        projectFileView.setConfigurationGenerator(new ConfigurationGenerator() {
            public GroupingTableConfiguration<FileSystemEntry> create(FileSystemExpansionProvider expansionProvider) throws ProjectException {
                return createTreeBuilder(extensionRegistry, dependencyViewSet, configurationSerializer).createTableConfiguration(expansionProvider);
            }
        });
        // Flattening the view matches the flattened file system, so entries appear as a single
        // list rather than a tree.
        projectFileView.flatten();
        projectFileView.setName(DEPENDENCY_FILE_TABLE_NAME);
        projectFileView.getProjectFileTable().setEditable(false); // Never allow editing filenames.
        return projectFileView;
    }

    /**
     * Builds the columns in this order: the icon and name pair, path, status, source-control
     * columns when present, type, size and date, one column per category, project name, then
     * problem description. Each call builds new column objects and reads the categories that exist
     * at that moment.
     */
    private ProjectTreeViewConfigurationBuilder createTreeBuilder(final ProjectExtensionRegistry extensionRegistry,
                                                                  DependencyViewSet dependencyViewSet,
                                                                  ProjectTreeViewConfigurationSerializer configurationSerializer) throws ProjectException {
        final ProjectTreeViewConfigurationBuilder treeViewBuilder =
                new ProjectTreeViewConfigurationBuilder(extensionRegistry);
        treeViewBuilder.addConfigurationSerializer(configurationSerializer);

        ProjectFileNameColumn fileNameColumn = new ProjectFileNameColumn(fProjectManager);

        treeViewBuilder.addColumnPair(new DependencyIconColumn(fDependencyManager), fileNameColumn)
                .addColumn(new DependencyFilePathColumn(fProjectManager.getProjectRoot(), fDependencyManager))
                .addColumn(new DependencyStatusColumn(fProjectManager, fDependencyManager, fProblemManager,
                        fProjectSet.getCachedConverterSet()));

        // The file name column is the main column, the one that pairs with the icon column added
        // above.
        treeViewBuilder.setMainColumn(fileNameColumn);

        addCMColumns(treeViewBuilder, dependencyViewSet);

        treeViewBuilder.addColumn(new FileTypeColumn())
                .addColumn(new FileSizeColumn())
                .addColumn(new FileDateColumn());

        // Adds one column for each category known to the project when the builder is made; an
        // empty category list adds none.
        for (Category category : fProjectManager.getCategoryManager().getAllCategories()) {
            treeViewBuilder.addColumn(new ProjectCategoryColumn(fProjectManager, category, fProjectSet.getCachedConverterSet()));
        }

        treeViewBuilder.addColumn(new DependencyProjectNameColumn(fDependencyManager));
        treeViewBuilder.addColumn(new DependencyProblemDescriptionColumn(fDependencyManager, fProblemManager));

        return treeViewBuilder;
    }

    private static void addCMColumns(ProjectTreeViewConfigurationBuilder builder, DependencyViewSet dependencyViewSet) {
        final ProjectManagementSet projectManagementSet = dependencyViewSet.getProjectManagementSet();
        final CmStatusCache cmStatusCache = projectManagementSet.getProjectCMStatusCache();
        final RolledUpStatusCache rolledUpStatusCache = projectManagementSet.getRolledUpStatusCache();

        // Source-control columns are added only when the project uses source control. The revision
        // column is added only if the adapter supports GET_REVISION, so the table may have zero,
        // one or two such columns.
        if (cmStatusCache.usingCM()) {
            builder.addColumn(new ProjectFileCMStatus(cmStatusCache, rolledUpStatusCache));
            if (cmStatusCache.getAdapter().isFeatureSupported(AdapterSupportedFeature.GET_REVISION)) {
                builder.addColumn(new ProjectFileCMRevisionColumn(cmStatusCache));
            }
        }
    }
}
