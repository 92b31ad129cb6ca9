/*
 * Serves job-level remote access requests, each acting on a batch of jobs identified by a Uuid
 * array. Every method wraps a per-job operation in an anonymous invocation object and hands it to
 * an inherited accessInvocation variant. Its invoke(impl, index) handles the job at one position:
 * getters fill an array sized to targetIDs, and setters read the argument at the same index.
 * Operations that move file-dependency data, job-scope data, task inputs or whole JobInfo records
 * use the large-input or large-return variants with a data store proxy, packing and unpacking
 * LargeDataItem arrays around the call. createProxy supplies the matching JobAccessProxy.
 */
package com.mathworks.toolbox.distcomp.workunit;

import com.mathworks.toolbox.distcomp.auth.AuthorisationModule;
import com.mathworks.toolbox.distcomp.distcompobjects.DistcompException;
import com.mathworks.toolbox.distcomp.distcompobjects.DistcompProxy;
import com.mathworks.toolbox.distcomp.jobmanager.JobManagerProxy;
import com.mathworks.toolbox.distcomp.storage.DataStorage;
import com.mathworks.toolbox.distcomp.storage.StorageCache;
import com.mathworks.toolbox.distcomp.util.DataStoreProxy;
import com.mathworks.toolbox.distcomp.util.LargeDataItem;

import java.rmi.RemoteException;
import java.rmi.server.ExportException;
import java.util.Date;

import net.jini.id.Uuid;

/**
 * Casts each WorkUnit passed to invoke to Job, or to JobImpl where a method only JobImpl has is
 * called, so a work unit of any other type raises ClassCastException inside invoke.
 */
public class JobAccessImpl extends WorkUnitAccessImpl implements JobAccessRemote {
    
    public JobAccessImpl( final long minTransferUsingDataStore,
                          final StorageCache storageCache,
                          final DataStorage dataStorage,
                          final String id,
                          final JobManagerProxy managerProxy,
                          final AuthorisationModule security )
        throws ExportException, DistcompProxy.SerializeProxyException
    {
        // All arguments go unchanged to the base class; this class declares no fields of its own.
        super( minTransferUsingDataStore, storageCache, dataStorage, id, managerProxy, security );
    }

    /**
     * Builds the proxy for this access object from the inherited fUuid and
     * fMinTransferUsingDataStore plus the manager proxy; remoteDelegate must implement
     * JobAccessRemote or the cast throws ClassCastException.
     */
    protected DistcompAccessProxy createProxy(final DistcompAccess remoteDelegate,
                                              final JobManagerProxy managerProxy) throws DistcompProxy.SerializeProxyException
    {
        return new JobAccessProxy( (JobAccessRemote)remoteDelegate,
                                   fUuid,
                                   fMinTransferUsingDataStore,
                                   managerProxy );
    }


    // See JobAccess.
    public String[] getName(final Uuid[] targetIDs) throws RemoteException {
        // Pattern shared by the small-return getters: the anonymous object allocates a result
        // array of targetIDs.length, each invoke stores the value for the job at that position,
        // and getReturnValue hands the array back for the cast. A position whose invoke never runs
        // keeps the Java default, null here.
        return (String[])accessInvocation( new AccessInvocationSmallReturn( targetIDs ) {
                private String[] iNames = new String[ targetIDs.length ];
                public void invoke( final WorkUnit impl, final int index ) throws DistcompException {
                    iNames[ index ] = ((Job)impl).getName();
                }
                protected Object getReturnValue() { return iNames; }
            } );
    }    
  
    // See JobAccess.
    public String[] getTag(final Uuid[] targetIDs) throws RemoteException {
        // Same pattern as getName: for three target IDs the result has three entries, and entry i
        // is the tag of job targetIDs[i].
        return (String[])accessInvocation( new AccessInvocationSmallReturn( targetIDs ) {
                private String[] iTags = new String[ targetIDs.length ];
                public void invoke( final WorkUnit impl, final int index ) throws DistcompException {
                    iTags[ index ] = ((Job)impl).getTag();
                }
                protected Object getReturnValue() { return iTags; }
            } );
    }    
    
    // See JobAccess.
    public Uuid[][] getTasks(final Uuid[] targetIDs) throws RemoteException {
        return (Uuid[][])accessInvocation( new AccessInvocationSmallReturn( targetIDs ) {
                // Only the outer dimension is sized here; each row is the task ID array the job
                // returns, so rows can differ in length.
                private Uuid[][] iGetTasks = new Uuid[ targetIDs.length ][];
                public void invoke( final WorkUnit impl, final int index ) throws DistcompException {
                    iGetTasks[ index ] = ((Job)impl).getTasks();
                }
                protected Object getReturnValue() { return iGetTasks; }
            } );
    }    
  
    // See JobAccess.
    public Uuid[][][] getTasks(final Uuid[] targetIDs, final int[][] taskStates) throws RemoteException {
        return (Uuid[][][])accessInvocation( new AccessInvocationSmallReturn( targetIDs ) {
                private Uuid[][][] iGetTasks = new Uuid[ targetIDs.length ][][];
                public void invoke( final WorkUnit impl, final int index ) throws DistcompException {
                    // taskStates is read at the same index as the target, so row i is the state
                    // filter for job i; taskStates needs at least targetIDs.length rows or invoke
                    // throws ArrayIndexOutOfBoundsException.
                    iGetTasks[ index ] = ((Job)impl).getTasks( taskStates[ index ] );
                }
                protected Object getReturnValue() { return iGetTasks; }
            } );
    }    
  
    // See JobAccess.
    public boolean[] isRestartWorker(final Uuid[] targetIDs) throws RemoteException {
        return (boolean[])accessInvocation( new AccessInvocationSmallReturn( targetIDs ) {
                // Primitive result: entries for positions whose invoke never runs stay false
                // rather than null.
                private boolean[] iGetRestartWorker = new boolean[ targetIDs.length ];
                public void invoke( final WorkUnit impl, final int index ) throws DistcompException {
                    iGetRestartWorker[ index ] = ((Job)impl).isRestartWorker();
                }
                protected Object getReturnValue() { return iGetRestartWorker; }
            } );
    }    
  
    // See JobAccess.
    public int[] getMaxWorkers(final Uuid[] targetIDs) throws RemoteException {
        return (int[])accessInvocation( new AccessInvocationSmallReturn( targetIDs ) {
                // Entries stay 0 until invoke fills them, the same as in getMinWorkers.
                private int[] iGetMaxWorkers = new int[ targetIDs.length ];
                public void invoke( final WorkUnit impl, final int index ) throws DistcompException {
                    iGetMaxWorkers[ index ] = ((Job)impl).getMaxWorkers();
                }
                protected Object getReturnValue() { return iGetMaxWorkers; }
            } );
    }    
  
    // See JobAccess.
    public int[] getMinWorkers(final Uuid[] targetIDs) throws RemoteException {
        return (int[])accessInvocation( new AccessInvocationSmallReturn( targetIDs ) {
                private int[] iGetMinWorkers = new int[ targetIDs.length ];
                public void invoke( final WorkUnit impl, final int index ) throws DistcompException {
                    iGetMinWorkers[ index ] = ((Job)impl).getMinWorkers();
                }
                protected Object getReturnValue() { return iGetMinWorkers; }
            } );
    }    
  
    // See JobAccess.
    public byte[][] getProductList(final Uuid[] targetIDs) throws RemoteException {
        return (byte[][])accessInvocation( new AccessInvocationSmallReturn( targetIDs ) {
                // Each row is the byte array exactly as the job returned it; rows are not resized
                // or merged.
                private byte[][] iGetProductList = new byte[ targetIDs.length ][];
                public void invoke( final WorkUnit impl, final int index ) throws DistcompException {
                    iGetProductList[ index ] = ((Job)impl).getProductList();
                }
                protected Object getReturnValue() { return iGetProductList; }
            } );
    }    

    // See JobAccess.
    public String[][] getFileDepPathList(final Uuid[] targetIDs) throws RemoteException {
        return (String[][])accessInvocation( new AccessInvocationSmallReturn( targetIDs ) {
                private String[][] iGetFileDepPathList = new String[ targetIDs.length ][];
                public void invoke( final WorkUnit impl, final int index ) throws DistcompException {
                    iGetFileDepPathList[ index ] = ((Job)impl).getFileDepPathList();
                }
                protected Object getReturnValue() { return iGetFileDepPathList; }
            } );
    }    
  
    // See JobAccess.
    public String[][] getPathList(final Uuid[] targetIDs) throws RemoteException {
        return (String[][])accessInvocation( new AccessInvocationSmallReturn( targetIDs ) {
                private String[][] iGetPathList = new String[ targetIDs.length ][];
                public void invoke( final WorkUnit impl, final int index ) throws DistcompException {
                    iGetPathList[ index ] = ((Job)impl).getPathList();
                }
                protected Object getReturnValue() { return iGetPathList; }
            } );
    }    

    // See JobAccess.
    public String[] getUserName(final Uuid[] targetIDs) throws RemoteException {
        return (String[])accessInvocation( new AccessInvocationSmallReturn( targetIDs ) {
                private String[] iGetUserName = new String[ targetIDs.length ];
                public void invoke( final WorkUnit impl, final int index ) throws DistcompException {
                    iGetUserName[ index ] = ((Job)impl).getUserName();
                }
                protected Object getReturnValue() { return iGetUserName; }
            } );
    }    

    // See JobAccess.
    public Date[] getSubmitTime(final Uuid[] targetIDs) throws RemoteException {
        return (Date[])accessInvocation( new AccessInvocationSmallReturn( targetIDs ) {
                // Entries are Date objects as the job returns them, and they stay null for
                // positions that are never invoked.
                private Date[] iSubmitTimes = new Date[ targetIDs.length ];
                public void invoke( final WorkUnit impl, final int index ) throws DistcompException {
                    iSubmitTimes[ index ] = ((Job)impl).getSubmitTime();
                }
                protected Object getReturnValue() { return iSubmitTimes; }
            } );
    }    

    // See JobAccess.
    public int[] getMATLABExecutionMode(final Uuid[] targetIDs) throws RemoteException {
        return (int[])accessInvocation( new AccessInvocationSmallReturn( targetIDs ) {
                private int[] iMATLABExeciutionModes = new int[ targetIDs.length ];
                public void invoke( final WorkUnit impl, final int index ) throws DistcompException {
                    iMATLABExeciutionModes[ index ] = ((Job)impl).getMATLABExecutionMode();
                }
                protected Object getReturnValue() { return iMATLABExeciutionModes; }
            } );
    }    
   
    // See JobAccess.
    public void setName(final Uuid[] targetIDs, final String[] names) throws RemoteException {
        // Setter pattern: the value for job i is names[i], so the value array must be at least as
        // long as targetIDs. A WorkUnitStateException from the job is wrapped in DistcompException
        // because invoke may only throw DistcompException.
        accessInvocation( new AccessInvocationWithoutReturn( targetIDs ) {
                    public void invoke( final WorkUnit impl, final int index ) throws DistcompException {
                        try {
                            ((Job)impl).setName( names[ index ] );
                        } catch (WorkUnitStateException e) {
                            throw new DistcompException(e);
                        }
                    }
                } );
    }    

    // See JobAccess.
    public void setUserName(final Uuid[] targetIDs, final String[] userNames) throws RemoteException {
        accessInvocation( new AccessInvocationWithoutReturn( targetIDs ) {
                    // Unlike the other setters, this invoke declares no checked exception and does
                    // no wrapping around Job.setUserName.
                    public void invoke( final WorkUnit impl, final int index ) {
                        ((Job)impl).setUserName( userNames[ index ] );
                    }
                } );
    }    
    
    // See JobAccess.
    public void setTag(final Uuid[] targetIDs, final String[] tags) throws RemoteException {
        accessInvocation( new AccessInvocationWithoutReturn( targetIDs ) {
                    // Anything setTag throws propagates as is; unlike setName, it is not wrapped
                    // here.
                    public void invoke( final WorkUnit impl, final int index ) throws DistcompException {
                        ((Job)impl).setTag( tags[ index ] );
                    }
                } );
    }    
    
    // See JobAccess.
    public void setRestartWorker( final Uuid[] targetIDs, final boolean[] restartWorkers ) throws RemoteException {
        accessInvocation( new AccessInvocationWithoutReturn( targetIDs ) {
                public void invoke( final WorkUnit impl, final int index ) throws DistcompException {
                    try {
                        ((Job)impl).setRestartWorker( restartWorkers[ index ] );
                    } catch (WorkUnitStateException e) {
                        throw new DistcompException(e);
                    }
                }
            } );
    }

    // See JobAccess.
    public void setMaxWorkers( final Uuid[] targetIDs, final int[] maxWorkers ) throws RemoteException {
        // maxWorkers[i] goes to job i. Any WorkUnitStateException raised by Job.setMaxWorkers
        // reaches the caller wrapped in DistcompException, the same as with setMinWorkers and the
        // list setters below.
        accessInvocation( new AccessInvocationWithoutReturn( targetIDs ) {
                public void invoke( final WorkUnit impl, final int index ) throws DistcompException {
                    try {
                        ((Job)impl).setMaxWorkers( maxWorkers[ index ] );
                    } catch (WorkUnitStateException e) {
                        throw new DistcompException(e);
                    }
                }
            } );
    }
 
    // See JobAccess.
    public void setMinWorkers( final Uuid[] targetIDs, final int[] minWorkers ) throws RemoteException {
        accessInvocation( new AccessInvocationWithoutReturn( targetIDs ) {
                public void invoke( final WorkUnit impl, final int index ) throws DistcompException {
                    try {
                        ((Job)impl).setMinWorkers( minWorkers[ index ] );
                    } catch (WorkUnitStateException e) {
                        throw new DistcompException(e);
                    }
                }
            } );
    }

    // See JobAccess.
    public void setProductList( final Uuid[] targetIDs, final byte[][] productList ) throws RemoteException {
        accessInvocation( new AccessInvocationWithoutReturn( targetIDs ) {
                public void invoke( final WorkUnit impl, final int index ) throws DistcompException {
                    try {
                        ((Job)impl).setProductList( productList[ index ] );
                    } catch (WorkUnitStateException e) {
                        throw new DistcompException(e);
                    }
                }
            } );
    }

    // See JobAccess.
    public void setFileDepPathList( final Uuid[] targetIDs, final String[][] fileDepPathList ) throws RemoteException {
        accessInvocation( new AccessInvocationWithoutReturn( targetIDs ) {
                public void invoke( final WorkUnit impl, final int index ) throws DistcompException {
                    try {
                        ((Job)impl).setFileDepPathList( fileDepPathList[ index ] );
                    } catch (WorkUnitStateException e) {
                        throw new DistcompException(e);
                    }
                }
            } );
    }

    // See JobAccess.
    public void setPathList( final Uuid[] targetIDs, final String[][] pathList ) throws RemoteException {
        accessInvocation( new AccessInvocationWithoutReturn( targetIDs ) {
                public void invoke( final WorkUnit impl, final int index ) throws DistcompException {
                    try {
                        ((Job)impl).setPathList( pathList[ index ] );
                    } catch (WorkUnitStateException e) {
                        throw new DistcompException(e);
                    }
                }
            } );
    }

    // See JobAccess.
    public void setMATLABExecutionMode( final Uuid[] targetIDs, final int[] MATLABExecutionMode ) throws RemoteException {
        accessInvocation( new AccessInvocationWithoutReturn( targetIDs ) {
                public void invoke( final WorkUnit impl, final int index ) throws DistcompException {
                    try {
                        ((Job)impl).setMATLABExecutionMode( MATLABExecutionMode[ index ] );
                    } catch (WorkUnitStateException e) {
                        throw new DistcompException(e);
                    }
                }
            } );
    }

    // See JobAccess.
    public void setFileDepData( final DataStoreProxy destinationDataStore,
                                final Uuid[] targetIDs,
                                final LargeDataItem[] fileDepData ) throws RemoteException {
        // The items and the destination data store go to the large-input variant together with the
        // invocation object, and invoke then stores item i on job i. The JobImpl cast is needed
        // because setFileDepDataItem is called on JobImpl.
        accessInvocationWithLargeInput( destinationDataStore,
                                        fileDepData,
                                        new AccessInvocationWithoutReturn( targetIDs ) {
                                            public void invoke( final WorkUnit impl, final int index ) throws DistcompException {
                                                try {
                                                    ((JobImpl)impl).setFileDepDataItem( fileDepData[ index ] );
                                                } catch (WorkUnitStateException e) {
                                                    throw new DistcompException(e);
                                                }
                                            }
                                        } );
    }

    // See JobAccess.
    public void setJobScopeData( final DataStoreProxy destinationDataStore,
                                 final Uuid[] targetIDs,
                                 final LargeDataItem[] jobScopeData ) throws RemoteException {
        // Same flow as setFileDepData, storing jobScopeData[i] on job i through
        // JobImpl.setJobScopeDataItem.
        accessInvocationWithLargeInput( destinationDataStore,
                                        jobScopeData,
                                        new AccessInvocationWithoutReturn( targetIDs ) {
                                            public void invoke( final WorkUnit impl, final int index ) throws DistcompException {
                                                try {
                                                    ((JobImpl)impl).setJobScopeDataItem( jobScopeData[ index ] );
                                                } catch (WorkUnitStateException e) {
                                                    throw new DistcompException(e);
                                                }
                                            }
                                        } );
    }

    // See JobAccess.
    public Uuid[] createTask( final DataStoreProxy sourceDataStore,
                              final Uuid[] targetIDs,
                              final TaskInfo[] taskInfo ) throws RemoteException
    {
        // Copy the args to an array.
        final LargeDataItem[] largeInputArgs = WorkUnitInfo.getWorkUnitInfoLargeDataItems( taskInfo );
        
        // invoke reads item index as the task's input data and item index + taskInfo.length as its
        // ML function, so with three tasks the input items are at 0..2 and the function items at
        // 3..5. taskInfo[i] creates one task on job targetIDs[i].
        return (Uuid[])accessInvocationWithLargeInput( 
                                        sourceDataStore,
                                        largeInputArgs,
                                        new AccessInvocationSmallReturn( targetIDs ) {
                                            // Holds one created task ID per target job: entry i is
                                            // the ID that Job.createTask returns for taskInfo[i].
                                            private Uuid[] iCreatedTasks = new Uuid[ targetIDs.length ];
                                            public void invoke( final WorkUnit impl, final int index ) throws DistcompException {
                                                try {
                                                    // Set the input & ml code on the task info first then pass the whole
                                                    //  lot to createTask() on the job.
                                                    final TaskInfo ti = taskInfo[ index ];
                                                    // The caller's TaskInfo objects are changed in
                                                    // place: both large items are set on them before the
                                                    // whole object goes to createTask in a single call.
                                                    ti.setInputData( largeInputArgs[ index ] );
                                                    ti.setMLFunction( largeInputArgs[ index + taskInfo.length ] );
                                                    iCreatedTasks[ index ] = ((Job)impl).createTask( ti );
                                                } catch (WorkUnitStateException e) {
                                                    throw new DistcompException(e);
                                                }
                                            }
                                            protected Object getReturnValue() { return iCreatedTasks; }
                                        } );
    }

    // See JobAccess.
    public LargeDataItem[] getFileDepData( final DataStoreProxy destinationProxy,
                                           final Uuid[] targetIDs ) throws RemoteException
    {
        // Large-return pattern: getLargeReturnValueSize reports each job's file-dependency data
        // size to the inherited large-return handling, invoke collects each job's item at its
        // position, and getReturnValue hands back the filled array.
        return (LargeDataItem[])accessInvocationWithLargeReturn( 
                                        destinationProxy,
                                        new AccessInvocationLargeReturn( targetIDs ) {
                                            private LargeDataItem[] iFileDepData = new LargeDataItem[ targetIDs.length ];
                                            
                                            protected int getLargeReturnValueSize( final WorkUnit impl ) {
                                                return ((JobImpl)impl).getFileDepDataSize();
                                            }
                                            
                                            public void invoke( final WorkUnit impl, final int index ) throws DistcompException {
                                                iFileDepData[ index ] = ((JobImpl)impl).getFileDepDataItem();
                                            }
                                            protected Object getReturnValue() throws DistcompException {
                                                return iFileDepData;
                                            }
                                        } );
    }

    // See JobAccess.
    public LargeDataItem[] getJobScopeData( final DataStoreProxy destinationProxy,
                                           final Uuid[] targetIDs ) throws RemoteException
    {
        return (LargeDataItem[])accessInvocationWithLargeReturn( 
                                        destinationProxy,
                                        new AccessInvocationLargeReturn( targetIDs ) {
                                            // Same flow as getFileDepData, using the job-scope
                                            // data size and item from JobImpl.
                                            private LargeDataItem[] iJobScopeData = new LargeDataItem[ targetIDs.length ];
                                            
                                            protected int getLargeReturnValueSize( final WorkUnit impl ) {
                                                return ((JobImpl)impl).getJobScopeDataSize();
                                            }
                                            
                                            public void invoke( final WorkUnit impl, final int index ) throws DistcompException {
                                                iJobScopeData[ index ] = ((JobImpl)impl).getJobScopeDataItem();
                                            }
                                            protected Object getReturnValue() throws DistcompException {
                                                return iJobScopeData;
                                            }
                                        } );
    }

    
    // See JobAccess.
    public WorkUnitInfo[] getWorkUnitInfo( final DataStoreProxy destinationProxy,
                                           final Uuid[] targetIDs ) throws RemoteException
    {
        // Declared as a local because the invoke and getReturnValue methods below use it, and so
        // does the step after the call that puts the large items back.
        final JobInfo[] jobInfo = new JobInfo[ targetIDs.length ];
        final LargeDataItem[] largeReturnArgs =
            (LargeDataItem[])accessInvocationWithLargeReturn( 
                                        destinationProxy,
                                        new AccessInvocationLargeReturn( targetIDs ) {
                                            // Reports getLargeDataSize rather than the size of a
                                            // single item, because the returned array packs the
                                            // large items of whole JobInfo records.
                                            protected int getLargeReturnValueSize( final WorkUnit impl ) {
                                                return ((JobImpl)impl).getLargeDataSize();
                                            }
                                            
                                            public void invoke( final WorkUnit impl, final int index ) throws DistcompException {
                                                // The job's getWorkUnitInfo must yield a JobInfo, or
                                                // the cast throws ClassCastException.
                                                final JobInfo ji = (JobInfo)((Job)impl).getWorkUnitInfo();
                                                jobInfo[ index ] = ji;
                                            }
                                            protected Object getReturnValue() throws DistcompException {
                                                // Only the packed large items travel through the
                                                // large-return path; the JobInfo objects stay in
                                                // jobInfo.
                                                return WorkUnitInfo.getWorkUnitInfoLargeDataItems( jobInfo );
                                            }
                                    } );
        
        // Set the large data items on the various job infos.
        WorkUnitInfo.setWorkUnitInfoLargeDataItems( jobInfo, largeReturnArgs );
        
        // Array covariance means this cast always succeeds; the caller gets the same JobInfo
        // objects, with their large items set back from largeReturnArgs.
        return (WorkUnitInfo[])jobInfo;
    }
    
    // See JobAccess.
    public void setWorkUnitInfo( final DataStoreProxy sourceDataStore, 
                                 final Uuid[] targetIDs, 
                                 final WorkUnitInfo[] workUnitInfo ) throws RemoteException
    {
        // The runtime array must be JobInfo[] (or a subtype): a WorkUnitInfo[] that merely holds
        // JobInfo elements fails this cast with ClassCastException.
        final JobInfo[] jobInfo = (JobInfo[])workUnitInfo;
        // Get the large data items out of the JobInfo.
        final LargeDataItem[] largeInputArgs = WorkUnitInfo.getWorkUnitInfoLargeDataItems( jobInfo );

        accessInvocationWithLargeInput( 
                                        sourceDataStore,
                                        largeInputArgs,
                                        new AccessInvocationWithoutReturn( targetIDs ) {
                                            public void invoke( final WorkUnit impl, final int index ) throws DistcompException {
                                                try {
                                                    final JobInfo ji = jobInfo[ index ];
                                                    // invoke reads item index as the file-dependency
                                                    // data and item index + jobInfo.length as the
                                                    // job-scope data, so for two jobs positions 0 and 1
                                                    // go to setFileDepData and positions 2 and 3 go to
                                                    // setJobScopeData.
                                                    ji.setFileDepData( largeInputArgs[ index ] );
                                                    ji.setJobScopeData( largeInputArgs[ index + jobInfo.length ] ); 
                                                    ((Job)impl).setWorkUnitInfo( ji );
                                                } catch (WorkUnitStateException e) {
                                                    throw new DistcompException(e);
                                                }
                                            }
                                        } );
    }
    
    // See JobAccess.
    public void submit( final Uuid[] targetIDs, final Uuid[][] workersToUse ) throws RemoteException {
        // workersToUse[i] is the worker ID list passed to submit on job i; any
        // WorkUnitStateException from submit is wrapped in DistcompException.
        accessInvocation( new AccessInvocationWithoutReturn( targetIDs ) {
                public void invoke( final WorkUnit impl, final int index ) throws DistcompException {
                    try {
                        ((Job)impl).submit( workersToUse[ index ] );
                    } catch (WorkUnitStateException e) {
                        throw new DistcompException(e);
                    }
                }
            } );
    }
}
