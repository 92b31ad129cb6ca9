/*
 * Serves remote reads and writes of task state, addressed by arrays of task keys. Most methods
 * hand accessInvocation a small per-task callback. The callback either writes one value into a
 * result array slot matching the key's index, or applies the matching entry of a parallel argument
 * array to that task. Bulky payloads (input, output, function, command window output and warnings)
 * go through a DataStoreBackedLargeDataAccess built per call on the caller's DataStore. That
 * access object is flushed in a finally block. Byte-counting readers abort with
 * InMemoryDataTransferLimitExceededException once getMaxTransferInMemory is passed, result
 * submissions are throttled by a fair semaphore, and command window stream calls need
 * setCWOInputStreamHandler to have run first.
 */
package com.mathworks.toolbox.distcomp.mjs.workunit;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.TransferableMJSException;
import com.mathworks.toolbox.distcomp.mjs.auth.AuthorisationModule;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.store.CredentialProviderLocal;
import com.mathworks.toolbox.distcomp.mjs.cwo.TaskCWOStreamIdentifier;
import com.mathworks.toolbox.distcomp.mjs.cwo.TaskInputStreamHandler;
import com.mathworks.toolbox.distcomp.mjs.datastore.ByteArrayItem;
import com.mathworks.toolbox.distcomp.mjs.datastore.DataStore;
import com.mathworks.toolbox.distcomp.mjs.datastore.DataStoreBackedLargeDataAccess;
import com.mathworks.toolbox.distcomp.mjs.datastore.LargeData;
import com.mathworks.toolbox.distcomp.mjs.datastore.LargeDataBufferFactory;
import com.mathworks.toolbox.distcomp.mjs.datastore.TransferableData;
import com.mathworks.toolbox.distcomp.mjs.storage.StorageException;
import com.mathworks.toolbox.distcomp.mjs.storage.WorkUnitStorage;
import com.mathworks.toolbox.distcomp.mjs.worker.Worker;
import com.mathworks.toolbox.distcomp.mjs.worker.WorkerProperties;

import java.io.IOException;
import java.io.InputStream;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Semaphore;

import net.jini.id.Uuid;

/**
 * Remote-facing methods catch every Throwable and rethrow it through
 * TransferableMJSException.createException, so callers see a single exception type whatever failed
 * underneath.
 */
public class TaskAccessImpl extends WorkUnitAccessImpl implements TaskAccessRemote
{
    /**
     * Set once in the constructor and shared by all three submitResult overloads. Each submission
     * holds one permit for its whole body, so at most the constructor's count of submissions run
     * at the same time.
     */
    private Semaphore fMaxConcurrentSubmissions;
    
    // This task access MUST have this handler initialised prior to being called
    // in order to perform CWO stream actions.
    private TaskInputStreamHandler fCWOInputStreamHandler = null;
    
    /**
     * @param maxConcurrentSubmissions The maximum number of concurrent result submissions; further submissions wait until one completes
     */
    public TaskAccessImpl( long objectKey, WorkUnitStorage storage, AuthorisationModule authModule, 
                           int maxConcurrentSubmissions, LargeDataBufferFactory bufferFactory, long minTransferUsingDataStore )
    {
        // Storage, authorisation and large-data transfer settings go to the base constructor; the
        // submission semaphore is the only state built here.
        super( objectKey, storage, authModule, bufferFactory, minTransferUsingDataStore);
        // Fairness true makes blocked submitters get permits in arrival order. A count of zero or
        // less means the first acquireUninterruptibly waits until some release, and only a
        // submission that already holds a permit ever releases one.
        fMaxConcurrentSubmissions = new Semaphore( maxConcurrentSubmissions, true );
    }
    
    /**
     * Call before using this object to ensure that task access methods perform
     * their TaskInputStream tasks correctly
     */
    public void setCWOInputStreamHandler(TaskInputStreamHandler handler)
    {
        // The assertion only runs with assertions enabled; otherwise a null handler is stored and
        // the stream methods below fail later with a NullPointerException, which their catch
        // blocks convert.
        assert handler != null : "The input stream handler must not be null";
        // Replaces any handler set earlier; later stream calls use whichever handler was set last.
        fCWOInputStreamHandler = handler;
    }
    
    /**
     * Single access point for the three command window stream methods, so the initialisation check
     * lives in one place.
     */
    private TaskInputStreamHandler getCWOInputStreamHandler()
    {
        // With assertions disabled this returns null, and the caller's next call on it throws
        // inside that caller's try block.
        assert fCWOInputStreamHandler != null : "The task access has not been correctly initialized, its CWOInputStreamHandler is null";
        return fCWOInputStreamHandler;
    }
                    
    /**
     * Reads properties for every key into the supplied PropertyGet list. The same list object is
     * passed to every task, so each task sees the full list of requested gets.
     */
    public void getTaskProperties( Uuid[] keys, final List<PropertyGet<?, ? super Task>> gets, CredentialProviderLocal credentialProvider ) throws TransferableMJSException
    {
        try
        {
            // Credentials are demanded only if some requested property needs OWNER access. An
            // empty list, or one with no OWNER-level entries, skips the check entirely.
            if( gets.stream().map( PropertyGet:: getAccessLevel ).anyMatch( level -> level.equals( PropertyAccessLevel.OWNER ) ) )
            {
                checkCredentials( keys, credentialProvider );
            }
            
            // The index argument is unused here because the gets are shared by all keys rather
            // than given per key.
            accessInvocation( new AccessInvocationWithoutReturn( keys )
            {
                public void invoke( WorkUnit workUnit, int index ) throws MJSException
                {
                    ((Task)workUnit).getTaskProperties( gets );
                }
            });
        }
        catch( Throwable t )
        {
            throw TransferableMJSException.createException( t );
        }
    }

    /**
     * Unlike the read path, writing properties always checks credentials against all keys up
     * front, whatever access level the sets carry.
     */
    public void setTaskProperties( Uuid[] keys, final List<PropertySet<?, ? super Task>> sets, CredentialProviderLocal credentialProvider ) throws TransferableMJSException
    {
        try
        {
            checkCredentials( keys, credentialProvider );

            // Every task gets the same list of sets, so one call applies identical changes to all
            // the keyed tasks.
            accessInvocation( new AccessInvocationWithoutReturn( keys )
            {
                public void invoke( WorkUnit workUnit, int index ) throws MJSException
                {
                    ((Task)workUnit).setTaskProperties( sets );
                }
            });
        }
        catch( Throwable t )
        {
            throw TransferableMJSException.createException( t );
        }
    }

    /**
     * Typical small-return reader: the callback object owns a result array sized to keys.length,
     * invoke fills slot index for the task of that key, and getReturnValue hands the array back
     * for the cast below.
     */
    @Override
    public String[][] getAutoAttachedFileList(Uuid[] keys) throws RemoteException, TransferableMJSException
    {
        try
        {
            // The cast works because getReturnValue returns the String[][] built inside the
            // callback object.
            return (String[][]) accessInvocation(
                new AccessInvocationSmallReturn( keys )
                {
                    // Created fresh with each callback object, so concurrent calls never share a
                    // result array. Each row is the whole attached file list of one task.
                    private String[][] iGetAutoAttachedFileList = new String[keys.length][];
                    
                    public void invoke(WorkUnit workUnit, int index) throws MJSException
                    {
                        iGetAutoAttachedFileList[index] = ((Task)workUnit).getAutoAttachedFileList();
                    }
                    
                    protected Object getReturnValue()
                    {
                        return iGetAutoAttachedFileList;
                    }
                });
        }
        catch( Throwable t )
        {
            throw TransferableMJSException.createException( t );
        }
    }

    /**
     * Reads the capture flag of each task into a boolean array aligned with keys.
     */
    @Override
    public boolean[] getCaptureCommandWindowOutput(Uuid[] keys) throws TransferableMJSException
    {
        try
        {
            return (boolean[]) accessInvocation(
                new AccessInvocationSmallReturn( keys )
                {
                    // A new boolean array starts all false, so any slot that invoke does not reach
                    // reads as false, not as missing.
                    boolean[] iCaptureCommandWindowOutputs = new boolean[keys.length];
                    
                    public void invoke(WorkUnit workUnit, int index) throws MJSException
                    {
                        iCaptureCommandWindowOutputs[index] = ((Task)workUnit).isCaptureCommandWindowOutput();
                    }
                    
                    protected Object getReturnValue()
                    {
                        return iCaptureCommandWindowOutputs;
                    }
                });
        }
        catch( Throwable t )
        {
            throw TransferableMJSException.createException( t );
        }
    }

    /**
     * Gives the number of output arguments per task, aligned with keys.
     */
    @Override
    public int[] getNumOutArgs(Uuid[] keys) throws TransferableMJSException
    {
        try
        {
            return (int[]) accessInvocation(
                new AccessInvocationSmallReturn( keys )
                {
                    // Unfilled slots of a new int array read as 0.
                    int[] iGetNumOutArgs = new int[keys.length];
                    
                    public void invoke(WorkUnit workUnit, int index) throws MJSException
                    {
                        iGetNumOutArgs[index] = ((Task)workUnit).getNumOutArgs();
                    }
                    
                    protected Object getReturnValue()
                    {
                        return iGetNumOutArgs;
                    }
                });
        }
        catch( Throwable t )
        {
            throw TransferableMJSException.createException( t );
        }
    }

    /**
     * Gives each task's error struct as raw bytes, one row per key.
     */
    @Override
    public byte[][] getErrorStruct(Uuid[] keys) throws TransferableMJSException
    {
        try
        {
            return (byte[][]) accessInvocation(
                new AccessInvocationSmallReturn( keys )
                {
                    // Rows start null and take whatever array the task returns.
                    byte[][] iGetErrorStruct = new byte[keys.length][];
                    
                    public void invoke(WorkUnit workUnit, int index) throws MJSException
                    {
                        iGetErrorStruct[index] = ((Task)workUnit).getErrorStruct();
                    }
                    
                    protected Object getReturnValue()
                    {
                        return iGetErrorStruct;
                    }
                });
        }
        catch( Throwable t )
        {
            throw TransferableMJSException.createException( t );
        }
    }

    /**
     * Gives one error message per key; a slot stays null if the task returns null.
     */
    @Override
    public String[] getErrorMessage(Uuid[] keys) throws TransferableMJSException
    {
        try
        {
            return (String[]) accessInvocation(
                    new AccessInvocationSmallReturn( keys )
                    {
                        String[] iGetErrorMessage = new String[keys.length];
                        
                        public void invoke(WorkUnit workUnit, int index) throws MJSException
                        {
                            iGetErrorMessage[index] = ((Task)workUnit).getErrorMessage();
                        }
                        
                        protected Object getReturnValue()
                        {
                            return iGetErrorMessage;
                        }
                    });
        }
        catch( Throwable t )
        {
            throw TransferableMJSException.createException( t );
        }
    }

    /**
     * Gives one error identifier per key, in the same shape as getErrorMessage.
     */
    @Override
    public String[] getErrorIdentifier(Uuid[] keys) throws TransferableMJSException
    {
        try
        {
            return (String[]) accessInvocation(
                    new AccessInvocationSmallReturn( keys )
                    {
                        String[] iGetErrorIdentifier = new String[keys.length];
                        
                        public void invoke(WorkUnit workUnit, int index) throws MJSException
                        {
                            iGetErrorIdentifier[index] = ((Task)workUnit).getErrorIdentifier();
                        }
                        
                        protected Object getReturnValue()
                        {
                            return iGetErrorIdentifier;
                        }
                    }); 
        }
        catch( Throwable t )
        {
            throw TransferableMJSException.createException( t );
        }
    }

    /**
     * Deprecated byte-array form of the warnings read. It keeps a running byte total so that a
     * batch of large warnings cannot pile up in memory without bound.
     */
    @Override
    @Deprecated
    public byte[][] getWarnings(Uuid[] keys) throws TransferableMJSException
    {
        try
        {
            return (byte[][]) accessInvocation(
                    new AccessInvocationSmallReturn( keys )
                    {
                        // Track how much data we are transferring. Run out and we throw an exception so we can free things.
                        private long fByteCount = 0l;
                        private byte[][] iGetWarnings = new byte[keys.length][];
                        
                        public void invoke(WorkUnit workUnit, int index) throws MJSException
                        {
                            // The limit is tested before each task, against the bytes gathered
                            // from earlier tasks only. With a limit of 100 and warnings of 60, 60
                            // and 10 bytes, the first two reads pass (0 and 60 are not over), the
                            // total becomes 120, and the third call throws. If the last task is
                            // the one that crosses, nothing throws.
                            if(fByteCount > getMaxTransferInMemory())
                            {
                                throwInMemoryDataLimitExceededException(fByteCount);
                            }
                            // The slot is filled before counting, so a null warnings array would
                            // throw on the length read below.
                            iGetWarnings[index] = ((Task)workUnit).getWarnings();
                            // Counts raw array length only; no per-element overhead is added.
                            fByteCount += iGetWarnings[index].length;
                        }
                        
                        protected Object getReturnValue()
                        {
                            return iGetWarnings;
                        }
                    });
        }
        catch( Throwable t )
        {
            throw TransferableMJSException.createException( t );
        }
    }

    /**
     * Gives the Worker recorded on each task, aligned with keys.
     */
    @Override
    public Worker[] getWorker(Uuid[] keys) throws TransferableMJSException
    {
        try
        {
            return (Worker[]) accessInvocation(
                    new AccessInvocationSmallReturn( keys )
                    {
                        Worker[] iWorker = new Worker[keys.length];
                        
                        public void invoke(WorkUnit workUnit, int index) throws MJSException
                        {
                            iWorker[index] = ((Task)workUnit).getWorker();
                        }
                        
                        protected Object getReturnValue()
                        {
                            return iWorker;
                        }
                    });
        }
        catch( Throwable t )
        {
            throw TransferableMJSException.createException( t );
        }
    }

    /**
     * Gives each task's WorkerProperties, aligned with keys.
     */
    @Override
    public WorkerProperties[] getWorkerProperties(Uuid[] keys) throws RemoteException, TransferableMJSException
    {
        try
        {
            return (WorkerProperties[]) accessInvocation(
                    new AccessInvocationSmallReturn( keys )
                    {
                        WorkerProperties[] iWorkerProperties = new WorkerProperties[keys.length];
                        
                        public void invoke(WorkUnit workUnit, int index) throws MJSException
                        {
                            iWorkerProperties[index] = ((Task)workUnit).getWorkerProperties();
                        }
                        
                        protected Object getReturnValue()
                        {
                            return iWorkerProperties;
                        }
                    });
        }
        catch( Throwable t )
        {
            throw TransferableMJSException.createException( t );
        }
    }

    /**
     * Maps each task key to the Uuid of its job, via getJobID.
     */
    @Override
    public Uuid[] getJob(Uuid[] keys) throws TransferableMJSException
    {
        try
        {
            return (Uuid[]) accessInvocation(
                    new AccessInvocationSmallReturn( keys )
                    {
                        Uuid[] iJob = new Uuid[keys.length];
                        
                        public void invoke( WorkUnit workUnit, int index ) throws MJSException
                        {
                            iJob[index] = ((Task)workUnit).getJobID();
                        }
                        
                        protected Object getReturnValue()
                        {
                            return iJob;
                        }
                    });
        }
        catch( Throwable t )
        {
            throw TransferableMJSException.createException( t );
        }
    }

    /**
     * Reads the retry limit of each task, aligned with keys.
     */
    @Override
    public int[] getMaximumNumberOfRetries(Uuid[] keys) throws TransferableMJSException
    {
        try
        {
            return (int[]) accessInvocation(
                    new AccessInvocationSmallReturn ( keys )
                    {
                        int[] iGetMaximumNumberOfRetries = new int[keys.length];
                        
                        public void invoke(WorkUnit workUnit, int index) throws MJSException
                        {
                            iGetMaximumNumberOfRetries[index] = ((Task)workUnit).getMaximumNumberOfRetries();
                        }
                        
                        protected Object getReturnValue()
                        {
                            return iGetMaximumNumberOfRetries;
                        }
                    });
        }
        catch( Throwable t )
        {
            throw TransferableMJSException.createException( t );
        }
    }

    /**
     * Reads how many retries each task has used so far, aligned with keys.
     */
    @Override
    public int[] getAttemptedNumberOfRetries(Uuid[] keys) throws TransferableMJSException
    {
        try
        {
            return (int[]) accessInvocation(
                    new AccessInvocationSmallReturn ( keys )
                    {
                        int[] iGetAttemptedNumberOfRetries = new int[keys.length];
                        
                        public void invoke(WorkUnit workUnit, int index) throws MJSException
                        {
                            iGetAttemptedNumberOfRetries[index] = ((Task)workUnit).getAttemptedNumberOfRetries();
                        }
                        
                        protected Object getReturnValue()
                        {
                            return iGetAttemptedNumberOfRetries;
                        }
                    });
        }
        catch( Throwable t )
        {
            throw TransferableMJSException.createException( t );
        }
    }

	/**
	 * Reads each task's ParallelPortInfo, aligned with keys.
	 */
	@Override
	public ParallelPortInfo[] getParallelPortInfo(Uuid[] keys) throws TransferableMJSException
	{
		try
		{
			return (ParallelPortInfo[]) accessInvocation(
				new AccessInvocationSmallReturn( keys )
				{
					private ParallelPortInfo[] iParallelPortInfos = new ParallelPortInfo[keys.length];
	                
					// Declares no checked exception, since reading the port info here cannot throw
					// MJSException.
					public void invoke( WorkUnit w, int i )
					{
						iParallelPortInfos[i] = ((Task)w).getParallelPortInfo();
					}
					
					protected Object getReturnValue()
					{
						return iParallelPortInfos;
					}
				});
		}
    	catch( Throwable t )
		{
			throw TransferableMJSException.createException( t );
		}
	}
	/**
	 * Deprecated form: passes true, so warnings travel as bytes inside each TaskInfo and the large
	 * warnings slots are empty placeholders.
	 */
	@Override
	@Deprecated
	public TaskInfo[][] getFailedAttemptInformation(DataStore ds, Uuid[] keys, CredentialProviderLocal credentialProvider) throws TransferableMJSException {
		return getFailedAttemptInformation(ds, keys, credentialProvider, true);
	}

	/**
	 * Current form: passes false, so warnings are fetched as large data through the data store
	 * like command window output.
	 */
	@Override
	public TaskInfo[][] getFailedAttemptInformation2(DataStore ds, Uuid[] keys, CredentialProviderLocal credentialProvider) throws TransferableMJSException {
		return getFailedAttemptInformation(ds, keys, credentialProvider, false);
	}

    /**
     * Checks credentials for all keys, gathers every task's failed-attempt records, then converts
     * them to TaskInfo objects with their large data attached. The conversion runs after
     * accessInvocation has returned.
     */
    private TaskInfo[][] getFailedAttemptInformation(DataStore ds, Uuid[] keys, CredentialProviderLocal credentialProvider, boolean populateWarningsBytes) throws TransferableMJSException
    {
        try
        {
            checkCredentials( keys, credentialProvider );

        	List<FailedTaskInfo[]> result = (List<FailedTaskInfo[]>) accessInvocation(
                new AccessInvocationSmallReturn( keys )
                {
                    // Filled by appending, not by index, so list position i is taken to be key i
                    // later on. That holds only if invoke runs once per key, in key order.
                    private List<FailedTaskInfo[]> iGetFailedAttemptInformation = new ArrayList<FailedTaskInfo[]>(keys.length);
                    
                    public void invoke(WorkUnit workUnit, int index) throws MJSException
                    {
                    	// A task may return null here; the conversion then leaves that key's row
                    	// null.
                    	FailedTaskInfo[] failures = ((Task)workUnit).getFailedAttemptInformation();
                    	iGetFailedAttemptInformation.add(failures);
                    }
                    
                    protected List<FailedTaskInfo[]> getReturnValue()
                    {
                        return iGetFailedAttemptInformation;
                    }
                });
        	
        	// Conversion failures, including the in-memory limit, fall to the catch below and are
        	// wrapped like any other error.
        	return convertFailedAttemptsToTaskInfos(keys, result, ds, populateWarningsBytes);
        }
        catch( Throwable t )
        {
            throw TransferableMJSException.createException( t );
        }	
	}

    /**
     * Builds one TaskInfo row per key. Command window output and, optionally, warnings are
     * resolved for each failed attempt, and a running byte estimate stops the work once it passes
     * the in-memory limit.
     */
    private TaskInfo[][] convertFailedAttemptsToTaskInfos(Uuid[] keys, List<FailedTaskInfo[]> failedAttempts, DataStore ds, boolean populateWarningsBytes) throws MJSException, IOException
    {
    	// One access object serves every key in this call, and the finally below flushes it
    	// whether conversion ends normally or throws.
    	DataStoreBackedLargeDataAccess largeDataAccess = new DataStoreBackedLargeDataAccess(ds, fMinTransferUsingDataStore, fLargeDataBufferFactory);
    	try
    	{
    		// Sized by keys but filled by list position, so a key whose record list is null keeps
    		// a null row.
    		TaskInfo[][] result = new TaskInfo[keys.length][];
    		long byteCount = 0l;
        	// Runs over the collected list rather than the keys array; the two lengths match when
        	// each key produced exactly one entry.
        	for(int i=0; i < failedAttempts.size(); ++i)
        	{
        		// Same before-each-step test as in getWarnings: the key whose attempts cross the
        		// limit is still converted, and the next key triggers the exception.
        		if(byteCount > getMaxTransferInMemory())
        		{
        			throwInMemoryDataLimitExceededException(byteCount);
        		}
        		
        		FailedTaskInfo[] failedAttemptInfos = failedAttempts.get(i);
        		// Skipping adds nothing to byteCount and leaves result[i] null.
        		if(failedAttemptInfos == null)
        		{
        			continue;
        		}
    			// Command window output is always fetched through the data store, whichever
    			// warnings mode is in use.
    			LargeData[] commandWindowData = largeDataAccess.getFailedAttemptCommandWindowOutput(Arrays.asList(failedAttemptInfos));
    			LargeData[] warningsData;
    			// In the populated mode the warnings bytes come from toTaskInfo(true), so each
    			// attempt gets an empty ByteArrayItem rather than a second copy of the data.
    			if (populateWarningsBytes) {
					// One placeholder per attempt keeps warningsData the same length as
					// failedAttemptInfos, which the conversion below indexes in step.
					warningsData = new ByteArrayItem[failedAttemptInfos.length];
    				for (int j = 0; j < failedAttemptInfos.length; j++) {
						warningsData[j] = ByteArrayItem.createEmpty();
					}
				} else {
					warningsData = largeDataAccess.getFailedAttemptWarnings(Arrays.asList(failedAttemptInfos));
				}
    			// Attempt j of this key is paired with commandWindowData[j] and warningsData[j].
    			result[i] = convertToTaskInfoWithLargeData(failedAttemptInfos, commandWindowData, warningsData, populateWarningsBytes);

                final TaskInfo[] taskInfos = result[i];
                // The estimate covers every attempt of this key, so one key with many large
                // attempts can push the total past the limit in a single step.
                for (final TaskInfo ti : taskInfos)
                {
                    byteCount += ti.getTotalByteEstimate();
                }
        	}
        	
        	return result;
    	}
    	finally
    	{
    		largeDataAccess.flushBuffer();
    	}
    }

    /**
     * Merges three parallel arrays by position. commandWindowData and warningsData need at least
     * as many entries as failedAttemptInfos, or indexing throws ArrayIndexOutOfBoundsException.
     */
    private TaskInfo[] convertToTaskInfoWithLargeData(FailedTaskInfo[] failedAttemptInfos,
            LargeData[] commandWindowData, LargeData[] warningsData, boolean populateWarningsBytes) throws StorageException
    {
        TaskInfo[] taskInfoWithLargeData = new TaskInfo[failedAttemptInfos.length];
        for (int i=0; i<taskInfoWithLargeData.length; ++i)
        {
            // Builds the small part first; the flag decides whether warnings bytes go into it.
            taskInfoWithLargeData[i] =
                    failedAttemptInfos[i].toTaskInfo(populateWarningsBytes);
            // The large-data setters run after toTaskInfo, so these items go on top of whatever
            // the conversion produced.
            taskInfoWithLargeData[i].setCommandWindowOutput(commandWindowData[i]);
            taskInfoWithLargeData[i].setWarnings(warningsData[i]);

        }
        return taskInfoWithLargeData;
    }
    
    /**
     * Registers each stream under the task identifier at the same position. The loop is bounded by
     * streams.length, so any extra identifiers are ignored, and a shorter identifier array throws
     * partway through.
     */
    @Override
    public void addCommandWindowOutputStreamToTask(
            TaskCWOStreamIdentifier[] taskIDs, InputStream[] streams )
            throws TransferableMJSException
    {
        try
        {
			// There is no rollback: if registration fails at position i, streams 0 to i-1 stay
			// registered with the handler.
			for (int i=0; i<streams.length; ++i)
			{
			    getCWOInputStreamHandler().registerStreamForTask(
			    		taskIDs[i], streams[i]);
			}
        }
        catch( Throwable t )
        {
            throw TransferableMJSException.createException( t );
        }
    }
    
    /**
     * Unregisters each identifier in turn; a failure stops the loop and leaves later identifiers
     * registered.
     */
    @Override
    public void removeCommandWindowOutputStreamFromTask(
			TaskCWOStreamIdentifier[] taskIDs) throws TransferableMJSException,
			RemoteException
	{
    	try
    	{
			for (int i=0; i<taskIDs.length; ++i)
			{
			    getCWOInputStreamHandler().unregisterStreamForTask(taskIDs[i]);
			}
        }
        catch( Throwable t )
        {
            throw TransferableMJSException.createException( t );
        }
	}
    
    /**
     * Forwards a single availability notice to the handler for one task stream.
     */
    @Override
    public void notifyBytesAvailable(
			TaskCWOStreamIdentifier taskID) throws TransferableMJSException,
			RemoteException
	{
    	try
    	{
			getCWOInputStreamHandler().notifyBytesAvailable(taskID);
        }
        catch( Throwable t )
        {
            throw TransferableMJSException.createException( t );
        }
	}

    /**
     * Writes cwo[index] to the task of key index; cwo must have at least as many entries as keys.
     */
    @Override
    public void writeCommandWindowOutput( Uuid[] keys, final byte[][] cwo ) throws TransferableMJSException
    {
        try
        {
            accessInvocation( new AccessInvocationWithoutReturn( keys )
            {
                public void invoke( WorkUnit workUnit, int index ) throws MJSException
                {
                    ((Task)workUnit).writeCommandWindowOutput( cwo[index] );
                }
            });
        }
        catch( Throwable t )
        {
            throw TransferableMJSException.createException( t );
        }
    }
    
    /**
     * Reads the function name of each task, aligned with keys.
     */
    @Override
    public String[] getMLFunctionName(Uuid[] keys) throws TransferableMJSException
    {
        try
        {
            return (String[]) accessInvocation(
                new AccessInvocationSmallReturn( keys )
                {
                    String[] iGetFunctionName = new String[keys.length];
                    
                    public void invoke(WorkUnit workUnit, int index) throws MJSException
                    {
                        iGetFunctionName[index] = ((Task)workUnit).getMLFunctionName();
                    }
                    
                    protected Object getReturnValue()
                    {
                        return iGetFunctionName;
                    }
                });
        }
        catch( Throwable t )
        {
            throw TransferableMJSException.createException( t );
        }
    }

    /**
     * Checks credentials, loads every task from storage, then fetches command window output for
     * all of them in one batch through the data store.
     */
    @Override
    public LargeData[] getCommandWindowOutput(DataStore ds, Uuid[] keys, CredentialProviderLocal credentialProvider ) throws RemoteException, TransferableMJSException {
        try
        {
            checkCredentials( keys, credentialProvider );

            DataStoreBackedLargeDataAccess largeDataAccess = new DataStoreBackedLargeDataAccess(ds, fMinTransferUsingDataStore, fLargeDataBufferFactory);

            // Tasks are read before the try, so a storage failure here skips the flush, and the
            // access object has not been used yet at that point.
            List<TaskImpl> tasks = readTasks(keys);
            try
            {
                // The returned array follows the order of tasks, which readTasks builds in key
                // order.
                return largeDataAccess.getCommandWindowOutputData(tasks);
            }
            finally
            {
                largeDataAccess.flushBuffer();
            }
        }
        catch( Throwable t )
        {
            throw TransferableMJSException.createException( t );
        }
    }

    /**
     * Same shape as getCommandWindowOutput, but fetches each task's input data.
     */
    @Override
    public LargeData[] getInputData(DataStore ds, Uuid[] keys, CredentialProviderLocal credentialProvider ) throws RemoteException, TransferableMJSException {
        try
        {
            checkCredentials( keys, credentialProvider );

            DataStoreBackedLargeDataAccess largeDataAccess = new DataStoreBackedLargeDataAccess(ds, fMinTransferUsingDataStore, fLargeDataBufferFactory);

            List<TaskImpl> tasks = readTasks(keys);
            try
            {
                return largeDataAccess.getInputData(tasks);
            }
            finally
            {
                largeDataAccess.flushBuffer();
            }
        }
        catch( Throwable t )
        {
            throw TransferableMJSException.createException( t );
        }
    }

    /**
     * Same shape as getCommandWindowOutput, but fetches each task's function data.
     */
    @Override
    public LargeData[] getMLFunction(DataStore ds, Uuid[] keys, CredentialProviderLocal credentialProvider ) throws RemoteException, TransferableMJSException {
        try
        {
            checkCredentials( keys, credentialProvider );

            DataStoreBackedLargeDataAccess largeDataAccess = new DataStoreBackedLargeDataAccess(ds, fMinTransferUsingDataStore, fLargeDataBufferFactory);

            List<TaskImpl> tasks = readTasks(keys);
            try
            {
                return largeDataAccess.getMLFunctionData(tasks);
            }
            finally
            {
                largeDataAccess.flushBuffer();
            }
        }
        catch( Throwable t )
        {
            throw TransferableMJSException.createException( t );
        }
    }

    /**
     * Same shape as getCommandWindowOutput, but fetches each task's output data.
     */
    @Override
    public LargeData[] getOutputData(DataStore ds, Uuid[] keys, CredentialProviderLocal credentialProvider ) throws RemoteException, TransferableMJSException {
        try
        {
            checkCredentials( keys, credentialProvider );

            DataStoreBackedLargeDataAccess largeDataAccess = new DataStoreBackedLargeDataAccess(ds, fMinTransferUsingDataStore, fLargeDataBufferFactory);

            List<TaskImpl> tasks = readTasks(keys);
            try
            {
                return largeDataAccess.getOutputData(tasks);
            }
            finally
            {
                largeDataAccess.flushBuffer();
            }
        }
        catch( Throwable t )
        {
            throw TransferableMJSException.createException( t );
        }
    }

    /**
     * Data-store form of the warnings read; it runs no credential check of its own before reading
     * the tasks.
     */
    @Override
    public LargeData[] getWarnings(DataStore ds, Uuid[] keys ) throws RemoteException, TransferableMJSException {
        try
        {
            DataStoreBackedLargeDataAccess largeDataAccess = new DataStoreBackedLargeDataAccess(ds, fMinTransferUsingDataStore, fLargeDataBufferFactory);

            List<TaskImpl> tasks = readTasks(keys);
            try
            {
                return largeDataAccess.getWarnings(tasks);
            }
            finally
            {
                largeDataAccess.flushBuffer();
            }
        }
        catch( Throwable t )
        {
            throw TransferableMJSException.createException( t );
        }
    }

    /**
     * Writer pattern: credentials are checked per task inside the callback, just before that task
     * changes, and attachedFiles[index] supplies the value for key index.
     */
    @Override
    public void setAutoAttachedFileList(Uuid[] keys, final String[][] attachedFiles, final CredentialProviderLocal credentialProvider) throws TransferableMJSException
    {
        try
        {
            accessInvocation( new AccessInvocationWithoutReturn( keys )
            {
                public void invoke(WorkUnit workUnit, int index) throws MJSException
                {
                    checkCredentials( workUnit, credentialProvider );
                    ((Task)workUnit).setAutoAttachedFileList( attachedFiles[index] );
                }
            });
        }
        catch( Throwable t )
        {
            throw TransferableMJSException.createException( t );
        }
    }
    
    /**
     * Sets the capture flag per task from the parallel boolean array.
     */
    @Override
    public void setCaptureCommandWindowOutput(Uuid[] keys, final boolean[] captureOutput, final CredentialProviderLocal credentialProvider) throws TransferableMJSException
    {
        try
        {
            accessInvocation( new AccessInvocationWithoutReturn( keys )
            {
                public void invoke(WorkUnit workUnit, int index) throws MJSException
                {
                    checkCredentials( workUnit, credentialProvider );
                    ((Task)workUnit).setCaptureCommandWindowOutput( captureOutput[index] );
                }
            });
        }
        catch( Throwable t )
        {
            throw TransferableMJSException.createException( t );
        }
    }
    
    /**
     * Input data is wrapped for transfer before any task is touched, and the callback then reads
     * the wrapped entries from the same array.
     */
    @Override
    public void setInputData(Uuid[] keys, final TransferableData[] inputData, final CredentialProviderLocal credentialProvider) throws TransferableMJSException
    {
        try
        {
            // Works on the array as a whole, so inputData[index] in the callback sees the result
            // of wrapping.
            wrapLargeDataItems(inputData);
            accessInvocation( new AccessInvocationWithoutReturn( keys )
            {
                public void invoke(WorkUnit workUnit, int index) throws MJSException
                {
                    checkCredentials( workUnit, credentialProvider );
                    ((TaskImpl)workUnit).setInputData( inputData[index] );
                }
            });
        }
        catch( Throwable t )
        {
            throw TransferableMJSException.createException( t );
        }
    }

    /**
     * Sets each task's function name from the parallel array.
     */
    @Override
    public void setMLFunctionName(Uuid[] keys, final String[] MLFunctionNames, final CredentialProviderLocal credentialProvider) throws TransferableMJSException
    {
        try
        {
            accessInvocation( new AccessInvocationWithoutReturn( keys )
            {
                public void invoke(WorkUnit workUnit, int index) throws MJSException
                {
                    checkCredentials( workUnit, credentialProvider );
                    ((Task)workUnit).setMLFunctionName( MLFunctionNames[index] );
                }
            });
        }
        catch( Throwable t )
        {
            throw TransferableMJSException.createException( t );
        }
    }

    /**
     * Same wrap-then-apply order as setInputData, for the function payloads.
     */
    @Override
    public void setMLFunction(Uuid[] keys, final TransferableData[] MLFunctions, final CredentialProviderLocal credentialProvider) throws TransferableMJSException
    {
        try
        {
            wrapLargeDataItems(MLFunctions);
            accessInvocation( new AccessInvocationWithoutReturn( keys )
            {
                public void invoke(WorkUnit workUnit, int index) throws MJSException
                {
                    checkCredentials( workUnit, credentialProvider );
                    ((TaskImpl)workUnit).setMLFunction( MLFunctions[index] );
                }
            });
        }
        catch( Throwable t )
        {
            throw TransferableMJSException.createException( t );
        }
    }
    
    /**
     * Sets the retry limit per task; the value is passed on unchanged, with no range check here.
     */
    @Override
    public void setMaximumNumberOfRetries(Uuid[] keys, final int[] retries, final CredentialProviderLocal credentialProvider) throws TransferableMJSException
    {
        try
        {
            accessInvocation( new AccessInvocationWithoutReturn( keys )
            {
                public void invoke(WorkUnit workUnit, int index) throws MJSException
                {
                    checkCredentials( workUnit, credentialProvider );
                    ((Task)workUnit).setMaximumNumberOfRetries(retries[index]);
                }
            });
        }
        catch( Throwable t )
        {
            throw TransferableMJSException.createException( t );
        }
    }

	/**
	 * Sets each task's parallel port info from the parallel array.
	 */
	@Override
	public void setParallelPortInfo(Uuid[] keys, final ParallelPortInfo[] parallelPortInfos, final CredentialProviderLocal credentialProvider) throws TransferableMJSException
	{
		try
		{
            accessInvocation( new AccessInvocationWithoutReturn( keys )
            {
                public void invoke( WorkUnit workUnit, int index ) throws MJSException
                {
                    checkCredentials( workUnit, credentialProvider );
					((Task)workUnit).setParallelPortInfo(parallelPortInfos[index]);
                }
            });
		}
		catch( Throwable t )
		{
			throw TransferableMJSException.createException( t );
		}
	}
    
    /**
     * Sets the output argument count per task from the parallel array.
     */
    @Override
    public void setNumOutArgs(Uuid[] keys, final int[] numOutArgs, final CredentialProviderLocal credentialProvider) throws TransferableMJSException
    {
        try
        {
            accessInvocation( new AccessInvocationWithoutReturn( keys )
            {
                public void invoke(WorkUnit workUnit, int index) throws MJSException
                {
                    checkCredentials( workUnit, credentialProvider );
                    ((Task)workUnit).setNumOutArgs(numOutArgs[index]);
                }
            });
        }
        catch( Throwable t )
        {
            throw TransferableMJSException.createException( t );
        }
    }

    /**
     * Single-task submission. It takes a semaphore permit, wraps the three payloads for transfer,
     * then checks credentials and stores the result for this attempt.
     */
    @Override
    public void submitResult(final Uuid uuid, final TaskAttemptIdentifier attemptIdentifier,
            final TransferableData outputData, final byte[] errorStruct, final String errorMessage,
            final String errorIdentifier, final TransferableData warnings, final TransferableData commandWindowOutput,
            final CredentialProviderLocal credentialProvider) throws TransferableMJSException {
        // Taken before the try so that the finally only ever releases a permit this call actually
        // holds; the call cannot be interrupted while it waits.
        fMaxConcurrentSubmissions.acquireUninterruptibly();
        try {
            // Single-element arrays let the shared interleaving helper wrap these items. The
            // callback then reads index 0, which holds the wrapped item, not the original
            // argument.
            final TransferableData[] outputs = new TransferableData[] {outputData};
            final TransferableData[] cwos = new TransferableData[] {commandWindowOutput};
            final TransferableData[] warningItems = new TransferableData[] {warnings};
        	wrapTaskSubmitDataStoreItems(outputs, cwos, warningItems);
            // Exactly one key is passed, so invoke should only ever see index 0.
            accessInvocation(new AccessInvocationWithoutReturn(new Uuid[] {uuid}) {
                public void invoke(WorkUnit workUnit, int index) throws MJSException {
                    assert index == 0: "Should only be submitting one task result at a time";
                    checkCredentials(workUnit, credentialProvider);
                    ((Task) workUnit).submitResult(attemptIdentifier, outputs[0], errorStruct, errorMessage, errorIdentifier, warningItems[0], cwos[0]);
                }
            });
        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        } finally {
            // Released on success and on failure alike, so a failed submission does not
            // permanently use up a slot.
            fMaxConcurrentSubmissions.release();
        }
    }

    /**
     * Deprecated batch submission. The whole batch holds one permit, so it counts as a single
     * submission however many keys it carries.
     */
    @Override
    @Deprecated
    public void submitResult(Uuid[] keys, final TransferableData[] outputData, final byte[][] errorStruct, final String[] errorMessage, final String[] errorIdentifier, final TransferableData[] warnings, final TransferableData[] commandWindowOutput, final CredentialProviderLocal credentialProvider) throws TransferableMJSException
    {
        try
        {
            fMaxConcurrentSubmissions.acquireUninterruptibly();
            try
            {
                // Wraps outputs, command window data and warnings in place; all arrays must be at
                // least as long as keys.
                wrapTaskSubmitDataStoreItems(outputData, commandWindowOutput, warnings);
                accessInvocation(new AccessInvocationWithoutReturn( keys )
                {
                    public void invoke(WorkUnit workUnit, int index) throws MJSException
                    {
                        checkCredentials(workUnit, credentialProvider );
                        ((Task)workUnit).submitResult( outputData[index], errorStruct[index], errorMessage[index], errorIdentifier[index], warnings[index], commandWindowOutput[index] );
                    }
                });
            }
            finally
            {
                // The inner finally frees the permit before the outer catch wraps any error.
                fMaxConcurrentSubmissions.release();
            }
        }
        catch( Throwable t )
        {
            throw TransferableMJSException.createException( t );
        }
    }

    /**
     * Deprecated form taking raw warnings bytes. Each array becomes a ByteArrayItem of its own
     * length, then the TransferableData batch overload does the work; a null warnings entry fails
     * on the length read.
     */
    @Override
    @Deprecated
    public void submitResult(Uuid[] keys, final TransferableData[] outputData, final byte[][] errorStruct, final String[] errorMessage,
                             final String[] errorIdentifier, final byte[][] warnings, final TransferableData[] commandWindowOutput,
                             final CredentialProviderLocal credentialProvider) throws TransferableMJSException {
        try {
        	ByteArrayItem[] items = new ByteArrayItem[warnings.length];
        	for(int i=0; i < warnings.length; ++i) {
        		items[i] = new ByteArrayItem(warnings[i], warnings[i].length);
        	}
            // Delegates to the batch overload, which takes the permit itself, so this method must
            // not take one first.
            submitResult(keys, outputData, errorStruct, errorMessage, errorIdentifier, items, commandWindowOutput, credentialProvider);
        } catch (Throwable t) {
            throw TransferableMJSException.createException(t);
        }
    }

	/**
	 * Deprecated form: passes true, so warnings bytes are carried inside each info object.
	 */
	@Override
	@Deprecated
	public WorkUnitInfo[] getWorkUnitInfoSmallItems(Uuid[] keys) throws TransferableMJSException {
		return getWorkUnitInfoSmallItems(keys, true);
	}
	
	/**
	 * Current form: passes false, so each info comes from plain getWorkUnitInfo without the
	 * warnings bytes.
	 */
	@Override
	public WorkUnitInfo[] getWorkUnitInfoSmallItems2(Uuid[] keys) throws TransferableMJSException {
		return getWorkUnitInfoSmallItems(keys, false);
	}
	
    /**
     * Builds one small TaskInfo per key, with the same before-each-step byte limit as getWarnings.
     * The limit counts getTotalByteEstimate of each info built so far.
     */
    private WorkUnitInfo[] getWorkUnitInfoSmallItems(Uuid[] keys, final boolean populateWarningsBytes) throws TransferableMJSException {
        try
        {
            return (WorkUnitInfo[]) accessInvocation(
                new AccessInvocationSmallReturn( keys )
                {
                    // Track how much data we are transferring. Run out and we throw an exception so we can free things.
                    private long fByteCount = 0l;
                    // The runtime array type is TaskInfo[], so storing any other WorkUnitInfo
                    // would raise ArrayStoreException, and getWorkUnitInfo below can cast the
                    // elements safely.
                    WorkUnitInfo[] iGetWorkUnitInfo = new TaskInfo[keys.length];
                    
                    public void invoke(WorkUnit workUnit, int index) throws MJSException
                    {
                        // Tested against earlier tasks only, so the task that crosses the limit is
                        // still included and the next one throws.
                        if(fByteCount > getMaxTransferInMemory())
                        {
                            throwInMemoryDataLimitExceededException(fByteCount);
                        }
                        
             
                        // We use the un-populated warnings side item if we can in order to save memory
                        if (populateWarningsBytes) {
							// Needs the concrete task class, since the populated variant is only
							// reached through this cast.
							iGetWorkUnitInfo[index] = ((TaskImpl) workUnit).getWorkUnitInfoWithWarningsBytesPopulated();
						} else {
							iGetWorkUnitInfo[index] = workUnit.getWorkUnitInfo();
						}
                        // The cast holds only if the task returned a TaskInfo; the estimate
                        // includes the warnings bytes when they were populated.
                        fByteCount += ((TaskInfo)iGetWorkUnitInfo[index]).getTotalByteEstimate();
                    }
                    
                    protected Object getReturnValue()
                    {
                        return iGetWorkUnitInfo;
                    }
                });
        }
        catch( Throwable t )
        {
            throw TransferableMJSException.createException( t );
        }
    }

    /**
     * Deprecated form: passes true, so warnings arrive as bytes in the small item and the large
     * warnings slots hold empty placeholders.
     */
    @Override
    @Deprecated
    public WorkUnitInfo[] getWorkUnitInfo(DataStore ds, Uuid[] keys, CredentialProviderLocal credentialProvider) throws RemoteException, TransferableMJSException {
        return getWorkUnitInfo(ds, keys, credentialProvider, true);
    }

    /**
     * Current form: passes false, so warnings are fetched through the data store with the other
     * large items.
     */
    @Override
    public WorkUnitInfo[] getWorkUnitInfo2(DataStore ds, Uuid[] keys, CredentialProviderLocal credentialProvider) throws RemoteException, TransferableMJSException {
        return getWorkUnitInfo(ds, keys, credentialProvider, false);
    }

    /**
     * Builds complete task infos in two passes. First come the small items with their byte limit,
     * then the tasks are read again and five kinds of large data are attached by index.
     */
    private WorkUnitInfo[] getWorkUnitInfo(DataStore ds, Uuid[] keys, CredentialProviderLocal credentialProvider, boolean populateWarningsBytes) throws RemoteException, TransferableMJSException {
        try
        {
            checkCredentials( keys, credentialProvider );

            // Runs the in-memory limit first, so an oversized batch fails before any large data is
            // fetched.
            WorkUnitInfo[] smallItems = getWorkUnitInfoSmallItems(keys, populateWarningsBytes);

            DataStoreBackedLargeDataAccess largeDataAccess =
                new DataStoreBackedLargeDataAccess(ds, fMinTransferUsingDataStore, fLargeDataBufferFactory);

            // Storage is read once per key here, separately from the small-item pass above.
            List<TaskImpl> tasks = readTasks(keys);
            try
            {
                // Each fetch returns an array aligned with tasks, so slot i of every array belongs
                // to keys[i].
                LargeData[] outputData = largeDataAccess.getOutputData(tasks);
                LargeData[] inputData = largeDataAccess.getInputData(tasks);
                LargeData[] commandWindowOutput = largeDataAccess.getCommandWindowOutputData(tasks);
                LargeData[] mlFunction = largeDataAccess.getMLFunctionData(tasks);
                LargeData[] warnings;
                // One empty ByteArrayItem per key keeps the warnings array aligned with the
                // others; the real bytes are already in the small item.
                if (populateWarningsBytes) {
					warnings = new ByteArrayItem[keys.length];
					for (int i = 0; i < keys.length; i++) {
						warnings[i] = ByteArrayItem.createEmpty();
					}
				}
				else {
					warnings = largeDataAccess.getWarnings(tasks);
				}

                // Attaches the large items to the small items by position, which relies on
                // smallItems and each large-data array following key order.
                for (int i=0; i<keys.length; ++i)
                {
                    final TaskInfo si = (TaskInfo)smallItems[i];
                    si.setOutputData(outputData[i]);
                    si.setInputData(inputData[i]);
                    si.setCommandWindowOutput(commandWindowOutput[i]);
                    si.setMLFunction(mlFunction[i]);
                    si.setWarnings(warnings[i]);
                }

                return smallItems;
            }
            finally
            {
                largeDataAccess.flushBuffer();
            }
        }
        catch( Throwable t )
        {
            throw TransferableMJSException.createException( t );
        }
    }

    /**
     * Applies only the small-item part of each info. The array cast needs the runtime array type
     * to be TaskInfo[]; a WorkUnitInfo[] holding TaskInfo elements would still throw
     * ClassCastException.
     */
    @Override
    public void setWorkUnitInfoSmallItems(Uuid[] keys, WorkUnitInfo[] workUnitInfo, CredentialProviderLocal credentialProvider) throws TransferableMJSException {
        try
        {
            final TaskInfo[] taskInfo = (TaskInfo[]) workUnitInfo;
            accessInvocation( new AccessInvocationWithoutReturn( keys )
            {
                public void invoke( WorkUnit workUnit, int index ) throws MJSException
                {
                    // Each task is checked just before its own update, as in the other writers.
                    checkCredentials( workUnit, credentialProvider );
                    workUnit.setWorkUnitInfoSmallItems( taskInfo[index] );
                }
            });
        }
        catch( Throwable t )
        {
            throw TransferableMJSException.createException( t );
        }
    }

    /**
     * Full-info write: the large items in each TaskInfo are wrapped for transfer first, then each
     * task takes the info at its key's index after a credential check.
     */
    @Override
    public void setWorkUnitInfo(Uuid[] keys, WorkUnitInfo[] workUnitInfo, CredentialProviderLocal credentialProvider) throws TransferableMJSException {
        try
        {
            // Same runtime array-type condition as setWorkUnitInfoSmallItems.
            final TaskInfo[] taskInfo = (TaskInfo[]) workUnitInfo;

            wrapTaskInfoDataStoreItems(taskInfo);
            
            accessInvocation( new AccessInvocationWithoutReturn( keys )
            {
                public void invoke(WorkUnit workUnit, int index) throws MJSException
                {
                    checkCredentials( workUnit, credentialProvider );
                    workUnit.setWorkUnitInfo( taskInfo[index] );
                }
            });
        }
        catch( Throwable t )
        {
            throw TransferableMJSException.createException( t );
        }
    }

    /**
     * Loads each task from storage in key order, one entry per key, so duplicate keys give
     * duplicate entries. The cast needs every stored unit to be a TaskImpl.
     */
    private List<TaskImpl> readTasks(Uuid[] keys) throws MJSException
    {
        List<TaskImpl> tasks = new ArrayList<TaskImpl>(keys.length);
        for (Uuid id : keys)
        {
            tasks.add((TaskImpl)fStorage.readWorkUnit(id));
        }
        return tasks;
    }
    
    /**
     * Interleaves the three parallel arrays so that one wrapLargeDataItems call covers every item,
     * then writes the wrapped items back into the caller's arrays.
     */
    private void wrapTaskSubmitDataStoreItems(TransferableData[] outputData, TransferableData[] commandWindowData,
			TransferableData[] warnings) throws TransferableMJSException {
		// Only the first two lengths are asserted; warnings must also be at least
		// outputData.length long, or the loop throws ArrayIndexOutOfBoundsException.
		assert outputData.length == commandWindowData.length;
		// For two submissions the combined layout is [o0, c0, w0, o1, c1, w1]; each submission
		// takes three consecutive slots.
		LargeData[] combinedArray = new LargeData[outputData.length+commandWindowData.length+warnings.length];
		int index = 0;
		for(int i=0; i<outputData.length; ++i)
		{
			combinedArray[index] = outputData[i];
			combinedArray[index+1] = commandWindowData[i];
			combinedArray[index+2] = warnings[i];
			index = index+3;
		}
		
		// One call over the combined array lets any batching inside the wrapping apply to all
		// items at once.
		wrapLargeDataItems(combinedArray);
		
		// Untangle things and write them back into their original arrays.
		index = 0;
		// Reverses the layout above: submission i reads slots 3i, 3i+1 and 3i+2.
		for(int i=0; i<outputData.length; ++i)
		{
			// The casts assume wrapping leaves TransferableData in every slot; anything else would
			// throw ClassCastException here.
			outputData[i] = (TransferableData) combinedArray[index];
			commandWindowData[i] = (TransferableData) combinedArray[index+1];
			warnings[i] = (TransferableData) combinedArray[index+2];
			index = index+3;
		}
	}
    
    /**
     * Logs the running total against the limit, then aborts the current read. The surrounding
     * catch turns the exception into a TransferableMJSException.
     */
    private void throwInMemoryDataLimitExceededException(long byteCount) throws InMemoryDataTransferLimitExceededException
    {
        PackageInfo.LOGGER.warning("Exceeded in memory data limit: " + byteCount + " > " + getMaxTransferInMemory());
        // Need to completely fail this now
        throw new InMemoryDataTransferLimitExceededException();
    }
}
