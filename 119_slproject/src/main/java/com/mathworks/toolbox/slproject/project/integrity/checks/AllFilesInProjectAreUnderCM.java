/*
 * Finds project files that source control does not track and offers to add them. runCheck
 * refreshes the status cache for every project file, keeps those with status NOT_UNDER_CM, UNKNOWN
 * or DELETED, filters folders, and stores the rest as fixable files, passing only when none
 * remain. shouldFix shows that list in a dialog on the event dispatch thread and returns the
 * user's answer, and fix adds the stored files to source control, so fix acts on the latest
 * runCheck.
 */
package com.mathworks.toolbox.slproject.project.integrity.checks;

import com.mathworks.cmlink.api.AdapterSupportedFeature;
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
 * Checks whether all of the files in a project are under CM control. Will automatically add files
 * to Configuration Management if they are not already under CM.
 */
public class AllFilesInProjectAreUnderCM extends CMProjectCheck {


    public AllFilesInProjectAreUnderCM( ProjectManager aProjectManager, CmStatusCache cmStatusCache) {
        super(aProjectManager, cmStatusCache );
    }


    public boolean runCheck() throws ProjectException {
        super.runCheck();
        Collection<File> unversionedFiles = getFilesInTheProjectButNotUnderCM();
        Collection<File> result = filterOutFoldersIfNotSupported(unversionedFiles);
        setFixableFiles( result);
        // True only when no file is left, so a non-empty result makes isFixable true and
        // ProjectChecker reports FAILED_WITH_FIX.
        return result.isEmpty();
    }

    public boolean shouldFix( final Component aParent) throws ProjectException {
        // The dialog is built, shown and disposed on the event dispatch thread, and the user's
        // choice is handed back to the caller.
        return ProjectThreadUtils.callOnEDT(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                PerformActionOnFilesRequestDialog dialog = new PerformActionOnFilesRequestDialog(SlProjectResources.getString("interface.dialog.fileActionRequestTitle"), aParent);
                dialog.setFixableFiles(SlProjectResources.getString("checks.cm.allFilesInProjectUnderCM.filesNeedAddingToCM"),
                        getFixableFiles(), getProjectRoot());
                dialog.setQuery(SlProjectResources.getString("checks.cm.allMetadataUnderCM.question"));
                boolean result = dialog.askUserForPermissionToActOnFiles();
                dialog.dispose();
                return result;
            }
        });
    }

    public void fix() throws ProjectException {
        addFilesToCM(getFixableFiles());
    }

    public Collection<File> getFilesInTheProjectButNotUnderCM() throws ProjectException {
        // FOLDERS_NOT_STORED is read once per call and used below to leave directories out of the
        // result.
        final boolean supportsNonStoredFolders = fCmStatusCache.getAdapter().isFeatureSupported( AdapterSupportedFeature.FOLDERS_NOT_STORED);

        Collection<File> projectFiles = fProjectManager.getProjectFiles();
        try {
            // Refreshing first makes the per-file lookups below reflect current state; a source
            // control failure becomes a CoreProjectException with the status-error key.
            fCmStatusCache.refresh(projectFiles);
        } catch (ConfigurationManagementException e) {
            throw new CoreProjectException( "cmError.unableToGetFileStatus", e);
        }


        // A set, so a file listed twice by the project manager is reported once.
        Collection<File> result = new HashSet<File>();
        for( File file : projectFiles) {
            InternalFileState internalFileState = fCmStatusCache.getFileState(file);
            // A file with no cached state counts as UNKNOWN and is therefore reported, unlike in
            // AllMetadataIsUnderCM, which skips it.
            LocalStatus status = internalFileState == null ? LocalStatus.UNKNOWN : internalFileState.getLocalStatus();
            final boolean isProblemAdapter = status == LocalStatus.NOT_UNDER_CM || status == LocalStatus.UNKNOWN || status == LocalStatus.DELETED;
            // Folders are skipped when the adapter does not store them
            final boolean isDirectoryAndNotSupported = file.isDirectory() && supportsNonStoredFolders;

            // Example: a plain file with status NOT_UNDER_CM is added; a directory with the same
            // status is added only when the adapter lacks FOLDERS_NOT_STORED.
            if( isProblemAdapter &&  !isDirectoryAndNotSupported ) {
                result.add(file);
            }
        }
        return result;
    }

    public String getDescription() {
        return SlProjectResources.getString( "checks.cm.allFilesInProjectUnderCM.description");
    }


    public String getID() {
        return "Project:Checks:AllProjectFilesUnderSourceControl";
    }

}
