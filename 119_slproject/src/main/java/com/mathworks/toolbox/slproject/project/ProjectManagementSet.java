/*
 * Declares the accessors for the services grouped around one ProjectManager. These cover instance
 * preferences, the refresh daemon, source-control status and revision caches, the interactor and
 * generic actions, undo, cached converters and progress reporting. They also cover the
 * working-folder and toolbox runners, the file transfer registry, the current file selection,
 * extensions and the loaded-file list. Every member is an abstract accessor with no default body,
 * so an implementation supplies all of them together.
 */
package com.mathworks.toolbox.slproject.project;

import com.mathworks.cmlink.management.cache.CmStatusCache;
import com.mathworks.cmlink.management.cache.RolledUpStatusCache;
import com.mathworks.cmlink.util.labels.CMReadableLabel;
import com.mathworks.mlwidgets.explorer.model.table.RefreshDaemon;
import com.mathworks.toolbox.shared.computils.progress.ProgressController;
import com.mathworks.toolbox.slproject.project.GUI.explorer.columns.caching.ProjectCachedConverterSet;
import com.mathworks.toolbox.slproject.project.controlset.store.toolbox.ToolboxRunner;
import com.mathworks.toolbox.slproject.project.extensions.ProjectExtension;
import com.mathworks.toolbox.slproject.project.filemanagement.filechangedlistener.CachedLoadedFileList;
import com.mathworks.toolbox.slproject.project.managers.writeprotection.ReadOnlyFileHandler;
import com.mathworks.toolbox.slproject.project.prefs.instance.ProjectInstancePreferenceStorage;
import com.mathworks.toolbox.slproject.project.sourcecontrol.CMGenericActionSet;
import com.mathworks.toolbox.slproject.project.sourcecontrol.ProjectCMInteractor;
import com.mathworks.toolbox.slproject.project.sourcecontrol.RevisionCache;
import com.mathworks.toolbox.slproject.project.undo.Undoable;
import com.mathworks.toolbox.slproject.project.util.transfer.TransferRegistry;
import com.mathworks.toolbox.slproject.project.workingfolder.runner.WorkingFolderRunner;

import java.io.File;
import java.util.Collection;

/**
 * This set is a collection of objects that belong together with a {@link com.mathworks.toolbox.slproject.project.ProjectManager}.
 */
public interface ProjectManagementSet {
    ProjectInstancePreferenceStorage getProjectInstancePreferenceStorage();

    RefreshDaemon getRefreshDaemon();

    ProjectManager getProjectManager();

    CmStatusCache getProjectCMStatusCache();

    RevisionCache getRevisionCache();

    RolledUpStatusCache getRolledUpStatusCache();

    ProjectCMInteractor getInteractor();

    CMGenericActionSet getCMGenericActionSet();

    Collection<CMReadableLabel> getCMLabels();

    Undoable getUndoable();

    ProjectCachedConverterSet getCachedConverterSet();

    ProgressController getProgressController();

    /**
     * Unlike the other accessors, this one takes an argument, a ReadOnlyFileHandler, and also
     * returns a handler from the same call.
     */
    ReadOnlyFileHandler getAndSetReadOnlyFileHandler(ReadOnlyFileHandler newHandler);

    WorkingFolderRunner getWorkingFolderRunner();

    ToolboxRunner getToolboxRunner();

    TransferRegistry<File> getFileTransferRegistry();

    /**
     * The returned SelectedFileContext hands out copies of its file list, so callers cannot change
     * the selection through what getFiles returns.
     */
    SelectedFileContext getSelectedFileContext();

    Collection<ProjectExtension> getExtensions();

    <T extends ProjectExtension> T getExtension(Class<T> clazz);

    CachedLoadedFileList getLoadedFileList();
}
