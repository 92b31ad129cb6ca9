/*
 * Runs a job whose single client-created task, the leading task, is copied so that one task runs
 * on each worker assigned to the job. createTask accepts exactly one task and records it as the
 * leading task. submit moves the job from state 0 to 1 and hands a new Attempt, which is a
 * scheduling unit, to the job manager. When the scheduler calls Attempt.run with workers, the job
 * moves to state 2, creates one chained copy of the leading task per extra worker and dispatches
 * all of them together. Cancelling sets the terminal state under the job lock, then fires the
 * attempt's cancel listeners and cancels the tasks.
 */
package com.mathworks.toolbox.distcomp.mjs.pml;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.resources.parallel.job;
import com.mathworks.toolbox.distcomp.mjs.Logger;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.core.scheduler.constraint.Constraint;
import com.mathworks.toolbox.distcomp.mjs.core.scheduler.constraint.RequirementsConstraint;
import com.mathworks.toolbox.distcomp.mjs.core.scheduler.resource.Resource;
import com.mathworks.toolbox.distcomp.mjs.core.scheduler.schedulingunit.Requirements;
import com.mathworks.toolbox.distcomp.mjs.core.scheduler.schedulingunit.SchedulingPriority;
import com.mathworks.toolbox.distcomp.mjs.core.scheduler.schedulingunit.SchedulingUnit;
import com.mathworks.toolbox.distcomp.mjs.core.worker.State;
import com.mathworks.toolbox.distcomp.mjs.core.worker.Worker;
import com.mathworks.toolbox.distcomp.mjs.storage.InMemoryOrNullLargeDataReader;
import com.mathworks.toolbox.distcomp.mjs.workunit.FinishedState;
import com.mathworks.toolbox.distcomp.mjs.workunit.JobExecutionOptions;
import com.mathworks.toolbox.distcomp.mjs.workunit.JobImpl;
import com.mathworks.toolbox.distcomp.mjs.workunit.JobStateException;
import com.mathworks.toolbox.distcomp.mjs.workunit.MatlabTaskExecutionData;
import com.mathworks.toolbox.distcomp.mjs.workunit.Task;
import com.mathworks.toolbox.distcomp.mjs.workunit.TaskAttempt;
import com.mathworks.toolbox.distcomp.mjs.workunit.TaskAttemptIdentifier;
import com.mathworks.toolbox.distcomp.mjs.workunit.TaskIDAndNum;
import com.mathworks.toolbox.distcomp.mjs.workunit.TaskImpl;
import com.mathworks.toolbox.distcomp.mjs.workunit.TaskInfo;
import com.mathworks.toolbox.distcomp.mjs.workunit.WorkUnitImpl;
import com.mathworks.toolbox.distcomp.mjs.workunit.WorkUnitStateException;
import com.mathworks.toolbox.distcomp.mjs.workunit.messages.CancelMessage;
import com.mathworks.toolbox.distcomp.mjs.workunit.messages.SimpleCancelMessage;
import com.mathworks.toolbox.distcomp.util.TimeProvider;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import net.jini.id.Uuid;

public abstract class SimultaneousTasksJobImpl extends JobImpl implements SimultaneousTasksJob
{
    private static final long serialVersionUID = 5140154240643419537L;

    // Represents the only task in a matlabPool job.
    private Uuid fLeadingTaskUuid;
    /**
     * Stays -1 until createTask stores the number of the leading task.
     */
    private long fLeadingTaskNum = -1;
    /**
     * Holds the number of task attempts dispatched by run, which is one per worker. It stays 0
     * before the first run, so getParallelJobSetupInfo returns null until then.
     */
    private int fNumLabs;
    private String fParallelTag = "";

    /**
     * Transient, so it is null after deserialization until createNewAttempt runs. run ignores any
     * attempt that is not equal to this one.
     */
    protected transient Attempt fCurrentAttempt;
    /**
     * Starts at 1; setSpmdEnabled asserts that only -1, 0 or 1 are stored.
     */
    private int fSpmdEnabled = 1;

    protected SimultaneousTasksJobImpl(int myID, String defaultFileDependencyDir, int schedulingPriority)
    {
        super(myID, defaultFileDependencyDir, schedulingPriority);
    }

    protected SimultaneousTasksJobImpl(int myID, String defaultFileDependencyDir,
            TimeProvider timeProvider, int schedulingPriority)
    {
        super(myID, defaultFileDependencyDir, timeProvider, schedulingPriority);
    }

    @Override
    public final boolean isLeadingTask(final Uuid taskID)
    {
        return invokeWithReadLockAndBusyState(new LockedInvocationNoException<Boolean>()
        {
            public Boolean invoke()
            {
                // A null ID gives false instead of being compared with the stored leading task ID.
                return taskID != null ? taskID.equals(fLeadingTaskUuid) : Boolean.FALSE;
            }
        });
    }

    @Override
    public Uuid getLeadingTaskID()
    {
        return invokeWithReadLockAndBusyState(new LockedInvocationNoException<Uuid>()
        {
            public Uuid invoke()
            {
                return fLeadingTaskUuid;
            }
        });
    }

    @Override
    public long getLeadingTaskNum()
    {
        return invokeWithReadLockAndBusyState(new LockedInvocationNoException<Long>()
        {
            public Long invoke()
            {
                return fLeadingTaskNum;
            }
        });
    }

    @Override
    public final int getNumLabs()
    {
        return invokeWithReadLockAndBusyState(new LockedInvocationNoException<Integer>()
        {
            public Integer invoke()
            {
                return fNumLabs;
            }
        });
    }

    @Override
    public final int getSpmdEnabled()
    {
        return invokeWithReadLockAndBusyState(new LockedInvocationNoException<Integer>()
        {
            public Integer invoke()
            {
                return fSpmdEnabled;
            }
        });
    }

    @Override
    public ParallelJobSetupInfo getParallelJobSetupInfo()
    {
        return invokeWithReadLockAndBusyState(new LockedInvocationNoException<ParallelJobSetupInfo>()
        {
            public ParallelJobSetupInfo invoke()
            {
                // Both a lab count of at least one and a non-empty tag are needed. For example, a
                // tag set before run, while fNumLabs is still 0, still yields null.
                if (fNumLabs < 1 || fParallelTag.isEmpty()) {
                    return null;
                } else {
                    return new ParallelJobSetupInfo(fParallelTag, fNumLabs);
                }
            }
        });
    }

    @Override
    public String getParallelTag()
    {
        return invokeWithReadLockAndBusyState(new LockedInvocationNoException<String>()
        {
            public String invoke()
            {
                return fParallelTag;
            }
        });
    }

    @Override
    public void setParallelTag(final String tag)
    {
        invokeWithWriteLockAndBusyStateAndStorageUpdate(new LockedInvocationNoException<Void>()
        {
            public Void invoke()
            {
                fParallelTag = tag;
                return (Void) null;
            }
        });
    }

    void clearParallelTag()
    {
        // Callers must already hold the storage-updating lock; the assert checks this only when
        // assertions are enabled.
        assert holdsLockWithStorageUpdate();
        fParallelTag = "";
    }

    @Override
    public final void rerunOrCancel(CancelMessage cancelMessage, FinishedState terminalState)
    {
        // Passes a null attempt to the abstract three-argument overload, which each subclass
        // implements.
        rerunOrCancel(cancelMessage, null, terminalState);
    }

    protected abstract void rerunOrCancel(CancelMessage cancelMessage, Attempt attemptToMatch, FinishedState terminalState);

    @Override
    public final void cancel(CancelMessage cancelMessage, FinishedState terminalState)
    {
        cancel(cancelMessage, null, terminalState);
    }

    /**
     * The state check and state change happen under the lock, while the attempt and task
     * cancellations run only after the lock is released.
     */
    protected void cancel(CancelMessage cancelMessage, Task runningTaskToExitAsAttempt, FinishedState terminalState)
    {
        Attempt currentAttempt;
        try (StateChangingLock lock = getLockStorageUpdate()) {
            // A job already in state 3 returns at once, so a repeated cancel touches neither the
            // attempt nor the tasks.
            if (fState == 3) {
                return;
            }
            // The current attempt is captured under the same lock as the state change, so the
            // attempt notified below is the one that was current when the state changed.
            setState(terminalState);
            currentAttempt = fCurrentAttempt;
        }

        // Notify anyone listening for the current attempt
        if (currentAttempt != null) {
            currentAttempt.cancel();
        }

        // Cancel all the tasks; when a running task is given, only it gets the terminal state
        if (runningTaskToExitAsAttempt != null) {
            // The given running task is cancelled with the terminal state first; the pass over all
            // tasks that follows uses FinishedState.NORMAL.
            runningTaskToExitAsAttempt.cancel(cancelMessage, terminalState);
            forEachTask(task -> task.cancel(cancelMessage, FinishedState.NORMAL));
        } else {
            forEachTask(task -> task.cancel(cancelMessage, terminalState));
        }
    }

    @Override
    public final Uuid createTask(final TaskInfo taskInfo) throws MJSException
    {
        final Task newTask;

        try (StateChangingLock lock = getLockStorageUpdate()) {
            // State 3 and state 2 reject new tasks with different exceptions; the one for state 2
            // carries the job number in its message.
            if (fState == 3) {
                throw new IncorrectStateToCreateTaskException();
            } else if (fState == 2) {
                throw new CannotAddTaskToRunningParallelJobException(fNum);
            }

            // Only one task is allowed per job; a second createTask throws the exception supplied
            // by the subclass.
            if (getTasks().length != 0) {
                throw oneTaskOnlyException();
            }

            // The task is created and read while the lock is downgraded, and the lock is then held
            // again to record the leading task.
            newTask = lock.invokeWithDowngradedLock(() -> createAndReadTask(taskInfo));

            // Recording the task's ID and number makes it the leading task that run later reads
            // and copies.
            fLeadingTaskUuid = newTask.getID();
            fLeadingTaskNum = newTask.getNum();
        }

        return newTask.getID();
    }

    protected abstract MJSException oneTaskOnlyException();

    @Override
    public void submit() throws MJSException
    {
        submit(JobExecutionOptions.DEFAULT);
    }

    @Override
    public final void submit(JobExecutionOptions jobExecutionOptions) throws MJSException
    {
        // When this check returns true, submit returns without changing the state or creating an
        // attempt.
        if (cancelIfReleaseNotSupported()) {
            return;
        }

        Attempt currentAttempt;
        try (StateChangingLock lock = getLockStorageUpdate()) {
            // Only a job in state 0 can be submitted, so a second submit throws.
            if (fState != 0) {
                throw new IncorrectJobStateForSubmitException();
            }

            fJobExecutionOptions = jobExecutionOptions;

            setState(1);

            // A job with no tasks passes straight through states 2 and 3; no attempt is created
            // and nothing is sent to the job manager.
            if (getTasks().length == 0) {
                setState(2);
                setState(3);
                return;
            }

            // Creates the attempt and resets the unfinished-task count to 1 for the single leading
            // task.
            createNewAttempt();
            currentAttempt = fCurrentAttempt;
        }

        // Called after the lock is released, with the attempt captured while it was held.
        fWorkUnitJobManager.submit(currentAttempt);
    }

    @Override
    public final void resubmit()
    {
        if (cancelIfReleaseNotSupported()) {
            return;
        }
        // Resubmission is delegated to the subclass's rerunOrCancel with FAILED as the terminal
        // state.
        rerunOrCancel(new TasksCanceledWorkerRestartedMessage(), FinishedState.FAILED);
    }

    @Override
    public MatlabTaskExecutionData.SimultaneousTasksJobData createSimultaneousTasksJobData(
            InMemoryOrNullLargeDataReader largeDataReader) throws MJSException
    {
        // These values and the task list are gathered before the read lock is taken; inside it,
        // only this class's fields are read.
        final String apiTag = getApiTag();
        final boolean autoAddClientPath = getAutoAddClientPath();
        final String[] envVariables = getEnvironmentVariableNames();
        final Uuid[] allTaskIDs = getTasks();
        return invokeWithReadLockAndBusyState(new LockedInvocation<MatlabTaskExecutionData.SimultaneousTasksJobData>()
        {
            public MatlabTaskExecutionData.SimultaneousTasksJobData invoke() throws MJSException
            {
                return new MatlabTaskExecutionData.SimultaneousTasksJobData(fNumLabs, fSpmdEnabled, fLeadingTaskUuid,
                        fLeadingTaskNum, apiTag, autoAddClientPath, envVariables, allTaskIDs);
            }
        });
    }

    private Requirements getRequirements()
    {
        try (StateChangingLock lock = getLockNoStorageUpdate()) {
            // The assert enforces that requirements are only built once the job has left state 0,
            // so the worker limits no longer change.
            assert fState != 0 : "Requirements not yet immutable!";
            // The scheduler must supply between fMinWorkers and fMaxWorkers workers, which run
            // then asserts.
            return new Requirements(fMinWorkers, fMaxWorkers, true);
        }
    }

    private SchedulingPriority getSchedulingPriority()
    {
        // Combines the job priority with a fixed second component of 0.
        return new SchedulingPriority(getPriority(), 0L);
    }

    /**
     * Returns false when the job will not run, and Attempt.run then returns every worker to the
     * pool.
     */
    private boolean run(Attempt attempt, Collection<Worker> workers)
    {
        assert attempt != null;

        // Don't even try to start a cancelled job
        List<TaskAttempt> tasksToDispatch = null;
        MJSException whyFailed = null;
        try (StateChangingLock lock = getLockStorageUpdate()) {
            // Nothing is dispatched when the job is already in state 3 or the attempt has been
            // replaced by a newer one.
            if (fState == 3 || !attempt.equals(fCurrentAttempt)) {
                return false;
            }
            assert fState == 1 : "Job must have been submitted to dispatch its tasks!";
            setState(2);

            // One lab is used per worker, so numLabs - 1 copies are made. For example, 4 workers
            // give 3 copies, 4 task attempts, fNumUnfinishedTasks 4 and fNumLabs 4.
            int numLabs = workers.size();
            assert fMinWorkers <= numLabs && numLabs <= fMaxWorkers;
            try {
                tasksToDispatch = lock.invokeWithDowngradedLock(() -> createAndGetTasksToDispatch(numLabs - 1));

                fNumUnfinishedTasks = tasksToDispatch.size();
                attempt.setTasks(tasksToDispatch);
                setNumLabs(tasksToDispatch.size());
            } catch (MJSException e) {
                whyFailed = e;
            }
        }

        // If copying fails, the job is cancelled as FAILED and false is returned, so the caller
        // releases the workers.
        if (whyFailed != null) {
            cancel(new FailedToDuplicateTasks(workUnitTypeForPrinting(), whyFailed.getLocalizedMessage()),
                    FinishedState.FAILED);
            return false;
        }

        Logger.log(DistcompLevel.FOUR, this, "Running job with " + workers.size() + " worker(s)");

        // Dispatch happens outside the lock, using the list built while it was held.
        fTaskDispatcher.dispatchTasks(tasksToDispatch, workers, true);
        // Runs after dispatch so that workers that became invalid during dispatch are counted.
        checkDispatchSuccessful(workers, attempt);
        return true;
    }

    private void setNumLabs(final int numLabs)
    {
        assert holdsLockWithStorageUpdate();
        fNumLabs = numLabs;
    }

    @Override
    public void setSpmdEnabled(int enableSpmdSupport) throws WorkUnitStateException
    {
        // Only -1, 0 and 1 are accepted, and only when assertions are enabled.
        assert (enableSpmdSupport == 0
                || enableSpmdSupport == -1
                || enableSpmdSupport == 1);

        // Rejects the change if the job's current state does not allow setting this property.
        checkStateBeforeSet("SpmdEnabled");
        fSpmdEnabled = enableSpmdSupport;
    }

    private void checkDispatchSuccessful(Collection<Worker> workers, Attempt attempt)
    {
        int numValidWorkers = getNumValidWorkers(workers);
        int minWorkers = getMinWorkers();
        // For example, if 4 workers are used, one is INVALID after dispatch and minWorkers is 4,
        // then 3 < 4 and this attempt is rerun or cancelled as FAILED.
        if (numValidWorkers < minWorkers) {
            rerunOrCancel(new FewerTasksThanMinWorkersMessage(workUnitTypeForPrinting(), numValidWorkers, minWorkers),
                    attempt, FinishedState.FAILED);
        }
    }

    private int getNumValidWorkers(Collection<Worker> workers)
    {
        int numValidWorkers = 0;
        for (Worker worker : workers) {
            // Any worker whose state is not INVALID counts, whatever its other state.
            if (worker.getState() != State.INVALID) {
                ++numValidWorkers;
            }
        }
        return numValidWorkers;
    }

    /**
     * Builds the cancel message text from the work unit type and both counts, converted to
     * strings.
     */
    private static class FewerTasksThanMinWorkersMessage extends SimpleCancelMessage
    {
        FewerTasksThanMinWorkersMessage(String workUnitTypeName, int numValidWorkers, int minWorkers)
        {
            super(new mjs.FewerTasksThanMinWorkers(workUnitTypeName, Integer.toString(numValidWorkers),
                    Integer.toString(minWorkers)));
        }
    }

    /**
     * The job's only task must already be stored. Each copy is made from the previous one, so
     * copies after the first are made from the modified copy rather than from the leading task.
     */
    private List<TaskAttempt> createAndGetTasksToDispatch(int extraNumTasksToCreate) throws MJSException
    {
        assert holdsLockWithStorageUpdate();
        assert getTasks().length == 1;
        // Sized for the leading task plus every copy.
        List<TaskAttempt> tasksToDispatch = new ArrayList<>(1 + extraNumTasksToCreate);
        TaskImpl firstTask = readTask(getLeadingTaskID());
        tasksToDispatch.add(firstTask.getCurrentAttempt());
        TaskImpl previousTask = firstTask;
        for (int i = 0; i < extraNumTasksToCreate; ++i) {
            // Copy the previous task and put the copy in storage
            TaskImpl duplicateTask = previousTask.copy(getID(), nextTaskSequenceNumber(), getWorkUnitUserName());
            // Index 0 is the first copy of the leading task and is the only one passed to
            // modifySecondaryTask.
            if (i == 0) {
                modifySecondaryTask(duplicateTask);
            }
            getJobStorage().putTask(duplicateTask);

            // Re-read it from storage so the dispatched version is the stored one
            duplicateTask = fStorage.readTask(duplicateTask.getID());

            // Links each copy to the task it was made from. With 3 copies, copy 1 points to the
            // leading task, copy 2 to copy 1, and copy 3 to copy 2.
            duplicateTask.setPreviousTask(new TaskIDAndNum(previousTask.getID(), previousTask.getNum()));
            tasksToDispatch.add(duplicateTask.getCurrentAttempt());
            Logger.log(DistcompLevel.TWO, this, duplicateTask + " has been created");
            previousTask = duplicateTask;
        }
        return tasksToDispatch;
    }

    /**
     * Modify the first copy of the leading task; later copies are made from it.
     */
    protected void modifySecondaryTask(TaskImpl secondTask) throws MJSException
    {}

    /**
     * Start a new scheduling attempt for the job.
     */
    protected void createNewAttempt()
    {
        // Replaces any earlier attempt, so run calls made with the old attempt now return false.
        try (StateChangingLock lock = getLockNoStorageUpdate()) {
            fCurrentAttempt = new Attempt(this);
            fNumUnfinishedTasks = 1;
        }
    }

    /**
     * Implements the scheduler's SchedulingUnit for one submission of the job. fLock guards the
     * cancel flag, the listener list and the task list.
     */
    public static class Attempt implements SchedulingUnit
    {
        private final SimultaneousTasksJobImpl fJob;
        private final Requirements fRequirements;
        private final Collection<Constraint> fConstraints;
        private final Object fLock = new Object();

        /**
         * Volatile and replaced as a whole under fLock rather than changed in place.
         */
        private volatile List<TaskAttempt> fTasks = new ArrayList<>();

        private boolean fIsCancelled;
        private Collection<Runnable> fOnCancelListeners = new ArrayList<>();

        private Attempt(SimultaneousTasksJobImpl job)
        {
            fJob = job;
            fRequirements = job.getRequirements();
            // A single constraint built from the requirements captured when the attempt was
            // created.
            fConstraints = Collections.singleton((Constraint) new RequirementsConstraint(fRequirements));
        }

        /**
         * Only the first call runs the listeners. They are copied under the lock and run after it
         * is released, on the caller's thread.
         */
        public void cancel()
        {
            Collection<Runnable> listenersToRun;
            synchronized (fLock) {
                if (fIsCancelled) {
                    return;
                }
                fIsCancelled = true;
                listenersToRun = new ArrayList<>(fOnCancelListeners);
            }
            for (Runnable listener : listenersToRun) {
                listener.run();
            }
        }

        private void setTasks(List<TaskAttempt> tasks)
        {
            synchronized (fLock) {
                // Stores a copy of the given list.
                fTasks = new ArrayList<>(tasks);
            }
        }

        boolean anyTasksMatch(final TaskAttemptIdentifier taskAttemptID)
        {
            // An identifier that matches any attempt returns true without checking the task list.
            if (taskAttemptID.isMatchAnyAttempt()) {
                return true;
            }

            synchronized (fLock) {
                return fTasks.stream().anyMatch(task -> task.matches(taskAttemptID));
            }
        }

        @Override
        public String getUser()
        {
            return fJob.getUserName();
        }

        @Override
        public SchedulingPriority getSchedulingPriority()
        {
            return fJob.getSchedulingPriority();
        }

        @Override
        public Collection<Constraint> getConstraints()
        {
            return fConstraints;
        }

        @Override
        public void run(Collection<Resource> resources)
        {
            Collection<Worker> workers = castToWorkers(resources);

            // If the job refuses to run this attempt, every worker handed to it goes back to the
            // pool.
            if (!fJob.run(this, workers)) {
                for (Worker worker : workers) {
                    worker.returnToPool();
                }
            }
        }

        @Override
        public void unableToSchedule()
        {
            // Cancels the whole job as FAILED, using the job manager's message for these
            // requirements.
            fJob.cancel(fJob.fWorkUnitJobManager.getUnableToScheduleMessage(fRequirements),
                    FinishedState.FAILED);
        }

        @Override
        public void addCancelListener(Runnable listener)
        {
            synchronized (fLock) {
                // Before cancellation the listener is stored for cancel to run later. After
                // cancellation it runs immediately, outside the lock.
                if (fIsCancelled) {
                } else {
                    fOnCancelListeners.add(listener);
                    return;
                }
            }
            listener.run();
        }

        @Override
        public String toString()
        {
            return fJob.toString();
        }
    }

    /**
     * Cancel message built from the work unit type and the text of the exception that stopped task
     * copying.
     */
    private static class FailedToDuplicateTasks extends SimpleCancelMessage
    {
        FailedToDuplicateTasks(String workUnitTypeName, String reason)
        {
            super(new mjs.FailedToDuplicateTasks(workUnitTypeName, reason));
        }
    }

    /**
     * Exception thrown by createTask in state 2. Its message carries the job number, and the same
     * message ID serves as both the plain and the localized message.
     */
    private static final class CannotAddTaskToRunningParallelJobException extends JobStateException
    {
        private final BaseMsgID fMessageID;

        private CannotAddTaskToRunningParallelJobException(long jobNum)
        {
            fMessageID = new job.CannotAddTaskToRunningParallelJob(Long.toString(jobNum));
        }

        @Override
        protected BaseMsgID getFilledMessage()
        {
            return fMessageID;
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage()
        {
            return fMessageID;
        }
    }
}
