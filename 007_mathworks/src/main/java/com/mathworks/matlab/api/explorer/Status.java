package com.mathworks.matlab.api.explorer;

import com.mathworks.util.Holder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.SwingUtilities;

/**
 * The Status object tracks the status of an operation that may require completion in
 * the future. It is created when the item is created and is not cancelled nor completed.
 * This class allows for adding many completion and or cancellation runnables as listeners.
 * Listeners added before the status finishes will be executed on the EDT.
 * Implementations of {@link FileSystem} api may choose when to cancel operations and when
 * not to cancel operations. Clients should choose a suitable approach to dealing with this
 * lack of completion. In particular, clients should be sure to listen for cancellation and
 * execute cleanup code as appropriate.
 *                                                                         
 */
public final class Status {

    // list modifications should go through addCompletionOrCancellationRunnable
    private final List<Runnable> fCompletionRunnables;

    private final Object fLock;

    private final CountDownLatch fLatch;

    private final String fLabel;

    private final boolean fHeavy;

    private boolean fIsCompleted;

    private boolean fIsCanceled;

    private boolean fIsCancelRequested;

    private AtomicBoolean fIsCanceledDueToError = new AtomicBoolean();

    /**
     * This shared instance starts out completed. Runnables added to it run at once on the calling
     * thread, and calls to markCompleted or markSuccessfullyCanceled on it change nothing.
     */
    public final static Status COMPLETED = new Status(null, false, true);

    public Status() {
        this(null, false);
    }

    public Status(String label, boolean heavy) {
        this(label, heavy, false);
    }

    public Status(List<Status> children) {
        // A label is kept only when there is exactly one child. The parent is heavy if any child
        // is heavy.
        this(children.size() == 1 ? children.get(0).getLabel() : null, isAnyHeavy(children), false);
        fIsCanceledDueToError = new AtomicBoolean(false);
        // An empty child list means there is nothing to wait for, so the parent completes
        // immediately.
        if (children.isEmpty()) {
            markCompleted();
        } else {
            // Each child's runnable decrements this counter, whether the child completed or was
            // canceled. The parent is marked completed, never canceled, once every child has
            // finished either way.
            final Holder<Integer> counter = new Holder<>();
            counter.set(children.size());
            //set counter and wait for all children to complete
            for (Status next : children) {
                next.addCompletionOrCancellationRunnable(new Runnable() {
                    @Override
                    public void run() {
                        // Child runnables can run on the EDT or on the thread that registered
                        // them, so the decrement is synchronized to keep the count exact.
                        synchronized (counter) {
                            counter.set(counter.get() - 1);
                            if (counter.get() == 0) {
                                //this instance will be marked complete once all children have completed
                                markCompleted();
                            }
                        }
                    }
                });
            }
        }
    }

    private Status(String label, boolean heavy, boolean alreadyCompleted) {
        fLabel = label;
        fHeavy = heavy;
        fCompletionRunnables = new ArrayList<>();
        fIsCompleted = alreadyCompleted;
        fLatch = new CountDownLatch(1);
        fLock = new Object();
    }

    private static boolean isAnyHeavy(List<Status> status) {
        for (Status next : status) {
            if (next.isHeavy()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Return true if the work associated with this object consumes extensive resources.
     * In these cases, if possible, a user interface element should block user operations
     * so as not to slow down the system more and/or provide other system integrity.
     */
    public boolean isHeavy() {
        return fHeavy;
    }

    /**
     * Return a label to display for this object.
     * Note: MAY be null.
     */
    public String getLabel() {
        return fLabel;
    }

    public boolean isCompleted() {
        synchronized (fLock) {
            return fIsCompleted;
        }
    }

    public boolean isSuccessfullyCanceled() {
        synchronized (fLock) {
            return fIsCanceled;
        }
    }

    /**
     * Cancellation request should be handled as best effort. It may be denied and it may not happen 
     * in any particular format. A best practice would be for cancellation request to be handled by 
     * clients like this:
    
     if(cancelRequest && partial save not allowed) {
     // nuke
     } else {
        save(true);
     }
     */
    public void requestCancellation() {
        synchronized (fLock) {
            // After the status has finished, a cancellation request is ignored.
            if (!fIsCanceled && !fIsCompleted) {
                fIsCancelRequested = true;
            }
        }
    }

    /**
     * Similar to requestCancellation() but this sets the canceledDueToError boolean 
     */
    public void requestErrorCancellation() {
    	// The error flag is set before the request, so it stays true even if the request is
    	// ignored because the status already finished.
    	fIsCanceledDueToError.set(true);
    	requestCancellation();
    }    
    
    public boolean isCancellationRequested() {
        synchronized (fLock) {
            return fIsCancelRequested;
        }
    }

    /**
     * Returns true if Status has been canceled due to an error and a user
     * has not used the cancellation button to stop an operation
     */
    public boolean isCanceledDueToError() {
    	return fIsCanceledDueToError.get();
    }
    
    /**
     * Register code to run once this status is completed or canceled. If the status
     * is already completed or canceled, the code is run immediately on the calling thread; otherwise
     * it is run later on the EDT. The runnables should not be long running.
     * NOTE: the call may be blocked waiting for any previous code to be executed --
     * performing heavy operations in response to this event may slow down other operations.
     */
    public void addCompletionOrCancellationRunnable(Runnable code) {
        synchronized (fLock) {
            fCompletionRunnables.add(code);
            if (fIsCompleted || fIsCanceled) {
                // The runnable runs while fLock is held, so a slow runnable blocks every other
                // caller of this status.
                code.run();
                // Removing the runnable ensures it is never run a second time by markFinished.
                fCompletionRunnables.remove(code);
            }
        }
    }

    public void markCompleted() {
        markFinished(false);
    }

    public void markSuccessfullyCanceled() {
        markFinished(true);
    }

    private void markFinished(boolean canceled) {
        // The runnables are copied under the lock and dispatched after releasing it, so listeners
        // see the final state and do not run while the lock is held.
        List<Runnable> runnables = new ArrayList<Runnable>();
        synchronized (fLock) {
            // Only the first call to markCompleted or markSuccessfullyCanceled takes effect. Later
            // calls do nothing.
            if (!fIsCompleted && !fIsCanceled) {
                if (canceled) {
                    fIsCanceled = true;
                } else {
                    fIsCompleted = true;
                }
                runnables.addAll(fCompletionRunnables);
                // The latch is released only on this first transition.
                fLatch.countDown();
                fCompletionRunnables.clear();
            }
        }
        for (Runnable next : runnables) {
            // invokeLater is used even when already on the EDT, so runnables always run later, in
            // the order they were registered.
            SwingUtilities.invokeLater(next);
        }
    }
}
