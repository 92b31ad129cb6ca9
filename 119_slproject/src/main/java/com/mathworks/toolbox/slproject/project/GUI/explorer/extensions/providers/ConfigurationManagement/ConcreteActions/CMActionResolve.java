/*
 * Offers a resolve menu item that calls the adapter's resolveConflict on each selected file. The
 * item appears only when source control is available and the entry's cached status is CONFLICTED.
 * After the loop, run refreshes the status cache.
 */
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

public class CMActionResolve extends CMActionProviderMenuItem {
    public CMActionResolve(final CmStatusCache cmStatusCache,
                           final ProjectManager projectManager,
                           final ViewContext viewContext) {
        super("explorer.menu.cm.resolve",
                cmStatusCache, 
                projectManager, 
                viewContext);
    }

    public boolean isApplicable(final FileSystemEntry fse) {
        // Without source control the status is never looked up and the item stays hidden.
        if (isSourceControlAvailable()) {
            final LocalStatus localStatus = getLocalStatusForFile(fse);
            return localStatus == LocalStatus.CONFLICTED;
        } else {
            return false;
        }
    }

    public String getTitle() {
        return getNameUsingSystemName(fResouceId);
    }

    public void run(final Collection<File> selectedFiles) throws ConfigurationManagementException {
        // Files are resolved in iteration order. If one call throws, the remaining files are
        // skipped, but the finally block still refreshes the cache so files already resolved show
        // their new status before the exception propagates.
        try {
            for (final File file : selectedFiles) {
                fCMStatusCache.getAdapter().resolveConflict(file);
            }
        } finally {
            fCMStatusCache.refresh();
        }
    }
}
