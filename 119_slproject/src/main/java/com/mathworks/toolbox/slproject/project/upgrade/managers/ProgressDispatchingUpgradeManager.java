/*
 * Wraps an upgrade manager so each analyze or upgrade call runs inside a progress task started on
 * the controller, with one shared cancel action. The task of the running call sits in an atomic
 * reference. A listener registered on the wrapped manager reads it on each status update to show
 * the file name and a fraction done. The cancel action marks that task as cancelling before
 * cancelling the wrapped manager. The reference is cleared and the task closed when the call ends,
 * whether it returns or throws.
 */
package com.mathworks.toolbox.slproject.project.upgrade.managers;

import com.mathworks.toolbox.shared.computils.progress.Cancellable;
import com.mathworks.toolbox.shared.computils.progress.DefinitionBuilder;
import com.mathworks.toolbox.shared.computils.progress.MutableProgressTask;
import com.mathworks.toolbox.shared.computils.progress.ProgressController;
import com.mathworks.toolbox.shared.computils.progress.ProgressTaskDefinition;
import com.mathworks.toolbox.slproject.project.upgrade.UpgradeManager;
import com.mathworks.toolbox.slproject.project.upgrade.util.AbstractUpgradeManagerListener;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.io.File;
import java.util.Collection;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A decorator for {@link UpgradeManager} that will offer progress information to the given
 * {@link ProgressController}
 */
public class ProgressDispatchingUpgradeManager extends UpgradeManagerDecorator {

    private final ProgressController fProgressController;
    private final Cancellable fCancellable;
    /**
     * Holds the task of whichever analyze or upgrade call is running, null otherwise; read by the
     * cancel action and the status listener.
     */
    private final AtomicReference<MutableProgressTask> fCurrentAnalysis = new AtomicReference<MutableProgressTask>();

    public ProgressDispatchingUpgradeManager(ProgressController progressController,
                                             final UpgradeManager upgradeManager) {
        super(upgradeManager);
        fProgressController = progressController;
        // One cancel action shared by every task started here and by cancel(), so cancelling from
        // the progress task or through this manager takes the same steps.
        fCancellable = new Cancellable() {
            @Override
            public void cancel() {
                final MutableProgressTask progressTask = fCurrentAnalysis.get();
                if (progressTask != null) {
                    progressTask.cancel();
                    progressTask.setMessage(SlProjectResources.getUpgradeString("project.upgrade.cancelling.lowCap"));
                }
                // The wrapped manager is cancelled even when no task is running.
                upgradeManager.cancel();
            }
        };
        // Registered on the wrapped manager itself, not through this decorator, and no reference
        // to it is kept here.
        registerListener(upgradeManager);
    }

    @Override
    public void analyze(Collection<File> files) throws Exception {
        final ProgressTaskDefinition definition = new DefinitionBuilder(SlProjectResources.getUpgradeString("project.upgrade.analyzing")).create();
        final MutableProgressTask progressTask = fProgressController.startTask(definition, fCancellable);
        fCurrentAnalysis.set(progressTask);
        try {
            super.analyze(files);
        } finally {
            // Clears the reference only if it still holds this call's task, so a task set by a
            // later call is left in place.
            fCurrentAnalysis.compareAndSet(progressTask, null);
            progressTask.close();
        }
    }

    @Override
    public void upgrade(Collection<File> files) throws Exception {
        final ProgressTaskDefinition definition = new DefinitionBuilder(SlProjectResources.getUpgradeString("project.upgrade.upgrading")).create();
        final MutableProgressTask progressTask = fProgressController.startTask(definition, fCancellable);
        fCurrentAnalysis.set(progressTask);
        try {
            super.upgrade(files);
        } finally {
            fCurrentAnalysis.compareAndSet(progressTask, null);
            progressTask.close();
        }
    }

    @Override
    public void cancel() {
        fCancellable.cancel();
    }

    private void registerListener(UpgradeManager upgradeManager) {
        upgradeManager.addListener(new AbstractUpgradeManagerListener() {

            // Counts status updates for the task held in fCountedTask; reset to zero when a
            // different task appears.
            private AtomicInteger fCount = new AtomicInteger(0);
            private MutableProgressTask fCountedTask;

            @Override
            public void statusUpdated(File file, int filesToProcess, boolean analysis) {
                final MutableProgressTask progressTask = fCurrentAnalysis.get();
                if (progressTask != null) {
                    if (progressTask != fCountedTask) {
                        fCountedTask = progressTask;
                        fCount.set(0);
                    }
                    progressTask.setMessage(file.getName());
                    // Progress is (updates so far - 1) / filesToProcess: with 4 files the first
                    // update shows 0 and the third shows 0.5.
                    progressTask.setProgress(((fCount.incrementAndGet() - 1.0) / filesToProcess));
                }
            }
        });
    }
}
