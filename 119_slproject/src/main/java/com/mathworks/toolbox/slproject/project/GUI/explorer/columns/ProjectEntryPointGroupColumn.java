/*
 * Builds the explorer column for entry point groups. Cell text comes from the cached converter
 * set's entry point group converter. Grouping uses a separate EntryPointGroupConverter built from
 * the project manager. The comparator sorts by the cell text, and the grouping mode reuses it, so
 * rows and groups follow one order.
 */
package com.mathworks.toolbox.slproject.project.GUI.explorer.columns;

import com.mathworks.matlab.api.explorer.ExtensionRegistry;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.mlwidgets.explorer.model.table.FileSystemExpansionProvider;
import com.mathworks.toolbox.slproject.project.GUI.explorer.columns.caching.ProjectCachedConverterSet;
import com.mathworks.toolbox.slproject.project.GUI.util.BlankTooltipAffordance;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;
import com.mathworks.util.Converter;
import com.mathworks.widgets.grouptable.GroupingTableColumn;
import com.mathworks.widgets.grouptable.GroupingTableConfiguration;
import com.mathworks.widgets.grouptable.GroupingTableEditor;

import java.util.Comparator;

import javax.swing.Icon;

/**
 * Represents the project entrypoint group column in the Project Explorer.
 */
public class ProjectEntryPointGroupColumn implements ProjectColumn {

    public static final String KEY = "ENTRY POINT CATEGORY";

    /**
     * Header text, read once from resources in the constructor and also passed to the grouping
     * mode.
     */
    private final String fName;

    private final Converter<FileSystemEntry, String> fConverterCell;

    private final Converter<FileSystemEntry, String> fConverterGroup;


    public ProjectEntryPointGroupColumn(ProjectManager manager,
                                        ProjectCachedConverterSet converterSet) {
        fName = SlProjectResources.getString("explorer.column.entryPointGroup");
        // Shared with the comparator, which calls it for both entries on every comparison.
        fConverterCell = converterSet.getEntryPointGroupConverter();
        fConverterGroup = new EntryPointGroupConverter(manager);
    }

    @Override
    public GroupingTableColumn<FileSystemEntry> getColumn(FileSystemExpansionProvider expansionProvider) {

        final boolean canBeHidden = true;
        final Class<String> resultClass = String.class;
        final GroupingTableEditor editor = null;
        final Comparator<FileSystemEntry> comparator = getEntryComparator();
        final Icon icon = null;
        // KEY and the header text are passed to the grouping mode as well as to the column.
        final BasicProjectGroupingMode groupingMode = new BasicProjectGroupingMode(fConverterGroup, comparator, KEY, fName);

        return new GroupingTableColumn<>(
            KEY, fName, canBeHidden, resultClass, icon, fConverterCell, editor, comparator, groupingMode);
    }

    public Comparator<FileSystemEntry> getEntryComparator() {
        // Unlike the category column's comparator, this one has no shortcut for identical entries
        // or locations, so each comparison converts both entries.
        return (entry, otherEntry) -> {
            String cat1 = fConverterCell.convert(entry);
            String cat2 = fConverterCell.convert(otherEntry);
            // Empty text goes last in ascending order. ("", "X") gives 1, ("X", "") gives -1, and
            // two empties give 0; other pairs use plain String order.
            if (cat1.isEmpty()) {
                return cat2.isEmpty() ? 0 : 1;
            } else if (cat2.isEmpty()) {
                return -1;
            }
            return cat1.compareTo(cat2);
        };
    }

    @Override
    public void addToolTip(ExtensionRegistry extensionRegistry, GroupingTableConfiguration<FileSystemEntry> config) {
        config.addAffordance(new BlankTooltipAffordance(KEY));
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
