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
 * CMActionProviderAdd - provides an implementation of the "Add to Revision Control" menu item action.
 *
 * Given a FileSystemEntry this class can determine if the "Add To Revision Control" menu item should be enabled.
 * The action provided by this class is to add an entry to the version control system.
 */
public final class CMActionProviderAdd extends CMActionProviderMenuItem
{
    public CMActionProviderAdd(CmStatusCache cache,
                               ProjectManager projectManager,
                               ViewContext viewContext)
    {
        super("explorer.menu.cm.add", cache, projectManager, viewContext);
    }

    @Override
    public boolean isApplicable(FileSystemEntry in)
    {
        final LocalStatus localStatusForFile = getLocalStatusForFile(in);

        // Offered only for entries the cache reports as NOT_UNDER_CM, and only when the superclass
        // checks also pass.
        return super.isApplicable(in) && localStatusForFile == LocalStatus.NOT_UNDER_CM;
    }

    @Override
    public String getTitle()
    {
        return getNameUsingSystemName(fResouceId);
    }

    @Override
    public void run(Collection<File> selectedFiles) throws ConfigurationManagementException
    {
        // The cache is refreshed after adding so the new status shows in the view. If add throws,
        // the refresh is skipped.
        fCMStatusCache.getAdapter().add(selectedFiles);
        fCMStatusCache.refresh();
    }
}
