/*
 * Offers a menu item that opens the revision log dialog for a file under source control.
 * isApplicable requires a non-folder entry and an adapter that supports LIST_REVISIONS. The
 * enabled condition requires every selected entry to pass its status check. run passes the first
 * selected file, the application interactor and the cache's adapter to RevisionLogDialog. Unlike
 * the revert and uncheckout actions, it does not refresh the status cache afterwards.
 */
package com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.ConfigurationManagement.ConcreteActions;

import com.mathworks.cmlink.api.AdapterSupportedFeature;
import com.mathworks.cmlink.api.ApplicationInteractor;
import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.LocalStatus;
import com.mathworks.cmlink.management.cache.CmStatusCache;
import com.mathworks.cmlink.util.ui.dialog.revisions.RevisionLogDialog;
import com.mathworks.matlab.api.explorer.ActionInput;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.ConfigurationManagement.CMActionProviderMenuItem;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.util.Predicate;

import java.io.File;
import java.util.Collection;

public class CMActionProviderShowLog extends CMActionProviderMenuItem {
    /**
     * Forwarded to RevisionLogDialog each time run is called.
     */
    private final ApplicationInteractor fApplicationInteractor;

    public CMActionProviderShowLog(final CmStatusCache cmStatusCache,
                                  final ProjectManager projectManager,
                                  final ApplicationInteractor applicationInteractor,
                                  final ViewContext viewContext) {
        super("explorer.menu.cm.showLog",
                cmStatusCache,
                projectManager,
                viewContext);
        this.fApplicationInteractor = applicationInteractor;
     }

    public String getTitle() {
        return getNameUsingSystemName(fResouceId);
    }

    /**
     * Uses the same visibility rule as the revert action: a non-null, non-folder entry and an
     * adapter that can list revisions.
     */
    public boolean isApplicable(final FileSystemEntry fse) {
        return super.isApplicable(fse)
                && null != fse
                && !fse.isFolder()
                && fCMStatusCache.getAdapter().isFeatureSupported(AdapterSupportedFeature.LIST_REVISIONS);

    }

    /**
     * An empty selection returns without opening anything. With several files selected, only the
     * first one the iterator yields gets a log dialog.
     */
    public void run(final Collection<File> selectedFiles) throws ConfigurationManagementException {
        if(selectedFiles.isEmpty()){
            return;
        }

        final File fileToRevertTo = selectedFiles.iterator().next();
        RevisionLogDialog.showFor(fApplicationInteractor,
                                  fileToRevertTo, 
                                  fCMStatusCache.getAdapter());
    }

    public Predicate<ActionInput> createEnabledCondition() {
        return new Predicate<ActionInput>(){
            public boolean accept(final ActionInput actionInput) {
                // Every entry must pass. A single entry that is NOT_UNDER_CM, ADDED, UNKNOWN or
                // MISSING, or that is a folder, disables the item. For example, one ADDED file
                // among ten committed ones disables it. An empty selection returns true.
                for (final FileSystemEntry fse : actionInput.getSelection()) {
                    final LocalStatus curStatus = getLocalStatusForFile(fse);

                    if (curStatus == LocalStatus.NOT_UNDER_CM ||
                            curStatus == LocalStatus.ADDED ||
                            curStatus == LocalStatus.UNKNOWN || 
                            curStatus == LocalStatus.MISSING ||
                            fse.isFolder()) {
                        return false;
                    }
                }
                return true;
            }
        };

    }
}
