package com.mathworks.toolbox.distcomp.mjs.workunit;

import com.mathworks.toolbox.distcomp.mjs.Logger;
import com.mathworks.toolbox.distcomp.mjs.core.task.CoreTask;
import com.mathworks.toolbox.distcomp.mjs.core.task.Result;
import com.mathworks.toolbox.distcomp.mjs.core.task.State;
import com.mathworks.toolbox.distcomp.mjs.core.task.remote.SerializableTask;
import com.mathworks.toolbox.distcomp.mjs.core.worker.Worker;
import com.mathworks.toolbox.distcomp.mjs.storage.StorageException;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.io.IOException;
import java.util.function.Consumer;

/**
 * A single execution attempt of a {@code Task}.  A {@code TaskAttempt} is a more accessible view of the execution
 * state of a {@code Task}, which does not include the {@code Task}'s inputs and outputs.
 */
public final class TaskAttempt implements SerializableTask, CoreTask.EventListener {

    /**
     * Supplies the current TaskImpl on each call. TaskAttempt keeps no reference to the task
     * itself, so each read sees whatever the supplier loads at that moment.
     */
    public interface TaskSupplier {
        TaskImpl get() throws StorageException;
    }

    private final TaskSupplier fTaskSupplier;
    private final TaskAttemptIdentifier fIdentifier;
    private final long fTaskNum;
    private final long fJobNum;

    /**
     * Not final because init assigns it after the constructor has run. Volatile so the assigned
     * CoreTask is visible to other threads.
     */
    private volatile CoreTask fCoreTask;

    /**
     * Built in two steps so that CoreTask receives this only after every final field is set.
     * Passing this from inside the constructor would hand the listener a partly built object.
     */
    public static TaskAttempt create( TaskSupplier taskSupplier,
                                      TaskAttemptIdentifier identifier,
                                      long taskNum,
                                      long jobNum,
                                      String user ) {
        TaskAttempt taskAttempt = new TaskAttempt( taskSupplier, identifier, taskNum, jobNum );
        taskAttempt.init( user );
        return taskAttempt;
    }

    private TaskAttempt( TaskSupplier taskSupplier,
                         TaskAttemptIdentifier identifier,
                         long taskNum,
                         long jobNum ) {
        fTaskSupplier = taskSupplier;
        fIdentifier = identifier;
        fTaskNum = taskNum;
        fJobNum = jobNum;
    }

    private void init( String user ) {
        fCoreTask = new CoreTask( user, this );
    }

    public TaskAttemptIdentifier getIdentifier() {
        return fIdentifier;
    }

    /**
     * Check whether the given identifier matches this.
     * @param identifier Candidate identifier.
     * @return True if this identifier matches the candidate, false otherwise.
     */
    public boolean matches( TaskAttemptIdentifier identifier ) {
        return fIdentifier.equals( identifier );
    }

    public long getTaskNum() {
        return fTaskNum;
    }

    /**
     * Cancel this task attempt.
     */
    @Override
    public void cancel() {
        fCoreTask.cancel();
    }

    /**
     * Register a listener to call on cancellation.
     * @param listener Listener to call on cancellation.
     */
    @Override
    public void addCancelListener( Runnable listener ) {
        fCoreTask.addCancelListener( listener );
    }

    /**
     * Get the user who requested this task.
     * @return User who requested the task.
     */
    @Override
    public String getUser() {
        return fCoreTask.getUser();
    }

    /**
     * Query the current state of this task attempt.
     * @return Current state.
     */
    @Override
    public State getState() {
        return fCoreTask.getState();
    }

    /**
     * Inform this task attempt that its user-level execution has started.
     * @param worker Assigned worker.
     */
    @Override
    public void executionStarted( Worker worker ) {
        fCoreTask.executionStarted( worker );
    }

    /**
     * Inform this task attempt that its user-level execution has finished.
     * @param result Execution result.
     */
    @Override
    public void executionFinished( Result result ) {
        fCoreTask.executionFinished( result );
    }

    /**
     * Inform this task attempt that its user-level execution has failed.
     * @param error Description of the error.
     */
    @Override
    public void executionFailed( String error ) {
        fCoreTask.executionFailed( error );
    }

    /**
     * Get information about this task attempt's execution.
     * @return Execution information.
     * @throws IOException In case of I/O errors.
     */
    @Override
    public MatlabTaskExecutionData getExecutionInfo() throws IOException {
        // Loads a fresh snapshot on every call. A storage failure is rethrown as IOException, the
        // only checked exception this method declares.
        TaskImpl taskSnapshot;
        try {
            taskSnapshot = fTaskSupplier.get();
        } catch( StorageException e ) {
            throw new IOException( e );
        }
        return taskSnapshot.getExecutionInfo( fIdentifier );
    }

    /**
     * Inform this object that the containing task has started.
     * @param worker Worker assigned to the task.
     */
    @Override
    public void taskStarted( Worker worker ) {
        notifyTask( task -> task.taskStarted( fIdentifier, worker ) );
    }

    /**
     * Inform this object that the containing task has finished.
     * @param result Execution result.
     */
    @Override
    public void taskFinished( Result result ) {
        notifyTask( task -> task.taskFinished( fIdentifier, result ) );
    }

    /**
     * Inform this object that the containing task has failed.
     * @param error Description of the error.
     */
    @Override
    public void taskFailed( String error ) {
        notifyTask( task -> task.taskFailed( fIdentifier, error ) );
    }

    /**
     * Inform this object that the containing task has been cancelled.
     */
    @Override
    public void taskCancelled() {
        notifyTask( task -> task.taskCancelled( fIdentifier ) );
    }

    /**
     * A failed load is logged and the notification is dropped. Task events therefore never throw
     * back to the caller.
     */
    private void notifyTask( Consumer<TaskImpl> notification ) {
        final TaskImpl taskImpl;
        try {
            taskImpl = fTaskSupplier.get();
        } catch( StorageException e ) {
            Logger.log( DistcompLevel.ONE, this, "Failed to notify task", e );
            return;
        }
        notification.accept( taskImpl );
    }

    @Override
    public String toString() {
        // Example: task 3 of job 7, attempt 1, prints "Task 3 of Job 7 (attempt 1)".
        return "Task " + fTaskNum + " of Job " + fJobNum + " " + fIdentifier;
    }

}
