/*
 * Shows the differences between conflicted files and the revision that caused the conflict, as a
 * menu item. isApplicable accepts only a non-folder entry in CONFLICTED status, and only when
 * source control is available and the adapter supports GET_CONFLICT_REVISION and EXPORT. run
 * checks each file against the cache again and sends only the conflicted ones to the MATLAB
 * differencer. isApplicable does not call super.isApplicable, so the base class check plays no
 * part in this item's visibility.
 */
package com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.ConfigurationManagement.ConcreteActions;

import com.mathworks.cmlink.api.AdapterSupportedFeature;
import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.LocalStatus;
import com.mathworks.cmlink.management.cache.CmStatusCache;
import com.mathworks.cmlink.util.differencing.FileRevisionDifferencer;
import com.mathworks.cmlink.util.differencing.matlab.MatlabFileRevisionDifferencer;
import com.mathworks.cmlink.util.internalapi.InternalFileState;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.ConfigurationManagement.CMActionProviderMenuItem;
import com.mathworks.toolbox.slproject.project.ProjectManager;

import java.io.File;
import java.util.Collection;

/**
 * CMActionProviderMergeInConflicts.java
 *
 * Provides an implementation of the "Merge version control conflicts." menu item.
 * Given a FileSystemEntry this class can determine whether the "Merge version control conflicts." menu item should be enabled.
 * The action provided by this class is to display the differences to the conflict cause for a given set of conflicted files.
 *
 */
public class CMActionProviderMergeInConflicts extends CMActionProviderMenuItem
{
    /**
     * Created in the constructor from the cache's adapter and used for every file that run shows.
     */
    private final FileRevisionDifferencer fFileRevisionDifferencer;

    public CMActionProviderMergeInConflicts(CmStatusCache cache,
                                            ProjectManager projectManagerContext,
                                            ViewContext viewContext)
    {
        super("explorer.menu.cm.mergeInConflicts", cache, projectManagerContext, viewContext);
        fFileRevisionDifferencer = new MatlabFileRevisionDifferencer(cache.getAdapter());
    }

    @Override
    public boolean isApplicable(FileSystemEntry in)
    {
        // Stays false when source control is unavailable, and in that case the status is never
        // looked up.
        boolean enabled = false;

        if (isSourceControlAvailable())
        {
            final LocalStatus localStatusForFile = getLocalStatusForFile(in);

            // Example: a CONFLICTED file with an adapter that lacks EXPORT gives false; a MODIFIED
            // file gives false whatever the adapter supports.
            enabled = in != null && !in.isFolder() &&
               fCMStatusCache.getAdapter().isFeatureSupported(AdapterSupportedFeature.GET_CONFLICT_REVISION) &&
               fCMStatusCache.getAdapter().isFeatureSupported(AdapterSupportedFeature.EXPORT) &&
               localStatusForFile == LocalStatus.CONFLICTED;
        }

        return enabled;
    }

    @Override
    public void run(Collection<File> selectedFiles) throws ConfigurationManagementException
    {
        for (File file : selectedFiles)
        {
            // The status is read again from the cache, so files with no cached state or a status
            // other than CONFLICTED are skipped without error.
            final InternalFileState fileState = fCMStatusCache.getFileState(file);
            if(fileState != null && fileState.getLocalStatus() == LocalStatus.CONFLICTED){
                // An exception thrown here ends the loop, so later conflicted files are not shown.
                showConflicts(file);
            }

        }
    }

    private void showConflicts(File file) throws ConfigurationManagementException
    {
        // Passes the cache's current adapter along with the file on each call.
        fFileRevisionDifferencer.showDifferenceToConflictCause(file, fCMStatusCache.getAdapter());
    }
}
