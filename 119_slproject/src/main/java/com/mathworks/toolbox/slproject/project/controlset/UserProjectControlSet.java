/*
 * Assembles and owns the per-project set of services: it loads a project manager, wraps it in a
 * fixed chain of decorators, and attaches source-control status caches, runners, an undo stack and
 * progress reporting to it. The constructor does all assembly. start and stop each do their work
 * at most once, and latches make later callers wait for the first one. stop disposes everything
 * registered in the two disposable lists. The top-level flag decides whether a pooled
 * source-control cache is used, and raise/lower swap that cache and rebuild the layers that depend
 * on it under a write lock. Exceptions reported by the runners are forwarded to the registered
 * issue listeners.
 */
package com.mathworks.toolbox.slproject.project.controlset;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.ProgressIndicator;
import com.mathworks.cmlink.api.customization.CMLabel;
import com.mathworks.cmlink.api.customization.CMWidget;
import com.mathworks.cmlink.api.customization.CoreAction;
import com.mathworks.cmlink.api.customization.CustomizationWidgetFactory;
import com.mathworks.cmlink.management.cache.CmStatusCache;
import com.mathworks.cmlink.management.cache.NullCmStatusCache;
import com.mathworks.cmlink.management.cache.RolledUpStatusCache;
import com.mathworks.cmlink.management.cache.RootSearchingCmStatusCacheFactory;
import com.mathworks.cmlink.management.pool.CmStatusCacheProvider;
import com.mathworks.cmlink.management.pool.NullCmStatusCacheProvider;
import com.mathworks.cmlink.management.pool.shared.SingletonPooledCmStatusCacheProvider;
import com.mathworks.cmlink.util.adapter.TriggerableTerminator;
import com.mathworks.cmlink.util.events.EventBroadcastingCMAdapter;
import com.mathworks.cmlink.util.interactor.CMMonitor;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapter;
import com.mathworks.cmlink.util.labels.CMReadableLabel;
import com.mathworks.mlwidgets.explorer.model.table.RefreshDaemon;
import com.mathworks.toolbox.cmlinkutils.threads.lock.AcquiredLock;
import com.mathworks.toolbox.shared.computils.collections.CollectionUtil;
import com.mathworks.toolbox.shared.computils.exceptions.ExceptionHandler;
import com.mathworks.toolbox.shared.computils.exceptions.ExceptionUtil;
import com.mathworks.toolbox.shared.computils.progress.BasicProgressController;
import com.mathworks.toolbox.shared.computils.progress.Cancellable;
import com.mathworks.toolbox.shared.computils.progress.DefinitionBuilder;
import com.mathworks.toolbox.shared.computils.progress.MutableProgressTask;
import com.mathworks.toolbox.shared.computils.progress.ProgressController;
import com.mathworks.toolbox.slproject.Exceptions.CoreProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.explorer.columns.caching.ProjectCachedConverterSet;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.SelectedFileContext;
import com.mathworks.toolbox.slproject.project.controlset.store.implementations.SingletonProjectStore;
import com.mathworks.toolbox.slproject.project.controlset.store.toolbox.ToolboxRegistry;
import com.mathworks.toolbox.slproject.project.controlset.store.toolbox.ToolboxRunner;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPoint;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointCommand;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointResult;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointRunner;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointType;
import com.mathworks.toolbox.slproject.project.extensions.ProjectExtension;
import com.mathworks.toolbox.slproject.project.filemanagement.filechangedlistener.CachedLoadedFileList;
import com.mathworks.toolbox.slproject.project.jobrunner.AbstractJobRunnerListener;
import com.mathworks.toolbox.slproject.project.labels.builtin.BuiltInLabelSet;
import com.mathworks.toolbox.slproject.project.managers.AuxiliaryFilesManagingProjectManager;
import com.mathworks.toolbox.slproject.project.managers.CMAwareProjectManager;
import com.mathworks.toolbox.slproject.project.managers.EntryPointOnMovePreservingProjectManager;
import com.mathworks.toolbox.slproject.project.managers.EventBroadCastingProjectManager;
import com.mathworks.toolbox.slproject.project.managers.PathAwareProjectManager;
import com.mathworks.toolbox.slproject.project.managers.ProgressDispatchingProjectManager;
import com.mathworks.toolbox.slproject.project.managers.ProjectExistsAssertingProjectManager;
import com.mathworks.toolbox.slproject.project.managers.ProjectManagerBase;
import com.mathworks.toolbox.slproject.project.managers.ProjectManagerCategoryCaching;
import com.mathworks.toolbox.slproject.project.managers.ProjectManagerDecorator;
import com.mathworks.toolbox.slproject.project.managers.ProjectManagerInjectableDecorator;
import com.mathworks.toolbox.slproject.project.managers.ProjectManagerLabelCaching;
import com.mathworks.toolbox.slproject.project.managers.ProjectManagerReferenceCaching;
import com.mathworks.toolbox.slproject.project.managers.ProjectStatusCachingProjectManager;
import com.mathworks.toolbox.slproject.project.managers.ReferenceAwareProjectManager;
import com.mathworks.toolbox.slproject.project.managers.TaggedProjectManagerInjectableDecorator;
import com.mathworks.toolbox.slproject.project.managers.writeprotection.ErrorReportingReadOnlyFileHandler;
import com.mathworks.toolbox.slproject.project.managers.writeprotection.ReadOnlyFileHandler;
import com.mathworks.toolbox.slproject.project.managers.writeprotection.WriteProtectionHandlingProjectManager;
import com.mathworks.toolbox.slproject.project.path.ProjectPathWatcher;
import com.mathworks.toolbox.slproject.project.prefs.global.creation.DefaultProjectFolderPref;
import com.mathworks.toolbox.slproject.project.prefs.global.ui.UndoStackLimitPreference;
import com.mathworks.toolbox.slproject.project.prefs.instance.ProjectInstancePreferenceStorage;
import com.mathworks.toolbox.slproject.project.sourcecontrol.CMGenericActionSet;
import com.mathworks.toolbox.slproject.project.sourcecontrol.ProjectCMInteractor;
import com.mathworks.toolbox.slproject.project.sourcecontrol.ProjectUpdatingFileUpdateEventHandler;
import com.mathworks.toolbox.slproject.project.sourcecontrol.RevisionCache;
import com.mathworks.toolbox.slproject.project.undo.Undoable;
import com.mathworks.toolbox.slproject.project.undo.managers.UndoableProjectManager;
import com.mathworks.toolbox.slproject.project.undo.undoables.UndoRedoStack;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;
import com.mathworks.toolbox.slproject.project.util.transfer.MapBackedTransferRegistry;
import com.mathworks.toolbox.slproject.project.util.transfer.TransferRegistry;
import com.mathworks.toolbox.slproject.project.workingfolder.runner.WorkingFolderRunner;
import com.mathworks.util.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.swing.Icon;

/**
 * Control set for a user project; every other service gets its project manager and caches through
 * the getters here, so those getters return the layers built in the constructor.
 */
public class UserProjectControlSet implements ProjectControlSet {

    private final ProjectManager                           fProjectManager;
    private final EventBroadCastingProjectManager          fEventBroadCastingProjectManager;
    private final ProgressController                       fProgressController;
    /**
     * Guards changes to fTopLevel and the cache swap that goes with them; isTopLevel reads the
     * flag under the read lock so it never sees a half-finished transition.
     */
    private final ReentrantReadWriteLock                   fLevelLock = new ReentrantReadWriteLock();
    private final WorkingFolderRunner                      fWorkingFolderRunner;
    private final ToolboxRunner                            fToolboxRunner;
    private final TransferRegistry<File>                   fFileTransferRegistry;
    private final Undoable                                 fUndoable;
    private final EntryPointRunner                         fEntryPointRunner;
    /**
     * Created lazily by getRefreshDaemon; an AtomicReference lets concurrent callers agree on a
     * single instance.
     */
    private final AtomicReference<RefreshDaemon>           fRefreshDaemon;
    private final WriteProtectionHandlingProjectManager    fWriteProtectionHandlingProjectManager;
    private final ProjectInstancePreferenceStorage         fProjectInstancePreferenceStorage;
    private final ProjectCachedConverterSet                fProjectCachedConverterSet;
    private final ProjectCMInteractor                      fProjectCMInteractor;
    /**
     * Slot in the decorator chain where a CMAwareProjectManager is injected or removed whenever
     * the status cache changes.
     */
    private final ProjectManagerInjectableDecorator        fCMAwareDecoratorLayer;
    private final CachedLoadedFileList                     fLoadedFileList;
    /**
     * Each flag records whether the start or stop call has begun, and each latch is released when
     * that call finishes, so extra callers can block until the first one is done.
     */
    private final AtomicBoolean                            fHasStartStarted;
    private final AtomicBoolean                            fHasStopStarted;
    private final CountDownLatch                           fControlSetStartedLatch;
    private final CountDownLatch                           fControlSetStoppedLatch;
    /**
     * Disposed at stop, in the order returned by CollectionUtil.join.
     */
    private final Collection<Disposable>                   fDisposables                  = new CopyOnWriteArrayList<>();
    /**
     * Holds only objects tied to the current source-control adapter; they are disposed when
     * lowering from top level and again at stop.
     */
    private final Collection<Disposable>                   fCMDisposables                = new CopyOnWriteArrayList<>();
    private final Collection<IssueListener>                fListeners                    = new CopyOnWriteArrayList<>();
    /**
     * Problems that did not stop construction, such as failing to get a source-control adapter;
     * exposed read-only through getNonFatalStartupIssues.
     */
    private final Collection<Exception>                    fNonFatalStartupIssues        = new CopyOnWriteArrayList<>();
    /**
     * Failures from startup entry points, keyed by the entry point's file; filled by the listener
     * that start installs.
     */
    private final Map<File, Exception>                     fStartupFileException         = new ConcurrentHashMap<>();
    private final ExceptionHandler                         fExceptionHandler             = new IssueBroadcastingExceptionHandler();
    private final CmLabelCustomizationWidget               fCmLabelCustomizationWidget   = new CmLabelCustomizationWidget();
    private final SelectedFileContext                      fSelectedFileContext          = new SelectedFileContext();

    /**
     * The status cache fields below are volatile because raise/lower replace them on one thread
     * while getters read them on others.
     */
    private volatile CmStatusCache fProjectCMStatusCache;
    private volatile RolledUpStatusCache fRolledUpStatusCache;
    private volatile RevisionCache fRevisionCache;
    private volatile CMGenericActionSet fCMGenericActionSet;
    private volatile boolean fTopLevel;

    public UserProjectControlSet(File projectFile) throws ProjectException {
        this(projectFile, true);
    }

    public UserProjectControlSet(File projectFile, boolean topLevel) throws ProjectException {
        this(projectFile, topLevel, new ToolboxRegistry());
    }

    /**
     * Construction order matters: each new decorator wraps the previous one, so the last one
     * assigned (ProjectExistsAssertingProjectManager) is the outermost layer and
     * AuxiliaryFilesManagingProjectManager is the innermost wrapper around the loaded manager.
     */
    public UserProjectControlSet(File projectFile, boolean topLevel, ToolboxRegistry toolboxRegistry) throws ProjectException {
        ProjectManager projectManager = loadProject(projectFile);

        fTopLevel = topLevel;

        // Only a top-level project uses the shared pooled cache provider; a nested one gets a
        // provider that supplies no source-control status.
        CmStatusCacheProvider primaryProvider = fTopLevel ? SingletonPooledCmStatusCacheProvider.getInstance() : new NullCmStatusCacheProvider();

        fRefreshDaemon = new AtomicReference<>();
        fFileTransferRegistry = new MapBackedTransferRegistry<>();

        fProgressController = new BasicProgressController();

        fProjectCMInteractor = new ProjectCMInteractor();
        fDisposables.add(fProjectCMInteractor);
        // Must run before any source-control work so busy/free events from the interactor already
        // show up as progress tasks.
        join(fProgressController, fProjectCMInteractor);

        fHasStartStarted = new AtomicBoolean(false);
        fHasStopStarted = new AtomicBoolean(false);
        fControlSetStartedLatch = new CountDownLatch(1);
        fControlSetStoppedLatch = new CountDownLatch(1);

        fLoadedFileList = SingletonProjectStore.getLoadedFileList();

        projectManager = new AuxiliaryFilesManagingProjectManager(projectManager);
        projectManager = new TaggedProjectManagerInjectableDecorator(projectManager);
        projectManager = new ProjectManagerReferenceCaching(projectManager);
        projectManager = new ProjectStatusCachingProjectManager(projectManager);

        // The cache has to exist before the write-protection layer is built, because that layer is
        // told whether source control is in use.
        fProjectCMStatusCache = provideCMCmStatusCache(projectFile, primaryProvider);

        projectManager = new WriteProtectionHandlingProjectManager(projectManager, new ErrorReportingReadOnlyFileHandler(), fProjectCMStatusCache.usingCM());
        // A direct reference to this layer is kept so getAndSetReadOnlyFileHandler can reach it
        // past the outer decorators.
        fWriteProtectionHandlingProjectManager = (WriteProtectionHandlingProjectManager) projectManager;

        // The injectable layer sits below event broadcasting, so a CM-aware decorator injected
        // later ends up inside the broadcasting layer.
        fCMAwareDecoratorLayer = (ProjectManagerInjectableDecorator) (projectManager = new ProjectManagerInjectableDecorator(projectManager));

        projectManager = new EventBroadCastingProjectManager(projectManager);
        fEventBroadCastingProjectManager = (EventBroadCastingProjectManager) projectManager;
        // Registered so stop detaches every listener from the broadcasting layer.
        fDisposables.add(new Disposable() {
            @Override
            public void dispose() {
                fEventBroadCastingProjectManager.removeAllListeners();
            }
        });

        projectManager = new ProjectManagerLabelCaching(projectManager);
        projectManager = new PathAwareProjectManager(projectManager);
        projectManager = new ReferenceAwareProjectManager(projectManager);
        projectManager = new EntryPointOnMovePreservingProjectManager(projectManager);

        // Needs fCMAwareDecoratorLayer, fEventBroadCastingProjectManager and fProjectCMStatusCache
        // to be set already, which is why it runs at this point in the chain.
        insertCmLayer(projectFile);

        projectManager = new ProgressDispatchingProjectManager(projectManager, fProgressController, fProjectCMInteractor, fProjectCMStatusCache);

        // The undo stack limit is read from the preference once, at construction time.
        fUndoable = new UndoRedoStack(new UndoStackLimitPreference().getValue());
        fDisposables.add(fUndoable);
        projectManager = new UndoableProjectManager(projectManager, fUndoable);

        projectManager = new ProjectManagerCategoryCaching(projectManager);
        fProjectManager = new ProjectExistsAssertingProjectManager(projectManager);

        // Per-project preferences are keyed by the project's UUID.
        fProjectInstancePreferenceStorage = new ProjectInstancePreferenceStorage(projectManager.getUUID());
        fDisposables.add(fProjectInstancePreferenceStorage);
        fProjectCachedConverterSet = new ProjectCachedConverterSet(fProjectManager);

        ProjectPathWatcher.newInstance(fProjectManager);
        // Only a top-level project gets a working folder runner; for a nested project the field
        // and getWorkingFolderRunner are null.
        fWorkingFolderRunner = fTopLevel ? WorkingFolderRunner.newInstance(fProjectManager) : null;
        if (fWorkingFolderRunner != null) {
            fDisposables.add(fWorkingFolderRunner);
        }
        // The toolbox runner reports problems through fExceptionHandler, which forwards them to
        // the issue listeners.
        fToolboxRunner = ToolboxRunner.newInstance(fProjectManager, toolboxRegistry, fExceptionHandler);
        fDisposables.add(fToolboxRunner);
        // The entry point runner receives this control set so it can reach the project services
        // through the getters.
        fEntryPointRunner = new EntryPointRunner(this);

        // Refreshes through the fully built chain once every layer is in place.
        fProjectManager.refresh();

        // Added last, so the project manager is the last entry in fDisposables unless a refresh
        // daemon is registered after construction.
        fDisposables.add(fProjectManager);
    }

    /**
     * Connects the interactor's busy/free events to background progress tasks. taskReference holds
     * the task started by the latest busy event; progress and message updates go to that task and
     * are dropped before the first busy event.
     */
    private void join(final ProgressController progressController, ProjectCMInteractor projectCMInteractor) {
        final AtomicReference<MutableProgressTask> taskReference = new AtomicReference<>();
        final TriggerableTerminator terminator = projectCMInteractor.getTerminator();
        projectCMInteractor.getCMMonitorDispatcher().addMonitor(new CMMonitor() {
            @Override
            public void sendCMBusyEvent(String operationName) {
                // Each busy event starts a new background task named after the operation and
                // stores it, replacing the previous reference.
                taskReference.set(progressController.startTask(
                        new DefinitionBuilder(operationName).setBackground(true).create(),
                        new Cancellable() {
                            @Override
                            public void cancel() {
                                // Cancelling hands termination to the project executor, so the
                                // thread that requested the cancel does not run the terminator
                                // itself.
                                ProjectExecutor.getInstance().execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        terminator.terminate();
                                    }
                                });
                            }
                        }));
            }

            @Override
            public void sendCMFreeEvent() {
                // Closes the task from the latest busy event; the reference stays set afterwards.
                MutableProgressTask task = taskReference.get();
                if (task != null) {
                    task.close();
                }
            }
        });

        projectCMInteractor.getProgressIndicator().add(new ProgressIndicator() {
            @Override
            public void setProgress(double progress) {
                MutableProgressTask task = taskReference.get();
                if (task != null) {
                    task.setProgress(progress);
                }
            }

            @Override
            public void setCurrentMessage(String message) {
                MutableProgressTask task = taskReference.get();
                if (task != null) {
                    task.setMessage(message);
                }
            }
        });
    }

    /**
     * Turns a nested project into a top-level one: it takes a pooled cache for the project root
     * and re-runs insertCmLayer; does nothing if already top level.
     */
    @Override
    public void raiseToTopLevel() {
        try (AcquiredLock l = AcquiredLock.take(fLevelLock.writeLock())) {
            if (fTopLevel) {
                return;
            }
            fTopLevel = true;
            CmStatusCacheProvider primaryProvider = SingletonPooledCmStatusCacheProvider.getInstance();
            File path = fProjectManager.getProjectRoot();
            CmStatusCache originalCache = fProjectCMStatusCache;
            try {
                fProjectCMStatusCache = provideCMCmStatusCache(path, primaryProvider);
                insertCmLayer(path);
            } finally {
                // The previous cache is disposed in finally, so it is released even if building
                // the new cache or layers throws.
                originalCache.dispose();
            }
        }
    }

    /**
     * Reverses raiseToTopLevel: it disposes adapter-bound objects, drops to a NullCmStatusCache
     * and rebuilds the dependent layers; does nothing if already nested.
     */
    @Override
    public void lowerFromTopLevel() {
        try (AcquiredLock l = AcquiredLock.take(fLevelLock.writeLock())) {
            if (!fTopLevel) {
                return;
            }
            fTopLevel = false;

            // Iterates over a snapshot and removes each entry after disposing it, so no entry is
            // disposed twice.
            for (Disposable disposable : new ArrayList<>(fCMDisposables)) {
                disposable.dispose();
                fCMDisposables.remove(disposable);
            }

            CmStatusCache originalCache = fProjectCMStatusCache;
            // The replacement cache is assigned before the old one is disposed, so readers of the
            // volatile field do not get a disposed cache from this swap.
            fProjectCMStatusCache = new NullCmStatusCache();
            originalCache.dispose();

            insertCmLayer(fProjectManager.getProjectRoot());
        }
    }

    @Override
    public boolean isTopLevel() {
        try (AcquiredLock l = AcquiredLock.take(fLevelLock.readLock())) {
            return fTopLevel;
        }
    }

    @Override
    public void add(IssueListener issueListener) {
        fListeners.add(issueListener);
    }

    /**
     * Rebuilds every layer that depends on fProjectCMStatusCache; the constructor calls it, and so
     * do raise and lower after each swap.
     */
    private void insertCmLayer(File path) {
        if (fProjectCMStatusCache.usingCM()) {
            // The factory reads fProjectCMStatusCache when decorate runs, not when the factory is
            // created.
            fCMAwareDecoratorLayer.inject(new ProjectManagerInjectableDecorator.DecoratorFactory() {
                @Override
                public ProjectManagerDecorator decorate(ProjectManager manager) {
                    return new CMAwareProjectManager(manager, fProjectCMStatusCache.getAdapter(), fProjectCMStatusCache.getRoot());
                }
            });
        } else {
            fCMAwareDecoratorLayer.remove();
        }
        // New rolled-up and revision caches are created on each call, replacing the previous
        // instances.
        fRolledUpStatusCache = RolledUpStatusCache.createActiveInstance(fProjectCMStatusCache, path, ProjectExecutor.getInstance());
        fRevisionCache = RevisionCache.createActiveInstance(fProjectCMStatusCache);

        // Adapter-bound helpers are created only when source control is in use, and each is
        // registered in fCMDisposables so a later lower or stop releases it.
        if (fProjectCMStatusCache.usingCM()) {
            EventBroadcastingCMAdapter adapter = fProjectCMStatusCache.getAdapter();
            final ProjectUpdatingFileUpdateEventHandler fileUpdateEventHandler = new ProjectUpdatingFileUpdateEventHandler(adapter, fEventBroadCastingProjectManager, fExceptionHandler);
            // Started here and stopped by the disposable below, so project updates from adapter
            // file events last only as long as this adapter layer.
            fileUpdateEventHandler.start();
            fCMDisposables.add(new Disposable() {
                @Override
                public void dispose() {
                    fileUpdateEventHandler.stop();
                }
            });

            fCMGenericActionSet = new CMGenericActionSet(adapter);
            fCMDisposables.add(fCMGenericActionSet);
        }
    }

    @Override
    public ProjectInstancePreferenceStorage getProjectInstancePreferenceStorage() {
        return fProjectInstancePreferenceStorage;
    }

    /**
     * Looks for a source-control root starting from the given file; if that fails, the error is
     * recorded as a non-fatal startup issue and a NullCmStatusCache is returned, so source-control
     * problems never make construction fail.
     */
    private CmStatusCache provideCMCmStatusCache(File projectFile, CmStatusCacheProvider cmStatusCacheProvider) {
        try {
            return new RootSearchingCmStatusCacheFactory(cmStatusCacheProvider, fProjectCMInteractor).provideCacheFor(projectFile);
        } catch (ConfigurationManagementException e) {
            fNonFatalStartupIssues.add(new CoreProjectException("cmError.cantGetAdapterForProjectDirectory", ExceptionUtil.getUserMessage(e), e));
            return new NullCmStatusCache();
        }
    }

    /**
     * Wraps any load failure in a CoreProjectException with the "exception.load.fail" key, the
     * file and the original message.
     */
    public static ProjectManager loadProject(File projectFile) throws ProjectException {
        try {
            return ProjectManagerBase.loadProject(projectFile);
        } catch (ProjectException e) {
            throw new CoreProjectException("exception.load.fail", projectFile, e.getMessage(), e);
        }
    }

    /**
     * Creates the daemon lazily. If two threads both see null, each builds one; the compareAndSet
     * winner's daemon is stored and registered for disposal, the loser disposes its own, and both
     * return the stored one.
     */
    @Override
    public RefreshDaemon getRefreshDaemon() {
        RefreshDaemon daemon = fRefreshDaemon.get();
        if (daemon != null) {
            return daemon;
        }

        RefreshDaemon newDaemon = new RefreshDaemon();
        if (fRefreshDaemon.compareAndSet(null, newDaemon)) {
            fDisposables.add(newDaemon);
        } else {
            newDaemon.dispose();
        }

        return fRefreshDaemon.get();
    }

    @Override
    public EntryPointRunner getEntryPointRunner() {
        return fEntryPointRunner;
    }

    @Override
    public WorkingFolderRunner getWorkingFolderRunner() {
        return fWorkingFolderRunner;
    }

    @Override
    public ToolboxRunner getToolboxRunner() {
        return fToolboxRunner;
    }

    /**
     * Passes whether the current cache uses source control, so the answer reflects any raise or
     * lower since construction.
     */
    @Override
    public ReadOnlyFileHandler getAndSetReadOnlyFileHandler(ReadOnlyFileHandler newHandler) {
        return fWriteProtectionHandlingProjectManager.getAndSetReadOnlyFileHandler(newHandler, getProjectCMStatusCache().usingCM());
    }

    /**
     * Prepares the entry point runner for the startup entry points that start then runs.
     */
    @Override
    public void preStart() {
        fEntryPointRunner.init(EntryPointType.STARTUP);
    }

    /**
     * The first caller initializes the project and runs the entry points. Any later caller blocks
     * until that run has finished and then returns without doing anything.
     */
    @Override
    public void start() throws ProjectException {
        if (checkAndSetRunning(fHasStartStarted, fControlSetStartedLatch)) {
            return;
        }

        // Records each failed entry point's exception under the file of its entry point; a failure
        // with no entry point is not recorded.
        AbstractJobRunnerListener<EntryPointType, EntryPointCommand, EntryPointResult> projectCreationFailureCollector =
                new AbstractJobRunnerListener<EntryPointType, EntryPointCommand, EntryPointResult>() {
                    @Override
                    public void completed(EntryPointCommand job, EntryPointResult result) {
                        ProjectException exception = result.getFailure();
                        if (exception != null) {
                            EntryPoint entryPoint = job.getEntryPoint();
                            if (entryPoint != null) {
                                File file = entryPoint.getFile();
                                fStartupFileException.put(file, exception);
                            }
                        }
                    }
                };

        fEntryPointRunner.addListener(projectCreationFailureCollector);

        try {
            initializeProject();

            fEntryPointRunner.run();
        } finally {
            // Released in finally, so waiting callers, stop and isProjectStarted are not blocked
            // forever if initialization or an entry point throws.
            fControlSetStartedLatch.countDown();
            fEntryPointRunner.removeListener(projectCreationFailureCollector);
        }
    }

    /**
     * Returns false to the single caller that wins the compareAndSet, which must do the work. Any
     * other caller waits on the latch and gets true. An interrupt while waiting becomes a
     * CoreProjectException.
     */
    private boolean checkAndSetRunning(AtomicBoolean hasRunStarted, CountDownLatch epCountDown) throws CoreProjectException {
        if (!hasRunStarted.compareAndSet(false, true)) {
            try {
                epCountDown.await();
                return true;
            } catch (InterruptedException e) {
                throw new CoreProjectException(e);
            }
        }
        return false;
    }

    /**
     * Adds the built-in labels if missing, ensures the bookmark file exists and, when an adapter
     * set one up, generates the source-control action set.
     */
    private void initializeProject() throws ProjectException {
        BuiltInLabelSet builtInLabelSet = new BuiltInLabelSet();
        builtInLabelSet.addToProjectIfNotPresent(fProjectManager);

        fProjectManager.ensureProjectBookmarkFileExists();

        // Read once into a local, since raise/lower may replace the volatile field at the same
        // time.
        CMGenericActionSet actionSet = fCMGenericActionSet;
        if (actionSet != null) {
            actionSet.generateActionSet();
        }

        new DefaultProjectFolderPref().getValue(); // Read only for its side effects; the value is unused.
    }

    /**
     * Prepares the entry point runner for the shutdown entry points that stop then runs.
     */
    @Override
    public void preStop() {
        fEntryPointRunner.init(EntryPointType.SHUTDOWN);
    }

    /**
     * Waits for start to finish, then runs the entry points, disposes the status cache and then
     * every registered disposable. Like start, only the first call does the work.
     */
    @Override
    public void stop() throws ProjectException {
        if (checkAndSetRunning(fHasStopStarted, fControlSetStoppedLatch)) {
            return;
        }

        try {
            // Blocks until start has released its latch.
            fControlSetStartedLatch.await();

            fEntryPointRunner.run();

            fProjectCMStatusCache.dispose();

            exerciseDisposables();
        } catch (InterruptedException e) {
            throw new CoreProjectException(e);
        } finally {
            // Listeners are cleared even on failure, so later exception reports reach nobody.
            fListeners.clear();

            fControlSetStoppedLatch.countDown();
        }
    }

    /**
     * Disposes both lists; nothing is removed from them here.
     */
    private void exerciseDisposables() {
        for (Disposable disposable : CollectionUtil.join(fDisposables, fCMDisposables)) {
            disposable.dispose();
        }
    }

    /**
     * True once stop has released its latch, even if stop threw.
     */
    @Override
    public boolean isProjectClosed() {
        return fControlSetStoppedLatch.getCount() == 0;
    }

    /**
     * True once start has released its latch, even if start threw.
     */
    @Override
    public boolean isProjectStarted() {
        return fControlSetStartedLatch.getCount() == 0;
    }

    @Override
    public ProjectManager getProjectManager() {
        return fProjectManager;
    }

    @Override
    public CmStatusCache getProjectCMStatusCache() {
        return fProjectCMStatusCache;
    }

    @Override
    public RolledUpStatusCache getRolledUpStatusCache() {
        return fRolledUpStatusCache;
    }

    @Override
    public RevisionCache getRevisionCache() {
        return fRevisionCache;
    }

    @Override
    public ProjectCMInteractor getInteractor() {
        return fProjectCMInteractor;
    }

    @Override
    public CMGenericActionSet getCMGenericActionSet() {
        return fCMGenericActionSet;
    }

    /**
     * Asks the adapter to build its custom actions only while no label has been created. The flag
     * is set only when a label is created, so an adapter that creates none is asked again on each
     * call. Returns a copy of the collected labels.
     */
    @Override
    public Collection<CMReadableLabel> getCMLabels() {
        synchronized (fCmLabelCustomizationWidget) {
            if (!fCmLabelCustomizationWidget.fHasCreatedLabels.get()) {
                InternalCMAdapter adapter = fProjectCMStatusCache.getAdapter();
                if (adapter != null) {
                    adapter.buildCustomActions(fCmLabelCustomizationWidget);
                }
            }
        }

        return new ArrayList<>(fCmLabelCustomizationWidget.fLabels);
    }

    @Override
    public Undoable getUndoable() {
        return fUndoable;
    }

    @Override
    public ProgressController getProgressController() {
        return fProgressController;
    }

    @Override
    public ProjectCachedConverterSet getCachedConverterSet() {
        return fProjectCachedConverterSet;
    }

    @Override
    public TransferRegistry<File> getFileTransferRegistry() {
        return fFileTransferRegistry;
    }

    @Override
    public SelectedFileContext getSelectedFileContext() {
        return fSelectedFileContext;
    }

    /**
     * This control set has no extensions: the list is empty and every lookup returns null.
     */
    @Override
    public Collection<ProjectExtension> getExtensions() {
        return Collections.emptyList();
    }

    @Override
    public <T extends ProjectExtension> T getExtension(Class<T> extensionClass) {
        return null;
    }

    @Override
    public CachedLoadedFileList getLoadedFileList() {
        return fLoadedFileList;
    }

    /**
     * Read-only view over the live list, so it also shows issues added later, for example when
     * raiseToTopLevel fails to get an adapter.
     */
    @Override
    public Collection<Exception> getNonFatalStartupIssues() {
        return Collections.unmodifiableCollection(fNonFatalStartupIssues);
    }

    @Override
    public Map<File, Exception> getStartupFileExceptions() {
        // Returns a snapshot; later changes are not visible to the caller.
        return new HashMap<>(fStartupFileException);
    }

    /**
     * Collects the labels an adapter creates while it builds its custom actions; action widgets
     * and line breaks are accepted but have no effect.
     */
    private class CmLabelCustomizationWidget implements CustomizationWidgetFactory {
        private final AtomicBoolean fHasCreatedLabels;
        private final Collection<CMReadableLabel> fLabels;

        private CmLabelCustomizationWidget() {
            fHasCreatedLabels = new AtomicBoolean(false);
            fLabels = ConcurrentHashMap.newKeySet();
        }

        @Override
        public CMLabel createLabelWidget(final String name) {
            // Setting this flag stops getCMLabels from calling buildCustomActions again.
            fHasCreatedLabels.set(true);
            CMReadableLabel label = new CMReadableLabel() {
                // The text is kept in an AtomicReference so a change made by the adapter on one
                // thread is seen by readers on another.
                private final AtomicReference<String> fLabel = new AtomicReference<>(name);

                @Override
                public String getText() {
                    return fLabel.get();
                }

                @Override
                public void changeText(String label) {
                    fLabel.set(label);
                }
            };
            fLabels.add(label);
            return label;
        }

        @Override
        public CMWidget createActionWidget(String label, Icon icon, CoreAction action) {
            // Returns a widget that ignores every change, because only labels are collected here.
            return new CMWidget() {
                @Override
                public void changeText(String s) {
                }

                @Override
                public void changeIcon(Icon icon) {
                }

                @Override
                public void setEnabled(boolean enabled) {
                }
            };
        }

        @Override
        public void createLineBreak() {
        }
    }

    /**
     * Sends each exception to every registered issue listener; once stop has cleared the
     * listeners, exceptions are no longer delivered.
     */
    private class IssueBroadcastingExceptionHandler implements ExceptionHandler {
        @Override
        public void handle(Exception exception) {
            for (IssueListener listener : fListeners) {
                listener.issueEncountered(exception);
            }
        }
    }
}
