package com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.ConfigurationManagement.ConcreteActions;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.LocalStatus;
import com.mathworks.cmlink.management.cache.CmStatusCache;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.ConfigurationManagement.CMActionProviderMenuItem;
import com.mathworks.toolbox.slproject.project.ProjectManager;

import java.io.File;
import java.util.Collection;

/**
 * CMActionProviderRemove - provides an action for removing file from version control.
 *
 * Given a FileSystemEntry this class can determine if the "Remove From Revision Control" menu item should be enabled.
 * The action provided by this class is to remove a file from version control.
 */
public final class CMActionProviderRemove extends CMActionProviderMenuItem
{
    public CMActionProviderRemove(CmStatusCache cache,
                                  ProjectManager projectManager,
                                  ViewContext viewContext)
    {
        super("explorer.menu.cm.remove", cache, projectManager, viewContext);
    }
    
    @Override
    public String getTitle()
    {
        return getNameUsingSystemName(fResouceId);
    }

    @Override
    public boolean isApplicable(FileSystemEntry in)
    {
        // Applicable only when source control is available and the entry's status is UNMODIFIED.
        if(isSourceControlAvailable())
        {
            final LocalStatus localStatus = getLocalStatusForFile(in);
            return localStatus == LocalStatus.UNMODIFIED;
        }
        else
        {
            return false;
        }
    }

    @Override
    public void run(Collection<File> selectedFiles) throws ConfigurationManagementException
    {
        // The removal is followed by a full refresh, not one limited to selectedFiles. If remove
        // throws, the refresh is skipped.
        fCMStatusCache.getAdapter().remove(selectedFiles);
        fCMStatusCache.refresh();
    }
}
