/*
 * Updates the project from source control after the user confirms, either the whole root or a
 * chosen set of files. It reloads the project afterwards, even when the update fails. A whole-root
 * update collects the project definition folder's files that are not under CM before updating and
 * again after. It then deletes files that appear only in the second set. The adapter is taken from
 * the status cache once, at construction, and used for all later calls.
 */
package com.mathworks.toolbox.slproject.project.retrieval;

import com.mathworks.cmlink.api.AdapterSupportedFeature;
import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.LocalStatus;
import com.mathworks.cmlink.management.cache.CmStatusCache;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapter;
import com.mathworks.cmlink.util.internalapi.InternalFileState;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.shared.computils.file.FileDeleter;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.GUI.dialogs.UndoableWarningDialog;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.prefs.global.warnings.WarnOnUpdatePref;
import com.mathworks.toolbox.slproject.project.prefs.grouping.PreferenceItem;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;

public class CMUpdaterBase implements CMUpdater {

    private final CmStatusCache fCMStatusCache;
    private final InternalCMAdapter fCMAdapter;
    private final ProjectManager fProjectManager;
    /**
     * Handed to the confirmation dialog along with the warning message and view context.
     */
    private final PreferenceItem<Boolean> fWarnOnUpdate = new WarnOnUpdatePref();
    private final ViewContext fViewContext;

    public CMUpdaterBase(final ProjectManager projectManager,
                         final CmStatusCache cmStatusCache,
                         final ViewContext context) {
        fCMStatusCache = cmStatusCache;
        fCMAdapter = fCMStatusCache.getAdapter();
        fProjectManager = projectManager;
        fViewContext = context;
    }

    @Override
    public void updateRootDirectory() throws ConfigurationManagementException {
        if (!confirmWithUser()) {
            return;
        }
        final File rootDirectory = fProjectManager.getProjectRoot();
        final Collection<File> metaDataFiles;
        try {
            // Taken before the update, so files that were already untracked are later left alone;
            // ProjectException is rewrapped to fit the declared exception type.
            metaDataFiles = getMetadataFilesNotUnderCM();
        } catch (ProjectException e) {
            throw new ConfigurationManagementException(e.getMessage(), e);
        }

        try {
            // Wait for any pending cache updates before updating
            fCMStatusCache.waitForAllUpdatesToFinish();
            fCMAdapter.update(rootDirectory);
            cleanOutMetadataFiles(metaDataFiles);
        } finally {
            // Runs in finally so the project is reloaded even when the update throws. Refresh
            // errors go to the view context rather than replacing the update's exception.
            refreshProject();
        }
    }

    private void cleanOutMetadataFiles(Collection<File> files) throws ConfigurationManagementException {
        final boolean cmNoSupportEmptyFolders = fCMAdapter.isFeatureSupported(AdapterSupportedFeature.FOLDERS_NOT_STORED);
        Collection<File> oldMetaDataFiles = null;
        try {
            // Read after the update, so it includes files that became untracked during it.
            oldMetaDataFiles = getMetadataFilesNotUnderCM();
        } catch (ProjectException e) {
            throw new ConfigurationManagementException(e.getMessage(), e);
        }

        // Leaves only files untracked now but not before: with {a} before and {a, b} after, only b
        // is considered for deletion. Matching relies on File equality.
        oldMetaDataFiles.removeAll(files);
        for (File oldFile : oldMetaDataFiles) {
            // The file may already have been removed by the update.
            if (oldFile.exists()) {
                try {
                    // Special case: folders are kept when the CM system does not store them.
                    if (oldFile.isDirectory() && cmNoSupportEmptyFolders) {
                        continue;
                    }
                    FileDeleter.recursivelyDeleteFile(oldFile);
                } catch (IOException ioe) {
                    ProjectExceptionHandler.logException(ioe);
                }
            }
        }
    }

    private Collection<File> getMetadataFilesNotUnderCM() throws ConfigurationManagementException, ProjectException {
        Collection<File> result = new HashSet<File>();
        // Covers every file the adapter knows under the project definition folder, not the whole
        // project root.
        final Map<File, InternalFileState> stateMap = fCMAdapter.getStateForAllKnownFilesRecursively(fProjectManager.getProjectDefinitionDir());
        for (Map.Entry<File, InternalFileState> entry : stateMap.entrySet()) {
            if (entry.getValue().getLocalStatus().equals(LocalStatus.NOT_UNDER_CM)) {
                result.add(entry.getKey());
            }
        }
        return result;
    }

    private void refreshProject() {
        try {
            fProjectManager.refresh();
        } catch (ProjectException e) {
            fViewContext.handle(e);
        }
    }

    @Override
    public void updateIndividualFiles(Collection<File> files) throws ConfigurationManagementException {
        if (!confirmWithUser()) {
            return;
        }
        try {
            fCMAdapter.getLatest(files);
        } finally {
            refreshProject();
        }
    }

    private void refreshCMIgnoringException() {
        try {
            fCMStatusCache.refresh();
        } catch (ConfigurationManagementException e) {
            ProjectExceptionHandler.logException(e);
        }
    }

    private boolean confirmWithUser() {
        return UndoableWarningDialog.confirmWithUser(SlProjectResources.getString("update.warningDialog.message"), fViewContext, fWarnOnUpdate);
    }
}
