/*
 * Server-side parallel job that picks workers as one compatible group and treats a failed task as
 * a failure of the whole job. Worker checks and selection take the idle-worker arrays, group them
 * with LabCompatibilityChecker and use the largest group. An abnormal task end can cancel the job,
 * and a task rerun becomes a job rerun in which the leading task is reset and every other task
 * destroyed. Before the rerun the job clears its parallel tag and task sequence number.
 */
package com.mathworks.toolbox.distcomp.pml;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.resources.parallel.job;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.storage.WorkUnitNotFoundException;
import com.mathworks.toolbox.distcomp.util.TimeProvider;
import com.mathworks.toolbox.distcomp.worker.Worker;
import com.mathworks.toolbox.distcomp.workunit.TaskImpl;
import com.mathworks.toolbox.distcomp.workunit.WorkUnitStateException;
import com.mathworks.toolbox.distcomp.workunit.WorkerSortStrategy;
import com.mathworks.toolbox.distcomp.workunit.WorkerTaskInfo;
import com.mathworks.toolbox.distcomp.workunit.messages.CancelMessage;
import com.mathworks.toolbox.distcomp.workunit.messages.SimpleCancelMessage;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.util.Collection;
import java.util.Vector;

/**
 * The server side (remote) implementation of a parallel job.
 */
public class ParallelJobImpl extends SimultaneousTasksJobImpl implements ParallelJob {

    /** The strategy used to choose workers for parallel jobs. */
    private static final WorkerSortStrategy DEFAULT_PARALLEL_STRATEGY =
        WorkerSortStrategy.FEWEST_MACHINES;

    /**
     * Construct a parallel job wrapper.
     *
     * @param jobsOnQueue Queue index of this job.
     * @param properties Job properties.
     */
    public ParallelJobImpl(final long creatorID,
                           final int jobsOnQueue,
                           final String properties) {
        super(creatorID, jobsOnQueue, properties);
        // Set after super, so it replaces any strategy the parent constructor may have chosen.
        setWorkerSortStrategy(DEFAULT_PARALLEL_STRATEGY);
    }
    
    /**
     * Construct a parallel job wrapper.
     * @param creatorID id of the creator of this job.
     * @param jobsOnQueue Queue index of this job.
     * @param properties Job properties.
     * @param timeProvider provider of current time
     */
    public ParallelJobImpl(final long creatorID,
                           final int jobsOnQueue,
                           final String properties,
                           final TimeProvider timeProvider) {
        super(creatorID, jobsOnQueue, properties, timeProvider);
        setWorkerSortStrategy(DEFAULT_PARALLEL_STRATEGY);
    }

    @Override
    protected MJSException oneTaskOnlyException() {
        return new ParallelJobSingleTaskException();
    }

    @Override
    public String workUnitTypeForPrinting() {
        return "parallel job";
    }
    
    @Override
    protected void taskCompleted(final TaskImpl iTask) throws MJSException {
        super.taskCompleted(iTask);
        // The count is taken after super.taskCompleted has run. An abnormal finish cancels the job
        // unless fState is 0 and the count is 0: with fState 0 and notFinished 2, a failed task
        // still triggers cancel with its number and error text.
        int notFinished = getJobStorage().countTasksByJobID(getID());
        if (iTask.isFinishedAbnormally() && !(fState == 0 && notFinished == 0)) {
            long taskNum = iTask.getNum();
            String errorMessage = iTask.getErrorMessage();
            CancelMessage message = new TaskOfParallelJobAbortedAbnormallyMessage(taskNum, errorMessage);
            cancel(message);
        }
    }
    
    /**
     * Cancel reason built from the failing task's number, as text, and its error message.
     */
    private static final class TaskOfParallelJobAbortedAbnormallyMessage extends SimpleCancelMessage {
        TaskOfParallelJobAbortedAbnormallyMessage(long taskNum, String errorMessage) {
            super(new mjs.TaskOfParallelJobAbortedAbnormally(
                    Long.toString(taskNum),
                    errorMessage));
        }
    }
    
    @Override
    protected void checkTotalNumberOfWorkers(final Worker[][] iWorkers) throws MJSException {
        Worker[] localWorkers = iWorkers[0];
        Worker[] remoteWorkers = iWorkers[1];
        // Local workers (index 0) and remote ones (index 1) are checked together, local first.
        Worker[] allWorkers = new Worker[localWorkers.length + remoteWorkers.length];
        System.arraycopy(localWorkers, 0, allWorkers, 0, localWorkers.length);
        System.arraycopy(remoteWorkers, 0, allWorkers, localWorkers.length,
                         remoteWorkers.length);
        
        Worker[][] compatibleLabs =
            LabCompatibilityChecker.instance().getCompatibleLabs(allWorkers);
        // Size of the largest compatible group; 0 when there are no groups.
        int maximumCompatibleLab = 0;
        for (Worker[] currentLab : compatibleLabs) {
            if (currentLab.length > maximumCompatibleLab) {
                maximumCompatibleLab = currentLab.length;
            }
        }
        if (fMinWorkers > maximumCompatibleLab) {
            // Picks which reason to report. Five workers split into groups of 3 and 2 with
            // fMinWorkers 4 give 3 < 5, so the job is cancelled for lack of compatible workers;
            // three workers all in one group with fMinWorkers 4 give 3 == 3, so it is cancelled
            // for lack of workers.
            if (maximumCompatibleLab < allWorkers.length) {
                cancelJobBeforeRunning(new NotEnoughCompatibleWorkersMessage(fMinWorkers, fMaxWorkers, maximumCompatibleLab));
            } else {
                cancelJobBeforeRunning(new NotEnoughWorkersMessage(fMinWorkers, fMaxWorkers));
            }
        }
    }
    
    /**
     * Carries the minimum, maximum and largest compatible group size as strings.
     */
    private static final class NotEnoughCompatibleWorkersMessage extends SimpleCancelMessage {
        NotEnoughCompatibleWorkersMessage(int minWorkers, int maxWorkers, int compatibleWorkers) {
            super(new job.NotEnoughCompatibleWorkers(
                    Integer.toString(minWorkers),
                    Integer.toString(maxWorkers),
                    Integer.toString(compatibleWorkers)));
        }
    }
    
    private static final class NotEnoughWorkersMessage extends SimpleCancelMessage {
        NotEnoughWorkersMessage(int minWorkers, int maxWorkers) {
            super(new mjs.NotEnoughWorkers(
                    Integer.toString(minWorkers),
                    Integer.toString(maxWorkers)));
        }
    }
    
    @Override
    protected Worker[] chooseIdleWorkersForQueuedJob(final Worker[][] iIdleWorkers) {
        // Only local idle workers, index 0, are considered here.
        Worker[] localIdleWorkers = iIdleWorkers[0];
        Worker[][] compatibleLabs =
            LabCompatibilityChecker.instance().getCompatibleLabs(localIdleWorkers);
        int maximumCompatibleLab = 0;
        int mostCompatibleLabIndex = 0;
        for (int i = 0; i < compatibleLabs.length; i++) {
            // Strict comparison keeps the first of equally large groups: sizes 2, 4, 4 pick index
            // 1.
            if (compatibleLabs[i].length > maximumCompatibleLab) {
                maximumCompatibleLab = compatibleLabs[i].length;
                mostCompatibleLabIndex = i;
            }
        }
        // The whole largest group is returned once it reaches fMinWorkers; otherwise the result is
        // null.
        if (maximumCompatibleLab >= fMinWorkers) {
            return compatibleLabs[mostCompatibleLabIndex];
        } else {
            return null;
        }
    }

    @Override
    protected Worker[] chooseIdleWorkersForRunningJob(final Worker[][] iIdleWorkers) {
        // Running jobs use the same selection rule as queued ones.
        return chooseIdleWorkersForQueuedJob(iIdleWorkers);
    }
    
    @Override
    protected Collection<WorkerTaskInfo> rerunTask(final TaskImpl iTask, final CancelMessage iMessage) throws MJSException {
        // A task rerun reruns the whole job, with a message naming the job type, the task number
        // and the original reason.
        CancelMessage jobMessage = new ParallelJobRerunMessage(workUnitTypeForPrinting(), iTask.getNum(), iMessage);
        return rerunJob(jobMessage);
    }
    
    private static final class ParallelJobRerunMessage extends SimpleCancelMessage {
        ParallelJobRerunMessage(final String workUnitType, final long taskNum, final CancelMessage message) {
            super(new mjs.ParallelJobRerun(
                workUnitType,
                Long.toString(taskNum),
                message.getLocalizedMessage()));
        }
    }
    
    @Override
    protected void checkJobCanRerun() throws WorkUnitStateException {
        // The parent's checks run first; then the leading task must be readable from storage and
        // pass its own rerun check.
        super.checkJobCanRerun();
        
        TaskImpl leadingTask;
        try {
            leadingTask = (TaskImpl) getJobStorage().readWorkUnit(getLeadingTaskUuid());
        } catch (WorkUnitNotFoundException workUnitNotFound) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Could not read leading task from database", workUnitNotFound);
            // A missing leading task is logged and rethrown as NoLeadingTaskException wrapping the
            // lookup failure.
            throw new NoLeadingTaskException(workUnitNotFound, workUnitTypeForPrinting());
        }
        leadingTask.checkTaskCanRerun();
    }
    
    private static final class NoLeadingTaskException extends WorkUnitStateException {
        
        private final BaseMsgID fMessageID;
        
        NoLeadingTaskException(final WorkUnitNotFoundException cause, final String workUnitType) {
            super(cause);
            fMessageID = new job.NoLeadingTask(workUnitType);
        }
        
        /**
         * One message ID serves both the plain and the localized message.
         */
        @Override
        protected BaseMsgID getFilledMessage() {
            return fMessageID;
        }
        
        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return fMessageID;
        }
    }
    
	@Override
	protected Collection<WorkerTaskInfo> prepareTaskToRerun(
	        final TaskImpl iTask, final CancelMessage iMessage) throws MJSException {
		
		// Only this task's worker info is reported, in a one-element collection.
		Collection<WorkerTaskInfo> cancelledTaskInfo = new Vector<WorkerTaskInfo>();
		cancelledTaskInfo.add(iTask.getWorkerTaskInfo());
		// The leading task is kept and reset with a cancellation error identifier and the given
		// message; any other task is destroyed without notifying the job.
		if (isLeadingTask(iTask.getID())) {
			iTask.setErrorIdentifier("distcomp:task:Cancelled");
			iTask.setErrorMessage(iMessage.getLocalizedMessage());
			iTask.prepareToRerun();
		} else {
			iTask.destroyWithoutNotifyingJob(false);
		}
		
		return cancelledTaskInfo;
	}

	@Override
	protected void prepareToRerun() throws MJSException {
		// Clears the tag set through setParallelTag and resets the task sequence number before the
		// parent's rerun preparation runs.
		setParallelTag("");
		resetTaskSequenceNum();
		super.prepareToRerun();
	}
}
