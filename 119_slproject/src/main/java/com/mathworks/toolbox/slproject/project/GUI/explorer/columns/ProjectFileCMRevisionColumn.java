/*
 * Builds the explorer column that shows each file's revision from a CmStatusCache. The converter
 * looks up the file's state in the cache and shows its revision text. It adds a not-latest note
 * when the cache reports that the file is not at the latest revision. Sorting and grouping share
 * one comparator that orders by the Revision objects themselves rather than by the displayed text.
 * Files with no state in the cache show an empty cell and sort before files that have one.
 */
package com.mathworks.toolbox.slproject.project.GUI.explorer.columns;

import com.mathworks.cmlink.api.Revision;
import com.mathworks.cmlink.management.cache.CmStatusCache;
import com.mathworks.cmlink.util.internalapi.InternalFileState;
import com.mathworks.matlab.api.explorer.ExtensionRegistry;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.mlwidgets.explorer.model.DecorationToolTip;
import com.mathworks.mlwidgets.explorer.model.table.FileSystemExpansionProvider;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.ConfigurationManagement.CMFileInfoProvider;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;
import com.mathworks.util.Converter;
import com.mathworks.widgets.grouptable.GroupingTableColumn;
import com.mathworks.widgets.grouptable.GroupingTableConfiguration;
import com.mathworks.widgets.grouptable.GroupingTableEditor;

import java.io.File;
import java.util.Comparator;

import javax.swing.Icon;

public final class ProjectFileCMRevisionColumn implements ProjectColumn {

    /**
     * Revision column key.
     */
    public static final String KEY = "CMRevisionColumn";

    /**
     * Read on every conversion and comparison, and nothing here copies its values, so the column
     * shows whatever the cache holds at the time of the call.
     */
    private final CmStatusCache fProjectCMStatusCache;

    public ProjectFileCMRevisionColumn(CmStatusCache cmStatusCache) {
        fProjectCMStatusCache = cmStatusCache;
    }

    private Revision getRevision(final FileSystemEntry fileSystemEntry) {
        final File file = fileSystemEntry.getLocation().toFile();
        final InternalFileState projectFileState = fProjectCMStatusCache.getFileState(file);

        // A file with no recorded state gives null, which the callers here treat as having no
        // revision.
        return projectFileState == null ? null : projectFileState.getRevision();
    }

    private Boolean isLatest(final FileSystemEntry fileSystemEntry) {
        final File file = fileSystemEntry.getLocation().toFile();
        // Passes the cache's Boolean through unchanged, including null.
        return fProjectCMStatusCache.isLatest(file);
    }

    public boolean isDefaultSortedColumn() {
        return false;
    }

    public int getFixedWidth() {
        return -1;
    }

    public void addToolTip(final ExtensionRegistry extensionRegistry,
                           final GroupingTableConfiguration<FileSystemEntry> configuration) {
        // The tooltip is the CM_REVISION_TOOL_TIP decoration looked up through the extension
        // registry and tied to this column by KEY.
        configuration.addAffordance(new DecorationToolTip(KEY,
            CMFileInfoProvider.CM_REVISION_TOOL_TIP,
            null,
            extensionRegistry,
            null));
    }

    @Override
    public GroupingTableColumn<FileSystemEntry> getColumn(FileSystemExpansionProvider expansionProvider) {
        final String headerText = SlProjectResources.getString("explorer.column.cm.revision");
        final boolean canBeHidden = true;
        final Class<String> resultClass = String.class;
        final Converter<FileSystemEntry, String> converter = new Converter<FileSystemEntry, String>() {
            public String convert(final FileSystemEntry fileSystemEntry) {
                return getRevisionString(fileSystemEntry);
            }
        };
        final GroupingTableEditor editor = null;
        final Comparator<FileSystemEntry> comparator = getEntryComparator();
        final Icon icon = null;
        final BasicProjectGroupingMode groupingMode = new BasicProjectGroupingMode(converter, comparator, KEY, headerText);

        return new GroupingTableColumn<>(
            KEY, headerText, canBeHidden, resultClass, icon, converter, editor, comparator, groupingMode);
    }

    private Comparator<FileSystemEntry> getEntryComparator() {
        return new Comparator<FileSystemEntry>() {
            public int compare(final FileSystemEntry entry, final FileSystemEntry otherEntry) {
                return entryCompare(entry, otherEntry);
            }
        };
    }

    private int entryCompare(final FileSystemEntry entry, final FileSystemEntry otherEntry) {

        final Revision rev1 = getRevision(entry);
        final Revision rev2 = getRevision(otherEntry);

        if (rev1 == null) {
            // Null revisions sort first: (null, r) gives -1, (r, null) gives 1, and two nulls give
            // 0. Otherwise Revision's own ordering decides.
            return (rev2 == null ? 0 : -1);
        } else if (rev2 == null) {
            return (1);
        } else {
            return rev1.compareTo(rev2);
        }
    }

    /**
     * Static, so the suffix text can be read without an instance of the column.
     */
    public static String getNotLatestString() {
        return SlProjectResources.getString("explorer.column.cm.revision.notLatest");
    }

    private String getRevisionString(final FileSystemEntry fileSystemEntry) {

        final Revision revision = getRevision(fileSystemEntry);
        String retVal;

        if (revision == null) {
            retVal = "";
        } else {
            retVal = revision.getStringRepresentation();
            final Boolean latest = isLatest(fileSystemEntry);
            // If isLatest returns null, then it means we don't know.
            if (latest != null && !latest) {
                retVal += " " + getNotLatestString();

            }
        }

        return retVal;
    }
}
