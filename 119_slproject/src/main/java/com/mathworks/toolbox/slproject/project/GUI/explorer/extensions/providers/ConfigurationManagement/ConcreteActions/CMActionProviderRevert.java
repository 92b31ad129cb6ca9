/*
 * Offers a revert-to-revision menu item in the project explorer for files under source control.
 * isApplicable shows it only for non-folder entries whose adapter can list revisions. The enabled
 * condition checks the status of each selected entry in the shared status cache. run opens an
 * interactive revert dialog on one selected file and refreshes that cache only when a revert
 * actually happened.
 */
package com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.ConfigurationManagement.ConcreteActions;

import com.mathworks.cmlink.api.AdapterSupportedFeature;
import com.mathworks.cmlink.api.ApplicationInteractor;
import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.LocalStatus;
import com.mathworks.cmlink.management.cache.CmStatusCache;
import com.mathworks.cmlink.util.ui.dialog.revisions.RevertToRevisionDialog;
import com.mathworks.matlab.api.explorer.ActionInput;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.ConfigurationManagement.CMActionProviderMenuItem;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.util.Predicate;

import java.io.File;
import java.util.Collection;

public final class CMActionProviderRevert extends CMActionProviderMenuItem {
    /**
     * Handed to the revert dialog on each run so the dialog can interact with the host
     * application.
     */
    private final ApplicationInteractor fApplicationInteractor;

    public CMActionProviderRevert(final CmStatusCache cmStatusCache,
                                  final ProjectManager projectManager,
                                  final ApplicationInteractor applicationInteractor,
                                  final ViewContext viewContext) {
        super("explorer.menu.cm.revert",
                cmStatusCache,
                projectManager,
                viewContext);
        this.fApplicationInteractor = applicationInteractor;
     }


    /**
     * On top of the base check, the entry must be non-null and not a folder, and the adapter must
     * report LIST_REVISIONS support, because the revert dialog is built on the revision list.
     */
    public boolean isApplicable(final FileSystemEntry fse) {
        return super.isApplicable(fse) &&
                null != fse &&
                !fse.isFolder() &&
                fCMStatusCache.getAdapter().isFeatureSupported(AdapterSupportedFeature.LIST_REVISIONS);

    }

    public String getTitle() {
        return getNameUsingSystemName(fResouceId);
    }

    /**
     * An empty selection does nothing. Otherwise only the first file the collection's iterator
     * yields is passed to the dialog, and any other selected files are ignored.
     */
    public void run(final Collection<File> selectedFiles) throws ConfigurationManagementException {
        if(selectedFiles.isEmpty()){
            return;
        }

        final boolean didRevert = RevertToRevisionDialog.performInteractiveRevert(selectedFiles.iterator().next(),
                                                                                  fApplicationInteractor,
                                                                                  fCMStatusCache.getAdapter());
        // The dialog reports whether a revert took place, so cancelling it does not trigger a
        // cache refresh.
        if(didRevert){
            fCMStatusCache.refresh();
        }
    }

    public Predicate<ActionInput> createEnabledCondition() {
        return new Predicate<ActionInput>(){
            public boolean accept(final ActionInput actionInput) {
                // Returns true at the first entry that is under source control and is neither
                // UNKNOWN nor IGNORED. For example, one ignored file plus one added file enables
                // the item. An empty selection falls through to false.
                for (final FileSystemEntry fse : actionInput.getSelection()) {
                    final LocalStatus curStatus = getLocalStatusForFile(fse);

                    if (curStatus != LocalStatus.NOT_UNDER_CM &&
                            curStatus != LocalStatus.UNKNOWN && curStatus != LocalStatus.IGNORED) {
                        return true;
                    }
                }
                return false;
            }
        };

    }
}
