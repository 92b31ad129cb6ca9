/*
 * Collects project columns, column pairs, a main column and an optional serializer, then turns
 * them into a DisposableFileTableConfiguration. Paired columns are placed first, two by two,
 * followed by the single columns. A parallel list keeps each column's fixed width at the same
 * index. While columns are converted, the builder records which resulting column is the main
 * column and which one is the default sort column. It then applies fixed widths, the default sort,
 * the expansion provider and tooltips. With a serializer it uses the configuration constructor
 * that takes the main column and the serializer.
 */
package com.mathworks.toolbox.slproject.project.GUI.explorer.treeview;

import com.mathworks.matlab.api.explorer.ExtensionRegistry;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.mlwidgets.explorer.model.table.FileSystemExpansionProvider;
import com.mathworks.toolbox.slproject.project.GUI.explorer.columns.ProjectColumn;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.ProjectExtensionRegistry;
import com.mathworks.widgets.grouptable.GroupingTableColumn;
import com.mathworks.widgets.grouptable.GroupingTableConfiguration;
import com.mathworks.widgets.grouptable.GroupingTablePair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ProjectTreeViewConfigurationBuilder {
   /**
    * Pairs are kept apart from fColumns, so getColumns does not include them.
    */
   private final List<ProjectColumnPair> fPairs;

   private final List<ProjectColumn> fColumns;

   private final ExtensionRegistry fExtensionRegistry;

   /**
    * Set directly by setMainColumn. The matching grouping column below is only found during
    * createTableConfiguration.
    */
   private ProjectColumn fMainProjectColumn = null;
   private GroupingTableColumn<FileSystemEntry> fMainGroupingTableColumn = null;
   /**
    * These two are filled in as a side effect of getTableColumn and keep their values across later
    * calls.
    */
   private GroupingTableColumn<FileSystemEntry> fDefaultGroupingTableSortColumn = null;
   /**
    * When this stays null, createTableConfiguration uses the simple configuration without a main
    * column, and the listener's hiders are never built.
    */
   protected ProjectTreeViewConfigurationSerializer fConfigurationSerializer = null;

   public ProjectTreeViewConfigurationBuilder(ProjectExtensionRegistry extensionRegistry) {
      fColumns = new ArrayList<>();
      fPairs = new ArrayList<>();
      fExtensionRegistry = extensionRegistry.createInstance();
   }

   public ProjectTreeViewConfigurationBuilder addConfigurationSerializer(final ProjectTreeViewConfigurationSerializer configurationSerializer) {
      fConfigurationSerializer = configurationSerializer;
      return this;
   }

   public ProjectTreeViewConfigurationBuilder addColumn(ProjectColumn column) {
      fColumns.add(column);
      return this;
   }

   /**
    * Returns the live list, so a caller can change the builder's columns.
    */
   public Collection<ProjectColumn> getColumns() {
      return fColumns;
   }

   public void setMainColumn(ProjectColumn column) {
      fMainProjectColumn = column;
   }

   public ProjectTreeViewConfigurationBuilder addColumnPair(ProjectColumn column1, ProjectColumn column2) {
      fPairs.add(new ProjectColumnPair(column1, column2));
      return this;
   }

   /**
    * Columns are converted pairs first, so their order decides the table's column order and which
    * default-sorted column wins.
    */
   public DisposableFileTableConfiguration createTableConfiguration(FileSystemExpansionProvider expansionProvider) {
      List<GroupingTableColumn<FileSystemEntry>> columns = new ArrayList<>();
      List<GroupingTablePair<FileSystemEntry>> pairs = new ArrayList<>();
      List<Integer> fixedColumnSizes = new ArrayList<>();

      // Each pair adds two columns and two widths, which keeps fixedColumnSizes aligned index by
      // index with columns.
      for (ProjectColumnPair columnPair : fPairs) {
         GroupingTableColumn<FileSystemEntry> column1 = getTableColumn(columnPair.getColumn1(), expansionProvider);
         GroupingTableColumn<FileSystemEntry> column2 = getTableColumn(columnPair.getColumn2(), expansionProvider);

         pairs.add(new GroupingTablePair<>(column1, column2));
         columns.add(column1);
         columns.add(column2);
         fixedColumnSizes.add(columnPair.getColumn1().getFixedWidth());
         fixedColumnSizes.add(columnPair.getColumn2().getFixedWidth());
      }

      for (ProjectColumn column : fColumns) {
         columns.add(getTableColumn(column, expansionProvider));
         fixedColumnSizes.add(column.getFixedWidth());
      }

      final DisposableFileTableConfiguration configuration;
      // Without a serializer, the main and default sort column fields are not passed to the
      // constructor, although the default sort below is still applied.
      if (fConfigurationSerializer == null) {
         configuration = new DisposableFileTableConfiguration(columns, pairs);
      }
      else {
         // The main column is null here if setMainColumn named a column that was never added.
         configuration = new DisposableFileTableConfiguration(columns,
                 fMainGroupingTableColumn,
                 new ArrayList(),
                 pairs,
                 fConfigurationSerializer,
                 2) {
         };
      }

      // Set the fixed column widths
      for (int i = 0; i < columns.size(); i++) {
         GroupingTableColumn<FileSystemEntry> column = columns.get(i);
         int fixedWidth = fixedColumnSizes.get(i);
         // A width of zero or less means the column has no fixed size. For example, widths [0,
         // 120] fix only the second column.
         if (fixedWidth > 0) {
            configuration.setFixedColumnSize(column, fixedWidth);
         }
      }

      // If several columns report being default sorted, the last one converted wins, and single
      // columns come after pairs. The sort is always ascending.
      if (fDefaultGroupingTableSortColumn != null) {
         configuration.setSortColumnAndDescending(fDefaultGroupingTableSortColumn, false);
      }

      configuration.addExpansionProvider(expansionProvider);
      configuration.setIgnoreMinColWidth();

      addToolTips(configuration);

      return configuration;
   }

   public ExtensionRegistry getExtensionRegistry() {
      return fExtensionRegistry;
   }

   public ProjectTreeViewConfigurationSerializer getConfigurationSerializer() {
      return fConfigurationSerializer;
   }

   /**
    * The column is matched to the main column by reference (==), not by equals.
    */
   private GroupingTableColumn<FileSystemEntry> getTableColumn(ProjectColumn column, FileSystemExpansionProvider expansionProvider) {
      GroupingTableColumn<FileSystemEntry> groupingTableColumn = column.getColumn(expansionProvider);
      if (fMainProjectColumn == column) {
         fMainGroupingTableColumn = groupingTableColumn;
      }
      if (column.isDefaultSortedColumn()) {
         fDefaultGroupingTableSortColumn = groupingTableColumn;
      }
      return groupingTableColumn;
   }

   /**
    * Tooltips are added in the same order as the columns: pairs first, then single columns.
    */
   private void addToolTips(GroupingTableConfiguration<FileSystemEntry> configuration) {

      for (ProjectColumnPair columnPair : fPairs) {
         columnPair.getColumn1().addToolTip(fExtensionRegistry, configuration);
         columnPair.getColumn2().addToolTip(fExtensionRegistry, configuration);
      }

      for (ProjectColumn column : fColumns) {
         column.addToolTip(fExtensionRegistry, configuration);
      }
   }

   /**
    * Holds two columns that createTableConfiguration turns into a GroupingTablePair and adds side
    * by side.
    */
   private static class ProjectColumnPair {
      private final ProjectColumn fColumn1;
      private final ProjectColumn fColumn2;

      ProjectColumnPair(ProjectColumn column1, ProjectColumn column2) {
         fColumn1 = column1;
         fColumn2 = column2;
      }

      ProjectColumn getColumn1() {
         return fColumn1;
      }

      ProjectColumn getColumn2() {
         return fColumn2;
      }
   }
}
