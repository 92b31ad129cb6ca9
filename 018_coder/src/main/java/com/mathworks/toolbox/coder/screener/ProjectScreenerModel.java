/*
 * Keeps a screener report for a coder configuration's entry-point files up to date, rebuilding it
 * when the entry-point list, configuration parameters, app-model properties, the MATLAB path or
 * watched files change. Every listener registered in the constructor leads into updateAll or
 * updateReport. updateReport announces the start on the event dispatch thread, then, once MATLAB
 * is at the prompt, checks that each entry point is visible and queues a build job on a request
 * aggregator. That job builds the report under an interrupt flag, publishes it and notifies
 * listeners. fEnabledMutex guards the updating flags, the current interrupt flag and the worker
 * thread, and dispose detaches the constructor's listeners.
 */
package com.mathworks.toolbox.coder.screener;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabException;
import com.mathworks.mlwidgets.explorer.model.MatlabPathModel;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.project.impl.model.FileSetInstance;
import com.mathworks.toolbox.coder.app.CoderAppModel;
import com.mathworks.toolbox.coder.app.GenericArtifact;
import com.mathworks.toolbox.coder.app.UnifiedTargetFactory;
import com.mathworks.toolbox.coder.mlfb.FunctionBlockUtils;
import com.mathworks.toolbox.coder.plugin.Utilities;
import com.mathworks.toolbox.coder.util.ProxyEventDispatcher;
import com.mathworks.util.FileSystemListener;
import com.mathworks.util.FileSystemUtils;
import com.mathworks.util.MulticastChangeListener;
import com.mathworks.util.Pair;
import com.mathworks.util.RequestAggregator;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Each instance registers listeners on shared notifiers, such as the MATLAB path model and the
 * file-system notifier, so dispose must be called to release them.
 */
public final class ProjectScreenerModel {
    public static final String SCREENER_ENABLED_KEY = "param.EnableScreener";
    private static final String CODER_WHICH_COMMAND = "coder.internal.projectWhich";
    /**
     * App-model property names whose change forces a rebuild through fAppModelListener, whether or
     * not updating is enabled.
     */
    private static final Set<String> UPDATE_TRIGGER_PROPS = Utilities.constantSet(new String[] {
        "fixed-point-step-enabled",
        "generic-artifact",
        "param.gpu.Enabled"});

    private final Configuration fConfiguration;
    private final CoderAppModel fCoderAppModel;

    private final FileSetInstance fEntryPoints;
    private final PropertyChangeListener fFileSetListener;
    private final PropertyChangeListener fPathListener;
    private final PropertyChangeListener fConfigurationListener;
    private final PropertyChangeListener fAppModelListener;
    private final FileSystemListener fFileSystemListener;
    private final MulticastChangeListener fChangeListeners;
    /**
     * Runs build jobs. updateReport cancels any job that is still pending before it requests a new
     * one, so a burst of triggers queues only the newest.
     */
    private final RequestAggregator<Runnable> fUpdateRequestor;
    private final ProxyEventDispatcher<ScreenerRunListener> fRunMulticaster;
    /**
     * Guards fUpdatingEnabled, fUpdateOnNextEnabled, fInterruptMatlab and fRequestThread, which
     * are touched from the event dispatch thread, the MATLAB callback and the build thread.
     */
    private final Object fEnabledMutex;
    /**
     * Obtained through newOrCachedInstance and passed to both real and dummy report models.
     */
    private final MatlabFunctionSupport fFunctionSupport;

    /**
     * Flag handed to the newest build. updateReport sets it to true to ask that build to stop, and
     * each new job swaps in a fresh flag, which is why this field is not final.
     */
    private AtomicBoolean fInterruptMatlab;
    /**
     * Thread running the current build, or null when none runs. cancelPendingUpdates interrupts
     * it.
     */
    private Thread fRequestThread;
    /**
     * Volatile because the build thread writes it and other threads read it through
     * getReportModel.
     */
    private volatile ScreenerReportModel fReportModel;
    /**
     * When non-null, this fixed target overrides the target derived from the configuration.
     */
    private ScreenerTarget fTarget;

    /**
     * Entry points plus the report's non-MathWorks files. The whole set is replaced on the event
     * dispatch thread and read from file-system callbacks, so readers see either the old or the
     * new set intact.
     */
    private volatile Set<File> fUpdateTriggerFiles = Collections.emptySet();
    /**
     * Written by the MATLAB-prompt callback and read by the build job and hasInvisibleEntryPoint.
     */
    private volatile boolean fInvisibleEntryPoint;
    private boolean fUpdatingEnabled = true;
    /**
     * Set when a non-forced updateReport arrives while updating is disabled, so that re-enabling
     * runs exactly one deferred update.
     */
    private boolean fUpdateOnNextEnabled = false;
    
    /**
     * Create a {@link ProjectScreenerModel} using the configuration of
     * {@code model}.
     *
     * @param model The model for which to create the screenerModel.
     * @throws NullPointerException If {@code model} is {@code null}.
     */
    public ProjectScreenerModel(CoderAppModel model) {
        // model.getConfiguration() is dereferenced here, so a null model throws
        // NullPointerException.
        this(model, model.getConfiguration());
    }

    /**
     * Create a {@link ProjectScreenerModel} for {@code configuration} without
     * an attached {@link CoderAppModel}.
     *
     * @param configuration The configuration for which to create the screener model.
     * @throws NullPointerException If {@code configuration} is {@code null}.
     */
    public ProjectScreenerModel(Configuration configuration) {
        this(null, configuration);
    }
    
    private ProjectScreenerModel(@Nullable CoderAppModel coderAppModel,
                                 Configuration configuration) {
        this(coderAppModel, configuration, null);
    }

    /**
     * The app-model and entry-point listeners are attached before the first update, and the path,
     * configuration and file-system listeners after it. fTarget is assigned before updateAll, so
     * the initial build already uses a predefined target.
     */
    private ProjectScreenerModel(@Nullable CoderAppModel coderAppModel,
                                 Configuration configuration,
                                 @Nullable ScreenerTarget target) {
        fCoderAppModel = coderAppModel;
        fConfiguration = configuration;
        fTarget = target;

        fEntryPoints = fConfiguration.getFileSet("fileset.entrypoints");
        fUpdateRequestor = new RequestAggregator<>(500);
        fInterruptMatlab = new AtomicBoolean(false);

        fChangeListeners = new MulticastChangeListener();
        fRunMulticaster = new ProxyEventDispatcher<>(ScreenerRunListener.class);
        fEnabledMutex = new Object();
        fFunctionSupport = MatlabFunctionSupport.newOrCachedInstance();

        fFileSetListener = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                // A change in the entry-point list first refreshes the trigger files, then forces
                // an update even while updating is disabled.
                if (evt.getPropertyName().equals("files")) {
                    updateTriggerFiles();
                    updateAll(true);
                }
            }
        };

        fConfigurationListener = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                if (evt.getPropertyName().equals("param.artifact")) {
                    updateAll(true);
                } else if (evt.getPropertyName().equals(SCREENER_ENABLED_KEY)) {
                    // Toggling the enable parameter pauses or resumes automatic updates instead of
                    // rebuilding directly.
                    setUpdatingEnabled((Boolean)evt.getNewValue());
                }
            }
        };
        
        fAppModelListener = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                if (UPDATE_TRIGGER_PROPS.contains(evt.getPropertyName())) {
                    updateAll(true);
                }
            }
        };
        if (coderAppModel != null) {
            coderAppModel.addPropertyChangeListener(fAppModelListener);
        }

        fEntryPoints.addPropertyChangeListener(fFileSetListener);
        // A disabled screener gets a placeholder report instead of a MATLAB run.
        if (!isScreenerEnabled()) {
            setDummyReportModel();
        } else {
            updateAll(true);
        }

        fPathListener = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                // Not forced, so while updating is disabled this only records a deferred update.
                updateReport(); // MATLAB path changed
            }
        };

        fFileSystemListener = createFileSystemListener();
        MatlabPathModel.getInstance().addPropertyChangeListener(fPathListener);
        fConfiguration.addPropertyChangeListener(fConfigurationListener);
        FileSystemUtils.getFileSystemNotifier().addFileSystemListener(fFileSystemListener);
        // Recomputes the trigger set once all listeners are attached. This runs on the event
        // dispatch thread, possibly after the constructor returns.
        updateTriggerFiles();
    }

    /**
     * Create a {@link ProjectScreenerModel} for {@code configuration} and a
     * predefined {@link ScreenerTarget}.
     *
     * @param configuration The coder configuration to process
     * @param target  The screener target type to use
     * @throws NullPointerException If {@code configuration} is {@code null}.
     */
    public ProjectScreenerModel(Configuration configuration,
                                ScreenerTarget target) {
        // A predefined target makes getCurrentScreenerTarget return it without consulting the
        // configuration or the app model.
        this(null, configuration, target);
        fTarget = target;
    }

    /**
     * Enabled unless this is a function-block project. If the target defines no enable parameter
     * the screener counts as enabled; otherwise the parameter's boolean decides. For example, a
     * non-block project whose parameter is false is disabled.
     */
    public boolean isScreenerEnabled() {
        return !FunctionBlockUtils.isFunctionBlockProject(fConfiguration) &&
               (fConfiguration.getTarget().getParam(SCREENER_ENABLED_KEY) == null ||
                fConfiguration.getParamAsBoolean(SCREENER_ENABLED_KEY));
    }

    /**
     * With force true it always reaches updateReport. With force false and updating disabled it
     * returns without calling updateReport, so no deferred update is recorded.
     */
    private void updateAll(boolean force) {
        boolean updateEnabled;
        synchronized (fEnabledMutex) {
            updateEnabled = force || isUpdatingEnabled();
        }
        
        if (updateEnabled) {
            updateReport(force);
        }
    }

    public boolean isUpdatingEnabled() {
        synchronized (fEnabledMutex) {
            return fUpdatingEnabled;
        }
    }

    /**
     * Does nothing when the value is unchanged. Enabling while an update was deferred runs one
     * update, and disabling interrupts the running build thread. Nested locking through
     * isUpdatingEnabled works because Java monitors are reentrant.
     */
    public void setUpdatingEnabled(boolean enabled) {
        boolean update = false;
        synchronized (fEnabledMutex) {
            if (fUpdatingEnabled == enabled) {
                return;
            }
            boolean wasUpdating = isUpdatingEnabled();
            fUpdatingEnabled = enabled;
            
            if (fUpdatingEnabled && !wasUpdating && fUpdateOnNextEnabled) {
                // Triggered an update
                fUpdateOnNextEnabled = false;
                update = true;
            } else if (!fUpdatingEnabled) {
                // Cancel the pending report update
                cancelPendingUpdates();
            }
        }
        
        if (update) {
            // Called after the lock is released, because updateReport takes the same mutex and
            // posts work to other threads.
            updateReport();
        }
    }

    public void addChangeListener(ChangeListener listener) {
        fChangeListeners.addChangeListener(listener);
    }

    public void removeChangeListener(ChangeListener listener) {
        fChangeListeners.removeChangeListener(listener);
    }

    public ScreenerReportModel getReportModel() {
        return fReportModel;
    }
    
    private void setReportModel(@Nullable ScreenerReportModel model) {
        fReportModel = model;
        updateTriggerFiles();
    }

    private void setDummyReportModel() {
        // A placeholder report is created only when entry points exist; otherwise the report
        // becomes null.
        setReportModel(!fEntryPoints.getFiles().isEmpty() ? createDummyScreenerModel() : null);
    }

    private void updateTriggerFiles() {
        // Uses the report current at the time this runs, so calling it again after setReportModel
        // adds the new report's non-MathWorks files to the triggers.
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                // Monitor the entry points and NonMathWorksFiles for change
                Set<File> updateTriggerFiles = new HashSet<>(getEntryPointFiles());
                ScreenerReportModel model = getReportModel();
                if (model != null) {
                    updateTriggerFiles.addAll(model.getNonMathWorksFiles());
                }
                fUpdateTriggerFiles = updateTriggerFiles;
            }
        });
    }

    public boolean hasInvisibleEntryPoint() {
        return fInvisibleEntryPoint;
    }

    /**
     * Only interrupts the thread currently running a build; jobs still queued in the aggregator
     * are not removed here.
     */
    public void cancelPendingUpdates() {
        synchronized (fEnabledMutex) {
            if (fRequestThread != null) {
                fRequestThread.interrupt();
            }
        }
    }
    
    /**
     * Removes each listener the constructor registered. A build that is already running or queued
     * still completes and notifies.
     */
    public void dispose() {
        fConfiguration.removePropertyChangeListener(fConfigurationListener);
        MatlabPathModel.getInstance().removePropertyChangeListener(fPathListener);
        FileSystemUtils.getFileSystemNotifier().removeFileSystemListener(fFileSystemListener);
        fEntryPoints.removePropertyChangeListener(fFileSetListener);
        if (fCoderAppModel != null) {
            fCoderAppModel.removePropertyChangeListener(fAppModelListener);
        }
    }

    public void updateReportAndRun(@Nullable Runnable runOnComplete) {
        updateReport(false, runOnComplete);
    }

    public void updateReport() {
        updateReport(false);
    }
    
    public void updateReport(boolean force) {
        updateReport(force, null);
    }
    
    /**
     * With the screener disabled it installs a placeholder and returns. Otherwise it either defers
     * the request or signals the previous build to stop, notifies run listeners, checks visibility
     * at the MATLAB prompt and queues a new build job.
     */
    public void updateReport(boolean force, @Nullable final Runnable runOnComplete) {
        if (!isScreenerEnabled()) {
            setDummyReportModel();
            return;
        }
        
        AtomicBoolean interrupt;
        synchronized (fEnabledMutex) {
            // The previous build's flag is captured under the lock but set afterwards. That build
            // keeps that flag object, while the new job creates its own.
            interrupt = fInterruptMatlab;
            if (!force && !isUpdatingEnabled()) {
                fUpdateOnNextEnabled = true;
                return;
            } else {
                fUpdateOnNextEnabled = false;
            }
        }
        
        if (interrupt != null) {
            interrupt.set(true);
        }

        // Report that we are about to start (Safe as the fEnabledMutex is not held)
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                fRunMulticaster.getProxyDispatcher().screenerUpdateStarting(ProjectScreenerModel.this);
            }
        });

        // When MATLAB is at the prompt check the entry point visibility
        Matlab.whenAtPrompt(new Runnable() {
            public void run() {
                fInvisibleEntryPoint = false;
                // Stops at the first invisible entry point. With no entry points the flag stays
                // false and the job below clears the report.
                for (File entry : fEntryPoints.getFiles()) {
                    try {
                        String parent = entry.getAbsoluteFile().getParentFile().getAbsolutePath();
                        String absolutePath = entry.getAbsolutePath();
                        Pair<String, String> namePathPair = new Pair<String, String>("", absolutePath);
                        Set<Pair<String, String>> nameFilePairs = new HashSet<Pair<String, String>>();
                        nameFilePairs.add(namePathPair);

                        // The result is expected to be an array whose first element is itself an
                        // array holding the resolved path at index 1.
                        Object[] resultsAll = (Object[]) Matlab.mtFeval(CODER_WHICH_COMMAND,
                                                             new Object[] { parent, nameFilePairs, new AtomicBoolean(false) }, 1);
                        if (resultsAll == null) {
                            // No result -> Invisible
                            fInvisibleEntryPoint = true;
                            break;
                        } else {
                            Object[] result = (Object[]) resultsAll[0];

                            String str = (String) result[1];
                            // An empty path means the entry point is not visible
                            if (str.isEmpty()) {
                                fInvisibleEntryPoint = true;
                                break;
                            }
                        }
                    } catch (MatlabException e) {
                        // Propagates out of this callback, so no build job is queued for this
                        // update.
                        throw new IllegalStateException("Error invoking " + CODER_WHICH_COMMAND, e);
                    } catch (Exception e) {
                        // If we are unable to check visibility, just assume invisible
                        fInvisibleEntryPoint = true;
                        break;
                    }
                }

                // Cancel pending requests and add a new one
                fUpdateRequestor.cancelPendingRequests();
                // The job runs on the aggregator's thread and does the build there.
                fUpdateRequestor.request(new Runnable() {
                    public void run() {
                        // Work in current thread
                        AtomicBoolean ab = new AtomicBoolean();
                        synchronized (fEnabledMutex) {
                            // Publishing the fresh flag and this thread lets a later updateReport
                            // flag this build and lets cancelPendingUpdates interrupt it.
                            fInterruptMatlab = ab;
                            fRequestThread = Thread.currentThread();
                        }
                        ab.set(false);
                        
                        // When an entry point is invisible or none exist, the report is cleared to
                        // null and listeners are still notified.
                        if (fInvisibleEntryPoint || fEntryPoints.getFiles().isEmpty()) {
                            synchronized (fEnabledMutex) {
                                fRequestThread = null;
                            }
                            setReportModel(null);
                        } else {
                            // The build receives the interrupt flag ab. A null result leaves the
                            // previous report in place, but listeners are still notified.
                            ScreenerReportModel newModel = DefaultScreenerReportModel.build(getEntryPointFiles(),
                                                                                            getCurrentScreenerTarget(),
                                                                                            fFunctionSupport, ab);
                            synchronized (fEnabledMutex) {
                                fRequestThread = null;
                            }
                            if (newModel != null) {
                                setReportModel(newModel);
                            }
                        }

                        // Notify on EDT
                        MJUtilities.runOnEventDispatchThread(new Runnable() {
                            public void run() {
                                fChangeListeners.stateChanged(new ChangeEvent(ProjectScreenerModel.this));
                                fRunMulticaster.getProxyDispatcher().screenerUpdateFinishing(ProjectScreenerModel.this);
                            }
                        });
                        
                        // Run the callback
                        if (runOnComplete != null) {
                            // The callback runs on the build thread, not the event dispatch
                            // thread, and may run before the notifications posted above.
                            runOnComplete.run();
                        }
                    }
                });
            }
        });
    }

    public void addScreenerRunListener(ScreenerRunListener listener) {
        fRunMulticaster.addObserver(listener);
    }

    public void removeScreenerRunListener(ScreenerRunListener listener) {
        fRunMulticaster.removeObserver(listener);
    }

    private List<File> getEntryPointFiles() {
        return new ArrayList<File>(fEntryPoints.getFiles());
    }

    /**
     * Order of precedence: predefined target, then the HDL coder target, fixed point, GPU, then
     * the artifact parameter. For example, with none of the earlier cases matching,
     * "option.target.artifact.mex.instrumented" gives MEX, and any other artifact gives C.
     */
    public @NotNull ScreenerTarget getCurrentScreenerTarget() {
        if (fTarget != null) {
            return fTarget;
        }

        if (fConfiguration.getTarget().getKey().equals("target.matlab.hdlcoder")) {
            return ScreenerTarget.HDL;
        } else if (isFixedPointProfile()) {
            return ScreenerTarget.FIXED_POINT;
        } else if (Utilities.isGpuCoderEnabled(fConfiguration)) {
            return ScreenerTarget.GPU;
        } else {
            switch(fConfiguration.getParamAsString("param.artifact")) {
                case "option.target.artifact.mex":
                    return ScreenerTarget.MEX;
                case "option.target.artifact.mex.instrumented":
                    return ScreenerTarget.MEX;
                default:
                    return ScreenerTarget.C;
            }
        }
    }

    /**
     * Fixed point applies only to unified targets, where it depends on the app model's generic
     * artifact or its fixed-point step flag.
     */
    private boolean isFixedPointProfile() {
        if (!UnifiedTargetFactory.isUnifiedTarget(fConfiguration.getTarget())) {
            return false;
        }

        assert fCoderAppModel != null : "The unified target should have a CoderApp attached";
        return fCoderAppModel.getGenericArtifact() == GenericArtifact.FIXED_POINT ||
               fCoderAppModel.isFixedPointStepEnabled();
    }

    private FileSystemListener createFileSystemListener() {
        return new FileSystemListener() {
            public void fileCreated(File file) {
                updateFromFileChange(file);
            }
            public void fileMoved(File oldFile, File newFile) {
                // The new path is checked only when the old one did not match, so a move triggers
                // at most one forced update.
                if (!updateFromFileChange(oldFile)) {
                    updateFromFileChange(newFile);
                }
            }
            public void fileDeleted(File file) {
                updateFromFileChange(file);
            }
            public void fileChanged(File file) {
                updateFromFileChange(file);
            }
        };
    }

    /**
     * Returns whether the file is in the current trigger set, and forces an update when it is.
     * Paths are compared through File.equals, so the same file written as a different path does
     * not match.
     */
    private boolean updateFromFileChange(File file) {
        Set<File> updateTriggerFiles = fUpdateTriggerFiles;
        boolean update = updateTriggerFiles != null && updateTriggerFiles.contains(file);
        if (update) {
            updateAll(true);
        }
        return update;
    }

    private ScreenerReportModel createDummyScreenerModel() {
        // Built from the current entry points and target without calling into MATLAB.
        return new DummyScreenerReportModel(getEntryPointFiles(), getCurrentScreenerTarget(), fFunctionSupport);
    }

    /**
     * screenerUpdateStarting is posted near the start of each updateReport that proceeds past the
     * enable checks, and screenerUpdateFinishing after each completed build job.
     */
    public interface ScreenerRunListener {
        /**
         * This callback will be executed on the Event Dispatch Thread
         */
        void screenerUpdateStarting(ProjectScreenerModel model);

        /**
         * This callback will be executed on the Event Dispatch Thread
         */
        void screenerUpdateFinishing(ProjectScreenerModel model);
    }
} // End class ProjectScreenerModel
