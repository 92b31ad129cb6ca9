/*
 * Builds one explorer column for a single project label category. Cells are filled by a converter
 * the caller supplies, either directly or taken from a cached converter set. Grouping uses a
 * separate converter that asks a LabelReporter, built over a WeaklyReferencedProjectManager
 * wrapper, for a label report on the entry's file. The cell sort and the grouping mode share one
 * comparator, which orders by cell text and puts entries with no label last. The column key is the
 * category UUID behind a fixed prefix.
 */
package com.mathworks.toolbox.slproject.project.GUI.explorer.columns;

import com.mathworks.matlab.api.explorer.ExtensionRegistry;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.mlwidgets.explorer.model.table.FileSystemExpansionProvider;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.GUI.explorer.columns.caching.ProjectCachedConverterSet;
import com.mathworks.toolbox.slproject.project.GUI.explorer.columns.labelDisplay.CategorySelector;
import com.mathworks.toolbox.slproject.project.GUI.explorer.columns.labelDisplay.LabelReporter;
import com.mathworks.toolbox.slproject.project.GUI.util.BlankTooltipAffordance;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.managers.WeaklyReferencedProjectManager;
import com.mathworks.toolbox.slproject.project.metadata.label.CategoryIdentifier;
import com.mathworks.util.Converter;
import com.mathworks.widgets.grouptable.GroupingTableColumn;
import com.mathworks.widgets.grouptable.GroupingTableConfiguration;
import com.mathworks.widgets.grouptable.GroupingTableEditor;

import java.io.File;
import java.util.Comparator;

import javax.swing.Icon;

/**
 * Represents a column in the Project Explorer for a project category.
 */
public class ProjectCategoryColumn implements ProjectColumn {

    // The common prefix of the key of any column representing a project category.
    public static final String KEY_PREFIX = "Cat_";

    /** Name of category this column represents. */
    private final String fCategoryName;

    /** {@code GroupingTableColumn} key uniquely identifying this column. */
    private final String fKey;

    private final LabelReporter fLabelReporter;

    /**
     * Supplies the text shown in each cell and the values the comparator orders by.
     */
    private final Converter<FileSystemEntry, String> fConverterCell;

    /**
     * Builds grouping values from the label report rather than from the cell converter.
     */
    private final Converter<FileSystemEntry, String> fConverterGroup;

    public ProjectCategoryColumn(final ProjectManager projectManager,
                                 final CategoryIdentifier category,
                                 final Converter<FileSystemEntry, String> converter) {
        fConverterCell = converter;
        // The LabelReporter is given this wrapper rather than the manager itself.
        WeaklyReferencedProjectManager weakRef = new WeaklyReferencedProjectManager(projectManager);
        CategorySelector labelSelector = new CategorySelector(category);
        fLabelReporter = new LabelReporter(weakRef, labelSelector);
        fCategoryName = category.getName();
        fKey = createKey(category);

        fConverterGroup = new Converter<FileSystemEntry, String>() {
            @Override
            public String convert(FileSystemEntry fileSystemEntry) {
                File file = fileSystemEntry.getLocation().toFile();
                try {
                    return fLabelReporter.generateLabelReport(file);
                } catch (ProjectException e) {
                    // A failed report is logged and turned into an empty string, so the entry
                    // falls into the empty group and the exception does not reach the table.
                    ProjectExceptionHandler.logException(e);
                    return "";
                }
            }
        };
    }

    public ProjectCategoryColumn(final ProjectManager projectManager,
                                 final CategoryIdentifier category,
                                 final ProjectCachedConverterSet converterSet) {
        // Picks the converter for this category out of the set and hands off to the main
        // constructor.
        this(projectManager, category, converterSet.getForCategory(category));
    }

    /**
     * Returns the column key for this category.
     */
    public static String createKey(CategoryIdentifier category) {
        // The key depends only on the UUID and not on the category name; a UUID of u gives
        // "Cat_u".
        return KEY_PREFIX + category.getUUID();
    }

    @Override
    public GroupingTableColumn<FileSystemEntry> getColumn(FileSystemExpansionProvider expansionProvider) {
        final boolean canBeHidden = true;
        final Class<String> resultClass = String.class;
        final GroupingTableEditor editor = null;
        final Comparator<FileSystemEntry> comparator = getEntryComparator();
        final Icon icon = null;
        // The grouping mode pairs the report-based group converter with the same comparator that
        // the column sorts by.
        final BasicProjectGroupingMode groupingMode = new BasicProjectGroupingMode(fConverterGroup, comparator, fKey, fCategoryName);

        return new GroupingTableColumn<>(
            fKey, fCategoryName, canBeHidden, resultClass, icon, fConverterCell, editor,  comparator, groupingMode);
    }

    public Comparator<FileSystemEntry> getEntryComparator() {
        return new Comparator<FileSystemEntry>() {
            @Override
            public int compare(FileSystemEntry entry, FileSystemEntry otherEntry) {
                // The same object or the same location counts as equal without calling the
                // converter, which saves two conversions.
                if (entry == otherEntry) {
                    return 0;
                }
                if (entry.getLocation().equals(otherEntry.getLocation())) {
                    return 0;
                }
                String cat1 = fConverterCell.convert(entry);
                String cat2 = fConverterCell.convert(otherEntry);
                // Empty text sorts after any non-empty text in ascending order. ("", "A") gives 1,
                // ("A", "") gives -1, and two empties give 0.
                if (cat1.isEmpty()) {
                    return cat2.isEmpty() ? 0 : 1;
                } else if (cat2.isEmpty()) {
                    return -1;
                }
                return cat1.compareTo(cat2);
            }
        };
    }

    @Override
    public void addToolTip(ExtensionRegistry extensionRegistry,
                           GroupingTableConfiguration<FileSystemEntry> config) {
        config.addAffordance(new BlankTooltipAffordance(fKey));
    }

    @Override
    public int getFixedWidth() {
        return -1;
    }

    @Override
    public boolean isDefaultSortedColumn() {
        return false;
    }
}
