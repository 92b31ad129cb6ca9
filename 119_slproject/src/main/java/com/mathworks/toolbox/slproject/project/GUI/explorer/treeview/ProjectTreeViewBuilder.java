/*
 * Assembles a ProjectHierarchyTreeView for a project file system. Chained calls set flags for
 * drag, drop and a path affordance, and build reads each flag once. build makes a configuration
 * builder from the factory and uses it to create a navigation context rooted at the file set's
 * root, an expansion provider and the table configuration. From these it creates the file table,
 * any action manager and the tree view. It then registers a listener on the project that keeps the
 * view current, and adds an updater to the cached converter set.
 */
package com.mathworks.toolbox.slproject.project.GUI.explorer.treeview;

import com.mathworks.matlab.api.explorer.ExtensionRegistry;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.mde.find.FindFilesLauncher;
import com.mathworks.mlwidgets.explorer.model.actions.ActionManager;
import com.mathworks.mlwidgets.explorer.model.navigation.InvalidLocationException;
import com.mathworks.mlwidgets.explorer.model.navigation.NavigationContext;
import com.mathworks.mlwidgets.explorer.model.table.FileSystemExpansionProvider;
import com.mathworks.mlwidgets.explorer.model.table.RefreshDaemon;
import com.mathworks.mlwidgets.explorer.widgets.table.FileTable;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.toolbox.cmlinkutils.types.ItemFactory;
import com.mathworks.toolbox.slproject.Exceptions.CoreProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.explorer.filesystems.AbstractProjectFileSystem;
import com.mathworks.toolbox.slproject.project.ProjectManagementSet;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.prefs.instance.ProjectInstancePreferenceStorage;
import com.mathworks.widgets.WorkMonitor;

import java.io.File;
import java.util.List;

public class ProjectTreeViewBuilder {
   /**
    * These flags are read once, during build, so they must be set before build is called.
    */
   private volatile boolean fAllowDrop = false;
   private volatile boolean fAllowDrag = false;
   private volatile boolean fAddDetailsPanel = false;
   private volatile boolean fAddPathAffordance = false;

   public ProjectTreeViewBuilder allowDropEvents() {
      fAllowDrop = true;
      return this;
   }

   public ProjectTreeViewBuilder allowDragEvents() {
      fAllowDrag = true;
      return this;
   }

   public ProjectTreeViewBuilder addPathAffordance() {
      fAddPathAffordance = true;
      return this;
   }

   /**
    * The configuration builder is made once here for the table. The same factory is also handed to
    * the project listener, which makes its own builders when categories are added.
    */
   public ProjectHierarchyTreeView build(final ProjectManagementSet projectManagementSet,
                                         AbstractProjectFileSystem fileSet,
                                         ItemFactory<ProjectTreeViewConfigurationBuilder, ProjectException> projectTreeViewConfigurationBuilderItemFactory,
                                         String resourceName) throws ProjectException {

      MJUtilities.initJIDE();
      RefreshDaemon refreshDaemon = projectManagementSet.getRefreshDaemon();

      ProjectTreeViewConfigurationBuilder projectTreeViewConfigurationBuilder;

      projectTreeViewConfigurationBuilder = projectTreeViewConfigurationBuilderItemFactory.make();
      // The same extension registry is used for navigation, table configuration and action
      // providers. A root that is not a valid location becomes a CoreProjectException.
      NavigationContext navigationContext = createNavigationContext(fileSet, refreshDaemon, projectTreeViewConfigurationBuilder.getExtensionRegistry());

      final FileSystemExpansionProvider expansionContext = new FileSystemExpansionProvider(navigationContext);
      final DisposableFileTableConfiguration tableConfiguration = projectTreeViewConfigurationBuilder.createTableConfiguration(expansionContext);

      if (fAddPathAffordance) {
         tableConfiguration.addPathAffordance(expansionContext);
      }

      // This monitor is shared between the grouping table model and the tree view.
      final WorkMonitor workMonitor = new WorkMonitor();

      final ProjectFileTable projectFileTable
              = ProjectFileTable.newInstance(
              fileSet,
              projectManagementSet,
              navigationContext,
              new Runnable() {
                 public void run() {
                    FindFilesLauncher.launch();
                 }
              },
              new ProjectGroupingTableModel<>(tableConfiguration, workMonitor));

      if (fAllowDrag) {
         projectFileTable.activateDrag();
      }

      if (fAllowDrop) {
         projectFileTable.activateDrop();
      }

      // Action managers are attached before the tree view wraps the table.
      addActionManagers(projectTreeViewConfigurationBuilder.getExtensionRegistry(), projectFileTable);

      ProjectInstancePreferenceStorage preferenceStorage = projectManagementSet.getProjectInstancePreferenceStorage();
      ProjectTreeViewConfigurationSerializer configurationSerializer = projectTreeViewConfigurationBuilder.getConfigurationSerializer();
      final ProjectHierarchyTreeView treeView
              = new ProjectHierarchyTreeView(projectFileTable, expansionContext, fileSet, workMonitor, configurationSerializer,
              preferenceStorage, resourceName, fAddDetailsPanel);

      // The listener is registered before the table is reset, so project events that arrive after
      // this point reach the new view.
      syncToProject(treeView, projectTreeViewConfigurationBuilderItemFactory, projectManagementSet.getProjectManager());

      projectFileTable.reset();
      projectFileTable.setAddedToClient();

      // Also registers the view with the cached converter set's updaters, outside the project
      // listener path.
      projectManagementSet.getCachedConverterSet().addUpdater(new ProjectFileViewUpdater(treeView));

      return treeView;
   }

   /**
    * The table gets no action manager if the registry throws IllegalStateException or has no
    * action providers. In that case the table's action manager is not set here.
    */
   private void addActionManagers(ExtensionRegistry extensionRegistry, FileTable projectFileTable) {
      List actionProviders;
      try {
         actionProviders = extensionRegistry.getActionProviders();
      }
      catch (IllegalStateException ise) {
         // the registry cannot supply action providers; leave the table without an action manager
         return;
      }
      // getActionProviders is called a second time to build the manager, so the list that was
      // checked is not the one passed on.
      if (!actionProviders.isEmpty()) {
         projectFileTable.setActionManager(
                 new ActionManager("Explorer",
                         projectFileTable,
                         extensionRegistry.getActionProviders(),
                         new Object[]{}));
      }
   }

   /**
    * Only the listener keeps a reference to the view, the factory and the project. Nothing here
    * removes it.
    */
   private static void syncToProject(final ProjectHierarchyTreeView treeView,
                                     ItemFactory<ProjectTreeViewConfigurationBuilder, ProjectException> projectTreeViewConfigurationBuilderFactory,
                                     ProjectManager project) {
      project.addListener(
              new ProjectHierarchyTreeViewUpdatingProjectListener(treeView, projectTreeViewConfigurationBuilderFactory, project));
   }

   /**
    * Converts an InvalidLocationException into a CoreProjectException keyed on the project root,
    * so callers only deal with ProjectException.
    */
   private NavigationContext
   createNavigationContext(AbstractProjectFileSystem fileSet,
                           RefreshDaemon refreshDaemon,
                           ExtensionRegistry extensionRegistry) throws ProjectException {
      File projectRoot = fileSet.getRoot();
      FileLocation folder = new FileLocation(projectRoot);
      try {
         return new NavigationContext(fileSet,
                 true,
                 extensionRegistry,
                 folder,
                 refreshDaemon,
                 true);
      }
      catch (InvalidLocationException e) {
         throw new CoreProjectException("exception.file.dir.doesNotExist", projectRoot);
      }
   }
}
