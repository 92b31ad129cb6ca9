package com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.ConfigurationManagement.ConcreteActions;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.management.cache.CmStatusCache;
import com.mathworks.matlab.api.explorer.ActionInput;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.ConfigurationManagement.CMActionProviderMenuItem;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.util.Predicate;

import java.io.File;
import java.util.Collection;

/**
 * CMActionProviderRefresh.java
 *
 * Provides an implementation of the "Refresh" menu item and toolstrip action.
 * Given a FileSystemEntry this class can determine whether the "Refresh" menu item and toolstrip action should be enabled.
 * The action provided by this class is to update the CM data.
 *
 */
public class CMActionProviderRefresh extends CMActionProviderMenuItem
{
    public CMActionProviderRefresh(CmStatusCache cache,
                                   ProjectManager projectManager,
                                   ViewContext viewContext)
    {
        super("explorer.menu.cm.refresh", cache, projectManager, viewContext);
    }


    @Override
    public boolean isApplicable(FileSystemEntry in)
    {
        // Adds no condition beyond the superclass check.
        return super.isApplicable(in);
    }

    @Override
    public String getTitle()
    {
        return getNameUsingSystemName(fResouceId);
    }

    @Override
    public void run(final Collection<File> selectedFiles) throws ConfigurationManagementException
    {
        // If there are currently no selected files, instead do a full CM 
        // update.
        if(selectedFiles.isEmpty())
        {
            fCMStatusCache.refresh();
        }
        else
        {
            // Only the selected files are refreshed.
            fCMStatusCache.refresh(selectedFiles);
        }
    }


    @Override
    public Predicate<ActionInput> createEnabledCondition()
    {
        return new Predicate<ActionInput>()
        {
           @Override
           public boolean accept(ActionInput actionInput)
           {
               // Always enabled, even for an empty selection, which run treats as a full refresh.
               return true;
           }
       };
    }
}
