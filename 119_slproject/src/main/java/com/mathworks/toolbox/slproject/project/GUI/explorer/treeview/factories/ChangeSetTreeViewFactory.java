/*
 * Builds the Change Set tree view. It starts a change-set file system over the project's CM status
 * cache and hands that file system, a change-set extension registry and a column serializer to the
 * shared hierarchy factory. It then wires error reporting and cache-driven refreshes to the
 * resulting view. The serializer, the registry and the view all share that one file system
 * instance, and the "ChangeSet" namespace keys both the serializer's stored preferences and the
 * view's own.
 */
package com.mathworks.toolbox.slproject.project.GUI.explorer.treeview.factories;

import com.mathworks.cmlink.management.cache.CMStatusCacheListener;
import com.mathworks.cmlink.management.cache.CmStatusCache;
import com.mathworks.toolbox.slproject.Exceptions.DeferredComponentExceptionHandler;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.ChangeSetViewExtensionRegistry;
import com.mathworks.toolbox.slproject.project.GUI.explorer.filesystems.changeset.ChangesetFileSystem;
import com.mathworks.toolbox.slproject.project.GUI.explorer.treeview.ProjectHierarchyTreeView;
import com.mathworks.toolbox.slproject.project.GUI.explorer.treeview.ProjectTreeViewConfigurationSerializer;
import com.mathworks.toolbox.slproject.project.ProjectManagementSet;

import javax.swing.SwingUtilities;

/**
 * Factory class to build the Change Set view from a {@link ProjectManagementSet}.
 * 
 */
public class ChangeSetTreeViewFactory {

    public static ProjectHierarchyTreeView create(final ProjectManagementSet projectSet) throws ProjectException {
        final CmStatusCache cmCache = projectSet.getProjectCMStatusCache();
        final String preferenceNamespace = "ChangeSet";

        ChangesetFileSystem fileSystem = new ChangesetFileSystem(projectSet.getProjectManager(), cmCache);
        // The file system is started before the view is built, so the view is created over one
        // that is already running.
        fileSystem.start();
        final DeferredComponentExceptionHandler deferredExceptionHandler = new DeferredComponentExceptionHandler();

        ProjectHierarchyTreeView treeView = ProjectHierarchyTreeViewFactory.create(projectSet, fileSystem,
            new ChangeSetViewExtensionRegistry(projectSet, fileSystem, deferredExceptionHandler),
                // Columns hidden by default in the flat and tree layouts of this view.
                new ProjectTreeViewConfigurationSerializer(projectSet.getProjectInstancePreferenceStorage(), preferenceNamespace, fileSystem) {
                    @Override
                    protected String[] getFlatViewColumnsToHide() {
                        // The flat layout hides only type and size and leaves the projectFilePath
                        // column visible, while the tree layout hides that path column as well.
                        return new String[]{"projectType", "size"};
                    }
                    @Override
                    protected String[] getTreeViewColumnsToHide() {
                        return new String[]{"projectFilePath", "projectType", "size"};
                    }
                }, false/* allowDropEvents */, true/* allowDragEvents */, true/* addPathAffordance */,
            preferenceNamespace);

        treeView.setName("ChangeSet");
        // The extension registry was given this handler before the view existed, and only now can
        // the handler be pointed at the component it reports against.
        deferredExceptionHandler.setComponent(treeView.getComponent());
        
        // This listener is registered whatever the cache's usingCM state, in addition to any
        // listener the shared factory adds, and each cache update queues a full tree refresh.
        cmCache.addListener(new CMStatusCacheListener() {
            @Override
            public void update() {
                // Swing components must be changed on the event dispatch thread, so the refresh is
                // queued there instead of running on the thread that fired the update.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        treeView.updateTree();
                    }
                });
            }
        });
        
        return treeView;
    }
}
