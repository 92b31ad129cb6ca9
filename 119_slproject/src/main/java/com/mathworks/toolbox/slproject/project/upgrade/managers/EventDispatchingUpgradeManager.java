/*
 * Wraps another upgrade manager and tells its own listeners when analysis or upgrade starts and
 * finishes, when a check selection changes, and as each file is processed. Each analyze or upgrade
 * call creates a new inner runner listener that holds the call's file count. That listener is
 * attached to the delegate right after the start events and detached at the end, and it turns
 * per-file runner callbacks into statusUpdated events. Listeners are registered both with the
 * delegate and in a local list, and only the local list receives the events fired here.
 */
package com.mathworks.toolbox.slproject.project.upgrade.managers;

import com.mathworks.toolbox.slproject.project.upgrade.UpgradeManager;
import com.mathworks.toolbox.slproject.project.upgrade.check.Check;
import com.mathworks.toolbox.slproject.project.upgrade.check.CheckRunner;
import com.mathworks.util.Disposable;

import java.io.File;
import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A decorator for {@link UpgradeManager} that fires notification events on its registered
 * listeners for analysis, upgrade, check selection and per-file status changes.
 */
public class EventDispatchingUpgradeManager extends UpgradeManagerDecorator implements Disposable {

    /**
     * Copy-on-write list, so the fire loops and dispose iterate a snapshot; a listener added or
     * removed during a loop only affects later loops.
     */
    private final Collection<UpgradeManager.Listener> fListeners = new CopyOnWriteArrayList<UpgradeManager.Listener>();

    public EventDispatchingUpgradeManager(UpgradeManager upgradeManager) {
        super(upgradeManager);
    }

    @Override
    public void analyze(Collection<File> files) throws Exception {
        // The file count is fixed here and sent as filesToProcess in every status event of this
        // run; for 3 files each event reports 3.
        final CheckRunnerListener runnerListener = new CheckRunnerListener(files.size());
        fireAnalysisStartedEvent(runnerListener);
        try {
            super.analyze(files);
        } finally {
            // Once the delegate returns or throws, listeners get analysisFinished. The runner listener
            // is then detached, so later runs do not report through it.
            fireAnalysisFinishedEvent(runnerListener);
        }
    }

    @Override
    public void upgrade(Collection<File> files) throws Exception {
        final CheckRunnerListener runnerListener = new CheckRunnerListener(files.size());
        fireUpgradeStartedEvent(runnerListener);
        try {
            super.upgrade(files);
        } catch (Exception e) {
            // A failed upgrade only detaches the runner listener. upgradeFinished is not sent, as
            // its listeners go on to run the final actions; the caller handles the failure.
            removeRunnerListener(runnerListener);
            throw e;
        }
        // Reached only when the delegate returned normally; this also detaches the runner
        // listener.
        fireUpgradeFinishedEvent(runnerListener);
    }

    @Override
    public void setCheck(Check check, boolean selected) {
        super.setCheck(check, selected);
        // Fired after the delegate has applied the change, so listeners that query the checks see
        // the new selection.
        fireChecksSelectionChangedEvent();
    }

    @Override
    public void addListener(Listener listener) {
        super.addListener(listener);
        // A listener added twice is stored twice here and gets each event twice.
        fListeners.add(listener);
    }

    @Override
    public void removeListener(Listener listener) {
        super.removeListener(listener);
        fListeners.remove(listener);
    }

    private void fireAnalysisStartedEvent(CheckRunnerListener listener) {
        for (Listener defaultListener : fListeners) {
            defaultListener.analysisStarted();
        }
        // Attached after the start events, so every listener hears analysisStarted before any
        // status update of the run.
        addRunnerListener(listener);
    }

    private void fireAnalysisFinishedEvent(CheckRunnerListener listener) {
        for (Listener defaultListener : fListeners) {
            defaultListener.analysisFinished();
        }
        removeRunnerListener(listener);
    }

    private void fireUpgradeStartedEvent(CheckRunnerListener listener) {
        for (Listener defaultListener : fListeners) {
            defaultListener.upgradeStarted();
        }
        addRunnerListener(listener);
    }

    private void fireUpgradeFinishedEvent(CheckRunnerListener listener) {
        for (Listener defaultListener : fListeners) {
            defaultListener.upgradeFinished();
        }
        removeRunnerListener(listener);
    }

    private void fireChecksSelectionChangedEvent() {
        for (Listener defaultListener : fListeners) {
            defaultListener.checksSelectionChanged();
        }
    }

    private void fireStatusUpdatedEvent(File file, int filesToProcess, boolean analysis) {
        for (Listener defaultListener : fListeners) {
            defaultListener.statusUpdated(file, filesToProcess, analysis);
        }
    }

    /**
     * Unregisters every locally known listener from this manager and the delegate; removeListener
     * changes fListeners inside the loop, and the copy-on-write snapshot keeps the loop going over
     * the original members.
     */
    @Override
    public void dispose() {
        for (final Listener listener : fListeners) {
            removeListener(listener);
        }
    }

    /**
     * Per-run bridge from check runner callbacks to statusUpdated: check and analysis callbacks
     * send analysis=true, fix and upgrade callbacks send analysis=false, each with the run's file
     * count.
     */
    private class CheckRunnerListener implements CheckRunner.Listener {

        private final int fNFiles;

        private CheckRunnerListener(int nFiles) {
            fNFiles = nFiles;
        }

        @Override
        public void runningCheckOn(File file) {
            fireStatusUpdatedEvent(file, fNFiles, true);
        }

        @Override
        public void runningFixOn(File file) {
            fireStatusUpdatedEvent(file, fNFiles, false);
        }

        @Override
        public void ranAnalysisOn(File file) {
            fireStatusUpdatedEvent(file, fNFiles, true);
        }

        @Override
        public void ranUpgradeOn(File file) {
            fireStatusUpdatedEvent(file, fNFiles, false);
        }
    }
}
