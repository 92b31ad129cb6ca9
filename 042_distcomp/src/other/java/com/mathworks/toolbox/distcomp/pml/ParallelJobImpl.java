package com.mathworks.toolbox.distcomp.pml;

import com.mathworks.toolbox.distcomp.jobmanager.TaskDispatcher;
import com.mathworks.toolbox.distcomp.jobmanager.TaskDispatcherForParallelJobs;
import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.storage.DataStorageException;
import com.mathworks.toolbox.distcomp.storage.WorkUnitNotFoundException;
import com.mathworks.toolbox.distcomp.util.TimeProvider;
import com.mathworks.toolbox.distcomp.worker.Worker;
import com.mathworks.toolbox.distcomp.workunit.JobImpl;
import com.mathworks.toolbox.distcomp.workunit.JobStateException;
import com.mathworks.toolbox.distcomp.workunit.TaskImpl;
import com.mathworks.toolbox.distcomp.workunit.TaskInfo;
import com.mathworks.toolbox.distcomp.workunit.WorkUnitImpl;
import com.mathworks.toolbox.distcomp.workunit.WorkUnitStateException;
import com.mathworks.toolbox.distcomp.workunit.WorkerSortStrategy;
import com.mathworks.toolbox.distcomp.workunit.WorkerTaskInfo;

import java.util.Collection;
import java.util.Vector;

import net.jini.id.Uuid;

/**
 * Job with a single leading task that is copied once per lab. Workers are sorted with the
 * fewest-machines strategy, and labs are taken from one compatible group.
 */
public class ParallelJobImpl extends JobImpl implements ParallelJob
{
    /**
     * Strategy to use when selecting workers to assign to a parallel job.
     */
    private static final WorkerSortStrategy DEFAULT_PARALLEL_STRATEGY =
        WorkerSortStrategy.FEWEST_MACHINES;
    
    /**
     * fParallelTag is the parallel-specific tag of this job.
     */
    private String fParallelTag = "";

    /**
     * fNumLabs stores the requested number of labs.
     */
    private int fNumLabs = 0;

    /**
     * fLeadingTaskUuid identifies the UUID of the leading task of this job.
     */
    private Uuid fLeadingTaskUuid;
    

    public ParallelJobImpl( long newID,
                            int newNum,
                            String jobName )
    {
        super( newID, newNum, jobName );
        // Both constructors set the sort strategy. A new constructor must do the same, or it falls
        // back to whatever JobImpl uses.
        setWorkerSortStrategy( DEFAULT_PARALLEL_STRATEGY );
    }

    public ParallelJobImpl( long newID,
                            int newNum,
                            String newLabel,
                            TimeProvider newTimeProvider )
    {
        super( newID, newNum, newLabel, newTimeProvider );
        setWorkerSortStrategy( DEFAULT_PARALLEL_STRATEGY );
    }


    /**
     * Returns null unless a non-empty tag and at least 1 lab are both set. For example, tag "x"
     * with numLabs 0 gives null.
     */
    public ParallelJobSetupInfo getParallelJobSetupInfo()
    {
        return (ParallelJobSetupInfo)invokeWithReadLock( new WorkUnitImpl.LockedInvocationNoException()
            {
                public Object invoke()
                {
                    // Get setup information only if a tag and number of labs are set.
                    if( fNumLabs >= 1 &&
                        ! fParallelTag.equals( "" ) )
                    {
                        return new ParallelJobSetupInfo( fParallelTag, fNumLabs );
                    }

                    // Return null to indicate that setup information is not set.
                    return null;
                }
            } );
    }

    public boolean isLeadingTask( final Uuid taskID )
    {
        return ((Boolean)invokeWithReadLock( new WorkUnitImpl.LockedInvocationNoException()
            {
                public Object invoke()
                {
                    // Before createTask runs, fLeadingTaskUuid is unset, so every ID gives false.
                    if( taskID != null )
                    {
                        return taskID.equals( fLeadingTaskUuid );
                    }
                    else
                    {
                        return Boolean.FALSE;
                    }
                }
            } )).booleanValue();
    }

    /**
     * Setting "" makes getParallelJobSetupInfo return null again. prepareToRerun relies on this.
     */
    public void setParallelTag( final String tag )
    {
        invokeWithWriteLock( new WorkUnitImpl.LockedInvocationNoException()
            {
                public Object invoke()
                {
                    fParallelTag = tag;
                    return null;
                }
            } );
    }

    /**
     * A value below 1 makes getParallelJobSetupInfo return null.
     */
    public void setNumLabs( final int numLabs )
    {
        invokeWithWriteLock( new WorkUnitImpl.LockedInvocationNoException()
            {
                public Object invoke()
                {
                    fNumLabs = numLabs;
                    return null;
                }
            } );
    }

    public String workUnitTypeForPrinting()
    {
        return "parallel job";
    }

    public Uuid createTask( final TaskInfo taskInfo ) throws MJSException
    {
        return (Uuid)invokeWithWriteLock( new WorkUnitImpl.LockedInvocation()
                {
                    public Object invoke() throws MJSException
                    {
                        // Make sure we are not running (state 2)
                        if( fState == 2 )
                        {
                            // Only the running state is refused here. The count check below
                            // refuses a second task in any state.
                            throw new JobStateException( "A task cannot be added to a running parallel job" );
                        }

                        if( getJobStorage().countTasksByJobID( getID() ) != 0 )
                        {
                            throw new ParallelJobSingleTaskException();
                        }
                    
                        // Records the leading task. getFirstTask, isLeadingTask, checkJobCanRerun
                        // and prepareTaskToRerun all rely on this UUID.
                        fLeadingTaskUuid = createTaskAndSetInfo( taskInfo );
                        return fLeadingTaskUuid;
                    }
                } );
    }

    public void createCopiesOfTask( final int numCopiesToCreate ) throws MJSException
    {
        invokeWithWriteLock( new WorkUnitImpl.LockedInvocation()
            {
                public Object invoke() throws MJSException
                {
                    // 3 is the finished state
                    if( fState == 3 )
                    {
                        throw new JobStateException( "Cannot add tasks to a finished job" );
                    }
                
                    // Throws unless the job holds exactly one task, the leading one. Copies can
                    // therefore be made only once per run. For example, 3 copies leave the job
                    // with 4 tasks, and a second call then fails.
                    TaskImpl taskToClone = getFirstTask();
                    for( int i = 0; i < numCopiesToCreate; i++ )
                    {
                        TaskImpl newTask = createCopyOfTask( taskToClone );
                        getJobStorage().putTask( newTask );
                        PackageInfo.LOGGER.log( DistcompLevel.TWO, "task " + newTask.getNum() + " of " +
                                    workUnitTypeForPrinting() + " " + fNum + " has been created" );
                    }
                    return null;
                }
            } );

        // Runs after the write lock is released and all copies are stored. It runs even when
        // numCopiesToCreate is 0.
        notifyJobRunnerOfNewTask();
    }


    protected TaskImpl createCopyOfTask( TaskImpl taskToClone )
        throws DataStorageException
    {
        // The copy gets the next task sequence number, this job's ID and the job's user name.
        return taskToClone.deepCopy( nextTaskSequenceNum(), getID(), getWorkUnitUserName() );
    }

    public void destroyPendingTasks() throws MJSException
    {
        invokeWithWriteLock( new WorkUnitImpl.LockedInvocationNoStorageUpdate()
            {
                public Object invoke() throws MJSException
                {
                    // get pending tasks (state 0)
                    Uuid [] tasksPendingAndRunningIDs = getJobStorage().readTasksByJobIDAndState( getID(),
                                                                                                  new int[]{0} )[0];
                
                    // destroy pending tasks
                    for( int i = 0; i < tasksPendingAndRunningIDs.length; i++ )
                    {
                        try
                        {
                            // A task removed between the state query and this read is skipped, not
                            // treated as an error.
                            TaskImpl tobe = (TaskImpl)getJobStorage().readWorkUnit( tasksPendingAndRunningIDs[i] );
                            tobe.destroyWithoutNotifyingJob( true );
                        }
                        catch( WorkUnitNotFoundException e )
                        {
                            // ignore: the task will not be counted as destroyed
                        }
                    }
                
                    return null;
                }
            } );
    }


    ////////////////////////////////////////////////////////////////
    // Methods to redefine abstract methods in JobImpl
    ////////////////////////////////////////////////////////////////
    
    public TaskDispatcher getTaskDispatcherToUse()
    {
        return TaskDispatcherForParallelJobs.instance();
    }


    protected void checkNumTasksBeforeRunning() throws MJSException
    {
        // Check number of pending (state 0) tasks before running
        final int numTasksPendingAndRunning = getJobStorage().
            countTasksByJobIDAndState( getID(), 0 );
        // Exactly one pending task is required. Zero tasks, or copies already made (for example 4
        // pending), both cancel the job before it runs.
        if( numTasksPendingAndRunning != 1 )
        {
            // Call JobImpl's cancelJobBeforeRunning
            cancelJobBeforeRunning( "The parallel job was cancelled because the number " +
                                    "of tasks in the job, " + numTasksPendingAndRunning +
                                    ", was not equal to 1." );
        }
    }

    /**
     * Every lab runs a copy of the one task, so the task minimum equals the worker minimum.
     */
    public int getMinimumTasksToDispatch()
    {
        // Since a parallel job is restricted to a single task, the minimum
        // number of tasks to be dispatched is simply the minimum number of
        // labs desired.
        return getMinWorkers();
    }

    protected void taskCompleted( TaskImpl completedTask ) throws MJSException
    {
        // Parent bookkeeping runs first, so the task count below reflects this completion.
        super.taskCompleted( completedTask );
        
        // Check for errors in the completed task
        int numPendingRunningTasks = getJobStorage().countTasksByJobID( getID() );
        // An abnormal finish cancels the whole job, unless the job is in state 0 and no tasks are
        // counted for it.
        if( completedTask.isFinishedAbnormally() &&
            ( (fState != 0) || (numPendingRunningTasks != 0) ) )
        {
            long taskID = completedTask.getNum();
            String errorMessage = completedTask.getErrorMessage();
            cancel( "The parallel job was cancelled because the task with ID " + taskID +
                    "\nterminated abnormally for the following reason:\n" + errorMessage );
        }
    }


    protected void checkTotalNumberOfWorkers( Worker[][] currentAndIdleWorkers )
        throws MJSException
    {
        // Check number of workers of each configuration against minimum number of labs.
        // Concatenate ordinary workers with idle workers.
        Worker[] orig = currentAndIdleWorkers[0];
        Worker[] idle = currentAndIdleWorkers[1];
        // Current and idle workers are pooled. For example, 3 current and 2 idle give 5
        // candidates.
        Worker[] allEligibleWorkers = new Worker[orig.length+idle.length];
        System.arraycopy( orig, 0, allEligibleWorkers, 0, orig.length );
        System.arraycopy( idle, 0, allEligibleWorkers, orig.length, idle.length );

        // Get list of compatible workers.
        Worker[][] compatibleLabs = LabCompatibilityChecker.instance().getCompatibleLabs( allEligibleWorkers );
        // Labs must all come from one compatible group, so only the largest group counts.
        int biggestGroupSize = 0;
        for( int i = 0; i < compatibleLabs.length; i++ )
        {
            if( compatibleLabs[i].length > biggestGroupSize )
            {
                biggestGroupSize = compatibleLabs[i].length;
            }
        }
        
        // Cancel if we don't have enough compatible workers.
        if( fMinWorkers > biggestGroupSize )
        {
            // If compatibility split the pool, the job blames mixed OS or architecture. For
            // example, with a minimum of 4, groups of 3 and 2 out of 5 give the first message. If
            // all workers are compatible but too few, the second message is used.
            if( biggestGroupSize < allEligibleWorkers.length )
            {
                cancelJobBeforeRunning( "The job was cancelled because there are not " +
                                        "enough workers of the same OS and architecture " +
                                        "to run a parallel job.\n" +
                                        "Your NumWorkersRange is [" + fMinWorkers + " " + fMaxWorkers + "], " +
                                        "but the number of qualified workers is " + biggestGroupSize + "." );
            }
            else
            {
                cancelJobBeforeRunning( "The job was cancelled because the cluster does not have " +
                                        "enough workers to meet the minimum of the job's " + 
                                        "NumWorkersRange property ([" + fMinWorkers + " " + fMaxWorkers + "])." );
            }
        }
    }


    /**
     * Only currentAndIdleWorkers[0] is considered here, unlike checkTotalNumberOfWorkers, which
     * pools both arrays.
     */
    protected Worker [] chooseIdleWorkersForQueuedJob( Worker[][] currentAndIdleWorkers )
    {
        // Use only the first group of workers.
        Worker[] idleWorkers = currentAndIdleWorkers[0];

        // Get list of compatible workers.
        Worker[][] compatibleLabs = LabCompatibilityChecker.instance().getCompatibleLabs( idleWorkers );
        int biggestCompatibleWorkerIndex = 0;
        int biggestGroupSize = 0;
        for( int i = 0; i < compatibleLabs.length; i++ )
        {
            // The comparison is strict, so on a tie the earlier group is kept.
            if( compatibleLabs[i].length > biggestGroupSize )
            {
                biggestGroupSize = compatibleLabs[i].length;
                biggestCompatibleWorkerIndex = i;
            }
        }

        // Don't select workers if we don't have enough compatible workers.
        if( biggestGroupSize < fMinWorkers )
        {
            // Null means no workers are chosen this round. Otherwise the whole largest group is
            // returned, which may be more than fMinWorkers.
            return null;
        }
        else
        {
            return compatibleLabs[biggestCompatibleWorkerIndex];
        }
    }

    protected Worker [] chooseIdleWorkersForRunningJob( Worker[][] currentAndIdleWorkers )
    {
        // Redirect to queued job case.
        return chooseIdleWorkersForQueuedJob( currentAndIdleWorkers );
    }


    //========================================================================
    // Additional methods
    //========================================================================
    
    /**
     * Returns the single, leading task for this parallel job.
     * Assumes that the caller already has the write lock.
     */
    protected TaskImpl getFirstTask() throws MJSException
    {
        // The assertion only runs when assertions are enabled. Otherwise the lock is not checked.
        assert haveWriteLock() : "Caller does not have the write lock.";

        // A count other than 1 and a missing leading task both end in the same exception.
        if( getJobStorage().countTasksByJobID( getID() ) != 1 )
        {
            // The job does not contain exactly one task
            throw new ParallelJobSingleTaskException();
        }

        try
        {
            return (TaskImpl)getJobStorage().readWorkUnit( fLeadingTaskUuid );
        }
        catch( WorkUnitNotFoundException okay )
        {
            // The leading task could not be found
            throw new ParallelJobSingleTaskException();
        }
    }


    ////////////////////////////////////////////////////////////////
    // Implement stubs in JobImpl : rerun
    ////////////////////////////////////////////////////////////////
    
    /**
     * Causes the given task to be rerun as part of a general job rerun.
     * @param task
     * @param errorTerminationMessage the original error-termination text
     * @return the collection returned by rerunJob
     * @throws MJSException
     */
    protected Collection<WorkerTaskInfo> rerunTask( final TaskImpl task, String errorTerminationMessage )
        throws MJSException
    {
        // One task ending abnormally reruns the whole job, not just that task.
        return rerunJob( "The " + workUnitTypeForPrinting() + " is being rerun because " +
                         "the task with ID " + task.getNum() + " terminated abnormally " +
                         "for the following reason:\n" + errorTerminationMessage );
    }


    ////////////////////////////////////////////////////////////////
    // Implement stubs in JobImpl : rerun
    ////////////////////////////////////////////////////////////////

    protected void checkJobCanRerun() throws WorkUnitStateException
    {
        super.checkJobCanRerun();
        TaskImpl leadingTask = null;
        try
        {
            leadingTask = (TaskImpl)getJobStorage().readWorkUnit( fLeadingTaskUuid );
        }
        catch( WorkUnitNotFoundException e )
        {
            throw new WorkUnitStateException( workUnitTypeForPrinting() +
                                              " seems to have no leading task" );
        }
        
        // The job can rerun only if its leading task can also rerun.
        leadingTask.checkTaskCanRerun();
    }


    // Returns a collection of workerTaskInfo objects that need to receive stopTask.
    protected Collection<WorkerTaskInfo> prepareTaskToRerun( TaskImpl task,
                                                             String errorTerminationMessage ) throws MJSException
    {
        Vector<WorkerTaskInfo> stopTaskList = new Vector<WorkerTaskInfo>();
        
        WorkerTaskInfo workerTaskInfo = task.getWorkerTaskInfo();
        // Every task, leading or not, goes on the list of tasks to stop.
        stopTaskList.add( workerTaskInfo );

        // Only the leading task is kept, marked as cancelled and reset. Other copies are
        // destroyed, because createCopiesOfTask rebuilds them from the leading task.
        if( isLeadingTask( task.getID() ) )
        {
            // Mark the leading task as cancelled and prepare it to rerun.
            task.setErrorIdentifier( "distcomp:task:Cancelled" );
            task.setErrorMessage( errorTerminationMessage );
            task.prepareToRerun();
        }
        else
        {
            // This is not the leading task, so destroy it.
            task.destroyWithoutNotifyingJob( false );
        }
        
        return stopTaskList;
    }


    /**
     * Clearing the tag makes getParallelJobSetupInfo return null until a new tag is set.
     */
    protected void prepareToRerun() throws MJSException
    {
        // Reset parallel settings
        setParallelTag( "" );
        // Resets numbering so copies made on the next run get sequence numbers afresh from
        // nextTaskSequenceNum.
        resetTaskSequenceNum();

        // Do additional job setup before running
        super.prepareToRerun();
    }


}
