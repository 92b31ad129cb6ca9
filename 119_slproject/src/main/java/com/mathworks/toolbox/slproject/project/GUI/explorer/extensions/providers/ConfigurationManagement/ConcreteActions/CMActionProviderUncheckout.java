/*
 * Offers an uncheckout menu item that passes the selected files to the adapter's uncheckout and
 * then refreshes the shared status cache. Its title switches to a separate no-locks resource key
 * when the adapter lacks LOCK support. It is enabled when any selected entry has a qualifying
 * status, is checked out, or carries a modification property.
 */
package com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.ConfigurationManagement.ConcreteActions;

import com.mathworks.cmlink.api.AdapterSupportedFeature;
import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.LocalStatus;
import com.mathworks.cmlink.management.cache.CmStatusCache;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapter;
import com.mathworks.matlab.api.explorer.ActionInput;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.ConfigurationManagement.CMActionProviderMenuItem;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.util.Predicate;

import java.io.File;
import java.util.Collection;

public final class CMActionProviderUncheckout extends CMActionProviderMenuItem {
    public CMActionProviderUncheckout(final CmStatusCache cmStatusCache,
                                      final ProjectManager projectManager,
                                      final ViewContext viewContext) {
        super("explorer.menu.cm.uncheckout",
                cmStatusCache,
                projectManager,
                viewContext);
    }

    public String getTitle(){

        // Default title key. It is replaced below only when an adapter exists and lacks locking
        // support; a null adapter keeps this default rather than failing.
        String name = fResouceId;
        if (fCMStatusCache.getAdapter() != null
                && !fCMStatusCache.getAdapter().isFeatureSupported(AdapterSupportedFeature.LOCK)){
            name = "explorer.menu.cm.uncheckoutNoLocks";
        }
        return getNameUsingSystemName(name);
    }


    public boolean isApplicable(final FileSystemEntry fse) {
        return super.isApplicable(fse) && null != fse;
    }

    /**
     * Passes the whole selection in one call with an empty attribute array, then refreshes so the
     * explorer shows the new statuses. If uncheckout throws, the refresh is skipped and the
     * exception propagates.
     */
    public void run(final Collection<File> selectedFiles) throws ConfigurationManagementException {
        fCMStatusCache.getAdapter().uncheckout(selectedFiles,
                new InternalCMAdapter.Attribute[0]);
        fCMStatusCache.refresh();

    }

    public Predicate<ActionInput> createEnabledCondition() {
        return new Predicate<ActionInput>(){
            public boolean accept(final ActionInput actionInput) {
                // Returns true at the first entry that passes. The modification property is
                // consulted only when both the status test and the checkout test fail for that
                // entry. An empty selection yields false.
                for (final FileSystemEntry fse : actionInput.getSelection()) {
                    if (validStatusForOperation(getLocalStatusForFile(fse)) || isCheckedOut(fse)) {
                        return true;
                    } else if (hasModificationProperty(fse)) {
                        return true;
                    }
                }
                return false;
            }
        };

    }
    
    /**
     * True for any status other than NOT_UNDER_CM, UNKNOWN, UNMODIFIED or IGNORED, so ADDED,
     * MISSING or CONFLICTED files qualify. Being static, it can be called without an action
     * instance.
     */
    public static boolean validStatusForOperation(final LocalStatus localStatus) {
        return (localStatus != LocalStatus.NOT_UNDER_CM &&
                localStatus != LocalStatus.UNKNOWN &&
                localStatus != LocalStatus.UNMODIFIED &&
                localStatus != LocalStatus.IGNORED);
    }
}
