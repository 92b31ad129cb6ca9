/*
 * Base for commands run on the shared LocalScheduler's executor: each gets a random UUID, can be
 * registered in the scheduler's command map, and moves through submit, call and onRun. Lifecycle
 * flags guarded by the object's lock record submission, start, cancellation and destruction.
 * Subclasses set fStartedRunning inside onRun, and getState derives a state string from these
 * flags together with the Future stored on submit.
 */
package com.mathworks.toolbox.distcomp.local;

import com.mathworks.toolbox.distcomp.remote.util.StreamRedirector;

import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

/**
 * Abstract super-class for encapsulated scheduler, job, task operations.
 * These commands are submitted to the scheduler for execution.
 */
public abstract class AbstractLocalCommand implements Callable<Object> {
    // Local state names
    static final String QUEUED_STATE = "queued";
    static final String RUNNING_STATE = "running";
    static final String FINISHED_STATE = "finished";
    static final String FAILED_STATE = "failed";
    static final String CANCELLED_STATE = "finished";
    static final String DESTROYED_STATE = "destroyed";
    static final String UNKNOWN_STATE = "unavailable";

    private LocalScheduler fScheduler;
    private StreamRedirector fRedirector;

    protected Future fFuture;

    protected boolean fSubmitted = false;
    protected boolean fDispatched = false;
    protected boolean fStartedRunning = false;
    protected boolean fCancelled = false;
    protected boolean fDestroyed = false;

    protected UUID fUUID;

    protected AbstractLocalCommand() {
        super();
        fScheduler = LocalScheduler.getInstance();
        fRedirector = StreamRedirector.getInstance();
        fUUID = UUID.randomUUID();
    }

    protected static AbstractLocalCommand addCommandToScheduler(AbstractLocalCommand command) {
        command.getScheduler().addCommand(command.getUUID(), command);
        return command;
    }

    public UUID getUUID() {
        return fUUID;
    }

    // State inquiries
    public synchronized boolean isSubmitted() {
        return fSubmitted;
    }

    public synchronized boolean isCancelled() {
        return fCancelled;
    }

    public synchronized boolean hasStartedRunning() {
        return fStartedRunning;
    }

    public synchronized boolean isRunning() {
        // Before a subclass marks itself started this is false whatever the Future says.
        return fStartedRunning ? !fFuture.isDone() : false;
    }

    public synchronized boolean isDone() {
        // A command that was never submitted never reports done.
        return fSubmitted ? fFuture.isDone() : false;
    }

    public synchronized boolean isDestroyed() {
        return fDestroyed;
    }

    public LocalScheduler getScheduler() {
        return fScheduler;
    }

    public StreamRedirector getStreamRedirector() {
        return fRedirector;
    }

    public synchronized void submit() {
        // Submission happens at most once and never after cancel or destroy; later calls are
        // ignored, so fFuture keeps the first Future.
        if (!fDestroyed && !fCancelled && !fSubmitted) {
            fFuture = getScheduler().submit(this);
            fSubmitted = true;
        }
    }

    public synchronized boolean cancel() {
        fCancelled = true;
        // Before submission this only sets the flag, which then blocks submit; after submission
        // the Future is cancelled with interruption, so a running onRun can end with
        // InterruptedException.
        return fSubmitted ? fFuture.cancel(true) : true;
    }

    public synchronized void destroy() {
        if (fSubmitted) {
            cancel();
        }
        // After removal getCommand and getAllCommands no longer return this command; removing a
        // command that was never registered is harmless.
        getScheduler().removeCommand(fUUID);
        fDestroyed = true;
    }

    public Object call() throws Exception {
        synchronized (this) {
            // The flag is set under the lock so that two concurrent calls cannot both pass the
            // assertion.
            assert !fDispatched : "Trying to run an AbstractLocalCommand twice";
            fDispatched = true;
        }
        return onRun();
    }

    public abstract Object onRun() throws Exception;

    public synchronized String getState() {
        // Checks run in this order, so a command cancelled or destroyed before it started still
        // reports queued, and a started command that was cancelled reports the cancelled value
        // rather than destroyed or finished.
        if (!hasStartedRunning()) {
            return QUEUED_STATE;
        }
        else if (isRunning()) {
            return RUNNING_STATE;
        }
        else if (isCancelled()) {
            return CANCELLED_STATE;
        }
        else if (isDestroyed()) {
            return DESTROYED_STATE;
        }
        else if (isDone()) {
            return FINISHED_STATE;
        }
        return UNKNOWN_STATE;
    }
}
