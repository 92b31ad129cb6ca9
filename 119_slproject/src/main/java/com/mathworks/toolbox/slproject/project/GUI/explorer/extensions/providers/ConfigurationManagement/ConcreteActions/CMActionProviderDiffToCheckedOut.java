/*
 * Shows the differences between each selected file and its current revision, as a menu item and
 * toolstrip action. The item appears for a non-folder entry when the base check passes and the
 * adapter supports EXPORT together with LIST_REVISIONS or LATEST_REVISION. The enabled condition
 * rejects a selection that holds a file whose status is neither MODIFIED nor CONFLICTED. run asks
 * the action manager for each file's current revision and hands the file and that revision to the
 * MATLAB differencer.
 */
package com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.ConfigurationManagement.ConcreteActions;

import com.mathworks.cmlink.api.AdapterSupportedFeature;
import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.LocalStatus;
import com.mathworks.cmlink.api.Revision;
import com.mathworks.cmlink.management.cache.CmStatusCache;
import com.mathworks.cmlink.util.behaviour.BasicCMActionManager;
import com.mathworks.cmlink.util.behaviour.CMActionManager;
import com.mathworks.cmlink.util.differencing.FileRevisionDifferencer;
import com.mathworks.cmlink.util.differencing.matlab.MatlabFileRevisionDifferencer;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapter;
import com.mathworks.matlab.api.explorer.ActionInput;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.ConfigurationManagement.CMActionProviderMenuItem;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.util.Predicate;

import java.io.File;
import java.util.Collection;

/**
 * Provides an implementation of the "Differences from Revision Control" menu item and toolstrip item.
 *
 * Given a FileSystemEntry this class determines if this action should be enabled.
 * The action provided by this class is to open a differencing tool from the version control system to the latest revision available locally.
 *
 */
public class CMActionProviderDiffToCheckedOut extends CMActionProviderMenuItem
{
    private final FileRevisionDifferencer fFileRevisionDifferencer;
    /**
     * Field initialisers run after the superclass constructor call, so this reads fCMStatusCache
     * as the superclass constructor left it.
     */
    private final CMActionManager         fCMActionManager = new BasicCMActionManager(fCMStatusCache.getAdapter());

    public CMActionProviderDiffToCheckedOut(CmStatusCache cache,
                                            ProjectManager projectManagerContext,
                                            ViewContext viewContext)
    {
        super("explorer.menu.cm.diffToCheckedOut", cache, projectManagerContext, viewContext);

        // Created once from the adapter of the cache passed in and reused for every file shown.
        fFileRevisionDifferencer = new MatlabFileRevisionDifferencer(cache.getAdapter());
    }

    @Override
    public boolean isApplicable(FileSystemEntry in)
    {
        return super.isApplicable(in) && in != null
                && !in.isFolder()
                && appliesTo(fCMStatusCache.getAdapter());
    }

    /**
     * Example: an adapter with EXPORT and LATEST_REVISION but no LIST_REVISIONS passes; an adapter
     * with LIST_REVISIONS but no EXPORT fails.
     */
    public static boolean appliesTo(InternalCMAdapter adapter) {
        return adapter.isFeatureSupported(AdapterSupportedFeature.EXPORT) &&
               (adapter.isFeatureSupported(AdapterSupportedFeature.LIST_REVISIONS) ||
                adapter.isFeatureSupported(AdapterSupportedFeature.LATEST_REVISION));
    }

    @Override
    public void run(Collection<File> selectedFiles) throws ConfigurationManagementException
    {
        // Files are handled in collection order; an exception from either call ends the loop, so
        // the remaining files are skipped.
        for (File selectedFile : selectedFiles) {
            Revision currentRevision = fCMActionManager.getCurrentRevision(selectedFile);
            fFileRevisionDifferencer.showDifferenceTo(selectedFile, currentRevision);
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
                for (FileSystemEntry entry: actionInput.getSelection()){
                    // Rejection needs both a bad status and a non-folder, so folders never disable
                    // the action. Example: an UNMODIFIED folder passes, an UNMODIFIED file fails,
                    // and an empty selection enables the action.
                    if (!validStatusForOperation(getLocalStatusForFile(entry)) && !entry.isFolder()){
                        return false;
                    }
                }
                return true;
            }
        };
    }

    /**
     * Only MODIFIED and CONFLICTED return true.
     */
    public static boolean validStatusForOperation(final LocalStatus localStatus)
    {
        return localStatus == LocalStatus.MODIFIED || localStatus == LocalStatus.CONFLICTED;
    }
}
