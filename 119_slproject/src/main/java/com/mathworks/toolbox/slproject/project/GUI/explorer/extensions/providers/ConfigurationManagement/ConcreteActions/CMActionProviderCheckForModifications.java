package com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.ConfigurationManagement.ConcreteActions;

import com.mathworks.cmlink.api.AdapterSupportedFeature;
import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.LocalStatus;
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
 * CMActionProviderCheckForModifications.java
 *
 * Provides an implementation of the "Check For Modifications" menu item and toolstrip action.
 * Given a FileSystemEntry this class can determine whether the "Check For Modifications" menu item and toolstrip action should be enabled.
 * The action provided by this class is to update the CM data.
 *
 */
public class CMActionProviderCheckForModifications extends CMActionProviderMenuItem
{
    private final boolean fCanGetLatest;

    public CMActionProviderCheckForModifications(CmStatusCache cache,
                                                 ProjectManager projectManager,
                                                 ViewContext viewContext)
    {
        super("explorer.menu.cm.checkForModifications", cache, projectManager, viewContext);
        // Evaluated once, at construction. A later change in source control availability or in the
        // adapter's features does not change isApplicable.
        fCanGetLatest = isSourceControlAvailable() && cache.getAdapter().isFeatureSupported(AdapterSupportedFeature.LATEST_REVISION);
    }


    @Override
    public String getTitle()
    {
        return getNameUsingSystemName(fResouceId);
    }

    @Override
    public boolean isApplicable(FileSystemEntry in)
    {
        return super.isApplicable(in) && fCanGetLatest;
    }

    @Override
    public void run(final Collection<File> selectedFiles) throws ConfigurationManagementException
    {
        // If there are currently no selected files, instead do a full CM 
        // update.
        if(selectedFiles.isEmpty())
        {
            fCMStatusCache.refreshRepositoryData();
        }
        else
        {
            // Only the repository data for the selected files is refreshed.
            fCMStatusCache.refreshRepositoryData(selectedFiles);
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
               // If the selection is empty the loop never runs, so the action stays enabled. A
               // single entry that is NOT_UNDER_CM or UNKNOWN disables it for the whole selection.
               for (FileSystemEntry fileSystemEntry : actionInput.getSelection())
               {
                   final LocalStatus localStatusForFile = getLocalStatusForFile(fileSystemEntry);
                   if (localStatusForFile == LocalStatus.NOT_UNDER_CM
                       || localStatusForFile == LocalStatus.UNKNOWN)
                   {
                       return false;
                   }
               }
               return true;
           }
       };
    }
}
