/*
 * Keeps a project hierarchy tree view in step with project events. File-list, entry-point and
 * label events queue tree rebuilds on the Swing event thread. Category rename, delete and metadata
 * changes go through an update executor backed by the project executor. Category additions go
 * through a coalescing executor, whose combiner joins the category lists of two pending tasks into
 * one task. Before an addition is applied, a tree-view hider and a flat-view hider compare their
 * visible column counts with the auto-add limit preference and mark the surplus new category
 * columns invisible. The view then rebuilds its category columns while configuration saving is
 * switched off.
 */
package com.mathworks.toolbox.slproject.project.GUI.explorer.treeview;

import com.mathworks.toolbox.cmlinkutils.types.ItemFactory;
import com.mathworks.toolbox.shared.computils.threads.CoalescingExecutor;
import com.mathworks.toolbox.shared.computils.threads.UpdateExecutor;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.AbstractProjectEventsListener;
import com.mathworks.toolbox.slproject.project.GUI.explorer.columns.ProjectCategoryColumn;
import com.mathworks.toolbox.slproject.project.GUI.explorer.columns.ProjectColumn;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.metadata.label.Category;
import com.mathworks.toolbox.slproject.project.prefs.global.ui.CategoryColumnAutoAddLimit;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.Executor;

import javax.swing.SwingUtilities;

public class ProjectHierarchyTreeViewUpdatingProjectListener extends AbstractProjectEventsListener {
   private final ProjectHierarchyTreeView fTreeView;
   private final ProjectManager fProject;
   /**
    * Category additions are queued here so that combined tasks can be applied in a single pass.
    * Each task carries its own category list and column hiders.
    */
   private final CoalescingExecutor<AddCategoryFileTableUpdateTask> fCategoryAddFileTableUpdateExecutor;
   /**
    * Category rename, delete and metadata updates run through this executor rather than on the
    * calling thread.
    */
   private final Executor fCategoryModificationUpdateExecutor;
   private final ItemFactory<ProjectTreeViewConfigurationBuilder, ProjectException> fProjectTreeViewConfigurationBuilderFactory;

   public ProjectHierarchyTreeViewUpdatingProjectListener(ProjectHierarchyTreeView treeView,
                                                          ItemFactory<ProjectTreeViewConfigurationBuilder, ProjectException> projectTreeViewConfigurationBuilderFactory,
                                                          ProjectManager project) {
      fTreeView = treeView;
      fProject = project;
      // Both executors share the project executor singleton. The combiner passed here decides how
      // two pending addition tasks become one.
      fCategoryAddFileTableUpdateExecutor = new CoalescingExecutor<>(ProjectExecutor.getInstance(), new AddCategoryClassCombiner());
      fCategoryModificationUpdateExecutor = new UpdateExecutor(ProjectExecutor.getInstance());
      fProjectTreeViewConfigurationBuilderFactory = projectTreeViewConfigurationBuilderFactory;
   }

   /**
    * The tree is rebuilt first, then its expansion contexts are refreshed, then its groups, all in
    * one event-thread task.
    */
   public void entryPointsChanged() {
      SwingUtilities.invokeLater(new Runnable() {

         public void run() {
            fTreeView.updateTree();
            fTreeView.refreshAllExpansionContexts();
            fTreeView.updateGroups();
         }
      });
   }

   /**
    * Rebuilds the whole tree and refreshes expansion contexts on the event thread. Unlike
    * entry-point changes, groups are not updated here.
    */
   public void fileListUpdated(final Collection<File> files) {
      SwingUtilities.invokeLater(new Runnable() {

         public void run() {
            fTreeView.updateTree();
            fTreeView.refreshAllExpansionContexts();
         }
      });
   }

   /**
    * The changed files are updated first, so the tree and group rebuilds that follow already see
    * their new labels.
    */
   public void fileLabelsChanged(final Collection<File> files) {
      SwingUtilities.invokeLater(new Runnable() {

         public void run() {
            fTreeView.update(files);
            fTreeView.updateTree();
            fTreeView.updateGroups();
         }
      });
   }

   public boolean isHighPriority() {
      return false;
   }

   /**
    * Deleting and renaming a category share one path: the view redoes its whole category column
    * handling on the update executor.
    */
   public void categoryDeleted(Category category) {
      handleCategoryModification(fTreeView);
   }

   public void categoryRenamed(Category category) {
      handleCategoryModification(fTreeView);
   }

   /**
    * Additions take a separate path so that the new columns can be checked against the auto-add
    * limit before they appear.
    */
   public void categoryAdded(Category category) {
      handleCategoryAddition(category);
   }

   /**
    * The cache clear is queued on the event thread, while the category update goes to the project
    * executor, so the shown code gives no ordering between the two.
    */
   public void metadataChanged() {
      //if any metadata has changed, clear the file status cache
      SwingUtilities.invokeLater(new Runnable() {
         public void run() {
            fProject.getFileStatusCache().clearAll();
         }
      });
      handleCategoryModification(fTreeView);
   }

   /**
    * The view is passed in explicitly. A ProjectException is reported against that view's
    * component instead of being thrown out of the executor thread.
    */
   private void handleCategoryModification(final ProjectHierarchyTreeView treeView) {
      fCategoryModificationUpdateExecutor.execute(new Runnable() {
         public void run() {
            try {
               treeView.handleCategoryModification();
            }
            catch (ProjectException e) {
               ProjectExceptionHandler.handle(e, treeView.getComponent());
            }
         }
      });
   }

   /**
    * A single category is wrapped in a one-element list so the combiner can concatenate lists, for
    * example [A] and [B] become [A, B].
    */
   private void handleCategoryAddition(Category category) {
      fCategoryAddFileTableUpdateExecutor.execute(new AddCategoryFileTableUpdateTask(Arrays.asList(category)));
   }

   /**
    * The first task's categories come first and duplicates are kept. Building a new task here
    * reruns its constructor, so the merged task's hiders count visible columns at combine time.
    */
   private class AddCategoryClassCombiner implements CoalescingExecutor.Combiner<AddCategoryFileTableUpdateTask> {
      public AddCategoryFileTableUpdateTask combine(AddCategoryFileTableUpdateTask task,
                                                    AddCategoryFileTableUpdateTask taskToCombine) {
         Collection<Category> combinedCollection = new ArrayList<>(task.fCategoriesToAdd.size() + taskToCombine.fCategoriesToAdd.size());
         combinedCollection.addAll(task.fCategoriesToAdd);
         combinedCollection.addAll(taskToCombine.fCategoriesToAdd);
         return new AddCategoryFileTableUpdateTask(combinedCollection);
      }
   }

   /**
    * Run on the project executor. It hides the new category columns that exceed the auto-add
    * limit, then asks the view to rebuild its category columns.
    */
   private class AddCategoryFileTableUpdateTask implements Runnable {
      private Collection<Category> fCategoriesToAdd;
      /**
       * This field and the next stay null when the view has no serializer or a hider failed to
       * build; addCategories checks each one before use.
       */
      private PreferenceBasedColumnHider fTreeViewPreferenceBasedColumnHider = null;
      private PreferenceBasedColumnHider fFlatViewPreferenceBasedColumnHider = null;

      /**
       * When the view has a serializer, both hiders are built on the caller's thread, and each counts visible columns at that
       * moment, not when run() executes. If the first hider throws, neither field is set. If only
       * the second throws, the first is kept. Either way addCategories skips null hiders.
       */
      private AddCategoryFileTableUpdateTask(Collection<Category> categoriesToAdd) {
         fCategoriesToAdd = categoriesToAdd;
         if (fTreeView.getConfigurationSerializer() == null) {
            return;
         }
         try {
            fTreeViewPreferenceBasedColumnHider = new TreeViewPreferenceBasedColumnHider(fTreeView, fProjectTreeViewConfigurationBuilderFactory);
            fFlatViewPreferenceBasedColumnHider = new FlatViewPreferenceBasedColumnHider(fTreeView, fProjectTreeViewConfigurationBuilderFactory);
         }
         catch (ProjectException e) {
            ProjectExceptionHandler.handle(e, fTreeView.getComponent());
         }
      }

      /**
       * A ProjectException from the update is shown against the tree view's component, so it never
       * escapes into the executor.
       */
      public void run() {
         try {
            addCategories();
         }
         catch (ProjectException e) {
            ProjectExceptionHandler.handle(e, fTreeView.getComponent());
         }
      }

      /**
       * The serializer is read again at run time. Without one, the view simply rebuilds and
       * nothing is hidden or toggled.
       */
      private void addCategories() throws ProjectException {
         ProjectTreeViewConfigurationSerializer configurationSerializer = fTreeView.getConfigurationSerializer();
         if (configurationSerializer == null) {
            fTreeView.handleCategoryModification();
         }
         else {
            // A single limit object is read by both hiders and disposed once both have used it.
            CategoryColumnAutoAddLimit categoryColumnAutoAddLimit = new CategoryColumnAutoAddLimit();
            if (fTreeViewPreferenceBasedColumnHider != null) {
               fTreeViewPreferenceBasedColumnHider.hideColumnsForCategoriesIfNecessary(fCategoriesToAdd, categoryColumnAutoAddLimit);
            }
            if (fFlatViewPreferenceBasedColumnHider != null) {
               fFlatViewPreferenceBasedColumnHider.hideColumnsForCategoriesIfNecessary(fCategoriesToAdd, categoryColumnAutoAddLimit);
            }
            categoryColumnAutoAddLimit.dispose();
            // Disable saving the configuration while the columns are added
            configurationSerializer.enable(false);
            try {
               fTreeView.handleCategoryModification();
            }
            finally {
               configurationSerializer.enable(true);
            }
         }
      }
   }

   /**
    * Hides new category columns once a view already has as many visible columns as the auto-add
    * limit allows. Subclasses choose whether the tree-view or flat-view hidden-column preference
    * is read and written.
    */
   private abstract static class PreferenceBasedColumnHider {
      private final ProjectHierarchyTreeView fTreeView;
      private final ItemFactory<ProjectTreeViewConfigurationBuilder, ProjectException> fProjectTreeViewConfigurationBuilderFactory;
      protected final ProjectTreeViewConfigurationSerializer fConfigurationSerializer;
      /**
       * A snapshot taken in the constructor. Columns that change later are not reflected.
       */
      private final int fVisibleColumnCount;

      PreferenceBasedColumnHider(ProjectHierarchyTreeView treeView,
                                 ItemFactory<ProjectTreeViewConfigurationBuilder, ProjectException> projectTreeViewConfigurationBuilderFactory)
            throws ProjectException {
         fTreeView = treeView;
         fProjectTreeViewConfigurationBuilderFactory = projectTreeViewConfigurationBuilderFactory;
         // This must be set before the next line, because getHiddenColumnCount in the subclasses
         // reads fConfigurationSerializer while the superclass constructor is still running.
         fConfigurationSerializer = fTreeView.getConfigurationSerializer();
         fVisibleColumnCount = getNumberOfVisibleColumnsForView();
      }

      abstract int getHiddenColumnCount();

      abstract void addColumnToInvisibleColumnPref(String categoryColumnKey);

      /**
       * For example, with a limit of 10, 8 visible columns and 5 new categories, the gap is min(10
       * - 8, 5) = 2, so 5 - 2 = 3 must be hidden. The first three in iteration order are hidden
       * and the last two stay visible. With 10 or more visible, all 5 are hidden.
       */
      public void hideColumnsForCategoriesIfNecessary(Collection<Category> categoriesToAdd,
                                                      CategoryColumnAutoAddLimit categoryColumnAutoAddLimit)
            throws ProjectException {
         int maximumNumOfAutoAddedColumns = categoryColumnAutoAddLimit.getValue();
         int numOfColumnsToBeHiddenFirst;
         if (fVisibleColumnCount >= maximumNumOfAutoAddedColumns) {
            numOfColumnsToBeHiddenFirst = categoriesToAdd.size();
         }
         else {
            int numOfColsInLimit = Math.min(maximumNumOfAutoAddedColumns - fVisibleColumnCount, categoriesToAdd.size());
            numOfColumnsToBeHiddenFirst = categoriesToAdd.size() - numOfColsInLimit;
         }
         Iterator<Category> categoryIterator = categoriesToAdd.iterator();
         // next() cannot run past the end, because the hide count is never more than
         // categoriesToAdd.size() in either branch.
         for (int i = 0; i < numOfColumnsToBeHiddenFirst; i++) {
            Category category = categoryIterator.next();
            addColumnToInvisibleColumnPref(ProjectCategoryColumn.createKey(category));
         }
      }

      /**
       * Only the builder's single columns from getColumns are counted, not the columns added as
       * pairs. The view's hidden count is then subtracted.
       */
      private int getNumberOfVisibleColumnsForView() throws ProjectException {
         ProjectTreeViewConfigurationBuilder builder = fProjectTreeViewConfigurationBuilderFactory.make();
         Collection<ProjectColumn> columns = builder.getColumns();
         int numberOfHiddenColumns = getHiddenColumnCount();
         return columns.size() - numberOfHiddenColumns;
      }
   }

   /**
    * Reads and writes the tree view's hidden-column preference through the shared serializer.
    */
   private static class TreeViewPreferenceBasedColumnHider extends PreferenceBasedColumnHider {
      private TreeViewPreferenceBasedColumnHider(ProjectHierarchyTreeView treeView,
                                                 ItemFactory<ProjectTreeViewConfigurationBuilder, ProjectException> projectTreeViewConfigurationBuilderFactory)
            throws ProjectException {
         super(treeView, projectTreeViewConfigurationBuilderFactory);
      }

      int getHiddenColumnCount() {
         return fConfigurationSerializer.getTreeViewHiddenColumnCount();
      }

      void addColumnToInvisibleColumnPref(String categoryColumnKey) {
         fConfigurationSerializer.addColumnKeyToInvisibleColumnPrefTreeView(categoryColumnKey);
      }
   }

   /**
    * Same as the tree-view hider, but for the flat view's hidden-column preference.
    */
   private static class FlatViewPreferenceBasedColumnHider extends PreferenceBasedColumnHider {
      private FlatViewPreferenceBasedColumnHider(ProjectHierarchyTreeView treeView,
                                                 ItemFactory<ProjectTreeViewConfigurationBuilder, ProjectException> projectTreeViewConfigurationBuilderFactory)
            throws ProjectException {
         super(treeView, projectTreeViewConfigurationBuilderFactory);
      }

      int getHiddenColumnCount() {
         return fConfigurationSerializer.getFlatViewHiddenColumnCount();
      }

      void addColumnToInvisibleColumnPref(String categoryColumnKey) {
         fConfigurationSerializer.addColumnKeyToInvisibleColumnPrefFlatView(categoryColumnKey);
      }
   }
}
