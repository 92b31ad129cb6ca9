/*
 * Shows a progress dialog inside a root pane container while foreground (non-background) tasks of
 * a ProgressController run, and hides it a set delay after the last one finishes. newInstance
 * builds the object and then registers its inner listener with the controller. The listener's
 * callbacks arrive on the controller's threads and pass UI work to an update executor built over
 * the event dispatch thread, where the dialog is created lazily, refreshed and later disposed. A
 * one-shot Swing timer performs the delayed hide, and any new start or running update stops it, so
 * the dialog stays up between back-to-back tasks. Cancel clicks reach the current task through the
 * supplied executor, and dispose unregisters the listener and blocks later updates.
 */
package com.mathworks.toolbox.shared.computils.progress.widgets;

import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.shared.computils.dialogs.ProgressBarDialog;
import com.mathworks.toolbox.shared.computils.progress.Cancellable;
import com.mathworks.toolbox.shared.computils.progress.ProgressController;
import com.mathworks.toolbox.shared.computils.progress.ProgressTask;
import com.mathworks.toolbox.shared.computils.progress.ProgressTaskDefinition;
import com.mathworks.toolbox.shared.computils.progress.ProgressTaskListener;
import com.mathworks.toolbox.shared.computils.progress.ProgressTaskState;
import com.mathworks.toolbox.shared.computils.threads.EventDispatchExecutor;
import com.mathworks.toolbox.shared.computils.threads.UpdateExecutor;
import com.mathworks.toolbox.shared.computils.types.Retriever;
import com.mathworks.util.Disposable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.RootPaneContainer;
import javax.swing.Timer;

/**
 * A progress affordance that displays a progress bar while foreground
 * tasks run.
 * This affordance adds itself to the {@link ProgressController} provided
 * at construction time and removes itself at disposal time.
 */
public class TimedProgressAffordance implements Disposable {
    /**
     * Task that the dialog's cancel button acts on. It is set on each dialog update and read on
     * the cancellation executor's thread, so it is atomic. It is null when the shown task is not
     * cancellable.
     */
    private final AtomicReference<Cancellable> fCancellationListenerRef = new AtomicReference<>();
    private final Retriever<RootPaneContainer> fRootPaneContainerRetriever;
    private final ProgressBarDialog.CancellationListener fCancelListener;
    private final Timer fHideDialogTimer;
    /**
     * Copy-on-write, so listeners can be added or removed from any thread while the dialog code
     * iterates over them.
     */
    private final Collection<ProgressBarDialogListener> fListeners = new CopyOnWriteArrayList<>();
    private final ProgressTaskListener fProgressTaskListener;
    private final ProgressController fProgressController;
    private final Runnable fOnDispose;

    /**
     * Set last in dispose. Queued update runnables and getProgressDialog check it, so no dialog is
     * shown after disposal.
     */
    private boolean fIsDisposed;
    /**
     * The dialog currently shown, or null when there is none. It is created on the first update,
     * and hideProgressDialog disposes it and clears it.
     */
    private ProgressBarDialog fProgressBarDialog;

    /**
     * @param rootPaneContainerRetriever A {@link Retriever} that returns the
     * instance of {@link RootPaneContainer} within which a progress bar will be displayed.
     * @param progressController The progress controller that this progress affordance will listen to.
     * @param executor Executor used to handle cancellation.
     * @param hideDialogDelay The time in {@code ms} after which the dialog is hidden when the task
     * terminates.
     * @return An initialized affordance.
     */
    public static TimedProgressAffordance newInstance(Retriever<RootPaneContainer> rootPaneContainerRetriever,
            final ProgressController progressController, Executor executor, int hideDialogDelay) {
        final TimedProgressAffordance progressAffordance = new TimedProgressAffordance(rootPaneContainerRetriever,
                progressController, executor, hideDialogDelay);
        // Registering only after construction means the controller never sees a listener whose
        // enclosing object is still being built.
        progressController.addListener(progressAffordance.getProgressTaskListener());
        return progressAffordance;
    }
    
    private TimedProgressAffordance(Retriever<RootPaneContainer> rootPaneContainerRetriever,
            final ProgressController progressController, final Executor executor, int hideDialogDelay) {
        fCancelListener = new ProgressBarDialog.CancellationListener() {
            @Override
            public void cancel() {
                // The task's cancel runs on the supplied executor rather than on the caller's
                // thread. It reads the reference when it runs, so a task cleared in the meantime
                // is not cancelled.
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        final Cancellable cancellable = fCancellationListenerRef.get();
                        if (cancellable != null) {
                            cancellable.cancel();
                        }
                    }
                });
                // Stops any pending delayed hide at once, without waiting for the executor to run
                // the cancellation.
                fHideDialogTimer.stop();
            }};

        fRootPaneContainerRetriever = rootPaneContainerRetriever;
        fOnDispose = new Runnable() {
            @Override
            public void run() {
                // Removes the same listener that newInstance registered.
                progressController.removeListener(fProgressTaskListener);
            }
        };
        fHideDialogTimer = new Timer(hideDialogDelay, new ActionListener() {
            @Override public void actionPerformed(ActionEvent e) {
                hideProgressDialog();
                fHideDialogTimer.stop();
            }});
        // One-shot, so each start hides once after hideDialogDelay ms, and starting again begins
        // the full delay anew.
        fHideDialogTimer.setRepeats(false);
        
        fProgressController = progressController;
        fProgressTaskListener = new ProgressBarListener();
    }

    private ProgressTaskListener getProgressTaskListener() {
        return fProgressTaskListener;
    }
    
    @Override
    @ThreadCheck(access = OnlyEDT.class) public void dispose() {
        // The dialog is hidden and the timer stopped before unregistering, and the flag is set
        // last, so updates already queued for the dispatch thread become no-ops.
        hideProgressDialog();
        fHideDialogTimer.stop();
        fOnDispose.run();
        fIsDisposed = true;
    }
    
    /**
     * Add a listener to the widget that will be notified when the progress dialog is displayed or
     * hidden. This can be used to add and remove other widgets dependent on the progress dialog.
     */
    public void addListener(ProgressBarDialogListener listener) {
        fListeners.add(listener);
    }

    /**
     * Remove a listener from the widget.
     */
    public void removeListener(ProgressBarDialogListener listener) {
        fListeners.remove(listener);
    }

    /**
     * A listener to {@link TimedProgressAffordance}. Used to add and remove other widgets dependent
     * on the progress dialog.
     */
    public interface ProgressBarDialogListener {
        void visible(ProgressBarDialog progressBarDialog);
        void hidden();
    }

    @ThreadCheck(access = OnlyEDT.class) private void hideProgressDialog() {
        if (fProgressBarDialog != null) {
            fProgressBarDialog.setVisible(false);
            fProgressBarDialog.dispose();
            fProgressBarDialog = null;
        }
        // Listeners are told the dialog is hidden on every call, even when no dialog existed, for
        // example from dispose before any task started.
        for (final ProgressBarDialogListener listener : fListeners) {
            listener.hidden();
        }
    }

    private void setProgressDialogState(ProgressTask state) {
        // Creates or re-shows the dialog. It returns null when disposed or when the retriever has
        // no container, and in that case this update is dropped.
        final ProgressBarDialog dialog = getProgressDialog();
        if (dialog == null) {
            return;
        }
        // visible is sent on every update, not just the first, so listeners get repeated calls
        // while a task runs.
        for (final ProgressBarDialogListener listener : fListeners) {
            listener.visible(dialog);
        }

        // Zero or negative progress leaves the bar at its previous value. The dialog range is 0.0
        // to 1.0, so a value of 0.4 is 40% of that range.
        if (state.getProgress() > 0) {
            dialog.setValue(state.getProgress());
        }

        final ProgressTaskDefinition definition = state.getDefinition();
        // Indefinite tasks get the circular bar and the others the linear one. The mode is chosen
        // again on each update.
        if (definition.isIndefinite()) {
            setCircular(dialog);
        } else {
            setLinear(dialog);
        }
        dialog.setCancelButtonVisible(state.isCancellable());
        // The task object itself is the cancellation target. Clearing it for a non-cancellable
        // task keeps a click from reaching that task.
        if (state.isCancellable()) {
            fCancellationListenerRef.set(state);
        } else {
            fCancellationListenerRef.set(null);
        }

        String progressMessage = definition.getDescription();
        final String message = state.getMessage();
        // A non-empty message is appended on a new line: description "Loading" with message "a.m"
        // gives "Loading:\na.m". A null or empty message leaves the description alone.
        if (message != null && message.isEmpty() == false) {
            progressMessage += ":\n" + message;
        }
        dialog.setProgressStatusLabel(progressMessage);
    }

    private class ProgressBarListener implements ProgressTaskListener {
        
        /**
         * Built over an EventDispatchExecutor. The runnables below call the EDT-only methods, so
         * they go through it rather than running on the controller's thread.
         */
        private final Executor fUpdateExecutor;
        
        ProgressBarListener() {
            fUpdateExecutor = new UpdateExecutor(new EventDispatchExecutor());
        }
        
        @Override public void taskStarted(final ProgressTask state) {
            // Background tasks are ignored throughout this listener.
            if (shouldDisplay(state)) {
                fUpdateExecutor.execute(new Runnable() {
                    @Override public void run() {
                        if (!fIsDisposed) {
                            setProgressDialogState(state);
                            // Stopping the timer cancels a hide scheduled by an earlier task's
                            // finish, so a task started within the delay keeps the dialog up.
                            fHideDialogTimer.stop();
                        }
                    }
                });
            }
        }

        @Override public void stateChanged(final ProgressTask state) {
            // Only RUNNING updates refresh the dialog. Other state changes leave it as it is.
            if (shouldDisplay(state) && state.getState().equals(ProgressTaskState.RUNNING)) {
                fUpdateExecutor.execute(new Runnable() {
                    @Override public void run() {
                        if (!fIsDisposed) {
                            setProgressDialogState(state);
                            fHideDialogTimer.stop();
                        }
                    }
                });
            }
        }

        @Override public void taskFinished(final ProgressTask state) {
            // The check reads the controller's current tasks on the calling thread. A hide is
            // scheduled only when getCurrentTasks holds no foreground task.
            if (shouldDisplay(state) && !areUnfinishedForegroundTasks()) {
                fUpdateExecutor.execute(new Runnable() {
                    @Override public void run() {
                        if (!fIsDisposed) {
                            // Hiding waits hideDialogDelay ms rather than happening at once. A
                            // start or running update before then stops the timer.
                            fHideDialogTimer.start();
                        }
                    }
                });
            }
            }

        /**
         * Cancellation by itself causes no dialog change here.
         */
        @Override public void taskCancelled(ProgressTask state) {
            }

        /**
         * True as soon as any current task is not background, and false for an empty task list.
         */
        private boolean areUnfinishedForegroundTasks() {
            boolean result = false;
            for (final ProgressTask runningTask : fProgressController.getCurrentTasks()) {
                if (!runningTask.getDefinition().isBackground()) {
                    result = true;
                    break;
                }
            }
            return result;
        }

        private boolean shouldDisplay(final ProgressTask state) {
            return !state.getDefinition().isBackground();
        }
    }
    
    private static void setCircular(ProgressBarDialog dialog) {
        dialog.setCircularProgressBar(true);
    }

    private static void setLinear(ProgressBarDialog dialog) {
        dialog.setCircularProgressBar(false);
    }

    @ThreadCheck(access = OnlyEDT.class) private ProgressBarDialog getProgressDialog() {
        // After dispose no dialog is created or shown, which also makes setProgressDialogState
        // return early.
        if (fIsDisposed) {
            return null;
        }
        
        if (fProgressBarDialog == null) {
            final ProgressBarDialog dialog;
            dialog = createProgressBar();
            if (dialog == null) {
                return null;
            }
            this.fProgressBarDialog = dialog;
        }
        
        // setVisible(true) runs on every update, not only right after creation.
        fProgressBarDialog.setVisible(true);
        
        return fProgressBarDialog;
    }

    @ThreadCheck(access = OnlyEDT.class) private ProgressBarDialog createProgressBar() {
        final RootPaneContainer rootPaneContainer = fRootPaneContainerRetriever.get();
        // With no container available nothing is created and this update is skipped, and the next
        // update tries again.
        if (rootPaneContainer == null) {
            return null;
        }
        final ProgressBarDialog dialog = ProgressBarDialog
                .createInternalMultilineProgressBar(rootPaneContainer, null, fCancelListener);
        // A range of 0.0 to 1.0 lets task progress fractions go straight to setValue. The bar
        // starts circular until an update picks the mode.
        dialog.setMaximum(1.0);
        dialog.setMinimum(0.0);
        setCircular(dialog);

        return dialog;
    }
}
