/*
 * Builds a flat table of the files that hold batch job results, with an extra results column,
 * inside a panel topped by filter and action controls. The constructor turns the results into a
 * file system, builds a tree view over it, then wraps the view in a control panel and a
 * ResultsEnclosure. Column layout goes through a serializer named "BatchJobResultsTable", and the
 * context menu gains label add and remove actions while losing editing actions. The tree view and
 * the control panel are collected as disposables, and dispose releases them together.
 */
package com.mathworks.toolbox.slproject.extensions.batchjob.GUI.widgets;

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
import com.mathworks.toolbox.slproject.extensions.batchjob.GUI.BatchJobConfiguration;
import com.mathworks.toolbox.slproject.extensions.batchjob.GUI.widgets.filesystem.BatchJobResultsFileSystem;
import com.mathworks.toolbox.slproject.extensions.batchjob.batchjob.BatchJobResults;
import com.mathworks.toolbox.slproject.project.GUI.explorer.columns.ProjectCategoryColumn;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.ProjectExtensionRegistry;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.FileMenuActionProvider;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.menu.MenuBuilder;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.menu.MenuClickItem;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.project.ConcreteActions.LabelAdd;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.project.ConcreteActions.LabelRemove;
import com.mathworks.toolbox.slproject.project.GUI.explorer.filesystems.AbstractProjectFileSystem;
import com.mathworks.toolbox.slproject.project.GUI.explorer.treeview.ConfigurationGenerator;
import com.mathworks.toolbox.slproject.project.GUI.explorer.treeview.ProjectHierarchyTreeView;
import com.mathworks.toolbox.slproject.project.GUI.explorer.treeview.ProjectTreeViewBuilder;
import com.mathworks.toolbox.slproject.project.GUI.explorer.treeview.ProjectTreeViewConfigurationBuilder;
import com.mathworks.toolbox.slproject.project.GUI.explorer.treeview.ProjectTreeViewConfigurationSerializer;
import com.mathworks.toolbox.slproject.project.GUI.explorer.treeview.factories.DefaultProjectTreeViewConfigurationBuilder;
import com.mathworks.toolbox.slproject.project.GUI.util.SeparatorBorder;
import com.mathworks.toolbox.slproject.project.GUI.widgets.treecontrol.TreeControlPanel;
import com.mathworks.toolbox.slproject.project.GUI.widgets.treecontrol.TreeControlPanelBuilder;
import com.mathworks.toolbox.slproject.project.ProjectManagementSet;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.metadata.label.Category;
import com.mathworks.util.Disposable;
import com.mathworks.util.ResolutionUtils;
import com.mathworks.widgets.grouptable.GroupingTableConfiguration;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class BatchJobResultsTable implements DisposableComponent
{
   private final ProjectHierarchyTreeView fTreeView;
   private final ResultsEnclosure fResultsEnclosure;
   private final BatchJobResults fBatchJobResults;
   /**
    * A copy-on-write list makes the dispose loop iterate over a snapshot, so additions made during
    * dispose do not disturb it.
    */
   private final Collection<Disposable> fDisposables = new CopyOnWriteArrayList<Disposable>();


   public BatchJobResultsTable(final ProjectManagementSet extensionSet, final ViewContext sectionContext, final BatchJobResults batchjobResults)
      throws ProjectException
   {
      // This field must be set before createResultsTable runs, because the configuration factory
      // there reads it to build the ResultsColumn.
      fBatchJobResults = batchjobResults;
      final BatchJobResultsFileSystem batchJobResultsFileSystem = new BatchJobResultsFileSystem(extensionSet.getProjectManager(), batchjobResults);
      // The tree view is built before the control panel, because the panel wraps this view.
      fTreeView = createResultsTable(extensionSet, batchJobResultsFileSystem, sectionContext);

      fDisposables.add(fTreeView);

      fTreeView.setName("batchJob.fileBrowser.results");
      // The returned enclosure supplies getComponent, so callers receive the wrapped panel rather
      // than the bare tree view.
      fResultsEnclosure = createTreeControlPanel(fTreeView, extensionSet.getProjectManager());
   }


   /**
    * Disposables are released in the order they were added: the tree view, then the control panel.
    * The collection is not cleared, so a second call disposes them again. The transform result is
    * discarded; the call is used only for its side effect.
    */
   @Override
   public void dispose()
   {
      ListTransformer.transform(fDisposables, new SafeTransformer<Disposable, Void>(){
            @Override
            public Void transform(Disposable obj)
            {
               obj.dispose();
               return null;
            }
         });
   }


   @Override
   public JComponent getComponent()
   {
      return fResultsEnclosure.getComponent();
   }


   public void requestFocus()
   {
      // Focus goes to the table inside the tree view rather than to the enclosing panel.
      fTreeView.getProjectFileTable().requestFocus();
   }


   private ProjectHierarchyTreeView createResultsTable(final ProjectManagementSet extensionSet,
                                                       final AbstractProjectFileSystem system,
                                                       final ViewContext context)
      throws ProjectException
   {
      final ProjectManager projectManager = extensionSet.getProjectManager();
      final ProjectTreeViewConfigurationSerializer configurationSerializer = new ProjectTreeViewConfigurationSerializer(extensionSet.getProjectInstancePreferenceStorage(),
                                                                                                                        "BatchJobResultsTable",
                                                                                                                        system)
      {
         @Override
         protected String[] getFlatViewColumnsToHide() {
            // The flat view hides one column per project category plus six fixed columns. If
            // categories cannot be read, the error is logged and only the fixed six are hidden.
            Collection<String> columns = null;
            try
            {
               columns = ListTransformer.transform(extensionSet.getProjectManager().getCategoryManager().getAllCategories(), new SafeTransformer<Category, String>(){
                     @Override
                     public String transform(Category category)
                     {
                        return ProjectCategoryColumn.createKey(category);
                     }
                  });
            }
            catch (ProjectException e)
            {
               ProjectExceptionHandler.logException(e);
               columns = new ArrayList<String>();
            }   
            // These keys name built-in explorer columns that are hidden in this results view.
            columns.addAll(Arrays.asList(new String[]{"projectStatus","projectType","size","modified","CMStatusIcon","CMRevisionColumn"}));
            return columns.toArray(new String[columns.size()]);

         }
      };
      // The registry adds label add and remove items to the file menu section, removes delete,
      // cut, paste, show-in-folder and find-files, and lists copy under the items to hide.
      final ProjectExtensionRegistry extensionRegistry = new ProjectExtensionRegistry(extensionSet, system, context)
      {
         @Override
         protected void populate(ExtensionRegistry registry)
         {
            // The base entries are populated first, and the label items are then built into the
            // same registry.
            super.populate(registry);

            MenuBuilder builder = new MenuBuilder(FileMenuActionProvider.MENU_SECTION);
            // Here fProjectManager and fViewContext resolve to members of
            // ProjectExtensionRegistry, because BatchJobResultsTable declares no such fields.
            builder.addItem(new MenuClickItem(new LabelAdd(fProjectManager, fViewContext)));
            builder.addItem(new MenuClickItem(new LabelRemove(fProjectManager, fViewContext)));
            builder.build(registry);
         }

         @Override
         protected Collection<CoreActionID> getUnwantedMenuItemsToRemove()
         {
            return Arrays.asList(CoreActionID.DELETE, CoreActionID.CUT, CoreActionID.PASTE, CoreActionID.SHOW_FOLDER_IN_FILESYSTEM, CoreActionID.FIND_FILES);
         }


         @Override
         protected Collection<CoreActionID> getMenuItemsToHide()
         {
            return Collections.singleton(CoreActionID.COPY);
         }
      };
      // Each make call returns a fresh configuration builder with a new ResultsColumn. The tree
      // view builder and the configuration generator both use this factory, so every table
      // configuration carries its own results column.
      final ItemFactory<ProjectTreeViewConfigurationBuilder, ProjectException> configurationBuilderFactory =
         new ItemFactory<ProjectTreeViewConfigurationBuilder, ProjectException>()
         {
            @Override
            public ProjectTreeViewConfigurationBuilder make() throws ProjectException
            {
               final ProjectTreeViewConfigurationBuilder
                  builder = new DefaultProjectTreeViewConfigurationBuilder(extensionSet, extensionRegistry, configurationSerializer, projectManager);

               builder.addColumn(new ResultsColumn(fBatchJobResults));
               return builder;
            }
         };

      final ProjectTreeViewBuilder treeViewBuilder = new ProjectTreeViewBuilder();
      // The view is flattened and its folders hidden, so the table lists files only, without a
      // folder hierarchy.
      final ProjectHierarchyTreeView treeView = treeViewBuilder.build(extensionSet, system, configurationBuilderFactory, "FileSelectionTable");
      treeView.flatten();
      treeView.hideFolders();
      // Whenever the view needs a configuration, the generator builds it from a new builder made
      // by the same factory.
      treeView.setConfigurationGenerator(new ConfigurationGenerator()
      {
         @Override
         public GroupingTableConfiguration<FileSystemEntry> create(FileSystemExpansionProvider modelProvider) throws ProjectException
         {
            return configurationBuilderFactory.make().createTableConfiguration(modelProvider);
         }
      });
      return treeView;
   }


   private ResultsEnclosure createTreeControlPanel(final ProjectHierarchyTreeView treeView,
                                                   final ProjectManager projectManager)
   {
      // Spacer placed before the filter control, as wide as the tree control spacing:
      final JPanel spacerGlue = new MJPanel();
      // The spacer's width matches TREE_CONTROL_SPACING, and its height is one pixel scaled for
      // screen resolution.
      spacerGlue.setPreferredSize(new Dimension(BatchJobConfiguration.TREE_CONTROL_SPACING, ResolutionUtils.scaleSize(1)));

      final TreeControlPanel treeControlPanel = new TreeControlPanelBuilder(treeView)
         .add(spacerGlue)
         .addFilterControl(projectManager)
         .addActionControl()
         .create();

      treeControlPanel.setBorder(new SeparatorBorder());
      // The control panel is registered so that dispose releases it along with the tree view.
      fDisposables.add(treeControlPanel);
      return ResultsEnclosure.newInstance(fBatchJobResults, treeView, treeControlPanel);
   }
}
