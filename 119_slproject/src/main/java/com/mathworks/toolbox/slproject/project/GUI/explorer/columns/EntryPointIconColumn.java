/*
 * Defines the explorer table's fixed-width icon column for entry points. Each row shows the icon
 * from a converter made by the cached converter set, and falls back to the file's ordinary icon
 * decoration when that converter gives null. Rows sort with EntryPointFileComparator and group by
 * file type through TypeGroupingMode.
 */
package com.mathworks.toolbox.slproject.project.GUI.explorer.columns;

import com.mathworks.common.icons.DocumentIcon;
import com.mathworks.matlab.api.explorer.CoreFileDecoration;
import com.mathworks.matlab.api.explorer.ExtensionRegistry;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.mlwidgets.explorer.model.DecorationToolTip;
import com.mathworks.mlwidgets.explorer.model.table.FileSystemExpansionProvider;
import com.mathworks.mlwidgets.explorer.model.table.TypeGroupingMode;
import com.mathworks.toolbox.slproject.project.GUI.explorer.columns.caching.ProjectCachedConverterSet;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.project.ProjectFileInfoProvider;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.util.Converter;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.ResolutionUtils;
import com.mathworks.widgets.grouptable.GroupingTableColumn;
import com.mathworks.widgets.grouptable.GroupingTableConfiguration;

import javax.swing.Icon;

public class EntryPointIconColumn implements ProjectColumn {

    /**
     * 35 is passed through the resolution utility so the width scales with the screen;
     * getFixedWidth reports this value.
     */
    private static final int ICON_WIDTH = ResolutionUtils.scaleSize(35);

    /**
     * addToolTip registers its tooltip under this same key as the column, which is what ties the
     * tooltip to this column.
     */
    protected static final String KEY = "icon";

    private final ProjectManager fProjectManager;
    private final ProjectCachedConverterSet fProjectCachedConverterSet;

    public EntryPointIconColumn(ProjectManager projectManager, ProjectCachedConverterSet projectCachedConverterSet) {
        fProjectManager = projectManager;
        fProjectCachedConverterSet = projectCachedConverterSet;
    }

    public GroupingTableColumn<FileSystemEntry> getColumn(FileSystemExpansionProvider expansionProvider) {
        return createColumn(expansionProvider);
    }

    public void addToolTip(ExtensionRegistry registry, GroupingTableConfiguration<FileSystemEntry> configuration) {
        DecorationToolTip tooltip = new DecorationToolTip(KEY, ProjectFileInfoProvider.FILE_NAME_DECORATOR, null, registry, null);
        configuration.addAffordance(tooltip);
    }

    public boolean isDefaultSortedColumn() {
        return false;
    }

    public int getFixedWidth() {
        return ICON_WIDTH;
    }

    private class IconProvider implements Converter<FileSystemEntry, Icon> {

        private final FileSystemExpansionProvider iProvider;
        private final Converter<FileSystemEntry,Icon> fEntryPointIconProvider;

        /**
         * A new entry point icon converter is made for each provider, so each column built by
         * getColumn gets its own converter from the cached set.
         */
        private IconProvider(FileSystemExpansionProvider provider) {
            iProvider = provider;
            fEntryPointIconProvider = fProjectCachedConverterSet.createEntryPointIconConverter();
        }

        public Icon convert(FileSystemEntry entry) {

            final Icon entryPointIcon = fEntryPointIconProvider.convert(entry);
            return (entryPointIcon != null) ? entryPointIcon
                                            : iProvider.getDecoration(entry, CoreFileDecoration.ICON);
        }
    }

    private GroupingTableColumn<FileSystemEntry> createColumn(FileSystemExpansionProvider expansionProvider) {
        // A new column, with a new IconProvider and comparator, is built on every getColumn call.
        // The document icon is chosen by platform, and the Mac variant is used only when
        // PlatformInfo reports macOS.
        return new GroupingTableColumn<FileSystemEntry>(KEY,
            "table.icon", false,
            Icon.class,
            PlatformInfo.isMacintosh() ? DocumentIcon.DOCUMENT_MAC.getIcon() : DocumentIcon.DOCUMENT_NON_MAC.getIcon(),
            new IconProvider(expansionProvider),
            null,
            new EntryPointFileComparator(fProjectManager),
            new TypeGroupingMode(expansionProvider));
        }
}
