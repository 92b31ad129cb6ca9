/*
 * Represents one job on the scheduler. It holds the job's settings, its large data items and its
 * encrypted credentials, and moves the job between numbered states. Every accessor and mutator
 * runs its body through invokeWithReadLock or invokeWithWriteLock, and most setters call
 * checkStateBeforeSet before changing anything. submit queues a job that is still in state 0.
 * checkConstraintsAndRunJob checks the worker and task limits and starts a queued job once enough
 * idle workers exist, while taskCompleted, cancel and destroy bring it to an end. The rerun path
 * takes a running job back to the queue, resets its tasks, and returns the worker assignments that
 * must then be cancelled.
 */
package com.mathworks.toolbox.distcomp.workunit;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.resources.parallel.job;
import com.mathworks.toolbox.distcomp.auth.CryptoModule;
import com.mathworks.toolbox.distcomp.auth.credentials.NontransferableCredentials;
import com.mathworks.toolbox.distcomp.auth.credentials.TransferableCredentials;
import com.mathworks.toolbox.distcomp.auth.credentials.store.NoCredentialsException;
import com.mathworks.toolbox.distcomp.jobmanager.JobCounter;
import com.mathworks.toolbox.distcomp.jobmanager.JobRunner;
import com.mathworks.toolbox.distcomp.jobmanager.TaskDispatcher;
import com.mathworks.toolbox.distcomp.jobmanager.TaskDispatcherForJobs;
import com.mathworks.toolbox.distcomp.jobmanager.WorkUnitTimeoutChecker;
import com.mathworks.toolbox.distcomp.jobmanager.WorkerPool;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.datastore.TransferableData;
import com.mathworks.toolbox.distcomp.storage.DataStorage;
import com.mathworks.toolbox.distcomp.storage.DataStorageException;
import com.mathworks.toolbox.distcomp.storage.JobStorage;
import com.mathworks.toolbox.distcomp.storage.LargeStorageItem;
import com.mathworks.toolbox.distcomp.storage.WorkUnitNotFoundException;
import com.mathworks.toolbox.distcomp.storage.WorkUnitStorageException;
import com.mathworks.toolbox.distcomp.util.TimeProvider;
import com.mathworks.toolbox.distcomp.worker.Worker;
import com.mathworks.toolbox.distcomp.worker.WorkerProxy;
import com.mathworks.toolbox.distcomp.workunit.messages.CancelMessage;
import com.mathworks.toolbox.distcomp.workunit.messages.DelayedLocalizedCancelMessage;
import com.mathworks.toolbox.distcomp.workunit.messages.SimpleCancelMessage;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;

import net.jini.id.Uuid;

/**
 * Fields such as fState, fNum, fName and fTimeout are assigned here but declared in WorkUnitImpl.
 * The transient collaborators are left out of Java serialization, so a new or deserialized
 * instance holds null in each of them. They must be supplied through the package-private setters
 * before any method that uses them runs.
 */
public class JobImpl extends WorkUnitImpl implements Job
{
    private static final long serialVersionUID = -5893001293100798067l;

    public static final int INTERACTIVE_JOB = 1;
    public static final int BATCH_JOB = 0;

    /**
     * Both constructors install this strategy, so fWorkerSortStrategy is never null unless
     * setWorkerSortStrategy is later given null.
     */
    private static final WorkerSortStrategy DEFAULT_DISTRIBUTED_STRATEGY = WorkerSortStrategy.NO_SORT;

    private WorkerSortStrategy fWorkerSortStrategy;

    private String fTag;
    private String fApiTag;
    /**
     * Integer.MAX_VALUE leaves the worker count unbounded. checkConstraintsAndRunJob cancels the
     * job if this is 0 or if it is below fMinWorkers.
     */
    protected int fMaxWorkers = Integer.MAX_VALUE;
    /**
     * Workers the job needs before it starts. checkTotalNumberOfWorkers compares it with idle plus
     * busy workers, and chooseIdleWorkersForQueuedJob compares it with idle workers only.
     * getMinimumTasksToDispatch caps it by the number of tasks.
     */
    protected int fMinWorkers = 1;
    private boolean fRestartWorker;
    /**
     * Starts true. setAutoAttachFiles changes it only while checkStateBeforeSet allows.
     */
    private boolean fAutoAttachFiles = true;
    private String[] fFileDepPathList;
    private String[] fAutoAttachedFileList;
    private String[] fPathList;
    private byte[]  fProductList;
    /**
     * Each of the three large items describes a payload kept in fLargeDataStorage. Every write
     * through fLargeDataAccessor returns a replacement item, which is stored back into the
     * matching field.
     */
    private LargeStorageItem fFileDepDataItem = new LargeStorageItem( 0 );
    private LargeStorageItem fJobScopeDataItem = new LargeStorageItem( 0 );
    private LargeStorageItem fAttachedFilePathsItem = new LargeStorageItem( 0 );
    /**
     * Long.MAX_VALUE marks a job never queued, and removeFromJobQueue writes Long.MIN_VALUE. For
     * that reason setQueueNum rejects both values, so they cannot be confused with real queue
     * numbers.
     */
    private long fQueueNum    = Long.MAX_VALUE; //Initially object is not queued
    /**
     * Milliseconds since the epoch, reset each time the job is queued or re-queued. The value -1
     * makes getSubmitTime return null.
     */
    private long fSubmitTime  = -1;  //Initially object is not submitted

    /**
     * IDs of the workers the job is limited to, copied in by submit. Null or an empty array means
     * every offered worker may be used, as selectFromWorkersToUse checks.
     */
    private Uuid[] fWorkersToUse;
    private int fJobMLType;
    /**
     * Settable through setMATLABExecutionMode or a JobInfo, and copied into getWorkUnitInfo
     * snapshots.
     */
    protected int fMATLABExecutionMode;

    /**
     * Next sequence number for a new task. It starts at 1, nextTaskSequenceNum advances it by one
     * per created task, and resetTaskSequenceNum sets it to 2.
     */
    private long fTaskSequenceNum = 1;

    /**
     * Credentials as kept for storage, encrypted with the storage crypto module's encryptor.
     * getCredentials unpacks them again on each call.
     */
    private TransferableCredentials fCredentials;
    /**
     * Bound to this job's ID at construction and final. Every large-data read and write goes
     * through it.
     */
    private final LargeDataAccessor fLargeDataAccessor;

    /**
     * The transfer module decrypts credentials that arrive inside a JobInfo. The storage module
     * then encrypts them for fCredentials and decrypts them in getCredentials.
     */
    private transient CryptoModule fTransferCryptoModule;
    private transient CryptoModule fStorageCryptoModule;

    /**
     * The same array is passed to prepare when storing credentials and to unpack when reading
     * them, so both directions use one value.
     */
    private static final byte[] SALT = new byte[0];

    /**
     * Large data storage holds the three large items. destroy clears it together with the
     * appendable storage for this job and its tasks.
     */
    private transient DataStorage fLargeDataStorage;
    private transient JobStorage fStorage;
    private transient DataStorage fAppendableDataStorage;

    /**
     * Counter of queued and running jobs. Each increment made here is balanced by
     * removeFromJobQueue or stopJobRunning.
     */
    private transient JobCounter fJobCounter;
    /**
     * Used by submit and notifyJobRunnerOfNewTask to start dispatching tasks. Both call it without
     * a null check.
     */
    private transient JobRunner fJobRunner;

    /**
     * Creates an unqueued job with the default name, which is "Job" plus its number, and the
     * default sort strategy. The large data accessor is built from getID() after the superclass
     * constructor has run.
     */
    public JobImpl( long num, int jobMLType, String username )
    {
        super( num, username );
        fName = getDefaultName();
        this.fJobMLType = jobMLType;
        setWorkerSortStrategy( DEFAULT_DISTRIBUTED_STRATEGY );
        this.fLargeDataAccessor = new JobLargeDataAccessor( this.getID() );
    }

    /**
     * Same as the other constructor, but passes the TimeProvider through to WorkUnitImpl.
     */
    public JobImpl( long num, int jobMLType, String username, TimeProvider timeProvider )
    {
    	super( num, username, timeProvider );
    	fName = getDefaultName();
    	this.fJobMLType = jobMLType;
    	setWorkerSortStrategy( DEFAULT_DISTRIBUTED_STRATEGY );
    	this.fLargeDataAccessor = new JobLargeDataAccessor( this.getID() );
    }

    /**
     * Hands the storage to WorkUnitImpl as well as keeping it in fStorage, so both refer to the
     * same object. Task lookups, queue numbers and job removal all go through fStorage.
     */
    void setJobStorage( JobStorage jobStorage )
    {
        setWorkUnitStorage( jobStorage );
        this.fStorage = jobStorage;
    }

    protected JobStorage getJobStorage()
    {
        return this.fStorage;
    }

    void setLargeDataStorage( DataStorage largeDataStorage )
    {
        this.fLargeDataStorage = largeDataStorage;
    }

    void setAppendableDataStorage( DataStorage appendableDataStorage )
    {
        this.fAppendableDataStorage = appendableDataStorage;
    }
    
    void setTransferCryptoModule( CryptoModule transferCryptoModule )
    {
        this.fTransferCryptoModule = transferCryptoModule;
    }

    void setStorageCryptoModule( CryptoModule storageCryptoModule )
    {
        this.fStorageCryptoModule = storageCryptoModule;
    }

    void setJobCounter( JobCounter jobCounter )
    {
        this.fJobCounter = jobCounter;
    }

    void setJobRunner( JobRunner jobRunner )
    {
        this.fJobRunner = jobRunner;
    }

    //////////////////////////
    // Methods declared by Job
    //////////////////////////

    @Override
    public String getTag()
    {
        // Read through invokeWithReadLock, as every accessor in this class is, so it is never read
        // inside a write-locked invocation that is still running.
        return ( String )invokeWithReadLock( new WorkUnitImpl.LockedInvocationNoException()
        {
            public Object invoke()
            {
                return JobImpl.this.fTag;
            }
        } );
    }
    
    @Override
    public String getApiTag()
    {
        // Returns null until setApiTag is called. Unlike fTag, it is not touched by
        // setWorkUnitInfo.
        return ( String )invokeWithReadLock( new WorkUnitImpl.LockedInvocationNoException()
        {
            public Object invoke()
            {
                return JobImpl.this.fApiTag;
            }
        } );
    }

    @Override
    public Uuid[] getTasks() throws MJSException
    {
        // Reads the IDs of all tasks stored under this job's ID from storage on every call.
        // Nothing is cached in the job itself.
        return ( Uuid[] )invokeWithReadLock( new WorkUnitImpl.LockedInvocation()
        {
            public Object invoke() throws MJSException
            {
                return fStorage.readTasksByJobID( JobImpl.this.getID() );
            }
        } );
    }

    @Override
    public Uuid[][] getTasks( final int[] taskStates ) throws MJSException
    {
        // Passes the requested task states straight to storage. The two-dimensional result is
        // whatever readTasksByJobIDAndState builds.
        return ( Uuid[][] )invokeWithReadLock( new WorkUnitImpl.LockedInvocation()
        {
            public Object invoke() throws WorkUnitStorageException
            {
                return JobImpl.this.fStorage.readTasksByJobIDAndState( JobImpl.this.getID(), taskStates );
            }
        } );
    }

    @Override
    public boolean isRestartWorker()
    {
        // The boxed Boolean from the invocation is unboxed here. The other primitive getters
        // handle their Integer or Long values the same way.
        return ( ( Boolean )invokeWithReadLock( new WorkUnitImpl.LockedInvocationNoException()
        {
            public Object invoke()
            {
                return fRestartWorker;
            }
        } ) ).booleanValue();
    }

    @Override
    public int getMaxWorkers()
    {
        return ( ( Integer )invokeWithReadLock( new WorkUnitImpl.LockedInvocationNoException()
        {
            public Object invoke()
            {
                return fMaxWorkers;
            }
        } ) ).intValue();
    }

    @Override
    public int getMinWorkers()
    {
        return ( ( Integer )invokeWithReadLock( new WorkUnitImpl.LockedInvocationNoException()
        {
            public Object invoke()
            {
                return fMinWorkers;
            }
        } ) ).intValue();
    }

    @Override
    public byte[] getProductList()
    {
        // Returns the field itself. setProductList stores a copy of its argument, and
        // setWorkUnitInfo stores the array taken from the JobInfo.
        return ( byte[] )invokeWithReadLock( new WorkUnitImpl.LockedInvocationNoException()
        {
            public Object invoke()
            {
                return fProductList;
            }
        } );
    }

    /**
     * Reads the whole file-dependency payload into one byte array. fFileDepDataItem tells the
     * accessor what to fetch from fLargeDataStorage.
     */
    byte[] getFileDepData() throws MJSException
    {
        return ( byte[] )this.invokeWithReadLock( new WorkUnitImpl.LockedInvocation()
        {
            public Object invoke() throws MJSException
            {
                return fLargeDataAccessor.readLargeData( JobImpl.this.fFileDepDataItem,
                                                               JobImpl.this.fLargeDataStorage );
            }
        } );
    }

    /**
     * Streams the file-dependency payload into outputStream rather than building an array, passing
     * numBytesToRead on to the accessor. The read lock is held for the whole copy.
     */
    public void getFileDepData( final OutputStream outputStream, final int numBytesToRead ) throws MJSException
    {
        this.invokeWithReadLock( new WorkUnitImpl.LockedInvocation()
        {
            public Object invoke() throws MJSException
            {
                fLargeDataAccessor.readLargeData( JobImpl.this.fFileDepDataItem,
                                                            outputStream,
                                                            JobImpl.this.fLargeDataStorage,
                                                            numBytesToRead );
                return null;
            }
        } );
    }

    /**
     * Streams the job-scope payload the same way as getFileDepData does with an OutputStream.
     */
    public void getJobScopeData( final OutputStream outputStream, final int numBytesToRead ) throws MJSException
    {
        this.invokeWithReadLock( new WorkUnitImpl.LockedInvocation()
        {
            public Object invoke() throws MJSException
            {
                fLargeDataAccessor.readLargeData( JobImpl.this.fJobScopeDataItem,
                                                            outputStream,
                                                            JobImpl.this.fLargeDataStorage,
                                                            numBytesToRead );
                return null;
            }
        } );
    }

    /**
     * Reads the job-scope payload into one array through the accessor.
     */
    public byte[] getJobScopeData() throws MJSException
    {
        return ( byte[] )this.invokeWithReadLock( new WorkUnitImpl.LockedInvocation()
        {
            public Object invoke() throws MJSException
            {
                return fLargeDataAccessor.readLargeData( JobImpl.this.fJobScopeDataItem,
                                                               JobImpl.this.fLargeDataStorage );
            }
        } );
    }

    /**
     * Streams the attached-file-paths payload into outputStream under the read lock.
     */
    public void getAttachedFilePaths( final OutputStream outputStream, final int numBytesToRead ) throws MJSException
    {
        this.invokeWithReadLock( new WorkUnitImpl.LockedInvocation()
        {
            public Object invoke() throws MJSException
            {
                fLargeDataAccessor.readLargeData( JobImpl.this.fAttachedFilePathsItem,
                                                            outputStream,
                                                            JobImpl.this.fLargeDataStorage,
                                                            numBytesToRead );
                return null;
            }
        } );
    }

    /**
     * Reads the attached-file-paths payload into one array.
     */
    public byte[] getAttachedFilePaths() throws MJSException
    {
        return ( byte[] )this.invokeWithReadLock( new WorkUnitImpl.LockedInvocation()
        {
            public Object invoke() throws MJSException
            {
                return fLargeDataAccessor.readLargeData( JobImpl.this.fAttachedFilePathsItem,
                                                               JobImpl.this.fLargeDataStorage );
            }
        } );
    }

    /**
     * The size comes from the stored item, so no payload is read from storage.
     */
    public int getFileDepDataSize()
    {
        return ( ( Integer )invokeWithReadLock( new WorkUnitImpl.LockedInvocationNoException()
        {
            public Object invoke()
            {
                return Integer.valueOf( JobImpl.this.fFileDepDataItem.getNumBytes() );
            }
        } ) ).intValue();
    }

    public int getJobScopeDataSize()
    {
        return ( ( Integer )invokeWithReadLock( new WorkUnitImpl.LockedInvocationNoException()
        {
            public Object invoke()
            {
                return Integer.valueOf( JobImpl.this.fJobScopeDataItem.getNumBytes() );
            }
        } ) ).intValue();
    }

    public int getAttachedFilePathsSize()
    {
        return ( ( Integer )invokeWithReadLock( new WorkUnitImpl.LockedInvocationNoException()
        {
            public Object invoke()
            {
                return Integer.valueOf( JobImpl.this.fAttachedFilePathsItem.getNumBytes() );
            }
        } ) ).intValue();
    }

    @Override
    public boolean getAutoAttachFiles()
    {
        return ( ( Boolean )invokeWithReadLock( new WorkUnitImpl.LockedInvocationNoException()
        {
            public Object invoke()
            {
                return Boolean.valueOf( fAutoAttachFiles );
            }
        } ) ).booleanValue();
    }

    @Override
    public String[] getFileDepPathList()
    {
        return ( String[] )invokeWithReadLock( new WorkUnitImpl.LockedInvocationNoException()
        {
            public Object invoke()
            {
                return JobImpl.this.fFileDepPathList;
            }
        } );
    }

    @Override
    public String[] getAutoAttachedFileList()
    {
        return ( String[] )invokeWithReadLock( new WorkUnitImpl.LockedInvocationNoException()
        {
            public Object invoke()
            {
                return fAutoAttachedFileList;
            }
        } );
    }

    @Override
    public String[] getPathList()
    {
        return ( String[] )invokeWithReadLock( new WorkUnitImpl.LockedInvocationNoException()
        {
            public Object invoke()
            {
                return JobImpl.this.fPathList;
            }
        } );
    }

    /**
     * Turns the stored millisecond count into a Date, so 1000 gives one second after the epoch. A
     * job never queued still holds -1 and yields null.
     */
    @Override
    public Date getSubmitTime()
    {
        return ( Date )invokeWithReadLock( new WorkUnitImpl.LockedInvocationNoException()
        {
            public Object invoke()
            {
                return fSubmitTime == -1 ? null : new Date( fSubmitTime );
            }
        } );
    }

    /**
     * Builds a JobInfo from task IDs read from storage and from this job's fields, all under one
     * read lock. The three large payloads and the credentials are not part of this snapshot.
     */
    @Override
    public JobInfo getWorkUnitInfo() throws MJSException
    {
        return (JobInfo)invokeWithReadLock( new WorkUnitImpl.LockedInvocation()
        {
            public Object invoke() throws MJSException
            {
                Uuid[] taskIDs = JobImpl.this.fStorage.readTasksByJobID( JobImpl.this.getID() );

                return new JobInfo( JobImpl.this.fName,
                                    JobImpl.this.fTimeout,
                                    JobImpl.this.fTag,
                                    JobImpl.this.fNum,
                                    JobImpl.this.fState,
                                    JobImpl.this.fCreateTime,
                                    JobImpl.this.fSubmitTime,
                                    JobImpl.this.fStartTime,
                                    JobImpl.this.fFinishTime,
                                    JobImpl.this.getRunningDuration(),
                                    JobImpl.this.fMaxWorkers,
                                    JobImpl.this.fMinWorkers,
                                    JobImpl.this.fRestartWorker,
                                    JobImpl.this.fAutoAttachFiles,
                                    JobImpl.this.fAutoAttachedFileList,
                                    JobImpl.this.fFileDepPathList,
                                    JobImpl.this.fPathList,
                                    JobImpl.this.getWorkUnitUserName(),
                                    JobImpl.this.fProductList,
                                    taskIDs,
                                    JobImpl.this.fJobMLType,
                                    JobImpl.this.fMATLABExecutionMode,
                                    getListenerInfosFromMap( fListenerInfoToNumEvents ) );
            }
        } );
    }

    @Override
    public int getMATLABExecutionMode()
    {
        return ( ( Integer )invokeWithReadLock( new WorkUnitImpl.LockedInvocationNoException()
        {
            public Object invoke()
            {
                return JobImpl.this.fMATLABExecutionMode;
            }
        } ) ).intValue();
    }


    ///////////////////////////
    // Methods declared by WorkUnit
    ///////////////////////////

    @Override
    public void setAuthorisedUsers( final String[] usernames ) throws MJSException
    {
        // Updates the job's own users first and then each task's, inside one write lock.
        this.invokeWithWriteLock( new WorkUnitImpl.LockedInvocation()
        {
            public Object invoke() throws MJSException
            {
                JobImpl.this.setWorkUnitAuthorisedUsers( usernames );
                setAuthorisedUsersOfAllTasks( usernames );
                return null;
            }
        } );
    }

    /**
     * Reads every task of the job and gives it the new users. A listed task that cannot be read is
     * logged and skipped, so the remaining tasks still change. Any other storage exception
     * propagates to the caller.
     */
    private void setAuthorisedUsersOfAllTasks( String[] usernames ) throws WorkUnitStorageException
    {
        Uuid[] taskIDs = this.fStorage.readTasksByJobID( this.getID() );

        for( Uuid taskID : taskIDs )
        {
            try
            {
                TaskImpl task = ( TaskImpl )this.fStorage.readWorkUnit( taskID );

                task.setAuthorisedUsers( usernames );
            }
            catch( WorkUnitNotFoundException e )
            {
                PackageInfo.LOGGER.log( DistcompLevel.ONE,
                                        "Unexpected problem while changing a job's authorized users: one of its tasks could not be retrieved from the database." );
            }
        }
    }

    @Override
    public void setUserName( final String userName ) throws MJSException
    {
        // A null user name leaves both the job and its tasks unchanged.
        this.invokeWithWriteLock( new WorkUnitImpl.LockedInvocation()
        {
            public Object invoke() throws MJSException
            {
                if( userName != null )
                {
                    JobImpl.this.setWorkUnitUserName( userName );
                    setUserNameOfAllTasks( userName );
                }
                return null;
            }
        } );
    }

    /**
     * Works like setAuthorisedUsersOfAllTasks: missing tasks are logged and skipped, and other
     * storage errors propagate.
     */
    private void setUserNameOfAllTasks( String userName ) throws WorkUnitStorageException
    {
        Uuid[] taskIDs = this.fStorage.readTasksByJobID( this.getID() );

        for( Uuid taskID : taskIDs )
        {
            try
            {
                TaskImpl task = ( TaskImpl )this.fStorage.readWorkUnit( taskID );
                task.setUserName( userName );
            }
            catch( WorkUnitNotFoundException e )
            {
                PackageInfo.LOGGER.log( DistcompLevel.ONE,
                                        "Unexpected problem while changing a job's user name: one of its tasks could not be retrieved from the database." );
            }
        }
    }

    @Override
    public void setTag( final String tag )
    {
        // No state check here, so the tag can change in any state.
        this.invokeWithWriteLock( new WorkUnitImpl.LockedInvocationNoException()
        {
            public Object invoke()
            {
                JobImpl.this.fTag = tag;
                return null;
            }
        } );
    }

    @Override
    public void setApiTag( final String apiTag )
    {
        // Like setTag, this has no state check.
        this.invokeWithWriteLock( new WorkUnitImpl.LockedInvocationNoException()
        {
            public Object invoke()
            {
                JobImpl.this.fApiTag = apiTag;
                return null;
            }
        } );
    }
    
    @Override
    public void setRestartWorker( final boolean restartWorker ) throws MJSException
    {
        // checkStateBeforeSet runs before the assignment, so when it throws the field keeps its
        // old value. The same holds for every setter below that calls it.
        this.invokeWithWriteLock( new WorkUnitImpl.LockedInvocation()
        {
            public Object invoke() throws MJSException
            {
                JobImpl.this.checkStateBeforeSet( "RestartWorker" );
                JobImpl.this.fRestartWorker = restartWorker;
                return null;
            }
        } );
    }

    @Override
    public void setMaxWorkers( final int maxWorkers ) throws MJSException
    {
        this.invokeWithWriteLock( new WorkUnitImpl.LockedInvocation()
        {
            public Object invoke() throws MJSException
            {
                // Stored as given. Consistency with fMinWorkers is only checked later, in
                // checkConstraintsAndRunJob.
                JobImpl.this.checkStateBeforeSet( "MaximumNumberOfWorkers" );
                JobImpl.this.fMaxWorkers = maxWorkers;
                return null;
            }
        } );
    }

    @Override
    public void setMinWorkers( final int minWorkers ) throws MJSException
    {
        this.invokeWithWriteLock( new WorkUnitImpl.LockedInvocation()
        {
            public Object invoke() throws MJSException
            {
                // Stored as given, with no range check. Values above fMaxWorkers cancel the job
                // when it is next checked for running.
                JobImpl.this.checkStateBeforeSet( "MinimumNumberOfWorkers" );
                JobImpl.this.fMinWorkers = minWorkers;
                return null;
            }
        } );
    }
    
    @Override
    public void setProductList(final byte[] productList) throws MJSException
    {
        // A copy is stored so later changes to the caller's array don't reach the job. Null clears
        // the list.
        this.invokeWithWriteLock( new WorkUnitImpl.LockedInvocation()
        {
            public Object invoke() throws MJSException
            {
                JobImpl.this.checkStateBeforeSet( "ProductList" );
                JobImpl.this.fProductList = ( productList == null ) ? null :
                                                Arrays.copyOf( productList, productList.length );
                return null;
            }
        } );
    }

    /**
     * writeLargeData receives the current item and the new data, and returns the item to keep.
     * Assigning that result is what makes the new payload visible to the getters.
     */
    void setFileDepDataItem( final TransferableData dataItem ) throws MJSException
    {
        this.invokeWithWriteLock( new WorkUnitImpl.LockedInvocation()
        {
            public Object invoke() throws MJSException
            {
                JobImpl.this.checkStateBeforeSet( "FileDependencies" );
                JobImpl.this.fFileDepDataItem = JobImpl.this.fLargeDataAccessor.writeLargeData( JobImpl.this.fFileDepDataItem,
                                                                                                dataItem,
                                                                                                JobImpl.this.fLargeDataStorage );
                return null;
            }
        } );
    }
    /**
     * Replaces the job-scope item the same way setFileDepDataItem replaces its item.
     */
    void setJobScopeDataItem( final TransferableData dataItem ) throws MJSException
    {
        this.invokeWithWriteLock( new WorkUnitImpl.LockedInvocation()
        {
            public Object invoke() throws MJSException
            {
                JobImpl.this.checkStateBeforeSet( "JobData" );
                JobImpl.this.fJobScopeDataItem = JobImpl.this.fLargeDataAccessor.writeLargeData( JobImpl.this.fJobScopeDataItem,
                                                                                                 dataItem,
                                                                                                 JobImpl.this.fLargeDataStorage );
                return null;
            }
        } );
    }
    /**
     * Replaces the attached-file-paths item through the accessor, storing the returned item.
     */
    void setAttachedFilePathsItem( final TransferableData dataItem ) throws MJSException
    {
        this.invokeWithWriteLock( new WorkUnitImpl.LockedInvocation()
        {
            public Object invoke() throws MJSException
            {
                JobImpl.this.fAttachedFilePathsItem = JobImpl.this.fLargeDataAccessor.writeLargeData( JobImpl.this.fAttachedFilePathsItem,
                                                                                                      dataItem,
                                                                                                      JobImpl.this.fLargeDataStorage );
                return null;
            }
        } );
    }

    /**
     * Changes only the flag. The auto-attached file list is set separately.
     */
    @Override
    public void setAutoAttachFiles( final boolean autoAttachFiles ) throws MJSException
    {
        this.invokeWithWriteLock( new WorkUnitImpl.LockedInvocation()
        {
            public Object invoke() throws MJSException
            {
                JobImpl.this.checkStateBeforeSet( "AutoAttachFiles" );
                JobImpl.this.fAutoAttachFiles = autoAttachFiles;
                return null;
            }
        } );
    }

    @Override
    public void setFileDepPathList( final String[] pathList ) throws MJSException
    {
        // Copies the array as setProductList does. Null clears it.
        this.invokeWithWriteLock( new WorkUnitImpl.LockedInvocation()
        {
            public Object invoke() throws MJSException
            {
                JobImpl.this.checkStateBeforeSet( "FileDependenciesPathList" );
                JobImpl.this.fFileDepPathList = ( pathList == null ) ? null : Arrays.copyOf( pathList, pathList.length );
                return null;
            }
        } );
    }

    @Override
    public void setAutoAttachedFileList( final String[] fileList ) throws MJSException
    {
        // Copies the array. Null clears it.
        this.invokeWithWriteLock( new WorkUnitImpl.LockedInvocation()
        {
            public Object invoke() throws MJSException
            {
                JobImpl.this.checkStateBeforeSet( "AutoAttachedFileList" );
                JobImpl.this.fAutoAttachedFileList = ( fileList == null ) ? null : Arrays.copyOf( fileList, fileList.length );
                return null;
            }
        } );
    }

    @Override
    public void setPathList( final String[] pathList ) throws MJSException
    {
        // Copies the array. Null clears it.
        this.invokeWithWriteLock( new WorkUnitImpl.LockedInvocation()
        {
            public Object invoke() throws MJSException
            {
                JobImpl.this.checkStateBeforeSet( "PathList" );
                JobImpl.this.fPathList = ( pathList == null ) ? null : Arrays.copyOf( pathList, pathList.length );
                return null;
            }
        } );
    }

    /**
     * Copies the small settings from a JobInfo and replaces the listener map. The three large
     * items and the credentials keep their current values, which is what separates this from
     * setWorkUnitInfo.
     */
    @Override
    public void setWorkUnitInfoSmallItems( WorkUnitInfo workUnitInfo ) throws MJSException
    {
        // The cast throws ClassCastException for any WorkUnitInfo that is not a JobInfo. This
        // happens before any lock is taken or field is changed.
        final JobInfo jobInfo = ( JobInfo )workUnitInfo;

        this.invokeWithWriteLock( new WorkUnitImpl.LockedInvocation()
        {
            public Object invoke() throws MJSException
            {
                JobImpl.this.fTag = jobInfo.getTag();

                JobImpl.this.checkStateBeforeSet( "JobInfo" );
                JobImpl.this.doSetName( jobInfo.getName() );
                JobImpl.this.fTimeout = jobInfo.getTimeout();
                JobImpl.this.setWorkUnitUserName( jobInfo.getUserName() );
                JobImpl.this.fMaxWorkers = jobInfo.getMaxWorkers();
                JobImpl.this.fMinWorkers = jobInfo.getMinWorkers();
                JobImpl.this.fRestartWorker = jobInfo.isRestartWorker();
                JobImpl.this.fMATLABExecutionMode = jobInfo.getMATLABExecutionMode();
                JobImpl.this.fFileDepPathList = jobInfo.getFileDepPathList();
                JobImpl.this.fAutoAttachedFileList = jobInfo.getAutoAttachedFileList();
                JobImpl.this.fProductList = jobInfo.getProductList();
                JobImpl.this.fPathList = jobInfo.getPathList();
                // Rebuilds the listener map from the JobInfo, replacing every listener entry held
                // before.
                JobImpl.this.fListenerInfoToNumEvents = createListenerInfosMap( jobInfo.getListenerInfo() );

                return null;
            }
        } );
    }
    
    /**
     * Full update: the same small fields as setWorkUnitInfoSmallItems, plus the three large items
     * written through the accessor and the credentials re-encrypted for storage.
     */
    @Override
    public void setWorkUnitInfo( WorkUnitInfo workUnitInfo ) throws MJSException
    {
        final JobInfo jobInfo = ( JobInfo )workUnitInfo;

        this.invokeWithWriteLock( new WorkUnitImpl.LockedInvocation()
        {
            public Object invoke() throws MJSException
            {
                JobImpl.this.fTag = jobInfo.getTag();

                JobImpl.this.checkStateBeforeSet( "JobInfo" );
                JobImpl.this.doSetName( jobInfo.getName() );
                JobImpl.this.fTimeout = jobInfo.getTimeout();
                JobImpl.this.setWorkUnitUserName( jobInfo.getUserName() );
                JobImpl.this.fMaxWorkers = jobInfo.getMaxWorkers();
                JobImpl.this.fMinWorkers = jobInfo.getMinWorkers();
                JobImpl.this.fRestartWorker = jobInfo.isRestartWorker();
                JobImpl.this.fMATLABExecutionMode = jobInfo.getMATLABExecutionMode();
                JobImpl.this.fFileDepPathList = jobInfo.getFileDepPathList();
                JobImpl.this.fAutoAttachedFileList = jobInfo.getAutoAttachedFileList();
                JobImpl.this.fProductList = jobInfo.getProductList();
                JobImpl.this.fPathList = jobInfo.getPathList();

                // Each payload from the JobInfo is cast to TransferableData and written. The item
                // returned by the accessor replaces the old one, in the same order as the three
                // large-item setters.
                JobImpl.this.fFileDepDataItem = JobImpl.this.fLargeDataAccessor.writeLargeData(
                                                        JobImpl.this.fFileDepDataItem,
                                                        ( TransferableData )jobInfo.getFileDepData(),
                                                        JobImpl.this.fLargeDataStorage );
                JobImpl.this.fJobScopeDataItem = JobImpl.this.fLargeDataAccessor.writeLargeData(
                                                        JobImpl.this.fJobScopeDataItem,
                                                        ( TransferableData )jobInfo.getJobScopeData(),
                                                        JobImpl.this.fLargeDataStorage );
                JobImpl.this.fAttachedFilePathsItem = JobImpl.this.fLargeDataAccessor.writeLargeData(
                                                        JobImpl.this.fAttachedFilePathsItem,
                                                        ( TransferableData )jobInfo.getAttachedFilePaths(),
                                                        JobImpl.this.fLargeDataStorage );
                JobImpl.this.fListenerInfoToNumEvents = createListenerInfosMap( jobInfo.getListenerInfo() );

                // Credentials arrive encrypted for transfer. They are unpacked with the transfer
                // module, then prepared again with the storage module's encryptor and kept. If the
                // JobInfo carries none, NoCredentialsException is caught and fCredentials keeps
                // its previous value.
                try
                {
                    NontransferableCredentials credentials = jobInfo.getCredentials( fTransferCryptoModule );

                    PackageInfo.LOGGER.log( Level.FINE,
                                            "About to encrypt credentials for storage in database" );

                    JobImpl.this.fCredentials = credentials.prepare( true,
                                                                     SALT,
                                                                     fStorageCryptoModule.getEncryptor() );
                }
                catch( NoCredentialsException e )
                {
                    //Do nothing.
                }

                return null;
            }
        } );
    }

    /**
     * Creates and fills the task under the write lock. After that invocation returns, it asks the
     * job runner to dispatch, which only happens when the job is running.
     */
    @Override
    public Uuid createTask( TaskInfo taskInfo ) throws MJSException
    {
        Uuid taskID = createTaskAndSetInfo( taskInfo );

        notifyJobRunnerOfNewTask();

        return taskID;
    }

    /**
     * Only a job in state 0 can be submitted. A second submit, or a submit after cancel, fails
     * with IncorrectJobStateForSubmitException. Queueing happens under the write lock, and
     * fJobRunner.runAvailableTasks is called only after that invocation has returned.
     */
    @Override
    public void submit( final Uuid[] specificWorkersToUseIDs ) throws MJSException
    {
        this.invokeWithWriteLock( new WorkUnitImpl.LockedInvocationNoNotification()
        {
            public Object invoke() throws MJSException
            {
                if( JobImpl.this.fState != 0 )
                {
                    throw new IncorrectJobStateForSubmitException();
                }

                // A copy of the worker IDs is kept. Null, or an empty array, places no restriction
                // on the workers chosen.
                JobImpl.this.fWorkersToUse = ( specificWorkersToUseIDs == null ) ? null :
                                                 Arrays.copyOf( specificWorkersToUseIDs,
                                                                specificWorkersToUseIDs.length );

                // Moves the job to state 1, stamps the submit time, and assigns a queue number
                // from storage.
                addToJobQueue();

                return null;
            }
        } );

        fJobRunner.runAvailableTasks();
    }

    /**
     * Raised by submit for any state other than 0. Its plain and localized text use the same
     * message ID.
     */
    private static class IncorrectJobStateForSubmitException extends JobStateException
    {
        @Override
        protected BaseMsgID getFilledMessage()
        {
            return new job.IncorrectJobStateForSubmit();
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage()
        {
            return new job.IncorrectJobStateForSubmit();
        }
    }

    /**
     * Guarded by checkStateBeforeSet like the other settings.
     */
    @Override
    public void setMATLABExecutionMode( final int executionMode ) throws MJSException
    {
        this.invokeWithWriteLock( new WorkUnitImpl.LockedInvocation()
        {
            public Object invoke() throws MJSException
            {
                JobImpl.this.checkStateBeforeSet( "Interactive" );
                JobImpl.this.fMATLABExecutionMode = executionMode;
                return null;
            }
        } );
    }

    /**
     * Does nothing when the job is already in state 3. Otherwise it cancels every task that
     * storage reports as below state 3, using the same message, and then finishes the job.
     */
    @Override
    public void cancel( final CancelMessage msg ) throws MJSException
    {
        this.invokeWithWriteLock( new WorkUnitImpl.LockedInvocationNoNotification()
        {
            public Object invoke() throws MJSException
            {
                if( JobImpl.this.fState != 3 )
                {
                    PackageInfo.LOGGER.log( DistcompLevel.ONE,
                                            workUnitTypeForPrinting() + " " + fNum + " cancellation has begun" );

                    Uuid[] taskIDs;

                    try
                    {
                        // A storage error while listing tasks still finishes the job before the
                        // exception is rethrown. This way the queued or running counters are
                        // released even on failure.
                        taskIDs = fStorage.readTasksByJobIDAndBeforeState( getID(), 3 );
                    }
                    catch( WorkUnitStorageException e )
                    {
                        PackageInfo.LOGGER.log( Level.SEVERE, "Job cancellation failed due to a storage error.", e );
                        finishJob();
                        throw e;
                    }

                    // A task deleted between the listing and this read is skipped. The others are
                    // cancelled one by one without notifying the job, since the job finishes
                    // itself afterwards.
                    for( Uuid taskID : taskIDs )
                    {
                        try
                        {
                            TaskImpl task = ( TaskImpl )fStorage.readWorkUnit( taskID );

                            task.cancelWithoutNotifyingJob( msg, true );
                        }
                        catch( WorkUnitNotFoundException e )
                        {
                            //That task no longer exists. Nothing further to do.
                        }
                    }

                    // Releases the queue or running bookkeeping as the current state requires,
                    // then switches to finished.
                    finishJob();
                }

                return null;
            }
        } );
    }

    /**
     * Cancels the job first, so its queue or running bookkeeping is released. It then deletes the
     * job's large and appendable data, and finally the job record. A failed data deletion is only
     * logged, so removal still goes ahead; a failure in removeJob propagates.
     */
    @Override
    public void destroy() throws MJSException
    {
        this.invokeWithWriteLock( new WorkUnitImpl.LockedInvocationNoStorageUpdate()
        {
            public Object invoke() throws MJSException
            {
                cancel( new JobDestroyedMessage( fNum ) );

                try
                {
                    fLargeDataStorage.removeDataForJobAndTasks( getID() );
                }
                catch( DataStorageException e )
                {
                    PackageInfo.LOGGER.log( DistcompLevel.FOUR,
                                            "Failed to delete large data for job: " + fNum,
                                            e );
                }

                try
                {
                    fAppendableDataStorage.removeDataForJobAndTasks( getID() );
                }
                catch( DataStorageException e )
                {
                    PackageInfo.LOGGER.log( DistcompLevel.FOUR,
                                            "Failed to delete appendable data for job: " + fNum,
                                            e );
                }

                fStorage.removeJob( getID() );

                PackageInfo.LOGGER.log( DistcompLevel.ONE,
                                        workUnitTypeForPrinting() + " " + fNum + " has been destroyed" );
                return null;
            }
        } );
    }

    /**
     * Cancel message given to the tasks of a destroyed job. It carries the job number as text.
     */
    private static class JobDestroyedMessage extends SimpleCancelMessage
    {
        JobDestroyedMessage( long jobNum )
        {
            super( new mjs.JobDestroyed( Long.toString( jobNum ) ) );
        }
    }

    //Methods containing functionality specific to the Job subclass of
    //WorkUnitImpl.

    public long getQueueNum()
    {
        // Long.MAX_VALUE is returned before the first submit, and Long.MIN_VALUE once the job has
        // left the queue.
        return ( ( Long )invokeWithReadLock( new WorkUnitImpl.LockedInvocationNoException()
        {
            public Object invoke()
            {
                return Long.valueOf( fQueueNum );
            }
        } )).longValue();
    }

    /**
     * Allowed only while the job is queued, in state 1. For example, a queued job may be given 42,
     * but Long.MAX_VALUE or Long.MIN_VALUE throws InvalidQueueNumberException because those values
     * mark unqueued and dequeued jobs.
     */
    public void setQueueNum( final long queueNum ) throws MJSException
    {
        this.invokeWithWriteLock( new WorkUnitImpl.LockedInvocation()
        {
            public Object invoke() throws MJSException
            {
                if( fState != 1 )
                {
                    throw new IncorrectStateToSetQueueNumException();
                }
                if( queueNum == Long.MAX_VALUE ||
                    queueNum == Long.MIN_VALUE )
                {
                    throw new InvalidQueueNumberException();
                }

                fQueueNum = queueNum;

                return null;
            }
        } );
    }

    /**
     * Raised by setQueueNum for any state other than 1.
     */
    private static class IncorrectStateToSetQueueNumException extends JobStateException
    {
        @Override
        protected BaseMsgID getFilledMessage()
        {
            return new job.IncorrectStateToSetQueueNum();
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage()
        {
            return new job.IncorrectStateToSetQueueNum();
        }
    }

    /**
     * Raised for the two reserved queue numbers.
     */
    private static class InvalidQueueNumberException extends JobStateException
    {
        @Override
        protected BaseMsgID getFilledMessage()
        {
            return new mjs.InvalidQueueNumber();
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage()
        {
            return new mjs.InvalidQueueNumber();
        }
    }

    /**
     * Expects idle workers at index 0 and busy workers at index 1. The checks run in a fixed
     * order: state, minimum above maximum, maximum of zero, no tasks in state 0, and too few
     * workers. Each failed check cancels the job and throws CancelledBeforeRunningException, so
     * the later checks never run. On success it returns the chosen idle workers, or null if too
     * few are idle.
     */
    public Worker[] checkConstraintsAndRunJob( final Worker[][] idleAndBusyWorkers ) throws MJSException
    {
        return ( Worker[] )invokeWithWriteLock( new WorkUnitImpl.LockedInvocation()
        {
            public Object invoke() throws MJSException
            {
                if( ( fState != 1 ) &&
                    ( fState != 2 ) )
                {
                    throw new IncorrectStateToRunJobException();
                }

                // For example, fMinWorkers 4 with fMaxWorkers 2 cancels here, and both numbers
                // appear in the message.
                if( fMinWorkers > fMaxWorkers )
                {
                    cancelJobBeforeRunning( new MaxLessThanMinMessage( fMinWorkers, fMaxWorkers ) );
                }

                // Not reached when the previous check already threw, for example with fMinWorkers
                // 1 and fMaxWorkers 0.
                if( fMaxWorkers == 0 )
                {
                    cancelJobBeforeRunning( new MaxWorkersNilMessage() );
                }

                // Throws after cancelling when no task is in state 0.
                checkNumTasksBeforeRunning();

                // Narrows to the allowed workers before counting, so workers outside fWorkersToUse
                // don't count toward fMinWorkers.
                Worker[][] selectedWorkers = selectFromWorkersToUse( idleAndBusyWorkers );

                checkTotalNumberOfWorkers( selectedWorkers );

                // Returns null when fewer than fMinWorkers of the selected workers are idle. The
                // job then stays queued.
                Worker[] chosen = chooseIdleWorkersForQueuedJob( selectedWorkers );

                // A job already in state 2 gets workers but is not dequeued or started again. Only
                // a queued job with a non-null choice is moved to running.
                if( fState == 1 && chosen != null )
                {
                    removeFromJobQueue();
                    startJobRunning();
                }

                return chosen;
            }
        } );
    }

    /**
     * Raised when checkConstraintsAndRunJob finds the job neither queued nor running.
     */
    private static class IncorrectStateToRunJobException extends JobStateException
    {
        @Override
        protected BaseMsgID getFilledMessage()
        {
            return new job.IncorrectStateToRunJob();
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage()
        {
            return new job.IncorrectStateToRunJob();
        }
    }

    /**
     * Cancel message that quotes both limits when the minimum exceeds the maximum.
     */
    private static class MaxLessThanMinMessage extends SimpleCancelMessage
    {
        MaxLessThanMinMessage( int minWorkers, int maxWorkers )
        {
            super( new mjs.MaxLessThanMin( Integer.toString( minWorkers ),
                                           Integer.toString( maxWorkers ) ) );
        }
    }

    /**
     * Cancel message used when fMaxWorkers is 0.
     */
    private static class MaxWorkersNilMessage extends SimpleCancelMessage
    {
        MaxWorkersNilMessage()
        {
            super( new mjs.MaxWorkersNil() );
        }
    }

    /**
     * For a job that is already running. It makes no state or count checks: it applies the worker
     * restriction and returns the idle workers, or null when none are idle.
     */
    public Worker[] checkConstraintsOnRunningJob( final Worker[][] idleAndBusyWorkers )
    {
        return ( Worker[] )invokeWithWriteLock( new WorkUnitImpl.LockedInvocationNoException()
        {
            public Object invoke()
            {
                Worker[][] selectedWorkers = selectFromWorkersToUse( idleAndBusyWorkers );

                return chooseIdleWorkersForRunningJob( selectedWorkers );
            }
        } );
    }

    /**
     * The type value passed in at construction. No method in this class changes it.
     */
    public int getJobMLType()
    {
        return ( ( Integer )invokeWithReadLock( new WorkUnitImpl.LockedInvocationNoException()
        {
            public Object invoke()
            {
                return Integer.valueOf( JobImpl.this.fJobMLType );
            }
        } ) ).intValue();
    }

    //Methods declared by WorkUnitImpl
    @Override
    public String workUnitTypeForPrinting()
    {
        return "job";
    }

    /**
     * Every job returns the same shared dispatcher instance.
     */
    public TaskDispatcher getTaskDispatcherToUse()
    {
        return TaskDispatcherForJobs.instance();
    }

    /**
     * The job finishes only when it is in state 2 and storage counts no tasks below state 3. For
     * example, a call that still finds one such task does nothing, and the call that finds zero
     * finishes the job.
     */
    protected void taskCompleted( TaskImpl task ) throws MJSException
    {
        this.invokeWithWriteLock( new WorkUnitImpl.LockedInvocationNoStorageUpdate()
        {
            public Object invoke() throws MJSException
            {
                if( ( JobImpl.this.fState == 2 ) &&
                    ( JobImpl.this.fStorage.countTasksByJobIDAndBeforeState( JobImpl.this.getID(),
                                                                             3 ) == 0 ) )
                {
                    finishJobAndUpdateStorage();
                }
                return null;
            }
        } );
    }
    
    // Methods specific to JobImpl

    protected Uuid createTaskAndSetInfo( final TaskInfo taskInfo ) throws MJSException
    {
        // Refuses to create a task in state 3. The sequence number is read before
        // createTaskInStorage takes it, so the log names the new task's number. The task is stored
        // first, then filled from the TaskInfo, then given the job's authorised users.
        return ( Uuid )invokeWithWriteLock( new WorkUnitImpl.LockedInvocation()
        {
            public Object invoke() throws MJSException
            {
                if( JobImpl.this.fState == 3 )
                {
                    throw new IncorrectStateToCreateTaskException();
                }

                long taskSequenceNum = JobImpl.this.fTaskSequenceNum;

                Uuid taskID = createTaskInStorage();

                setInfoOfCreatedTask( taskID, taskInfo );

                setUsersOfCreatedTask( taskID );

                PackageInfo.LOGGER.log( DistcompLevel.TWO,
                                        "task " + taskSequenceNum + " of " + workUnitTypeForPrinting() + " " + fNum + " has been created" );

                return taskID;
            }
        } );
    }

    /**
     * Raised when a task is added to a job in state 3.
     */
    private static class IncorrectStateToCreateTaskException extends JobStateException
    {
        @Override
        protected BaseMsgID getFilledMessage()
        {
            return new mjs.IncorrectStateToCreateTask();
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage()
        {
            return new mjs.IncorrectStateToCreateTask();
        }
    }

    /**
     * Counts only tasks in state 0. With none, the job is cancelled and
     * CancelledBeforeRunningException is thrown.
     */
    protected void checkNumTasksBeforeRunning() throws MJSException
    {
        int numIdleTasks = this.fStorage.countTasksByJobIDAndState( this.getID(), 0 );

        //Cancel job if it has no tasks available
        if( numIdleTasks < 1 )
        {
            cancelJobBeforeRunning( new NoTasksMessage() );
        }
    }

    /**
     * Cancel message for a job with no task in state 0.
     */
    private static class NoTasksMessage extends SimpleCancelMessage
    {
        NoTasksMessage()
        {
            super( new mjs.NoTasks() );
        }
    }
    
    /**
     * Counts every task of the job, whatever its state. For example, fMinWorkers 4 with 2 tasks
     * gives 2, and fMinWorkers 1 with 10 tasks gives 1.
     */
    public int getMinimumTasksToDispatch() throws MJSException
    {
        int taskCount = this.fStorage.countTasksByJobID( this.getID() );

        return Math.min( getMinWorkers(), taskCount );
    }

    /**
     * cancel runs before the throw, so by the time the caller sees the exception the job has
     * already been finished.
     */
    protected void cancelJobBeforeRunning( CancelMessage cancelMessage ) throws MJSException
    {
        this.cancel( cancelMessage );
        throw new CancelledBeforeRunningException( cancelMessage );
    }

    /**
     * Builds its plain and localized text from the cancel message it wraps.
     */
    private static class CancelledBeforeRunningException extends JobStateException
    {
        private final CancelMessage fCancelMessage;

        CancelledBeforeRunningException( CancelMessage cancelMessage )
        {
            super();
            this.fCancelMessage = cancelMessage;
        }

        @Override
        protected BaseMsgID getFilledMessage()
        {
            return new job.CancelledBeforeRunning( fCancelMessage.getMessage() );
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage()
        {
            return new job.CancelledBeforeRunning( fCancelMessage.getLocalizedMessage() );
        }
    }

    /**
     * Counts idle and busy workers together. For example, fMinWorkers 3 with one idle and one busy
     * worker gives 2, which cancels the job.
     */
    protected void checkTotalNumberOfWorkers( Worker[][] idleAndBusyWorkers ) throws MJSException
    {
        int numWorkers = idleAndBusyWorkers[ 0 ].length + idleAndBusyWorkers[ 1 ].length;

        //Need to ensure that job has at least as many workers as minimum
        //number of workers.
        if( fMinWorkers > numWorkers )
        {
            cancelJobBeforeRunning( new NotEnoughWorkersMessage( fMinWorkers, fMaxWorkers ) );
        }
    }

    /**
     * Cancel message that quotes both limits when too few workers exist at all.
     */
    private static class NotEnoughWorkersMessage extends SimpleCancelMessage
    {
        NotEnoughWorkersMessage( int minWorkers, int maxWorkers )
        {
            super( new mjs.NotEnoughWorkers( Integer.toString( minWorkers ), Integer.toString( maxWorkers ) ) );
        }
    }

    //May return null if there aren't sufficient idle workers available
    protected Worker[] chooseIdleWorkersForQueuedJob( Worker[][] idleAndBusyWorkers )
    {
        // Only idle workers count here. For example, fMinWorkers 2 with one idle worker returns
        // null, and with three idle workers all three are returned as one array.
        Worker[] idleWorkers = idleAndBusyWorkers[ 0 ];

        if( idleWorkers.length < fMinWorkers )
        {
            return null;
        }
        else
        {
            return idleWorkers;
        }
    }

    //May return null if there are no idle workers available
    protected Worker[] chooseIdleWorkersForRunningJob( Worker[][] idleAndBusyWorkers )
    {
        // Zero idle workers gives null. Any other count returns the whole idle array.
        Worker[] idleWorkers = idleAndBusyWorkers[ 0 ];

        if( idleWorkers.length == 0 )
        {
            return null;
        }
        else
        {
            return idleWorkers;
        }
    }

    protected void setWorkerSortStrategy( WorkerSortStrategy strategy )
    {
        fWorkerSortStrategy = strategy;
    }

    /**
     * Hands the caller's array to the current strategy. Nothing is returned, so any reordering
     * happens in that array.
     */
    public void sortWorkers( Worker[] workers )
    {
        fWorkerSortStrategy.sort( workers );
    }

    @Override
    protected String getDefaultName()
    {
        // For example, job number 7 gives "Job7".
        return "Job" + fNum;
    }

    /**
     * A task that vanishes between being stored and this read is reported as
     * TaskDestroyedException, which wraps the not-found error.
     */
    private void setInfoOfCreatedTask( Uuid taskID, TaskInfo taskInfo ) throws MJSException
    {
        try
        {
            TaskImpl task = ( TaskImpl )this.fStorage.readWorkUnit( taskID );

            task.setWorkUnitInfo( taskInfo );
        }
        catch( WorkUnitNotFoundException e )
        {
            //task has been destroyed in another thread
            throw new TaskDestroyedException( e );
        }
    }

    /**
     * Task-state exception carrying the lookup failure as its cause.
     */
    private static class TaskDestroyedException extends TaskStateException
    {
        TaskDestroyedException( WorkUnitNotFoundException cause )
        {
            super( cause );
        }

        @Override
        protected BaseMsgID getFilledMessage()
        {
            return new mjs.TaskDestroyed();
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage()
        {
            return new mjs.TaskDestroyed();
        }
    }

    /**
     * Copies the job's current authorised users onto the new task, so it matches the job at
     * creation time.
     */
    private void setUsersOfCreatedTask( Uuid taskID ) throws MJSException
    {
        TaskImpl task = ( TaskImpl )this.fStorage.readWorkUnit( taskID );

        task.setAuthorisedUsers( this.getAuthorisedUsers() );
    }

    /**
     * When fWorkersToUse is non-empty, both the idle and the busy array are filtered. Otherwise
     * the input is returned unchanged. For example, an allowed list of {A, C} with idle {A, B} and
     * busy {C, D} gives idle {A} and busy {C}.
     */
    private Worker[][] selectFromWorkersToUse( Worker[][] idleAndBusyWorkers )
    {
        Worker[][] selectedWorkers;

        boolean chooseJobWorkers = this.fWorkersToUse != null &&
                                   this.fWorkersToUse.length > 0;

        if( chooseJobWorkers )
        {
            selectedWorkers = new Worker[ 2 ][];
            Worker[] idleWorkers = idleAndBusyWorkers[ 0 ];
            Worker[] busyWorkers = idleAndBusyWorkers[ 1 ];

            selectedWorkers[ 0 ] = selectFromWorkersToUse( idleWorkers );
            selectedWorkers[ 1 ] = selectFromWorkersToUse( busyWorkers );
        }
        else
        {
            selectedWorkers = idleAndBusyWorkers;
        }

        return selectedWorkers;
    }

    private Worker[] selectFromWorkersToUse( Worker[] candidates )
    {
        List<Uuid> workersAllowed = new ArrayList<Uuid>();
        // Rebuilt from fWorkersToUse on each call. Lookups use Uuid equality through
        // List.contains.
        workersAllowed.addAll( Arrays.asList( this.fWorkersToUse ) );

        List<Worker> selectedWorkers = new ArrayList<Worker>();

        for( Worker candidate : candidates )
        {
            // Every candidate is cast to WorkerProxy to read its ID, so any other Worker type
            // throws ClassCastException.
            WorkerProxy worker = (WorkerProxy)candidate;
            if( workersAllowed.contains( worker.getID() ) )
            {
                selectedWorkers.add( worker );
            }
        }

        // The result keeps the candidates' order and can be empty.
        return ( Worker[] )selectedWorkers.toArray( new Worker[ selectedWorkers.size() ] );
    }

    /**
     * Moves the job to state 1 with a submit time, takes a fresh queue number from storage, and
     * increments the queued count. removeFromJobQueue undoes that count.
     */
    private void addToJobQueue() throws WorkUnitStorageException
    {
        switchToQueuedState();

        //This makes sure that each job has a monotonically increasing
        //job queue value on this scheduler.
        fQueueNum = this.fStorage.nextJobQueueNum();

        this.fJobCounter.incQueuedJobs();
    }

    /**
     * Long.MIN_VALUE marks the job as no longer queued, and the queued count is decremented.
     */
    private void removeFromJobQueue()
    {
        fQueueNum = Long.MIN_VALUE;

        this.fJobCounter.decQueuedJobs();
    }

    /**
     * Registers the job's timeout with the checker and increments the running count.
     * stopJobRunning reverses both.
     */
    private void startJobRunning()
    {
        switchToRunningState();

        WorkUnitTimeoutChecker.instance().addWorkUnit( this.getID(), this.fTimeout );

        this.fJobCounter.incRunningJobs();

        PackageInfo.LOGGER.log( DistcompLevel.ONE,
                                workUnitTypeForPrinting() + " " + fNum + " has started running" );
    }

    private void stopJobRunning()
    {
        WorkUnitTimeoutChecker.instance().removeWorkUnit( this.getID() );

        this.fJobCounter.decRunningJobs();
    }

    /**
     * Runs finishJob inside a write lock of its own. taskCompleted calls it from within its own
     * locked invocation.
     */
    private void finishJobAndUpdateStorage()
    {
        invokeWithWriteLock( new WorkUnitImpl.LockedInvocationNoException()
        {
            public Object invoke()
            {
                finishJob();
                return null;
            }
        } );
    }

    /**
     * The state decides the cleanup. A queued job leaves the queued count, a running one leaves
     * the timeout checker and the running count, and any other state only switches to finished.
     */
    private void finishJob()
    {
        if( fState == 1 )
        {
            removeFromJobQueue();
        }

        if( fState == 2 )
        {
            stopJobRunning();
        }

        switchToFinishedState();

        PackageInfo.LOGGER.log( DistcompLevel.ONE,
                                workUnitTypeForPrinting() + " " + fNum + " has finished" );
    }

    /**
     * Also calls recordEvent, which switchToQueuedStateForRerun does not.
     */
    private void switchToQueuedState()
    {
        fState = 1;
        fSubmitTime = System.currentTimeMillis();
        recordEvent( 1L );

        PackageInfo.LOGGER.log( DistcompLevel.ONE,
                                workUnitTypeForPrinting() + " " + fNum + " has been queued" );
    }

    /**
     * New tasks trigger the runner only for a job in state 2.
     */
    protected void notifyJobRunnerOfNewTask()
    {
        if( getState() == 2 )
        {
            fJobRunner.runAvailableTasks();
        }
    }
    
    /**
     * Each new task takes the next sequence number, this job's ID and this job's user name.
     * Storage returns the task's ID.
     */
    private Uuid createTaskInStorage() throws DataStorageException, WorkUnitStorageException
    {
        return this.fStorage.putTask( new TaskImpl( nextTaskSequenceNum(),
                                                    this.getID(),
                                                    getWorkUnitUserName() ) );
    }

    /**
     * Returns the current value and then advances it, so a counter at 1 gives 1 and leaves 2 for
     * the next task.
     */
    protected long nextTaskSequenceNum()
    {
        long taskSequenceNum = fTaskSequenceNum;
        fTaskSequenceNum++;

        return taskSequenceNum;
    }

    // Methods for rerunning tasks and jobs

    @Override
    public void rerunOrCancel( CancelMessage cancelMessage ) throws MJSException
    {
        // Tries to rerun the job and then removes each affected task from its worker. If a rerun
        // is already under way it returns quietly. If no reruns remain, the state is wrong, or
        // anything else fails, the job is cancelled with a message that wraps both the cause and
        // the original cancel message.
        PackageInfo.LOGGER.log( DistcompLevel.FOUR,
                                "rerun: " + workUnitTypeForPrinting() + " " + fNum + " is being rerun or cancelled" );

        try
        {
            // Workers are only told after rerunJob's locked invocation has returned, because this
            // loop runs outside it.
            Collection<WorkerTaskInfo> workersToCancel = rerunJob( cancelMessage );

            for( WorkerTaskInfo toCancel : workersToCancel )
            {
                WorkerPool.instance().removeTaskFromWorker( toCancel );
            }
        }
        catch( AlreadyRerunningException e )
        {
            return;
        }
        catch( NoRerunsLeftException e )
        {
            cancel( new NoRerunsLeftMessage( e, cancelMessage ) );
            return;
        }
        catch( WorkUnitStateException e )
        {
            cancel( new IncorrectStateMessage( e, cancelMessage ) );
            return;
        }
        catch( MJSException e )
        {
            cancel( new CancelFailedMessage( e, cancelMessage ) );
            return;
        }
    }

    /**
     * Carries plain and localized text built from the cause and the previous cancel message.
     */
    private static class NoRerunsLeftMessage extends DelayedLocalizedCancelMessage
    {
        NoRerunsLeftMessage( NoRerunsLeftException cause, CancelMessage previousCancelMessage )
        {
            super( new mjs.JobNoRerunsLeft( cause.getMessage(), previousCancelMessage.getMessage() ),
                   new mjs.JobNoRerunsLeft( cause.getLocalizedMessage(), previousCancelMessage.getLocalizedMessage() ) );
        }
    }

    /**
     * Same two-part text, used when the job's state blocks a rerun.
     */
    private static class IncorrectStateMessage extends DelayedLocalizedCancelMessage
    {
        IncorrectStateMessage( WorkUnitStateException cause, CancelMessage previousCancelMessage )
        {
            super( new mjs.JobIncorrectStateToRerun( cause.getMessage(), previousCancelMessage.getMessage() ),
                   new mjs.JobIncorrectStateToRerun( cause.getLocalizedMessage(), previousCancelMessage.getLocalizedMessage() ) );
        }
    }

    /**
     * Same two-part text, used for any other failure during the rerun.
     */
    private static class CancelFailedMessage extends DelayedLocalizedCancelMessage
    {
        CancelFailedMessage( MJSException cause, CancelMessage previousCancelMessage )
        {
            super( new mjs.JobCancelFailed( cause.getMessage(), previousCancelMessage.getMessage() ),
                   new mjs.JobCancelFailed( cause.getLocalizedMessage(), previousCancelMessage.getLocalizedMessage() ) );
        }
    }

    /**
     * Reruns one task with the job-state check on, so it fails unless the job is in state 2.
     */
    protected Collection<WorkerTaskInfo> rerunTask( TaskImpl task, CancelMessage cancelMessage ) throws MJSException
    {
        return rerunTask( task, cancelMessage, true );
    }

    @SuppressWarnings( "unchecked" )
    private Collection<WorkerTaskInfo> castToCollectionOfWorkerTaskinfos( Object o )
    {
        return ( Collection<WorkerTaskInfo> )o;
    }

    /**
     * Throws if the task can't be rerun or, when checkJobState is set, if the job isn't in state
     * 2. Otherwise it collects the task's worker assignment for later cancellation, stores the
     * cancel message as the task's error if the task was in state 2, and resets the task for
     * rerun.
     */
    private Collection<WorkerTaskInfo> rerunTask( final TaskImpl task,
                                                  final CancelMessage cancelMessage,
                                                  final boolean checkJobState ) throws MJSException
    {
        return castToCollectionOfWorkerTaskinfos( invokeWithWriteLock( new WorkUnitImpl.LockedInvocation()
        {
            public Object invoke() throws MJSException
            {
                task.checkTaskCanRerun();

                if( checkJobState && fState != 2 )
                {
                    throw new WorkUnitNotRunningException( workUnitTypeForPrinting() );
                }

                List<WorkerTaskInfo> workersToCancel = new ArrayList<WorkerTaskInfo>();

                workersToCancel.add( task.getWorkerTaskInfo() );

                if( task.getState() == 2 )
                {
                    //If the task was running when rerun or cancel was called, we
                    //set the task's cancel message as its error.
                    task.setErrorIdentifier( "distcomp:task:Cancelled" );
                    task.setErrorMessage( cancelMessage.getLocalizedMessage() );
                }
                task.prepareToRerun();

                return workersToCancel;
            }
        } ) );
    }

    /**
     * Uses one message ID, built from the work unit type string, for both plain and localized
     * text.
     */
    private static class WorkUnitNotRunningException extends WorkUnitStateException
    {
        private final BaseMsgID fMessageID;

        WorkUnitNotRunningException( String workUnitType )
        {
            super();
            fMessageID = new mjs.WorkUnitNotRunning( workUnitType );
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

    /**
     * Checks that the job may rerun, takes it out of running, prepares every task, and re-queues
     * it, all under one write lock. It returns the worker assignments to cancel.
     */
    protected final Collection<WorkerTaskInfo> rerunJob( final CancelMessage cancelMessage ) throws MJSException
    {
        return castToCollectionOfWorkerTaskinfos( this.invokeWithWriteLock( new WorkUnitImpl.LockedInvocation()
        {
            public Object invoke() throws MJSException
            {
                checkJobCanRerun();

                switchJobFromRunningToPending();

                Collection<WorkerTaskInfo> workersToCancel;

                try
                {
                    // If any task's state blocks the rerun, the whole job is cancelled and an
                    // empty list is returned, so no worker is told to drop a task.
                    workersToCancel = prepareAllTasksToRerun( cancelMessage );
                }
                catch( WorkUnitStateException e )
                {
                    cancel( new JobRerunFailedMessage( e ) );

                    return new ArrayList<WorkerTaskInfo>();
                }

                // Reached only when every task was prepared. It re-queues the job with a fresh
                // queue number.
                prepareToRerun();

                return workersToCancel;
            }
        } ) );
    }

    private static class JobRerunFailedMessage extends DelayedLocalizedCancelMessage
    {
        JobRerunFailedMessage( WorkUnitStateException cause )
        {
            super( new mjs.JobRerunFailed( cause.getMessage() ),
                   new mjs.JobRerunFailed( cause.getLocalizedMessage() ) );
        }
    }

    /**
     * For example, a job in state 0 or 1 throws AlreadyRerunningException, state 2 passes, and any
     * higher state throws WorkUnitNotRunningException.
     */
    protected void checkJobCanRerun() throws WorkUnitStateException
    {
        if( fState <= 1 )
        {
            throw new AlreadyRerunningException( new job.JobAlreadyRerunning() );
        }

        if( fState != 2 )
        {
            throw new WorkUnitNotRunningException( workUnitTypeForPrinting() );
        }
    }

    /**
     * Stops the timeout and the running count before moving to pending, so the running count stays
     * balanced once addToJobQueueForRerun increments the queued count.
     */
    private void switchJobFromRunningToPending()
    {
        invokeWithWriteLock( new WorkUnitImpl.LockedInvocationNoException()
        {
            public Object invoke()
            {
                stopJobRunning();
                setWorkUnitToPending();
                return null;
            }
        } );
    }

    /**
     * A task that can't be read is logged and skipped, so no worker is cancelled for it. Each
     * other task's assignments are added to the list.
     */
    private Collection<WorkerTaskInfo> prepareAllTasksToRerun( CancelMessage cancelMessage ) throws MJSException
    {
        List<WorkerTaskInfo> workersToCancel = new ArrayList<WorkerTaskInfo>();

        for( Uuid taskID : getTasks() )
        {
            TaskImpl task;

            try
            {
                task = ( TaskImpl )this.fStorage.readWorkUnit( taskID );
            }
            catch( WorkUnitNotFoundException e )
            {
                PackageInfo.LOGGER.log( DistcompLevel.FOUR,
                                        "rerun: a task of the rerunning " +
                                        workUnitTypeForPrinting() +
                                        " has been " +
                                        "destroyed (thus, it will not rerun)" );
                continue;
            }

            workersToCancel.addAll( prepareTaskToRerun( task, cancelMessage ) );
        }

        return workersToCancel;
    }

    /**
     * The job-state check is off because rerunJob has already switched the job away from running.
     * A task that is already being rerun is logged and contributes nothing.
     */
    protected Collection<WorkerTaskInfo> prepareTaskToRerun( TaskImpl task, CancelMessage cancelMessage ) throws MJSException
    {
        try
        {
            return rerunTask( task, cancelMessage, false );
        }
        catch( AlreadyRerunningException e )
        {
            PackageInfo.LOGGER.log( DistcompLevel.FOUR,
                                    "rerun: task " + task.getNum() + " is already being rerun" );
            return new ArrayList<WorkerTaskInfo>();
        }
    }

    /**
     * Re-queues the job and logs that the rerun is prepared.
     */
    protected void prepareToRerun() throws MJSException
    {
        addToJobQueueForRerun();

        PackageInfo.LOGGER.log( DistcompLevel.FOUR,
                                "rerun: " + workUnitTypeForPrinting() + " " + fNum + " has been successfully prepared to rerun" );
    }

    /**
     * Same as addToJobQueue except for the state switch it uses.
     */
    private void addToJobQueueForRerun() throws MJSException
    {
        switchToQueuedStateForRerun();

        //This makes sure that each job has a monotonically increasing
        //job queue value on this scheduler.
        fQueueNum = this.fStorage.nextJobQueueNum();

        this.fJobCounter.incQueuedJobs();
    }

    /**
     * Sets state 1 and resets the submit time to now. Unlike switchToQueuedState, it records no
     * event.
     */
    private void switchToQueuedStateForRerun()
    {
        fState = 1;
        fSubmitTime = System.currentTimeMillis();

        PackageInfo.LOGGER.log( DistcompLevel.ONE,
                                workUnitTypeForPrinting() + " " + fNum + " has been re-queued" );
    }

    /**
     * After this, the next task created gets sequence number 2.
     */
    protected void resetTaskSequenceNum()
    {
        invokeWithWriteLock( new WorkUnitImpl.LockedInvocationNoException()
        {
            public Object invoke()
            {
                fTaskSequenceNum = 2;
                return null;
            }
        } );
    }

    /**
     * Decrypts with the storage module on each call. It returns null when setWorkUnitInfo never
     * stored credentials.
     */
    public NontransferableCredentials getCredentials() throws MJSException
    {
        return ( NontransferableCredentials )this.invokeWithReadLock( new WorkUnitImpl.LockedInvocation()
        {
            public Object invoke() throws MJSException
            {
                if( fCredentials != null )
                {
                    return fCredentials.unpack( SALT, fStorageCryptoModule.getDecryptor() );
                }
                else
                {
                    return null;
                }
            }
        } );
    }

    @Override
    public String toString()
    {
        // For example, a job named "sim" with number 5 gives "sim (Job5): " followed by its ID.
        return fName + " (" + getDefaultName() + "): " + getID();
    }
}
