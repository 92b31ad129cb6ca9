/*
 * Compares a file with a revision that the user chooses, as a menu item and toolstrip action. The
 * item appears for a non-folder entry when the base check passes and the adapter supports both
 * EXPORT and LIST_REVISIONS. The enabled condition needs every selected entry to be a non-folder
 * whose status is outside an excluded set. run hands the first selected file, the interactor, the
 * adapter and the MATLAB differencer to CompareToRevisionDialog.performInteractiveComparison.
 */
package com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.ConfigurationManagement.ConcreteActions;

import com.mathworks.cmlink.api.AdapterSupportedFeature;
import com.mathworks.cmlink.api.ApplicationInteractor;
import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.LocalStatus;
import com.mathworks.cmlink.management.cache.CmStatusCache;
import com.mathworks.cmlink.util.differencing.FileRevisionDifferencer;
import com.mathworks.cmlink.util.differencing.matlab.MatlabFileRevisionDifferencer;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapter;
import com.mathworks.cmlink.util.ui.dialog.revisions.CompareToRevisionDialog;
import com.mathworks.matlab.api.explorer.ActionInput;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.ConfigurationManagement.CMActionProviderMenuItem;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.util.Predicate;

import java.io.File;
import java.util.Collection;

/**
 * Provides an implementation of the "Differences from Revision..." menu item and toolstrip item.
 * <p/>
 * Given a FileSystemEntry this class determines if this action should be enabled.
 * The action provided by this class is to open a differencing tool from the version control system to a revision specified by the user.
 *
 */
public class CMActionProviderDiffToSpecifiedRevision extends CMActionProviderMenuItem
{
    /**
     * Created once from the cache's adapter and reused for every comparison.
     */
    private final FileRevisionDifferencer fFileRevisionDifferencer;
    /**
     * Kept only to pass to the comparison dialog.
     */
    private final ApplicationInteractor   fApplicationInteractor;

    public CMActionProviderDiffToSpecifiedRevision(CmStatusCache cache,
                                                   ProjectManager projectManagerContext,
                                                   ApplicationInteractor applicationInteractor,
                                                   ViewContext viewContext)
    {
        super("explorer.menu.cm.diffToRevision", cache, projectManagerContext, viewContext);

        fFileRevisionDifferencer = new MatlabFileRevisionDifferencer(cache.getAdapter());
        fApplicationInteractor = applicationInteractor;
    }

    @Override
    public boolean isApplicable(FileSystemEntry in)
    {
        return super.isApplicable(in) && in != null
                && !in.isFolder()
                && appliesTo(fCMStatusCache.getAdapter());
    }

    public static boolean appliesTo(InternalCMAdapter adapter)
    {
        // Stricter than the current-revision diff: LATEST_REVISION alone does not qualify, and
        // LIST_REVISIONS is required along with EXPORT.
        return adapter.isFeatureSupported(AdapterSupportedFeature.EXPORT) &&
               (adapter.isFeatureSupported(AdapterSupportedFeature.LIST_REVISIONS));
    }

    @Override
    public void run(Collection<File> selectedFiles) throws ConfigurationManagementException
    {
        // Only the first selected file is compared. An empty collection does nothing.
        if (selectedFiles.isEmpty())
        {
            return;
        }
        // Any further selected files are ignored; the collection's iteration order decides which
        // file counts as first.
        final File file = selectedFiles.iterator().next();
        CompareToRevisionDialog.performInteractiveComparison(file,
                                                             fApplicationInteractor,
                                                             fCMStatusCache.getAdapter(),
                                                             fFileRevisionDifferencer);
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
                    // Unlike the current-revision diff, any folder in the selection disables the
                    // action; an empty selection still enables it.
                    if (!validStatusForOperation(getLocalStatusForFile(entry)) || entry.isFolder()){
                        return false;
                    }
                }
                return true;
            }
        };
    }

    public static boolean validStatusForOperation(final LocalStatus localStatus)
    {
        // Five statuses are excluded and every other status is accepted. Example: ADDED returns
        // false, while UNMODIFIED, MODIFIED and CONFLICTED each return true.
        return !(localStatus == LocalStatus.NOT_UNDER_CM || localStatus == LocalStatus.ADDED
                || localStatus == LocalStatus.UNKNOWN || localStatus == LocalStatus.MISSING || localStatus == LocalStatus.IGNORED);
    }
}
