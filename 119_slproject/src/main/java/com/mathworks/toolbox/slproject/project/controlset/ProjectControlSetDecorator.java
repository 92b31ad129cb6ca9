/*
 * Base class that forwards every ProjectControlSet and ProjectManagementSet call unchanged to a
 * wrapped delegate. Subclasses override only the calls they intercept and inherit plain
 * pass-through for the rest. Decorators can be stacked, each wrapping the previous one, so a call
 * runs each layer's override in turn before reaching the innermost set. Each method forwards
 * through the field directly, so overriding one method in a subclass never changes what the other
 * methods forward.
 */
package com.mathworks.toolbox.slproject.project.controlset;

import com.mathworks.cmlink.management.cache.CmStatusCache;
import com.mathworks.cmlink.management.cache.RolledUpStatusCache;
import com.mathworks.cmlink.util.labels.CMReadableLabel;
import com.mathworks.mlwidgets.explorer.model.table.RefreshDaemon;
import com.mathworks.toolbox.shared.computils.progress.ProgressController;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.explorer.columns.caching.ProjectCachedConverterSet;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.SelectedFileContext;
import com.mathworks.toolbox.slproject.project.controlset.store.toolbox.ToolboxRunner;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointCommand;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointResult;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointType;
import com.mathworks.toolbox.slproject.project.extensions.ProjectExtension;
import com.mathworks.toolbox.slproject.project.filemanagement.filechangedlistener.CachedLoadedFileList;
import com.mathworks.toolbox.slproject.project.jobrunner.JobRunner;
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
import java.util.Map;

public abstract class ProjectControlSetDecorator implements ProjectControlSet {
    /**
     * Set once in the constructor and never null-checked, so a null delegate throws a
     * NullPointerException on the first forwarded call.
     */
    private final ProjectControlSet fDelegateProjectControlSet;

    public ProjectControlSetDecorator(ProjectControlSet delegate) {
        fDelegateProjectControlSet = delegate;
    }

    /**
     * Gives subclasses the wrapped set directly, bypassing this layer's own overrides.
     */
    protected ProjectControlSet getDelegate() {
        return fDelegateProjectControlSet;
    }

    @Override
    public void preStart() throws ProjectException {
        // The four lifecycle stages run preStart, start, preStop, stop. A subclass that overrides
        // one should still call super so the wrapped set's stage runs, as
        // ExtensionManagingProjectControlSet does around its extensions.
        fDelegateProjectControlSet.preStart();
    }

    @Override
    public void preStop() throws ProjectException {
        fDelegateProjectControlSet.preStop();
    }

    @Override
    public void start() throws ProjectException {
        fDelegateProjectControlSet.start();
    }

    @Override
    public void stop() throws ProjectException {
        fDelegateProjectControlSet.stop();
    }

    @Override
    public void raiseToTopLevel() {
        // This layer holds no top-level state, so raising, lowering and isTopLevel all act on the
        // innermost set.
        fDelegateProjectControlSet.raiseToTopLevel();
    }

    @Override
    public void lowerFromTopLevel() {
        fDelegateProjectControlSet.lowerFromTopLevel();
    }

    @Override
    public boolean isTopLevel() {
        return fDelegateProjectControlSet.isTopLevel();
    }

    @Override
    public JobRunner<EntryPointType, EntryPointCommand, EntryPointResult> getEntryPointRunner() {
        return fDelegateProjectControlSet.getEntryPointRunner();
    }

    /**
     * The handler swap happens in the delegate, and the previous handler it returns is passed back
     * unchanged.
     */
    @Override
    public ReadOnlyFileHandler getAndSetReadOnlyFileHandler(ReadOnlyFileHandler handler) {
        return fDelegateProjectControlSet.getAndSetReadOnlyFileHandler(handler);
    }

    @Override
    public TransferRegistry<File> getFileTransferRegistry() {
        // The service getters below return the delegate's own objects, so every layer of a stack
        // shares the same caches, runners and registries.
        return fDelegateProjectControlSet.getFileTransferRegistry();
    }

    @Override
    public SelectedFileContext getSelectedFileContext() {
        return fDelegateProjectControlSet.getSelectedFileContext();
    }

    @Override
    public ProjectInstancePreferenceStorage getProjectInstancePreferenceStorage() {
        return fDelegateProjectControlSet.getProjectInstancePreferenceStorage();
    }

    @Override
    public void add(ProjectControlSet.IssueListener listener) {
        // Listeners are registered on the delegate, so issues the wrapped set raises reach them
        // whatever decorators sit outside.
        fDelegateProjectControlSet.add(listener);
    }

    @Override
    public RefreshDaemon getRefreshDaemon() {
        return fDelegateProjectControlSet.getRefreshDaemon();
    }

    @Override
    public ProjectManager getProjectManager() {
        return fDelegateProjectControlSet.getProjectManager();
    }

    @Override
    public CmStatusCache getProjectCMStatusCache() {
        return fDelegateProjectControlSet.getProjectCMStatusCache();
    }

    @Override
    public RolledUpStatusCache getRolledUpStatusCache() {
        return fDelegateProjectControlSet.getRolledUpStatusCache();
    }

    @Override
    public RevisionCache getRevisionCache() {
        return fDelegateProjectControlSet.getRevisionCache();
    }

    @Override
    public ProjectCMInteractor getInteractor() {
        return fDelegateProjectControlSet.getInteractor();
    }

    @Override
    public CMGenericActionSet getCMGenericActionSet() {
        return fDelegateProjectControlSet.getCMGenericActionSet();
    }

    @Override
    public Collection<CMReadableLabel> getCMLabels() {
        return fDelegateProjectControlSet.getCMLabels();
    }

    @Override
    public Undoable getUndoable() {
        return fDelegateProjectControlSet.getUndoable();
    }

    @Override
    public ProjectCachedConverterSet getCachedConverterSet() {
        return fDelegateProjectControlSet.getCachedConverterSet();
    }

    @Override
    public boolean isProjectClosed() {
        // Open and closed status comes from the innermost set, so a decorator's own start or stop
        // work is not reflected here.
        return fDelegateProjectControlSet.isProjectClosed();
    }

    @Override
    public boolean isProjectStarted() {
        return fDelegateProjectControlSet.isProjectStarted();
    }

    @Override
    public ProgressController getProgressController() {
        return fDelegateProjectControlSet.getProgressController();
    }

    @Override
    public Collection<Exception> getNonFatalStartupIssues() {
        // Startup issues and file exceptions are whatever the delegate collected; this layer adds
        // none.
        return fDelegateProjectControlSet.getNonFatalStartupIssues();
    }

    @Override
    public Map<File, Exception> getStartupFileExceptions() {
        return fDelegateProjectControlSet.getStartupFileExceptions();
    }

    @Override
    public Collection<ProjectExtension> getExtensions() {
        // A layer that does not override the extension lookups reports whatever an inner layer,
        // such as ExtensionManagingProjectControlSet, holds.
        return fDelegateProjectControlSet.getExtensions();
    }

    @Override
    public <T extends ProjectExtension> T getExtension(Class<T> type) {
        return fDelegateProjectControlSet.getExtension(type);
    }

    @Override
    public WorkingFolderRunner getWorkingFolderRunner() {
        return fDelegateProjectControlSet.getWorkingFolderRunner();
    }

    @Override
    public ToolboxRunner getToolboxRunner() {
        return fDelegateProjectControlSet.getToolboxRunner();
    }

    @Override
    public CachedLoadedFileList getLoadedFileList() {
        // The loaded file list, like the other getters, is the delegate's instance and is not
        // copied here.
        return fDelegateProjectControlSet.getLoadedFileList();
    }
}
