/*
 * Provides the shared construction path for project hierarchy tree views. Both create overloads
 * end in the second one. That overload passes the drag, drop and path affordance flags to a
 * ProjectTreeViewBuilder, builds the view, subscribes it to CM status updates when CM is in use,
 * and installs a configuration generator. The generator calls the supplied builder factory each
 * time a table configuration is needed, so every configuration comes from a new
 * ProjectTreeViewConfigurationBuilder. The first overload supplies a factory that makes the
 * default column set.
 */
package com.mathworks.toolbox.slproject.project.GUI.explorer.treeview.factories;

import com.mathworks.cmlink.management.cache.CMStatusCacheListener;
import com.mathworks.cmlink.management.cache.CmStatusCache;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.mlwidgets.explorer.model.table.FileSystemExpansionProvider;
import com.mathworks.toolbox.cmlinkutils.types.ItemFactory;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.ProjectExtensionRegistry;
import com.mathworks.toolbox.slproject.project.GUI.explorer.filesystems.AbstractProjectFileSystem;
import com.mathworks.toolbox.slproject.project.GUI.explorer.treeview.ConfigurationGenerator;
import com.mathworks.toolbox.slproject.project.GUI.explorer.treeview.DisposableFileTableConfiguration;
import com.mathworks.toolbox.slproject.project.GUI.explorer.treeview.ProjectHierarchyTreeView;
import com.mathworks.toolbox.slproject.project.GUI.explorer.treeview.ProjectTreeViewBuilder;
import com.mathworks.toolbox.slproject.project.GUI.explorer.treeview.ProjectTreeViewConfigurationBuilder;
import com.mathworks.toolbox.slproject.project.GUI.explorer.treeview.ProjectTreeViewConfigurationSerializer;
import com.mathworks.toolbox.slproject.project.ProjectManagementSet;
import com.mathworks.widgets.grouptable.GroupingTableConfiguration;

import javax.swing.SwingUtilities;

/**
 * Builds a version of {@code ProjectHierarchyTreeView}.  Shares
 * common column configuration and sync logic and allows
 * alternative configurations to be supplied.
 *
 */
public class ProjectHierarchyTreeViewFactory {
    
    /**
     * The class is a static factory only, so no instances are made.
     */
    private ProjectHierarchyTreeViewFactory() { } 
    
    /**
     * Provides the "default" version of {@code ProjectHierarchyTreeView}.  Uses the {@code DefaultProjectTreeViewConfigurationBuilder}
     * to build the configuration.
     */
    public static ProjectHierarchyTreeView create(final ProjectManagementSet projectSet,
                                                  final AbstractProjectFileSystem fileSystem,
                                                  final ProjectExtensionRegistry projectExtensionRegistry,
                                                  final ProjectTreeViewConfigurationSerializer configurationSerializer,
                                                  boolean allowDropEvents,
                                                  boolean allowDragEvents,
                                                  boolean addPathAffordance,
                                                  String preferenceNamespace
                                                 ) throws ProjectException {
        // Wraps the default builder in a factory instead of building it once, because the second
        // overload may call make more than once.
        return create(projectSet, fileSystem, allowDropEvents, allowDragEvents, addPathAffordance, preferenceNamespace,
            new ItemFactory<ProjectTreeViewConfigurationBuilder, ProjectException>() {
            
            @Override
            public ProjectTreeViewConfigurationBuilder make() throws ProjectException {
                // Each make call constructs a new builder, so the category and CM columns reflect
                // the project's state at that moment, not at view creation.
                return new DefaultProjectTreeViewConfigurationBuilder(projectSet, projectExtensionRegistry, configurationSerializer, projectSet.getProjectManager());
            }
            
        });
    }
    
    /**
     * Builds the table configuration externally.
     */
    public static ProjectHierarchyTreeView create(final ProjectManagementSet projectSet,
                                                  final AbstractProjectFileSystem fileSystem,
                                                  final boolean allowDropEvents,
                                                  final boolean allowDragEvents,
                                                  final boolean addPathAffordance,
                                                  final String preferenceNamespace,
                                                  final ItemFactory<ProjectTreeViewConfigurationBuilder, ProjectException> configurationBuilderFactory
                                                 ) throws ProjectException {
        final CmStatusCache cmCache = projectSet.getProjectCMStatusCache();
        ProjectTreeViewBuilder builder = new ProjectTreeViewBuilder();

        // Each flag can only turn a feature on, and a false flag simply leaves the matching
        // builder call out.
        if (allowDropEvents)
            builder.allowDropEvents();
        if (allowDragEvents)
            builder.allowDragEvents();
        if (addPathAffordance)
            builder.addPathAffordance();

        // The builder receives the same factory that the configuration generator below uses.
        final ProjectHierarchyTreeView treeView = builder.build(projectSet, fileSystem, configurationBuilderFactory, preferenceNamespace);        
        // Without CM, the view gets no status-cache listener here and is not refreshed by cache
        // updates from this factory.
        if (cmCache.usingCM()) {            
            cmCache.addListener(new CMStatusCacheListener() {                
                @Override
                public void update() {
                    // The refresh is queued on the Swing event dispatch thread, where the tree
                    // must be updated, whatever thread the cache fires from.
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            treeView.updateTree();
                        }
                    });
                }               
            });
        }

        treeView.setConfigurationGenerator(new ConfigurationGenerator() {
            public GroupingTableConfiguration<FileSystemEntry> create(FileSystemExpansionProvider expansionProvider) throws ProjectException {
                // A new builder is made on each call, so no two configurations share the column
                // objects it creates.
                ProjectTreeViewConfigurationBuilder configBuilder = configurationBuilderFactory.make();
                DisposableFileTableConfiguration fileTableConfig = configBuilder.createTableConfiguration(expansionProvider);
                // When the flag is set, the affordance goes both on the tree builder above and on
                // each new table configuration, bound to the expansion provider passed in.
                if (addPathAffordance) {
                    fileTableConfig.addPathAffordance(expansionProvider);
                }
                return fileTableConfig;
            }
        });

        return treeView;
    }
}
