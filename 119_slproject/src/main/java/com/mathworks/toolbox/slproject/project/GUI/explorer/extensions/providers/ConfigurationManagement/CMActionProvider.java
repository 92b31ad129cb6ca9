package com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.ConfigurationManagement;

import com.mathworks.cmlink.api.LocalStatus;
import com.mathworks.cmlink.management.cache.CMStatusCacheUtil;
import com.mathworks.cmlink.management.cache.CmStatusCache;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.MenuSection;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.project.ConcreteActions.AbstractProjectFileSystemEntryMenuItem;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.io.File;

/**
 * Partial implementation of all CM menu items.
 */
public abstract class CMActionProvider extends AbstractProjectFileSystemEntryMenuItem
{
	/** The menu section for this CM action. */
    public static final MenuSection MENU_SECTION = new MenuSection( "CM" );

    /** Returns the status of a given file like checkout status, etc */
    protected final CmStatusCache fCMStatusCache;

    /**
     * Constructor for all actions installed by Configuration Management Link.
     *
     * @param id the programmatic identifier for the new {@code Action}
     * @param cMStatusCache object to retrieve the status of a given file like checked out
     * @param projectManager the project manager.
     * @param context the GUI context, if there is any.
     */
    protected CMActionProvider(
    		final String id,
    		final CmStatusCache cMStatusCache,
            final ProjectManager projectManager,
    		final ViewContext context )
    {
        super( id, projectManager, context );
        
        // The cache may be null. isSourceControlAvailable checks for that, while the status
        // helpers pass the cache on unchecked.
        fCMStatusCache = cMStatusCache;
    }
    
    /**
     * Returns the status of a given file like modified, conflicted, etc.
     * @param fileSystemEntry the file entry for which to find the local status.
     * @return the status of the input file system entry.
     */
    protected LocalStatus getLocalStatusForFile(FileSystemEntry fileSystemEntry)
    {
        return CMStatusCacheUtil.getLocalStatusForFile(convert(fileSystemEntry), fCMStatusCache);
    }

    protected boolean isCheckedOut(FileSystemEntry fileSystemEntry)
    {
        return CMStatusCacheUtil.isCheckedOut(convert(fileSystemEntry), fCMStatusCache);
    }

    protected boolean hasModificationProperty(FileSystemEntry fileSystemEntry)
    {
        return CMStatusCacheUtil.hasModifiedProperty(convert(fileSystemEntry), fCMStatusCache);
    }

    /**
     * A null entry maps to a null file, so calls for the current location hand null to the cache
     * utilities.
     */
    public static File convert(FileSystemEntry fileSystemEntry)
    {
        if (fileSystemEntry == null) {
            return null;
        }

        return fileSystemEntry.getLocation().toFile();
    }

    /**
     * Retrieve the shortened system name from the adapter. If unsuccessful,
     * provide a "?" fallback value, but don't remove the message altogether.
     * This is used to generate the menu item text and action menu tools tips.
     *
     * @param key resource bundle key for generating tooltip & menu label text
     * @return the correctly formatted text
     */
    protected String getNameUsingSystemName(String key)
    {
        try {
            // Any failure, including a null cache or adapter, falls back to "?" so the label text
            // still appears.
            return SlProjectResources.getString(key, fCMStatusCache.getAdapter().getShortSystemName());
        } catch (Exception e) {
            return SlProjectResources.getString(key, "?");
        }
    }

    /**
     * @param entry file system entry that is selected to act on.
     * @return {@code true} if source control is available.
     */
    @Override
    public boolean isApplicable(FileSystemEntry entry)
    {
        // Depends only on source control being available, not on the entry, so a null entry is
        // accepted.
        return isSourceControlAvailable();
    }
    
    /**
     * @return {@code true} if the status cache and cm link adapter is not {@code null}.
     */
    protected boolean isSourceControlAvailable()
    {
    	// Both the cache and its adapter must be present.
    	return (fCMStatusCache != null) && (fCMStatusCache.getAdapter() != null);
    }
}
