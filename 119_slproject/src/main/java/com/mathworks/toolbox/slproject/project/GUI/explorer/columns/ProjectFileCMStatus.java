/*
 * Supplies the source-control status column of the project file table. Each entry becomes an icon
 * with property text for display, and a status string that drives both sorting and grouping.
 * Status comes from the per-file state cache, falls back to a shared static default when no state
 * is cached, and for folders may be replaced by the rolled-up cache of their children. Folders
 * count as tracked unless the adapter reports that it does not store folders. Untracked folders
 * get blank text and, unless rolled up, the UNKNOWN icon. The default status is static, so setting
 * it affects every instance of the column at once.
 */
package com.mathworks.toolbox.slproject.project.GUI.explorer.columns;

import com.mathworks.cmlink.api.AdapterSupportedFeature;
import com.mathworks.cmlink.api.FileProperty;
import com.mathworks.cmlink.api.LocalStatus;
import com.mathworks.cmlink.management.cache.CmStatusCache;
import com.mathworks.cmlink.management.cache.RolledUpStatusCache;
import com.mathworks.cmlink.util.internalapi.InternalFileState;
import com.mathworks.cmlink.util.ui.icon.CmlinkIcons;
import com.mathworks.matlab.api.explorer.ExtensionRegistry;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.mlwidgets.explorer.model.DecorationToolTip;
import com.mathworks.mlwidgets.explorer.model.table.FileSystemExpansionProvider;
import com.mathworks.toolbox.cmlinkutils.icon.IconConcatonator;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.ConfigurationManagement.CMFileInfoProvider;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;
import com.mathworks.util.Converter;
import com.mathworks.widgets.grouptable.GroupingTableColumn;
import com.mathworks.widgets.grouptable.GroupingTableConfiguration;
import com.mathworks.widgets.grouptable.IconAndText;

import java.io.File;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;

import javax.swing.Icon;

public final class ProjectFileCMStatus implements ProjectColumn
{
    /**
     * Serves as the column identifier, the grouping mode key and the tooltip key, so these three
     * always match.
     */
    public static final String KEY = "CMStatusIcon";
    private final boolean fAreFoldersTracked;
    private final CmStatusCache fProjectCMStatusCache;
    private final RolledUpStatusCache fRolledUpStatusCache;

    /**
     * Shared by all instances and read whenever a cell is converted; volatile makes a value
     * written by setDefaultStatus visible to those readers without locking.
     */
    private static volatile LocalStatus sDefaultStatus;
    static
    {
        // Runs once at class load, so the default is UNKNOWN until setDefaultStatus is called.
        ProjectFileCMStatus.resetDefaultStatus();
    }

    /**
     * The adapter is queried only here, so the folder-tracking flag stays fixed for the life of
     * this column.
     */
    public ProjectFileCMStatus(CmStatusCache
                                   projectCmStatusCache,
                               RolledUpStatusCache
                                   projectCmRolledupStatusCache)
    {
        // Both caches are kept as given and queried afresh on every conversion, not read once
        // here.
        fProjectCMStatusCache = projectCmStatusCache;
        fRolledUpStatusCache = projectCmRolledupStatusCache;

        // Folders are tracked unless the adapter reports that it does not
        // store folders.
        fAreFoldersTracked =
           !projectCmStatusCache.getAdapter().isFeatureSupported(AdapterSupportedFeature.FOLDERS_NOT_STORED);
    }

    //
    //  Reset the status used for files without a cached state back to UNKNOWN.
    //
    public static void resetDefaultStatus()
    {
        ProjectFileCMStatus.sDefaultStatus = LocalStatus.UNKNOWN;
    }
    //
    //  Set the status used for files without a cached state.
    //
    public static void setDefaultStatus(LocalStatus defaultStatus)
    {
        // Takes effect for every column instance at once, because the value is static.
        ProjectFileCMStatus.sDefaultStatus = defaultStatus;
    }

    /**
     * Get the status from the state passed in, returning the default
     * status for null states.
     */
    public static LocalStatus getStatus(InternalFileState state)
    {
        // For example, a file the cache has no state for gets UNKNOWN under the initial default,
        // which later renders as an empty status string.
        return state == null ? ProjectFileCMStatus.sDefaultStatus :
            state.getLocalStatus();
    }

    private LocalStatus getStatus(FileSystemEntry entry)
    {
        // The location is turned into a File because both caches are looked up by File.
        final File f = entry.getLocation().toFile();

        final LocalStatus fileStatus =
            getStatus(fProjectCMStatusCache.getFileState(f));

        // These two statuses take priority even for folders, so a folder that is itself CONFLICTED
        // stays CONFLICTED whatever its children are.
        if (fileStatus == LocalStatus.CONFLICTED ||
            fileStatus == LocalStatus.EXTERNAL )
        {
            // CONFLICTED and EXTERNAL are returned directly without
            // consulting the rolled-up status.
            return fileStatus;
        }

        // A folder's own status is replaced by its children's summary only when the rolled-up
        // cache has an entry for it; files always keep their own status.
        if (entry.isFolder() && fRolledUpStatusCache.hasRolledUpStatus(f))
        {
            // Folders with a cached rolled-up status show CONFLICTED if any
            // child is conflicted, otherwise MODIFIED.
            final Map<?, ?> fileStatuses =
                fRolledUpStatusCache.getCachedRolledUpStatus(f);
            // If the cache returns null despite reporting a rolled-up status, control falls
            // through to the folder's own status.
            if (fileStatuses != null)
            {
                // Only the keys matter: a map holding MODIFIED and CONFLICTED gives CONFLICTED,
                // while any map without CONFLICTED, even an empty one, gives MODIFIED.
                return fileStatuses.containsKey(LocalStatus.CONFLICTED) ?
                    LocalStatus.CONFLICTED :
                    LocalStatus.MODIFIED;
            }
        }

        return fileStatus;
    }

    private boolean isCheckedOut(FileSystemEntry entry)
    {
        final InternalFileState state = getFileState(entry);

        // No cached state means not checked out; otherwise the lock flag decides.
        return state == null ? false : state.hasLock();
    }

    @Override
    public boolean isDefaultSortedColumn()
    {
        return false;
    }

    @Override
    public void addToolTip(ExtensionRegistry extensionRegistry,
                           GroupingTableConfiguration<FileSystemEntry> config)
    {
        // Ties the tooltip to this column through KEY, with its content taken from the CM status
        // decorator in the extension registry.
        config.addAffordance(new DecorationToolTip<>(KEY,
                                                    CMFileInfoProvider.CM_STATUS_DECORATOR,
                                                    null,
                                                    extensionRegistry,
                                                    null));
    }

    @Override
    public int getFixedWidth() {
    	return -1;
    }

    @Override
    public GroupingTableColumn<FileSystemEntry> getColumn(
        final FileSystemExpansionProvider expansionProvider)
    {
        // The column title embeds the adapter's short system name through the explorer.column.cm
        // resource string.
        final String cmName =
            fProjectCMStatusCache.getAdapter().getShortSystemName();
        final String name = SlProjectResources.getString("explorer.column.cm", cmName);
        final IconConverter iconConverter = new IconConverter();
        final Converter<FileSystemEntry, String> cmNameConverter =
            new Converter<FileSystemEntry, String>()
        {
            @Override
            public String convert(final FileSystemEntry entry)
            {
                return getStatusString(entry);
            }
        };
        
        // The same comparator orders both the column and the grouping mode, so sorted order
        // follows the same strings that cmNameConverter produces as group keys.
        Comparator<FileSystemEntry> entryComparator = getEntryComparator();
        final BasicProjectGroupingMode groupingMode =
            new BasicProjectGroupingMode(cmNameConverter, entryComparator, KEY, name);

        // Cells show IconAndText from iconConverter, while sorting and grouping use the status
        // string, and the two can differ. For example, an untracked folder with NOT_UNDER_CM shows
        // the UNKNOWN icon but groups under an empty string.
        GroupingTableColumn<FileSystemEntry> column = new GroupingTableColumn<FileSystemEntry>(
            KEY, name, true, IconAndText.class, null, iconConverter, null, entryComparator, groupingMode);

        return column;
    }
    
	private Comparator<FileSystemEntry> getEntryComparator() {
		final Comparator<FileSystemEntry> entryComparator =
            new Comparator<FileSystemEntry>()
        {
            @Override
            public int compare(final FileSystemEntry lFse,
                               final FileSystemEntry rFse)
            {
                return entryCompare(lFse, rFse);
            }

            private int entryCompare(final FileSystemEntry lFse,
                                     final FileSystemEntry rFse)
            {
                final int retval;

                // Both strings, cache lookups included, are recomputed on every comparison.
                // Ordering is plain String.compareTo, so entries with empty text (UNKNOWN or
                // untracked) sort before all others.
                final String lStatus = getStatusString(lFse);
                final String rStatus = getStatusString(rFse);

                retval = lStatus.compareTo(rStatus);

                return retval;
            }
        };
		
		return entryComparator;
	}

    /**
     * Builds the text used as both the group key and the sort key for an entry.
     */
    private String getStatusString(final FileSystemEntry entry)
    {
        final LocalStatus localStatus = getStatus(entry);
        final String retVal;
        
        // Don't display any status for unknown entries or untracked NOT_UNDER_CM entries
        if (localStatus != LocalStatus.NOT_UNDER_CM ||
            isTracked(entry))
        {
            // Return the state name, with an asterisk if the file is checked
            // out and it's not IGNORED or NOT_UNDER_CM.

            if (localStatus == LocalStatus.UNKNOWN)
            {
            	// Tracked entries with UNKNOWN status also get empty text, so they land in the
            	// same group as untracked folders.
            	retVal = "";
            }
            else
            {
	            String status = localStatus.toString();
	            if (!(localStatus == LocalStatus.NOT_UNDER_CM ||
	                    localStatus == LocalStatus.IGNORED) &&
	                    isCheckedOut(entry))
	            {
	                // NOT_UNDER_CM and IGNORED entries never get the asterisk, even if their state
	                // reports a lock.
	                status += " *";
	            }
	            // The separating space is appended even when the summary is empty. For example, a
	            // checked-out MODIFIED file with properties p and q gives its status text followed
	            // by " * (p, q)"; without properties the text ends in a space.
	            retVal = status + " " + getPropertySummary(entry);
            }
        }
        else
        {
            // Don't display anything for untracked folders
        	retVal = "";
        }
        
        return retVal;
    }
    
    private boolean isTracked(FileSystemEntry entry)
    {
        // Files always count as tracked; folders count only when the adapter stores them.
        return (fAreFoldersTracked || !entry.isFolder());
    }

    private class IconConverter implements Converter<FileSystemEntry,
                                                     IconAndText>
    {
        @Override
        public IconAndText convert(final FileSystemEntry entry)
        {
            LocalStatus status = getStatus(entry);
            final Icon icon;
            // MODIFIED, CONFLICTED and EXTERNAL keep their icon even on untracked folders, so a
            // folder the system does not store can still flag changed children; any other status
            // on an untracked folder is drawn as UNKNOWN.
            if (isTracked(entry) ||
                status == LocalStatus.MODIFIED ||
                status == LocalStatus.CONFLICTED ||
                status == LocalStatus.EXTERNAL)
            {
            	//Leave as is
            }
            else
            {
            	status = LocalStatus.UNKNOWN;
            }
            
            // The checked-out flag comes from the real file state, even when the status was forced
            // to UNKNOWN above.
            icon = getIcon(status, isCheckedOut(entry));
            // The text beside the icon is only the property summary, not the status name.
            return new IconAndText(icon, getPropertySummary(entry));
        }
    }

    private InternalFileState getFileState(final FileSystemEntry entry)
    {
        final File f = entry.getLocation().toFile();
        return fProjectCMStatusCache.getFileState(f);
    }

    private String getPropertySummary(FileSystemEntry entry) {
        InternalFileState fileState = getFileState(entry);
        // An absent state or an empty property collection yields an empty string. For properties
        // named a, b and c the loop gives "(a, b, c)", because the separator is added only while
        // another element follows.
        if (fileState != null && !fileState.getProperties().isEmpty()) {
            StringBuilder sb = new StringBuilder("(");
            Iterator<FileProperty> iterator = fileState.getProperties().iterator();
            while (iterator.hasNext()) {
                FileProperty fileProperty = iterator.next();
                sb.append(fileProperty.getName());
                if (iterator.hasNext()) {
                    sb.append(", ");
                }
            }
            sb.append(")");
            return sb.toString();
        }
        return "";
    }

    public static Icon getIcon(final LocalStatus status,
                               final boolean checkedOut)
    {
        final Icon retVal;
        
        // No checked-out decoration for NOT_UNDER_CM or IGNORED entries
        if (status == LocalStatus.NOT_UNDER_CM || status == LocalStatus.IGNORED)
        {
            retVal = CmlinkIcons.getIcon(status);
        }
        else
        {
            // Any other checked-out status gets its status icon followed by the checked-out icon,
            // combined into one icon; a new composite is built on every call.
            retVal = checkedOut ?
                     new IconConcatonator()
                         .addIcon(CmlinkIcons.getIcon(status))
                         .addIcon(CmlinkIcons.getCheckedOutIcon())
                         .generate() :
                     CmlinkIcons.getIcon(status);
        }
        
        return retVal;
    }

}
