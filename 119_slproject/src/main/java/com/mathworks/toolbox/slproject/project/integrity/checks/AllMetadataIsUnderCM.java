/*
 * Finds project metadata files that source control does not track and offers to add them.
 * getMetadataNotUnderCM refreshes the status cache for all metadata files, reports those with
 * status NOT_UNDER_CM or DELETED, and filters folders; runCheck stores that set as the fixable
 * files and passes only when it is empty. shouldFix asks the user through a dialog on the event
 * dispatch thread, and fix adds the files stored by the latest run to source control.
 */
package com.mathworks.toolbox.slproject.project.integrity.checks;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.LocalStatus;
import com.mathworks.cmlink.management.cache.CmStatusCache;
import com.mathworks.cmlink.util.internalapi.InternalFileState;
import com.mathworks.toolbox.slproject.Exceptions.CoreProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.dialogs.PerformActionOnFilesRequestDialog;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectThreadUtils;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.awt.Component;
import java.io.File;
import java.util.Collection;
import java.util.HashSet;
import java.util.concurrent.Callable;

/**
 * Check if all the project metadata is under CM control. This should include all the folders and files used
 * by MATLAB Projects.
 */
public class AllMetadataIsUnderCM extends CMProjectCheck {

    public AllMetadataIsUnderCM( ProjectManager aProjectManager, CmStatusCache cmStatusCache) {
        super(aProjectManager, cmStatusCache);
    }

    public boolean runCheck() throws ProjectException {
        super.runCheck();
        final Collection<File> metadataNotUnderCM = getMetadataNotUnderCM();

        setFixableFiles(metadataNotUnderCM);
        // An empty set both passes the check and, through setFixableFiles, makes isFixable false.
        return metadataNotUnderCM.isEmpty();
    }

    public boolean shouldFix( final Component aParent) throws ProjectException {
        // The dialog is built, shown and disposed on the event dispatch thread, and the user's
        // choice is handed back to the caller.
        return ProjectThreadUtils.callOnEDT(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                PerformActionOnFilesRequestDialog dialog = new PerformActionOnFilesRequestDialog(SlProjectResources.getString("interface.dialog.fileActionRequestTitle"), aParent);
                dialog.setFixableFiles(SlProjectResources.getString("checks.cm.allMetadataUnderCM.metadataNeedsAddingToCM"),
                        getFixableFiles(), getProjectRoot());
                dialog.setQuery(SlProjectResources.getString("checks.cm.allMetadataUnderCM.question"));
                boolean result = dialog.askUserForPermissionToActOnFiles();
                dialog.dispose();
                return result;
            }
        });
    }

    public void fix() throws ProjectException {
        // Acts on the files recorded by the last runCheck; before any run the list is empty and an
        // empty list is passed on.
        addFilesToCM(getFixableFiles());
    }

    public Collection<File> getMetadataNotUnderCM() throws ProjectException {
        // A set, so a metadata file returned twice is reported once.
        Collection<File> result = new HashSet<File>();
        final Collection<File> allMetadataFiles = fProjectManager.getAllMetadataFiles();
        try {
            //Refresh the status of all the metadata so that we can get an accurate status
            fCmStatusCache.refresh( allMetadataFiles);
        } catch (ConfigurationManagementException e) {
            // A status failure aborts the check with a CoreProjectException instead of reporting
            // partial results.
            throw new CoreProjectException( "cmError.unableToGetFileStatus", e);
        }
        for(File file : allMetadataFiles) {
            InternalFileState internalFileState = fCmStatusCache.getFileState(file);
            // Metadata with no cached state is skipped, so it is neither reported nor fixable.
            if( internalFileState == null) {
                continue;
            }
            LocalStatus status = internalFileState.getLocalStatus();
            // UNKNOWN is not a problem here, unlike in AllFilesInProjectAreUnderCM; for example a
            // metadata file with status DELETED is reported, while one with UNKNOWN is not.
            final boolean isProblemAdapter = status == LocalStatus.NOT_UNDER_CM || status == LocalStatus.DELETED;

            if ( isProblemAdapter ) {
                result.add(file);
            }

        }
        return filterOutFoldersIfNotSupported(result);
    }

    public String getDescription() {
        return SlProjectResources.getString( "checks.cm.allMetadataUnderCM.description");
    }


    public String getID() {
        return "Project:Checks:ProjectDefinitionFilesUnderSourceControl";
    }
}
