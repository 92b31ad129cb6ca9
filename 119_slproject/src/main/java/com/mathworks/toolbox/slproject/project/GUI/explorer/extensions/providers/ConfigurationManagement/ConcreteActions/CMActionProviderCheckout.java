/*
 * Offers a locking checkout of the selected files as an explorer menu item and toolstrip action.
 * isApplicable shows the item for an entry only when the base check passes, source control is
 * available with an adapter that supports LOCK, and the entry is MODIFIED or UNMODIFIED and not
 * already checked out. The enabled condition reuses the same per-entry canBeCheckedOut test, but
 * one qualifying entry in the selection is enough. run passes the files to the adapter and then
 * refreshes the whole status cache.
 */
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
 * Provides an implementation of the "Check Out" menu item and tool strip action.
 * Given a FileSystemEntry this class can determine whether the "Check Out" menu item should be enabled.
 * The action provided by this class is to do a locking checkout with the version control system.
 */
public final class CMActionProviderCheckout extends CMActionProviderMenuItem
{
    public CMActionProviderCheckout(CmStatusCache cache,
                                    ProjectManager projectManager,
                                    ViewContext viewContext)
    {
        super("explorer.menu.cm.checkout", cache, projectManager, viewContext);
    }

    @Override
    public boolean isApplicable(FileSystemEntry in)
    {
        // Short-circuit evaluation means the adapter feature query and the status lookup run only
        // when every earlier condition holds.
        return super.isApplicable(in) &&
               in != null &&
               isFileLockingSupported() &&
               canBeCheckedOut(in);
    }

    private boolean isFileLockingSupported()
    {
        // Availability is checked first, so the adapter is asked about LOCK only when source
        // control is available.
        return isSourceControlAvailable() &&
               fCMStatusCache.getAdapter().isFeatureSupported(AdapterSupportedFeature.LOCK);
    }

    @Override
    public String getTitle()
    {
        return getNameUsingSystemName(fResouceId);
    }

    @Override
    public void run(Collection<File> selectedFiles) throws ConfigurationManagementException
    {
        // If checkout throws, the refresh is skipped and the exception goes to the caller.
        fCMStatusCache.getAdapter().checkout(selectedFiles);
        fCMStatusCache.refresh();
    }

    private boolean canBeCheckedOut(FileSystemEntry in)
    {
        // Example: an UNMODIFIED file that isCheckedOut reports as checked out gives false, and
        // the same file not checked out gives true; an ADDED or NOT_UNDER_CM file always gives
        // false.
        return validStatusForOperation(getLocalStatusForFile(in)) && !isCheckedOut(in);
    }

    /**
     * Static and public, so it needs no instance; only the two listed statuses return true.
     */
    public static boolean validStatusForOperation(final LocalStatus localStatus)
    {
        return localStatus == LocalStatus.MODIFIED || localStatus == LocalStatus.UNMODIFIED;
    }

    @Override
    public Predicate<ActionInput> createEnabledCondition()
    {
        return new Predicate<ActionInput>()
        {
           @Override
           public boolean accept(ActionInput actionInput)
           {
               // Returns true at the first entry that can be checked out; an empty selection falls
               // through to false.
               for (FileSystemEntry fileSystemEntry : actionInput.getSelection())
               {
                   if (canBeCheckedOut(fileSystemEntry)){
                       return true;
                   }
               }

               return false;
           }
       };
    }
}
