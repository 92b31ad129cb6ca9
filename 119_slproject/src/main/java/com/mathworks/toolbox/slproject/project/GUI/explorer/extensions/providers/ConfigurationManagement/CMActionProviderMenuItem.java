package com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.ConfigurationManagement;

import com.mathworks.cmlink.management.cache.CmStatusCache;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.FileMenuAction;
import com.mathworks.toolbox.slproject.project.ProjectManager;

/**
 * Partial implementation of a CM action provider that is also the
 * {@link FileMenuAction} of its menu item.
 */
public abstract class CMActionProviderMenuItem extends CMActionProvider
    implements FileMenuAction
{   
    /**
     * Constructor for all actions installed by Configuration Management Link provider.
     *
     * @param id the programmatic identifier for the new {@code Action}
     * @param cMStatusCache to retrieve the status of files
     * @param projectManager the project manager
     * @param context the GUI context, if there is any.
     */
    protected CMActionProviderMenuItem(
            String id,
            CmStatusCache cMStatusCache,
            ProjectManager projectManager,
            ViewContext context )
    {
        super( id, cMStatusCache, projectManager, context );
    }
    
    @Override
    public boolean accept( final FileSystemEntry fileSystemEntry )
    {
        // The runner filters files with the same test that controls menu visibility. Unless a
        // subclass overrides isApplicable, either all selected files pass or none do.
        return isApplicable( fileSystemEntry );
    }
}
