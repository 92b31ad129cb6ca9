/*
 * Holds one task of a job: its settings, its input and function data, the results a worker submits
 * and a history of failed attempts, with nearly every read and write run through
 * invokeWithReadLock or invokeWithWriteLock. A task moves from pending (0) through running (2) to
 * finished (3). dispatchBegun marks a dispatch in flight and blocks property setters;
 * dispatchSucceeded, or an early submitResult, starts the task running and registers it with
 * WorkUnitTimeoutChecker; submitResult, cancel and destroy finish it and deregister it. Completion
 * paths then load the owning JobImpl from storage and call taskCompleted. rerunOrCancel asks the
 * job to rerun the task, and prepareToRerun files the current attempt as a TaskInfo before
 * clearing the result fields.
 */
package com.mathworks.toolbox.distcomp.workunit;

import com.mathworks.toolbox.distcomp.jobmanager.WorkUnitTimeoutChecker;
import com.mathworks.toolbox.distcomp.jobmanager.WorkerPool;
import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.storage.AppendableLargeStorageItem;
import com.mathworks.toolbox.distcomp.storage.LargeStorageItem;
import com.mathworks.toolbox.distcomp.storage.TaskStorage;
import com.mathworks.toolbox.distcomp.storage.WorkUnitNotFoundException;
import com.mathworks.toolbox.distcomp.util.ByteArrayItem;
import com.mathworks.toolbox.distcomp.util.LargeDataItem;
import com.mathworks.toolbox.distcomp.worker.Worker;

import java.util.Vector;

import net.jini.id.Uuid;

/**
 * Implementation of the Task interface.
 */
public class TaskImpl extends WorkUnitImpl implements Task
{
    private Uuid fJobID;
    private String fUserName;
    private int fNumOutArgs;
    private boolean fCaptureCommandWindowOutput;
    private byte[] fErrorStruct;
    private String fErrorMessage;
    private String fErrorIdentifier;
    private Worker fWorker;
    /**
     * The large data items start as empty LargeStorageItem(0) objects and are replaced through
     * writeLargeData when data is set, so the size getters return the stored byte count rather
     * than failing on null.
     */
    private LargeDataItem fInputDataItem = new LargeStorageItem(0);
    private LargeDataItem fMLFunctionItem = new LargeStorageItem(0);
    private LargeDataItem fOutputDataItem = new LargeStorageItem(0);
    private LargeDataItem fCommandWindowOutputItem = new LargeStorageItem(0);
    /**
     * Unlike the other items this one is appendable, because addToLogOutput casts it to
     * AppendableLargeStorageItem and appends to it.
     */
    private LargeDataItem fLogOutputItem = new AppendableLargeStorageItem(0);
    private int fLogLevel = 0;
    private boolean fFinishedAbnormally = false;
    /**
     * With the default of 1, a task may be rerun once: anyRerunsLeft compares this limit against
     * the number of recorded failed attempts.
     */
    private int fMaximumNumberOfRetries = 1;
    /**
     * Holds one TaskInfo snapshot per failed attempt, appended by storeAndResetTaskInfo. Its size
     * is used both as the count of retries already made and as the attempt number in
     * getWorkerTaskInfo.
     */
    private Vector<TaskInfo> fFailedAttemptInformation = new Vector<TaskInfo>();
    /**
     * Set by dispatchBegun and cleared by dispatchFailed or startTaskRunning. While it is true,
     * checkStateBeforeSet rejects property changes. Being transient, it reads as false in an
     * instance restored by Java serialization.
     */
    private transient boolean fDispatchInProgress = false;


    public TaskImpl(final long num, final Uuid jobID, final String userName)
    {
        super(num);
        fJobID = jobID;
        fUserName = userName;
    }


    public TaskImpl(final long num, final Uuid jobID)
    {
        // Fills the user name from the user.name system property of the JVM running this code, not
        // from the remote client.
        this(num, jobID, System.getProperty("user.name"));
    }


    /**
     * Must run before any method that uses fStorage, such as reading or writing large data or
     * notifying the job, since the storage reference is only assigned here; the superclass setup
     * runs first.
     */
    public void initTransientFields(final TaskStorage storage)
    {
        super.initTransientFields();
        fStorage = storage;
    }


    public boolean isCaptureCommandWindowOutput()
    {
        return ((Boolean) invokeWithReadLock(new LockedInvocationNoException()
        {
            public Object invoke()
            {
                return new Boolean(fCaptureCommandWindowOutput);
            }
        })).booleanValue();
    }


    public String getUserName()
    {
        return (String) invokeWithReadLock(new LockedInvocationNoException()
        {
            public Object invoke()
            {
                return fUserName;
            }
        });
    }


    public int getNumOutArgs()
    {
        return ((Integer) invokeWithReadLock(new LockedInvocationNoException()
        {
            public Object invoke()
            {
                return new Integer(fNumOutArgs);
            }
        })).intValue();
    }


    public int getInputDataSize()
    {
        return ((Integer) invokeWithReadLock(new LockedInvocationNoException()
        {
            public Object invoke()
            {
                return new Integer(fInputDataItem.getNumBytes());
            }
        })).intValue();
    }


    public int getMLFunctionSize()
    {
        return ((Integer) invokeWithReadLock(new LockedInvocationNoException()
        {
            public Object invoke()
            {
                return new Integer(fMLFunctionItem.getNumBytes());
            }
        })).intValue();
    }


    public int getOutputDataSize()
    {
        return ((Integer) invokeWithReadLock(new LockedInvocationNoException()
        {
            public Object invoke()
            {
                return new Integer(fOutputDataItem.getNumBytes());
            }
        })).intValue();
    }


    public int getCommandWindowOutputSize()
    {
        return ((Integer) invokeWithReadLock(new LockedInvocationNoException()
        {
            public Object invoke()
            {
                return new Integer(fCommandWindowOutputItem.getNumBytes());
            }
        })).intValue();
    }


    public int getLogOutputSize()
    {
        return ((Integer) invokeWithReadLock(new LockedInvocationNoException()
        {
            public Object invoke()
            {
                return new Integer(fLogOutputItem.getNumBytes());
            }
        })).intValue();
    }


    /**
     * Sums the byte counts of all five large items in one read-locked call, so the total reflects
     * one consistent moment rather than five separate reads.
     */
    public int getLargeDataSize()
    {
        return ((Integer) invokeWithReadLock(new LockedInvocationNoException()
        {
            public Object invoke()
            {
                return new Integer(fInputDataItem.getNumBytes()
                                   + fMLFunctionItem.getNumBytes()
                                   + fOutputDataItem.getNumBytes()
                                   + fCommandWindowOutputItem.getNumBytes()
                                   + fLogOutputItem.getNumBytes());
            }
        })).intValue();
    }


    public LargeDataItem getInputDataItem()
    {
        return (LargeDataItem) invokeWithReadLock(new LockedInvocationNoException()
        {
            public Object invoke()
            {
                return fInputDataItem;
            }
        });
    }


    LargeDataItem getMLFunctionItem()
    {
        return (LargeDataItem) invokeWithReadLock(new LockedInvocationNoException()
        {
            public Object invoke()
            {
                return fMLFunctionItem;
            }
        });
    }


    public LargeDataItem getOutputDataItem()
    {
        return (LargeDataItem) invokeWithReadLock(new LockedInvocationNoException()
        {
            public Object invoke()
            {
                return fOutputDataItem;
            }
        });
    }


    public LargeDataItem getCommandWindowOutputItem()
    {
        return (LargeDataItem) invokeWithReadLock(new LockedInvocationNoException()
        {
            public Object invoke()
            {
                return fCommandWindowOutputItem;
            }
        });
    }


    public LargeDataItem getLogOutputItem()
    {
        return ((LargeDataItem) invokeWithReadLock(new LockedInvocationNoException()
        {
            public Object invoke()
            {
                return fLogOutputItem;
            }
        }));
    }


    public byte[] getErrorStruct()
    {
        return (byte[]) invokeWithReadLock(new LockedInvocationNoException()
        {
            public Object invoke()
            {
                return fErrorStruct;
            }
        });
    }


    public String getErrorMessage()
    {
        return (String) invokeWithReadLock(new LockedInvocationNoException()
        {
            public Object invoke()
            {
                return fErrorMessage;
            }
        });
    }


    public String getErrorIdentifier()
    {
        return (String) invokeWithReadLock(new LockedInvocationNoException()
        {
            public Object invoke()
            {
                return fErrorIdentifier;
            }
        });
    }


    public Worker getWorker()
    {
        return (Worker) invokeWithReadLock(new LockedInvocationNoException()
        {
            public Object invoke()
            {
                return fWorker;
            }
        });
    }


    public Uuid getJob()
    {
        return (Uuid) invokeWithReadLock(new LockedInvocationNoException()
        {
            public Object invoke()
            {
                return fJobID;
            }
        });
    }


    public WorkUnitInfo getWorkUnitInfo()
    {
        return (WorkUnitInfo) invokeWithReadLock(new LockedInvocationNoException()
        {
            public Object invoke()
            {
                // Builds a fresh TaskInfo from the current fields, passing the large data items
                // and the failed-attempt vector as they are, and converts the listener map into
                // the listener info form TaskInfo expects.
                return new TaskInfo( fTimeout,
                                     fNum,
                                     fState,
                                     fCreateTime,
                                     fStartTime,
                                     fFinishTime,
                                     fCaptureCommandWindowOutput,
                                     fMaximumNumberOfRetries,
                                     fFailedAttemptInformation,
                                     fNumOutArgs,
                                     fCommandWindowOutputItem,
                                     fErrorStruct,
                                     fErrorMessage,
                                     fErrorIdentifier,
                                     fWorker,
                                     fInputDataItem,
                                     fMLFunctionItem,
                                     fOutputDataItem,
                                     fJobID,
                                     fLogLevel,
                                     fLogOutputItem,
                                     getListenerInfosFromMap(fListenerInfoToNumEvents));
            }
        });
    }


    public int getLogLevel()
    {
        return ((Integer) invokeWithReadLock(new LockedInvocationNoException()
        {
            public Object invoke()
            {
                return new Integer(fLogLevel);
            }
        })).intValue();
    }


    public int getMaximumNumberOfRetries()
    {
        return ((Integer) invokeWithReadLock(new LockedInvocationNoException()
        {
            public Object invoke()
            {
                return new Integer(fMaximumNumberOfRetries);
            }
        })).intValue();
    }


    public int getAttemptedNumberOfRetries()
    {
        return ((Integer) invokeWithReadLock(new LockedInvocationNoException()
        {
            public Object invoke()
            {
                return new Integer(fFailedAttemptInformation.size());
            }
        })).intValue();
    }


    public TaskInfo[] getFailedAttemptInformation()
    {
        return (TaskInfo[]) invokeWithReadLock(new LockedInvocationNoException()
        {
            public Object invoke()
            {
                // Returns a new array, so callers cannot add to or remove from the internal
                // attempt list through it.
                return fFailedAttemptInformation.toArray(new TaskInfo[0]);
            }
        });
    }


    public void setCaptureCommandWindowOutput(final boolean captureOutput) throws WorkUnitStateException
    {
        invokeWithWriteLock(new LockedInvocation()
            {
                public Object invoke() throws WorkUnitStateException
                {
                    checkStateBeforeSet("CaptureCommandWindowOutput");
                    fCaptureCommandWindowOutput = captureOutput;
                    return null;
                }
            });
    }


    public void setUserName(final String userName)
    {
        invokeWithWriteLock(new LockedInvocationNoException()
        {
            public Object invoke()
            {
                fUserName = userName;
                return null;
            }
        });
    }


    public void setNumOutArgs(final int numOutArgs) throws WorkUnitStateException
    {
        invokeWithWriteLock(new LockedInvocation()
        {
            public Object invoke() throws WorkUnitStateException
            {
                checkStateBeforeSet("NumberOfOutputArguments");
                fNumOutArgs = numOutArgs;
                return null;
            }
        });
    }


    void setInputDataItem(final LargeDataItem dataItem) throws WorkUnitStateException
    {
        invokeWithWriteLock(new LockedInvocation()
        {
            public Object invoke() throws WorkUnitStateException
            {
                checkStateBeforeSet("InputArguments");

                fInputDataItem = writeLargeData(fInputDataItem, dataItem);

                return null;
            }
        });
    }


    void setMLFunctionItem(final LargeDataItem dataItem) throws WorkUnitStateException
    {
        invokeWithWriteLock(new LockedInvocation()
        {
            public Object invoke() throws WorkUnitStateException
            {
                checkStateBeforeSet("Function");

                fMLFunctionItem = writeLargeData(fMLFunctionItem, dataItem);

                return null;
            }
        });
    }


    public void setErrorMessage(final String errorMessage) throws TaskStateException
    {
        invokeWithWriteLock(new LockedInvocationNoException()
        {
            public Object invoke()
            {
                fErrorMessage = errorMessage;
                return null;
            }
        });
    }


    public void setErrorIdentifier(final String errorIdentifier) throws TaskStateException
    {
        invokeWithWriteLock(new LockedInvocationNoException()
        {
            public Object invoke()
            {
                fErrorIdentifier = errorIdentifier;
                return null;
            }
        });
    }


    public void setWorkUnitInfo(WorkUnitInfo info) throws WorkUnitStateException
    {
        // The cast happens before locking, so passing any WorkUnitInfo that is not a TaskInfo
        // throws ClassCastException without touching the task.
        final TaskInfo taskInfo = (TaskInfo) info;

        invokeWithWriteLock(new LockedInvocation()
        {
            public Object invoke() throws WorkUnitStateException
            {
                checkStateBeforeSet("TaskInfo");

                fTimeout = taskInfo.getTimeout();
                fCaptureCommandWindowOutput = taskInfo.isCaptureCommandWindowOutput();
                fMaximumNumberOfRetries = taskInfo.getMaximumNumberOfRetries();
                // Copies the incoming attempt list into a new Vector, so later changes to the
                // TaskInfo's list do not alter this task's history.
                fFailedAttemptInformation = new Vector(taskInfo.getFailedAttemptInformation());
                fNumOutArgs = taskInfo.getNumOutArgs();
                fLogLevel = taskInfo.getLogLevel();

                // Only settings, input data and function are taken from the TaskInfo; its output,
                // error fields, worker and state are ignored, so results cannot be injected this
                // way.
                fInputDataItem = writeLargeData(fInputDataItem, taskInfo.getInputData());
                fMLFunctionItem = writeLargeData(fMLFunctionItem, taskInfo.getMLFunction());
                
                fListenerInfoToNumEvents = createListenerInfosMap(taskInfo.getListenerInfo());

                return null;
            }
        });
    }


    public void setLogLevel(final int logLevel) throws WorkUnitStateException
    {
        invokeWithWriteLock(new LockedInvocation()
        {
            public Object invoke() throws WorkUnitStateException
            {
                checkStateBeforeSet("LogLevel");
                fLogLevel = logLevel;
                return null;
            }
        });
    }


    /**
     * Has no checkStateBeforeSet call, so log text can be added in any state, including while a
     * dispatch is in progress. The message is converted with the platform default charset.
     */
    public void addToLogOutput(final String logMessage)
    {
        invokeWithWriteLock(new LockedInvocationNoException()
        {
            public Object invoke()
            {
                appendToLargeStorageItem((AppendableLargeStorageItem) fLogOutputItem,
                                         logMessage.getBytes());

                return null;
            }
        });
    }

    
    public void setMaximumNumberOfRetries(final int retries) throws WorkUnitStateException
    {
        invokeWithWriteLock(new LockedInvocation()
        {
            public Object invoke() throws WorkUnitStateException
            {
                checkStateBeforeSet("MaximumNumberOfRetries");
                fMaximumNumberOfRetries = retries;
                return null;
            }
        });
    }


    public void submitResult( final byte[] outputData,
                              final byte[] errorStruct,
                              final String errorMessage,
                              final String errorIdentifier,
                              final byte[] commandWindowOutput,
                              final Worker worker)
    {
        // Wraps raw arrays in ByteArrayItem so both overloads share the same write path below.
        submitResult(new ByteArrayItem(outputData),
                     errorStruct,
                     errorMessage,
                     errorIdentifier,
                     new ByteArrayItem(commandWindowOutput),
                     worker);
    }


    public void submitResult( final LargeDataItem outputData,
                              final byte[] errorStruct,
                              final String errorMessage,
                              final String errorIdentifier,
                              final LargeDataItem commandWindowOutput,
                              final Worker worker)
    {
        invokeWithWriteLock(new LockedInvocationNoException()
        {
            // A result may arrive before dispatchSucceeded has moved the task out of pending, so a
            // pending task is first started on the submitting worker. Any state other than running
            // after that, such as an already cancelled task, leaves the submitted data unused.
            public Object invoke()
            {
                // 0 = pending
                if (fState == 0)
                    startTaskRunning(worker);

                // 2 = running
                if (fState == 2)
                {
                    fOutputDataItem = writeLargeData(fOutputDataItem, outputData);
                    fErrorStruct = errorStruct;
                    fErrorMessage = errorMessage;
                    fErrorIdentifier = errorIdentifier;
                    fCommandWindowOutputItem = writeLargeData(fCommandWindowOutputItem, commandWindowOutput);

                    // The task counts as finished abnormally when either error string is
                    // non-empty. For example, a message of "" with a null identifier finishes
                    // normally, while an identifier of "a:b" marks it abnormal even with no
                    // message.
                    if ( (fErrorMessage != null && ! fErrorMessage.equals("")) ||
                         (fErrorIdentifier != null && ! fErrorIdentifier.equals("")) )
                    {
                        fFinishedAbnormally = true;
                    }

                    finishTaskNormally();
                }

                return null;
            }
        });

        // Runs after the write-locked block and whether or not the result was accepted, so the job
        // is told about completion even when the submission was discarded.
        notifyJobOfCompletion();
    }


    /**
     * Reports true only in the finished state; a task that is still running returns false even if
     * its abnormal flag is already set.
     */
    public boolean isFinishedAbnormally()
    {
        return ((Boolean) invokeWithReadLock(new LockedInvocationNoException()
        {
            public Object invoke()
            {
                // 3 = finished
                return new Boolean((fState == 3) && fFinishedAbnormally);
            }
        })).booleanValue();
    }


    private boolean isFinishedNormally()
    {
        return ((Boolean) invokeWithReadLock(new LockedInvocationNoException()
        {
            public Object invoke()
            {
                return new Boolean((fState == 3) && !fFinishedAbnormally);
            }
        })).booleanValue();
    }


    /**
     * Uses the NoStorageUpdate invocation variant, unlike most setters here. A task whose function
     * item is still empty is rejected, since setWorkUnitInfo or setMLFunctionItem must have
     * supplied the function before it can run.
     */
    public void dispatchBegun() throws WorkUnitStateException
    {
        invokeWithWriteLock(new LockedInvocationNoStorageUpdate()
        {
            public Object invoke() throws TaskStateException
            {
                if (fState != 0)
                    throw new TaskStateException("Only tasks that are in the pending state may be run");
                if ( fMLFunctionItem.getNumBytes() <= 0 )
                    throw new TaskStateException("The TaskInfo has not yet been set.");

                fDispatchInProgress = true;

                return null;
            }
        });
    }


    public void dispatchFailed()
    {
        invokeWithWriteLock(new LockedInvocationNoStorageUpdateNoException()
        {
            public Object invoke()
            {
                fDispatchInProgress = false;
                return null;
            }
        });
    }


    /**
     * Only a pending task is started, so a second success report, or one arriving after
     * submitResult already started and finished the task, does nothing.
     */
    public void dispatchSucceeded(final Worker worker)
    {
        invokeWithWriteLock(new LockedInvocationNoException()
        {
            public Object invoke()
            {
                if (fState == 0)
                    startTaskRunning(worker);

                return null;
            }
        });
    }


    public String workUnitTypeForPrinting()
    {
        return "task";
    }


    /**
     * Cancels with the default of also cancelling on the worker and then notifies the job.
     */
    public void cancel( final String message )
    {
        cancelAndNotifyJob(message, true);
    }


    public void cancelAndNotifyJob( final String message, final boolean cancelOnWorker )
    {
        cancelWithoutNotifyingJob(message, cancelOnWorker);
        notifyJobOfCompletion();
    }


    /**
     * The flag returned from the locked block records whether the task was running with a worker
     * before it was finished. It is taken before finishTaskAbnormally changes the state, because
     * afterwards the task is always finished and the check would be false.
     */
    public void cancelWithoutNotifyingJob( final String message, final boolean cancelOnWorker )
    {
        boolean taskWasCancelledOnWorker = ((Boolean) invokeWithWriteLock(new LockedInvocationNoException()
            {
                public Object invoke()
                {
                    boolean taskWasRunning = isTaskRunningOnWorker();
                    finishTaskAbnormally(message);
                    return new Boolean(taskWasRunning);
                }
            })).booleanValue();

        // The worker is only contacted when requested and the task was actually running there; a
        // pending or already finished task needs no remote cancel.
        if ( cancelOnWorker && taskWasCancelledOnWorker )
        {
            WorkerPool.instance().cancelTaskOnWorker(
                new WorkerTaskInfo(fWorker, new JobAndTaskIdentifier(getJob(), fUuid)));
        }
    }


    public void destroy()
    {
        destroyAndNotifyJob(true);
    }


    public void destroyAndNotifyJob(final boolean cancelOnWorker)
    {
        destroyWithoutNotifyingJob(cancelOnWorker);
        notifyJobOfCompletion();
    }


    /**
     * Same flow as cancelWithoutNotifyingJob, but also removes the task from TaskStorage and uses
     * the NoStorageUpdate invocation variant. An already finished task keeps its existing error
     * fields, because finishTaskAbnormally skips finished tasks.
     */
    public void destroyWithoutNotifyingJob( final boolean cancelOnWorker )
    {
        boolean taskRunningOnWorker = ((Boolean) invokeWithWriteLock(new LockedInvocationNoStorageUpdateNoException()
            {
                public Object invoke()
                {
                    boolean taskRunningOnWorker = isTaskRunningOnWorker();
                    finishTaskAbnormally("Task Destroyed");
                    ((TaskStorage) fStorage).removeTask(fUuid);

                    return new Boolean(taskRunningOnWorker);
                }
            })).booleanValue();

        if ( cancelOnWorker && taskRunningOnWorker )
        {
            WorkerPool.instance().cancelTaskOnWorker(
                new WorkerTaskInfo(fWorker, new JobAndTaskIdentifier(getJob(), fUuid)));
        }
    }


    /**
     * The attempt number is the count of failed attempts so far: 0 for the first run and 1 after
     * one rerun. This lets results or cancels from an earlier attempt be told apart from the
     * current one.
     */
    public WorkerTaskInfo getWorkerTaskInfo()
    {
        return (WorkerTaskInfo) invokeWithReadLock(new LockedInvocationNoException()
            {
                public Object invoke()
                {
                    return new WorkerTaskInfo(fWorker, new JobAndTaskIdentifier(getJob(),
                                              new TaskAttemptIdentifier(fUuid, fFailedAttemptInformation.size())));
                }
            });
    }


    public void rerunOrCancel( final String message )
    {
        rerunOrCancel(message, true);
    }

    /**
     * A task that finished normally is not rerun; cancelAndNotifyJob then leaves its results
     * untouched, because finishTaskAbnormally skips finished tasks, and only notifies the job.
     */
    public void rerunOrCancel( final String message, final boolean cancelOnWorker )
    {
        if (isFinishedNormally())
        {
            cancelAndNotifyJob(message, cancelOnWorker);
            return;
        }
            
        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "rerun: " + workUnitTypeForPrinting() + " " + fNum + " is being rerun or cancelled");

        Uuid job = getJob();
        JobImpl jobObj = null;
        WorkerTaskInfo[] workerTaskInfos = null;

        try
        {
            // Without the owning job there is nothing to rerun through, so the task is cancelled.
            // The job is not notified on this path because it could not be read.
            jobObj = (JobImpl) fStorage.readWorkUnit(job);
        }
        catch (WorkUnitNotFoundException e)
        {
            cancelWithoutNotifyingJob( "Cannot rerun task because there is no job associated with it, thus cancelling it.\n" +
                                       "Original cancel message:\n" + message + "\n", cancelOnWorker );
            return;
        }

        try
        {
            // The job decides the rerun and returns the worker assignments to release. Each one is
            // removed from the worker pool so those workers stop holding this task.
            workerTaskInfos = jobObj.rerunTask(this, message).toArray(new WorkerTaskInfo[0]);

            for (WorkerTaskInfo n: workerTaskInfos)
                WorkerPool.instance().removeTaskFromWorker(n);
        }
        catch (AlreadyRerunningException e)
        {
            // Another rerun is already under way, so this request is only logged and the task is
            // left alone.
            PackageInfo.LOGGER.log( DistcompLevel.FOUR,
                "rerun: " + workUnitTypeForPrinting() + " " + fNum + " is already being rerun" );
        }
        catch (NoRerunsLeftException e)
        {
            cancelAndNotifyJob( "Cannot rerun task because there are no rerun attempts left " +
                                "(" + e.getMessage() + ").\n" + "Original cancel message:\n" +
                                message + "\n", cancelOnWorker );
        }
        catch (WorkUnitStateException e)
        {
            cancelAndNotifyJob( "Cannot rerun task because it is in a wrong state " +
                                "(" + e.getMessage() + ").\n" + "Original cancel message:\n" +
                                message + "\n", cancelOnWorker );
        }
    }


    /**
     * The order of the checks matters: a pending task reports AlreadyRerunningException even if it
     * has no reruns left.
     */
    public void checkTaskCanRerun() throws AlreadyRerunningException, NoRerunsLeftException
    {
        if (getState() == 0)
            throw new AlreadyRerunningException("task is already (or still) pending");
        if (!anyRerunsLeft())
            throw new NoRerunsLeftException("task has no rerun attempts left");
    }


    private boolean anyRerunsLeft()
    {
        return ((Boolean) invokeWithReadLock(new LockedInvocationNoException()
            {
                public Object invoke()
                {
                    // For example, with a maximum of 2 and one recorded failure, 1 < 2 leaves a
                    // rerun; after a second failure 2 < 2 is false.
                    return new Boolean(fFailedAttemptInformation.size() < fMaximumNumberOfRetries);
                }
            })).booleanValue();
    }


    /**
     * Deregisters the task from the timeout checker before filing the attempt, so the old attempt
     * cannot time out after the reset.
     */
    public void prepareToRerun()
    {
        invokeWithWriteLock(new LockedInvocationNoException()
            {
                public Object invoke()
                {
                    stopTaskRunning();
                    storeAndResetTaskInfo();
                    return null;
                }
            });

        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "rerun: " + workUnitTypeForPrinting() + " " + fNum + " has been successfully prepared to rerun");
    }


    private void storeAndResetTaskInfo()
    {
        // The state is set to finished before the snapshot so the stored attempt records state 3
        // and a finish time, even though no normal finish happened.
        switchToFinishedStateForRerun();

        TaskInfo taskInfo = (TaskInfo) getWorkUnitInfo();

        // The snapshot's command window item is replaced by a ByteArrayItem holding the bytes read
        // now, because resetWorkUnitInfoForRerun swaps fCommandWindowOutputItem for a fresh empty
        // item.
        taskInfo.setCommandWindowOutput(new ByteArrayItem(getCommandWindowOutput()));

        fFailedAttemptInformation.add(taskInfo);

        // Must come after the snapshot is added; resetting first would store an attempt with its
        // outputs, errors and worker already cleared.
        resetWorkUnitInfoForRerun();
    }


    private byte[] getCommandWindowOutput()
    {
        return (byte[]) invokeWithReadLock(new LockedInvocationNoException()
            {
                public Object invoke()
                {
                    // Reads the stored bytes by the item's data ID via readLargeData rather than
                    // returning the item itself.
                    return readLargeData(fCommandWindowOutputItem.getDataID());
                }
            });
    }


    /**
     * Writes fState and fFinishTime directly with no lock of its own, so it relies on being called
     * from inside a write-locked invocation such as prepareToRerun's.
     */
    private void switchToFinishedStateForRerun()
    {
        fState = 3;
        fFinishTime = System.currentTimeMillis();
    }


    /**
     * Clears only this attempt's results and worker; input data, function, settings, log output
     * and the failed-attempt history are not touched by this override.
     */
    protected void resetWorkUnitInfoForRerun()
    {
        super.resetWorkUnitInfoForRerun();
        fErrorIdentifier = null;
        fErrorMessage = null;
        fErrorStruct = null;
        fFinishedAbnormally = false;
        fOutputDataItem = new LargeStorageItem(0);
        fCommandWindowOutputItem = new LargeStorageItem(0);
        fWorker = null;
    }


    protected void checkStateBeforeSet(String propertyName) throws WorkUnitStateException
    {
        // The dispatch check comes first, so during a dispatch TaskDispatchInProgressException is
        // thrown even when the superclass check would pass.
        if (fDispatchInProgress)
        {
            throw new TaskDispatchInProgressException(propertyName + " property of a task " +
                                                      "cannot be set while the task is being dispatched.");
        }

        super.checkStateBeforeSet(propertyName);
    }


    /**
     * Large data is stored under both the task and the job IDs. Note that putDataForTask takes the
     * task ID first, while assignDataToTask below takes the job ID first.
     */
    protected void putDataInStorage(Uuid dataID, byte[] data)
    {
        ((TaskStorage) fStorage).putDataForTask(fUuid, fJobID, dataID, data);
    }


    protected void assignDataToWorkUnit(LargeDataItem item)
    {
        ((TaskStorage) fStorage).assignDataToTask(fJobID, fUuid, item.getDataID());
    }


    private void notifyJobOfCompletion()
    {
        try
        {
            // Reads the job fresh from storage on each call, so it needs initTransientFields to
            // have set fStorage.
            JobImpl job = (JobImpl) fStorage.readWorkUnit(fJobID);
            job.taskCompleted(this);
        }
        catch (WorkUnitNotFoundException e)
        {
            // The job no longer exists, so there is nothing to notify.
        }
    }


    private boolean isTaskRunningOnWorker()
    {
        // Running alone is not enough: a task started without a worker does not count, so no
        // remote cancel is sent for it.
        return ( (fState == 2) &&
                 (fWorker != null) );
    }


    /**
     * Does nothing for a task that is already finished, so a repeat cancel or destroy cannot
     * overwrite the earlier results or error fields. Both cancel and destroy set the same
     * cancelled identifier.
     */
    private void finishTaskAbnormally(String message)
    {
        if (fState != 3)
        {
            finishTask();

            fErrorIdentifier = "distcomp:task:Cancelled";
            fErrorMessage = message;

            fFinishedAbnormally = true;
            PackageInfo.LOGGER.log(DistcompLevel.TWO, workUnitTypeForPrinting() + " " + fNum + " has been cancelled");
        }
    }


    private void finishTaskNormally()
    {
        finishTask();

        PackageInfo.LOGGER.log(DistcompLevel.TWO, workUnitTypeForPrinting() + " " + fNum + " has finished");
    }


    /**
     * Every finish path deregisters from the timeout checker before switching to finished, so no
     * timeout fires for a completed task.
     */
    private void finishTask()
    {
        stopTaskRunning();
        switchToFinishedState();
    }


    /**
     * Clears the dispatch flag so property setters are allowed again, then records the worker and
     * starts the timeout using the task's fTimeout.
     */
    private void startTaskRunning(Worker worker)
    {
        fDispatchInProgress = false;
        fWorker = worker;
        switchToRunningState();
        WorkUnitTimeoutChecker.instance().addWorkUnit(fUuid, fTimeout);

        PackageInfo.LOGGER.log(DistcompLevel.TWO, workUnitTypeForPrinting() + " " + fNum + " has started running");
    }


    private void stopTaskRunning()
    {
        WorkUnitTimeoutChecker.instance().removeWorkUnit(fUuid);
    }
}
