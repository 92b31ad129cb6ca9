/*
 * Builds the explorer column that names each file's entry point type. The project manager is held
 * only through a WeakReference, so once it has been collected every cell becomes empty. On each
 * conversion the converter asks the manager's entry point manager for the current entry points,
 * turns them into a map from file to type, and looks up the entry's file. A missing entry, a
 * failed lookup or a missing manager all give an empty string. The comparator orders entries by
 * that same text, and the grouping mode groups by it.
 */
package com.mathworks.toolbox.slproject.project.GUI.explorer.columns;

import com.mathworks.matlab.api.explorer.ExtensionRegistry;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.mlwidgets.explorer.model.table.FileSystemExpansionProvider;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.util.BlankTooltipAffordance;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointType;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointUtils;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;
import com.mathworks.util.Converter;
import com.mathworks.widgets.grouptable.GroupingTableColumn;
import com.mathworks.widgets.grouptable.GroupingTableConfiguration;
import com.mathworks.widgets.grouptable.GroupingTableEditor;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Comparator;
import java.util.Map;

import javax.swing.Icon;

public class ProjectEntryPointActionColumn implements ProjectColumn {
    // A weak reference that will self-null when there are no hard references to the project manager outside of this WeakReference.
    private final WeakReference<ProjectManager> fProjectManager;
    public static final String KEY = "EntryPointType";

    public ProjectEntryPointActionColumn(final ProjectManager projectManager) {
        // Only a weak reference is held, so this column does not keep the project manager from
        // being collected.
        fProjectManager = new WeakReference<>(projectManager);
    }

    @Override
    public GroupingTableColumn<FileSystemEntry> getColumn(final FileSystemExpansionProvider expansionProvider) {
        final String headerText = SlProjectResources.getString("explorer.column.entryPointType");
        final boolean canBeHidden = true;
        final Class<String> resultClass = String.class;
        final Converter<FileSystemEntry, String> converter = new EntryConverter();
        final GroupingTableEditor editor = null;
        final Comparator<FileSystemEntry> comparator = new EntryComparator();
        final Icon icon = null;
        final BasicProjectGroupingMode groupingMode = new BasicProjectGroupingMode(converter, comparator, KEY, headerText);
        return new GroupingTableColumn<>(KEY, headerText, canBeHidden, resultClass, icon, converter, editor,
                comparator, groupingMode);
    }

    private class EntryConverter implements Converter<FileSystemEntry, String> {
        @Override
        public String convert(FileSystemEntry fileSystemEntry) {
            // If projectManager has been set to null, cannot look up entry point type.
            final ProjectManager projectManager = fProjectManager.get();
            if (projectManager == null) {
                return "";
            }

            final Map<File, EntryPointType> entryTypeMap;
            try {
                // The map is rebuilt from the entry points on every conversion, so the text
                // reflects the entry points at the time of the call.
                entryTypeMap = EntryPointUtils.createTypeMap(projectManager.getEntryPointManager().getEntryPoints());
            } catch (ProjectException e) {
                // A ProjectException yields an empty cell without being logged.
                return "";
            }
            final File file = fileSystemEntry.getLocation().toFile();
            // The lookup relies on File equality, so the entry's path must match the path stored
            // for the entry point for a type to be found.
            final EntryPointType entryPointType = entryTypeMap.get(file);
            if (entryPointType != null) {
                return entryPointType.getDisplayString(file);
            }
            // If we've got here, the file is not an entry point.
            return "";
        }
    }

    private class EntryComparator implements Comparator<FileSystemEntry> {
        /**
         * Each comparator has its own converter, which reads the same weak reference as the
         * column's converter.
         */
        private final EntryConverter fEntryConverter = new EntryConverter();

        @Override
        public int compare(FileSystemEntry entry1, FileSystemEntry entry2) {
            String converted1 = fEntryConverter.convert(entry1);
            String converted2 = fEntryConverter.convert(entry2);
            // This is plain String ordering, so files that are not entry points (empty text) sort
            // first in ascending order, unlike the category columns, which put empty text last.
            return converted1.compareTo(converted2);
        }
    }

    @Override
    public void addToolTip(ExtensionRegistry extensionRegistry,
                           GroupingTableConfiguration<FileSystemEntry> config) {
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
