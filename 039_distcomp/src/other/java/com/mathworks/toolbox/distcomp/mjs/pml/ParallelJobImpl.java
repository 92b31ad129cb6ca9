/*
 * Models a job whose tasks run together as one parallel set, built on SimultaneousTasksJobImpl
 * with a fewest-machines worker sort strategy. Worker selection takes the largest set of mutually
 * compatible workers reported by LabCompatibilityChecker. The job is cancelled before running when
 * no such set reaches the minimum worker count. An abnormal task finish cancels the whole job, and
 * a rerun of one task becomes a rerun of the job: the leading task is reset with a cancellation
 * error and the other tasks are destroyed. Rerun checks need the leading task to still be readable
 * from job storage.
 */
package com.mathworks.toolbox.distcomp.mjs.pml;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.resources.parallel.job;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.storage.StorageException;
import com.mathworks.toolbox.distcomp.mjs.storage.WorkUnitNotFoundException;
import com.mathworks.toolbox.distcomp.mjs.worker.Worker;
import com.mathworks.toolbox.distcomp.mjs.workunit.TaskImpl;
import com.mathworks.toolbox.distcomp.mjs.workunit.WorkUnitStateException;
import com.mathworks.toolbox.distcomp.mjs.workunit.WorkerSortStrategy;
import com.mathworks.toolbox.distcomp.mjs.workunit.WorkerTaskInfo;
import com.mathworks.toolbox.distcomp.mjs.workunit.messages.CancelMessage;
import com.mathworks.toolbox.distcomp.mjs.workunit.messages.SimpleCancelMessage;
import com.mathworks.toolbox.distcomp.util.TimeProvider;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.util.Collection;
import java.util.Vector;

/**
 * This class implements model of parallel job. Parallel job is the same as 
 * SimultaneousTasksJob, except it allows only one task to be created for it.
 */
public class ParallelJobImpl extends SimultaneousTasksJobImpl implements ParallelJob {

    /**
     * Both constructors apply this after the superclass constructor, so every newly built parallel
     * job starts with this sort strategy.
     */
    private static final WorkerSortStrategy DEFAULT_PARALLEL_STRATEGY = WorkerSortStrategy.FEWEST_MACHINES;
    
    public ParallelJobImpl(int pDatastoreID, String pSessionUuid){ 
        super(pDatastoreID, pSessionUuid);
        setWorkerSortStrategy(DEFAULT_PARALLEL_STRATEGY);
    }
    
    public ParallelJobImpl(int pDatastoreID, String pSessionUuid, TimeProvider pTimeProvider){
        super(pDatastoreID, pSessionUuid, pTimeProvider);
        setWorkerSortStrategy(DEFAULT_PARALLEL_STRATEGY);
    }

    /**
     * Hook returning the one-task-only error for this job type; the proxy's createTask throws the
     * same type when a job UUID is repeated.
     */
    protected MJSException oneTaskOnlyException() {
        return new ParallelJobSingleTaskException();
    }

    public String workUnitTypeForPrinting() {
        return "parallel job";
    }
    
    /**
     * Runs the superclass completion handling first, then counts the tasks still stored for this
     * job. An abnormal finish cancels the whole job when any tasks remain stored or fState is
     * non-zero, with the task number and error text in the message. For example, a task that
     * crashes while three others are still stored triggers the cancel.
     */
    protected void taskCompleted(TaskImpl finishedTask) throws MJSException {
        super.taskCompleted(finishedTask);
        
        int tasksLeft = getJobStorage().countTasksByJobID(getID());
        
        if (finishedTask.isFinishedAbnormally() && ((fState != 0) || (tasksLeft != 0))) {
            long taskNum = finishedTask.getNum();
            String errorMessage = finishedTask.getErrorMessage();
           
            cancel(new TaskOfParallelJobAbortedAbnormallyMessage(taskNum, errorMessage));
        }
    }
    
    private final static class TaskOfParallelJobAbortedAbnormallyMessage 
            extends SimpleCancelMessage {
        
        TaskOfParallelJobAbortedAbnormallyMessage(long pTaskNumber, String pErrorMessage) {
            super(new mjs.TaskOfParallelJobAbortedAbnormally(Long.toString(pTaskNumber), pErrorMessage));
        }
    }  
    
    /**
     * Merges preferred workers (index 0) and non-preferred workers (index 1) into one array,
     * preferred first, and finds the size of the largest compatible set among them. Only when even
     * that set is smaller than fMinWorkers is the job cancelled before running.
     */
    protected void checkTotalNumberOfWorkers(Worker[][] pAvailableWorkers) throws MJSException {
        Worker[] preferredWorkers = pAvailableWorkers[0];
        Worker[] nonPreferredWorkers = pAvailableWorkers[1];
        
        Worker[] allWorkers = new Worker[preferredWorkers.length +
                                         nonPreferredWorkers.length];
        
        System.arraycopy(preferredWorkers, 0, 
                         allWorkers, 0,
                         preferredWorkers.length);
        System.arraycopy(nonPreferredWorkers, 0,
                         allWorkers, preferredWorkers.length,
                         nonPreferredWorkers.length);

        LabCompatibilityChecker checker = LabCompatibilityChecker.instance();
        Worker[][] compatibleLabs = checker.getCompatibleLabs(allWorkers);
        // Starts at 0, so an empty result from the checker counts as no usable workers.
        int maxLabsWeCanUse = 0;
        for (Worker[] compatibleLabSet : compatibleLabs) {
            if (compatibleLabSet.length > maxLabsWeCanUse) {
                maxLabsWeCanUse = compatibleLabSet.length;
            } 
        }
        
        // Picks the cancel reason. With 5 workers, a largest compatible set of 3 and fMinWorkers
        // 4, 3 < 5 gives NotEnoughCompatibleWorkers(4, max, 3). With 3 workers that are all
        // compatible, 3 equals the total and gives NotEnoughWorkers.
        if ((fMinWorkers > maxLabsWeCanUse)) {
                if (maxLabsWeCanUse < allWorkers.length) {
                    // Total number of workers is sufficient, but the workers are not
                    // compatible with each other.
                    cancelJobBeforeRunning(new NotEnoughCompatibleWorkersMessage(fMinWorkers, 
                                                                                 fMaxWorkers,
                                                                                 maxLabsWeCanUse));
                } else {
                    // Total number of workers is not sufficient.
                    cancelJobBeforeRunning(new NotEnoughWorkersMessage(fMinWorkers, fMaxWorkers));
                }
        }
    }
       
    
    private final static class NotEnoughCompatibleWorkersMessage
            extends SimpleCancelMessage {
        
        NotEnoughCompatibleWorkersMessage(int pMinWorkers, int pMaxWorkers,
                                          int maxLabsWeCanUse) {
            super (new com.mathworks.resources.parallel.job.NotEnoughCompatibleWorkers(Integer.toString(pMinWorkers),
                                                                                       Integer.toString(pMaxWorkers),
                                                                                       Integer.toString(maxLabsWeCanUse)));
        }
    }
    
    private final static class NotEnoughWorkersMessage
            extends SimpleCancelMessage {
        
        NotEnoughWorkersMessage(int pMinWorkers, int pMaxWorkers) {
            super (new com.mathworks.resources.parallel.cluster.mjs.NotEnoughWorkers(Integer.toString(pMinWorkers),
                                                                                     Integer.toString(pMaxWorkers)));
        }
    }
    
    /**
     * Selects the largest and best LabSet from the passed in worker set.
     * @param pAvailableWorkers
     * @return The largest, best set of workers.
     */
    protected Worker[] chooseIdleWorkersForQueuedJob(Worker[][] pAvailableWorkers) {
        // Only the first group of the passed array is considered here, unlike
        // checkTotalNumberOfWorkers, which merges both groups.
        Worker[] allWorkers = pAvailableWorkers[0];
        LabCompatibilityChecker checker = LabCompatibilityChecker.instance();
        Worker[][] compatibleLabs = checker.getCompatibleLabs(allWorkers);
        int maxLabsWeCanUse = 0;

        int labSetIndex = 0;
        // The strict comparison keeps the earliest of equally large sets: sizes 2, 4, 4 select
        // index 1.
        for (int i = 0; i < compatibleLabs.length; i++) {
            if (compatibleLabs[i].length > maxLabsWeCanUse) {
                maxLabsWeCanUse = compatibleLabs[i].length;
                labSetIndex = i;
            }
        }
        
        // Null means no compatible set meets the minimum; otherwise the chosen set may hold more
        // than fMinWorkers workers.
        if (maxLabsWeCanUse < fMinWorkers) {
            return null;
        } else {
            // Choose one of the largest sets of compatible workers.
            return compatibleLabs[labSetIndex];
        }
    }

    
    
    /**
     * Chooses the same sort of LabSets we choose for a queued Job.
     * @param pAvailableWorkers
     * @return The largest, best set of workers.
     */
    protected Worker[] chooseIdleWorkersForRunningJob(Worker[][] pAvailableWorkers) {
        // Running jobs use the same selection, including the null return when the largest
        // compatible set is below fMinWorkers.
        return chooseIdleWorkersForQueuedJob(pAvailableWorkers);
    }
    
    /**
     * Rerunning one task reruns the whole job. The incoming cancel message is wrapped with the job
     * type label and the task number, and the wrapped message goes to rerunJob.
     */
    protected Collection<WorkerTaskInfo> rerunTask(TaskImpl pTask, CancelMessage pCancelMessage) throws MJSException {
        CancelMessage message = new ParallelJobRerunMessage (workUnitTypeForPrinting(),
                                                             pTask.getNum(),
                                                             pCancelMessage);
        return rerunJob(message);
    }
    
    private final static class ParallelJobRerunMessage
            extends SimpleCancelMessage {
        
        ParallelJobRerunMessage(String pWorkUnitTypeForPrinting,
                                long pTaskNum, 
                                CancelMessage pCancelMessage) {
            // The cancel message's localized text is read when the rerun message is built and
            // embedded in it.
            super (new com.mathworks.resources.parallel.cluster.mjs.ParallelJobRerun(pWorkUnitTypeForPrinting,
                                                                                     Long.toString(pTaskNum),
                                                                                     pCancelMessage.getLocalizedMessage()));
        }
    }
    
    /**
     * Adds two checks to the superclass ones: the leading task can still be read from job storage,
     * and the task itself allows a rerun. A missing leading task is logged and reported as
     * NoLeadingTaskException, which keeps the storage error as its cause.
     */
    protected void checkJobCanRerun() throws WorkUnitStateException, StorageException {
        super.checkJobCanRerun();
        
        TaskImpl task;
        try {
            task = (TaskImpl)getJobStorage().readWorkUnit(getLeadingTaskUuid());
        } catch (WorkUnitNotFoundException e) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Could not read leading task from database", e);
            throw new ParallelJobImpl.NoLeadingTaskException(e, workUnitTypeForPrinting());
        }
        task.checkTaskCanRerun();
    }

    private final static class NoLeadingTaskException extends WorkUnitStateException {

        /**
         * Built once from the job type label and returned for both the plain and the localized
         * message.
         */
        private final BaseMsgID fMessageID;

        NoLeadingTaskException(WorkUnitNotFoundException pCause,
                               String pWorkUnitTypeForPrinting) {
            super(pCause);
            fMessageID = new job.NoLeadingTask(pWorkUnitTypeForPrinting);
        }

        protected BaseMsgID getFilledMessage() {
            return fMessageID;
        }

        protected BaseMsgID getFilledLocalizedMessage() {
            return fMessageID;
        }
    }
    
    /**
     * The task's worker info is captured before the task is reset or destroyed, and it is returned
     * as a one-element collection. The leading task is kept: it gets a cancelled error identifier
     * and the cancel message text, then is prepared for rerun. Any other task is destroyed without
     * notifying the job.
     */
    protected Collection<WorkerTaskInfo> prepareTaskToRerun(TaskImpl pTask, CancelMessage pCancelMessage)
            throws MJSException {
        Collection<WorkerTaskInfo> workers = new Vector<WorkerTaskInfo>();
        
        workers.add(pTask.getWorkerTaskInfo());
        
        if (isLeadingTask(pTask.getID())) {
            pTask.setErrorIdentifier("distcomp:task:Cancelled");
            pTask.setErrorMessage(pCancelMessage.getLocalizedMessage());
            pTask.prepareToRerun();
        } else {
            pTask.destroyWithoutNotifyingJob(false);
        }
        
        return workers;
    }
    
    /**
     * Clears the parallel tag to an empty string and restarts task sequence numbering before the
     * superclass rerun preparation runs.
     */
    protected void prepareToRerun() throws MJSException {
        setParallelTag("");
        resetTaskSequenceNum();
        super.prepareToRerun();
     }
}
