/*
 * Client-side task access: each method wraps one call on the remote TaskAccessRemote in an
 * anonymous InvocationAndRetry or InvocationAndRetryWithDataStore, hands it to a helper inherited
 * from WorkUnitAccessProxy, and casts the Object that comes back to the expected array type. Plain
 * settings go through invokeAndRetry. Large data goes through a data store, whose proxy is the
 * first argument of each remote call. Setters stage items with putLargeInputsInDataStore, or with
 * clearDataStore then appendLargeInputsToDataStore, before the call; getters unpack replies with
 * getLargeOutputsFromDataStore after it. The remote object is re-read from the serialized proxy
 * inside every invocation.
 */
package com.mathworks.toolbox.distcomp.workunit;

import com.mathworks.toolbox.distcomp.distcompobjects.DistcompProxy;
import com.mathworks.toolbox.distcomp.jobmanager.JobManagerProxy;
import com.mathworks.toolbox.distcomp.util.ByteBufferItem;
import com.mathworks.toolbox.distcomp.util.DataStoreException;
import com.mathworks.toolbox.distcomp.util.LargeDataItem;
import com.mathworks.toolbox.distcomp.worker.Worker;

import java.rmi.RemoteException;

import net.jini.id.Uuid;

public class TaskAccessProxy extends WorkUnitAccessProxy implements TaskAccessLocal 
{
    private static final long serialVersionUID = 1L;
    
    /**
     * The remote-auth argument is read from jobManagerProxy while the super call's arguments are
     * evaluated, so a null jobManagerProxy throws NullPointerException before the superclass is
     * built.
     */
    public TaskAccessProxy(TaskAccessRemote jobManagerRemote,
                           Uuid proxyID,
                           long localHostExportID,
                           JobManagerProxy jobManagerProxy) throws DistcompProxy.SerializeProxyException
    {
        super(jobManagerRemote,
              proxyID,
              localHostExportID,
              jobManagerProxy,
              jobManagerProxy.getRemoteAuth());
    }

    /**
     * Get the setting of the capture command window output flag
     * 
     * @return gets the value of the command window output flag
     */
    public boolean[] getCaptureCommandWindowOutput(final Uuid[] uuidArray) throws RemoteException 
    {
        // invokeAndRetry returns Object, so the reply is cast to boolean[], and a reply of another
        // type throws ClassCastException here. getRemoteObject() sits inside invoke(), so each
        // invocation uses whatever serialized proxy is current at that moment rather than one
        // captured up front.
        return (boolean[])invokeAndRetry(
                new InvocationAndRetry() {
                    public Object invoke() throws RemoteException {
                        return getRemoteObject().getCaptureCommandWindowOutput(uuidArray);
                    }
                }
        );
    }

    
    /**
     * Get how many output arguments should be returned
     * 
     * @return the number of output arguments to return from the function run by each task
     */
    public int[] getNumOutArgs(final Uuid[] uuidArray) throws RemoteException 
    {
        // Same wrapper as above; uuidArray must be final because the anonymous class captures it.
        return (int[])invokeAndRetry(
                new InvocationAndRetry() {
                    public Object invoke() throws RemoteException {
                        return getRemoteObject().getNumOutArgs(uuidArray);
                    }
                }
        );
    }
       
    
    /**
     * The reply is passed back as raw bytes after the cast; nothing in this proxy decodes them.
     */
    public byte[][] getErrorStruct(final Uuid[] uuidArray) throws RemoteException
    {
        return (byte[][])invokeAndRetry(
                new InvocationAndRetry() {
                    public Object invoke() throws RemoteException {
                        return getRemoteObject().getErrorStruct(uuidArray);
                    }
                }
        );
    }
    
    
    public String[] getErrorMessage(final Uuid[] uuidArray) throws RemoteException
    {
        return (String[])invokeAndRetry(
                new InvocationAndRetry() {
                    public Object invoke() throws RemoteException {
                        return getRemoteObject().getErrorMessage(uuidArray);
                    }
                }
        );        
    }
    
    
    public String[] getErrorIdentifier(final Uuid[] uuidArray) throws RemoteException
    {
        return (String[])invokeAndRetry(
                new InvocationAndRetry() {
                    public Object invoke() throws RemoteException {
                        return getRemoteObject().getErrorIdentifier(uuidArray);
                    }
                }
        ); 
    }
    
    
    /**
     * The reply is cast to Worker[] and returned as is.
     */
    public Worker[] getWorker(final Uuid[] uuidArray) throws RemoteException
    {
        return (Worker[])invokeAndRetry(
                new InvocationAndRetry() {
                    public Object invoke() throws RemoteException {
                        return getRemoteObject().getWorker(uuidArray);
                    }
                }
        );         
    }
    
    
    /**
     * The reply is an array of Uuid values, cast as Uuid[], not job objects.
     */
    public Uuid[] getJob(final Uuid[] uuidArray) throws RemoteException
    {
        return (Uuid[])invokeAndRetry(
                new InvocationAndRetry() {
                    public Object invoke() throws RemoteException {
                        return getRemoteObject().getJob(uuidArray);
                    }
                }
        ); 
    }
    
    
    /**
     * Get the log level of the tasks.
     */
    public int[] getLogLevel(final Uuid[] uuidArray) throws RemoteException 
    {
        return (int[])invokeAndRetry(
                new InvocationAndRetry() {
                    public Object invoke() throws RemoteException {
                        return getRemoteObject().getLogLevel(uuidArray);
                    }
                }
        ); 
    }
    
    
    /**
     * Get the maximum number of times to attempt to retry a task.
     */
    public int[] getMaximumNumberOfRetries(final Uuid[] uuidArray) throws RemoteException 
    {
        return (int[])invokeAndRetry(
                new InvocationAndRetry() {
                    public Object invoke() throws RemoteException {
                        return getRemoteObject().getMaximumNumberOfRetries(uuidArray);
                    }
                }
        ); 
    }

    
    /**
     * Get how many times have we tried to retry this task? 
     */
    public int[] getAttemptedNumberOfRetries(final Uuid[] uuidArray) throws RemoteException 
    {
        return (int[])invokeAndRetry(
                new InvocationAndRetry() {
                    public Object invoke() throws RemoteException {
                        return getRemoteObject().getAttemptedNumberOfRetries(uuidArray);
                    }
                }
        ); 
    }
    
    
    /**
     * Get the array of information about previous failed attempts 
     * (e.g. which workers they were run on, what the errorMessage was etc.)
     * @return an array of TaskInfo arrays, one per task
     */
    public TaskInfo[][] getFailedAttemptInformation(final Uuid[] uuidArray) throws RemoteException 
    {
        // The cast is to a two-dimensional array, so the reply holds an inner TaskInfo array for
        // each entry.
        return (TaskInfo[][])invokeAndRetry(
                new InvocationAndRetry() {
                    public Object invoke() throws RemoteException {
                        return getRemoteObject().getFailedAttemptInformation(uuidArray);
                    }
                }
        ); 
    }

    
    /**
     * Set whether to capture the command window output of the evaluation being done 
     * as part of this task
     * 
     * @param captureCommandWindowOutput Master setting on whether to capture command window output
     */
    public void setCaptureCommandWindowOutput(final Uuid[] uuidArray, final boolean[] captureCommandWindowOutput) throws RemoteException
    {
        // invoke() must return an Object, so the void remote call is followed by return null, and
        // invokeAndRetry's result is ignored; the other setters below follow the same shape.
        invokeAndRetry(
                new InvocationAndRetry() {
                    public Object invoke() throws RemoteException {
                        getRemoteObject().setCaptureCommandWindowOutput(uuidArray, captureCommandWindowOutput);
                        return null;
                    }
                }
        ); 
        
    }
    
    
    /**
     * Set how many output arguments should be returned
     * 
     * @param numOutArgs number of output arguments to be returned
     */
    public void setNumOutArgs(final Uuid[] uuidArray, final int[] numOutArgs) throws RemoteException
    {
        invokeAndRetry(
                new InvocationAndRetry() {
                    public Object invoke() throws RemoteException {
                        getRemoteObject().setNumOutArgs(uuidArray, numOutArgs);
                        return null;
                    }
                }
        );
    }
    
    
    /**
     * Set the log level of the tasks.
     */
    public void setLogLevel(final Uuid[] uuidArray, final int[] logLevel) throws RemoteException
    {
        invokeAndRetry(
                new InvocationAndRetry() {
                    public Object invoke() throws RemoteException {
                        getRemoteObject().setLogLevel(uuidArray, logLevel);
                        return null;
                    }
                }
        );
    }

    
    /**
     * Forwards the messages unchanged; nothing is staged in the data store, unlike the large-data
     * setters.
     */
    public void addToLogOutput(final Uuid[] uuidArray, final String[] logMessage) throws RemoteException
    {
        invokeAndRetry(
                new InvocationAndRetry() {
                    public Object invoke() throws RemoteException {
                        getRemoteObject().addToLogOutput(uuidArray, logMessage);
                        return null;
                    }
                }
        );
    }
    
    
    /**
     * (Re) set the maximum number of times to attempt to retry a task.
     * @param maximumNumberOfRetries
     */
    public void setMaximumNumberOfRetries(final Uuid[] uuidArray, final int[] maximumNumberOfRetries) throws RemoteException
    {
        invokeAndRetry(
                new InvocationAndRetry() {
                    public Object invoke() throws RemoteException {
                        getRemoteObject().setMaximumNumberOfRetries(uuidArray, maximumNumberOfRetries);
                        return null;
                    }
                }
        );
    }
    
    
    /**
     * This is the core function being run for this task
     * 
     * @param mlFunction
     * @throws RemoteException
     * @throws DataStoreException
     */
    public void setMLFunction(final Uuid[] uuidArray, final LargeDataItem[] mlFunction) throws RemoteException, DataStoreException {
    	
    	// Staging runs before any remote call, so a DataStoreException from it ends the method
    	// with nothing sent. The remote side receives the staged items returned here, not the
    	// caller's array.
    	final LargeDataItem[] mlFunctionDataItems=putLargeInputsInDataStore(mlFunction);
    	
        // getDataStoreProxy() is evaluated inside invoke(), so each invocation passes the store
        // proxy current at that time along with the staged items.
        setInvokeAndRetryWithDataStore(
                new InvocationAndRetryWithDataStore() {
                    public Object invoke() throws RemoteException {
                        getRemoteObject().setMLFunction(getDataStoreProxy(),uuidArray,mlFunctionDataItems);
                        return null;
                    }
                }
        );
    }
    

    /**
     * This is the input arguments to the core function being run for this task
     * 
     * @param inputData
     * @throws RemoteException
     * @throws DataStoreException
     */
    public void setInputData(final Uuid[] uuidArray, final LargeDataItem[] inputData) throws RemoteException, DataStoreException {
       
    	 // Same staging-then-call order as setMLFunction, with the input data instead of the
    	 // function.
    	 final LargeDataItem[] inputDataItems= putLargeInputsInDataStore(inputData);  	 	  	        

         setInvokeAndRetryWithDataStore(
                 new InvocationAndRetryWithDataStore() {
                     public Object invoke() throws RemoteException {
                         getRemoteObject().setInputData(getDataStoreProxy(),uuidArray,inputDataItems);
                         return null;
                     }
                 }
         );    	
    	
    }   
   
    /**
     * Only the three error arrays are replaced when null; outputData, commandWindowOutput and
     * worker are forwarded as given.
     */
    public void submitResult(final Uuid[] uuidArray,
                                 final LargeDataItem[] outputData,
                                 final byte[][] errorStruct,
                                 final String[] errorMessage,
                                 final String[] errorIdentifier,
                                 final LargeDataItem[] commandWindowOutput,
                                 final Worker[] worker) throws RemoteException, DataStoreException
    {
    	/* Start from an empty data store, so that both the output data and the command
    	 * window output below are appended to the same store.
    	 */
	    clearDataStore();
    	
        // Appended in this order, output data first, then command window output, and each call's
        // returned items are kept separately for the remote call.
        final LargeDataItem[] largeOutputDataItems= appendLargeInputsToDataStore(outputData);
        final LargeDataItem[] largeCommandWindowOutputDataItems= appendLargeInputsToDataStore(commandWindowOutput);
       
        final byte[][] nonNullErrorStruct;
        // A null array becomes one of uuidArray.length empty slots. For example, with three task
        // IDs and errorStruct null, the result is new byte[3][] with three null entries, so the
        // remote call never receives a null error array. This path needs uuidArray to be non-null.
        if (errorStruct == null) {
            nonNullErrorStruct=new byte[uuidArray.length][];
        } else {
            nonNullErrorStruct = errorStruct;
        }
        
        final String[] nonNullErrorMessage;
        // Same substitution as for errorStruct: three task IDs and a null errorMessage give a
        // String[3] of nulls.
        if (errorMessage == null) {
            nonNullErrorMessage=new String[uuidArray.length];
        } else {
        	nonNullErrorMessage = errorMessage;
        }
        
        final String[] nonNullErrorIdentifier;
        if (errorIdentifier == null) {
        	// Same substitution again, sized by uuidArray.length.
        	nonNullErrorIdentifier=new String[uuidArray.length];
        } else {
        	nonNullErrorIdentifier = errorIdentifier;
        }
        
        setInvokeAndRetryWithDataStore(
                new InvocationAndRetryWithDataStore() {
                    public Object invoke() throws RemoteException {
                        // The anonymous class captures the substituted local arrays, which is why
                        // they are final.
                        getRemoteObject().submitResult(getDataStoreProxy(),uuidArray,largeOutputDataItems,nonNullErrorStruct,nonNullErrorMessage,nonNullErrorIdentifier,largeCommandWindowOutputDataItems,worker);
                        return null;
                    }
                }
        );    	    	      
    }
    
    /**
     * Reverse of setMLFunction: the remote call returns data-store-backed items, the Object is
     * cast to LargeDataItem[], and getLargeOutputsFromDataStore produces what the caller gets.
     */
    public LargeDataItem[] getMLFunction(final Uuid[] uuidArray) throws RemoteException
    {
    	return getLargeOutputsFromDataStore((LargeDataItem[])getInvokeAndRetryWithDataStore(
                new InvocationAndRetryWithDataStore() {
                    public Object invoke() throws RemoteException {
                        return getRemoteObject().getMLFunction(getDataStoreProxy(),uuidArray);
                    }
                }
        ));   	
    }
    
    
    /**
     * Same retrieval path as getMLFunction, for the input data.
     */
    public LargeDataItem[] getInputData(final Uuid[] uuidArray) throws RemoteException
    {
    	return getLargeOutputsFromDataStore((LargeDataItem[])getInvokeAndRetryWithDataStore(
               new InvocationAndRetryWithDataStore() {
                   public Object invoke() throws RemoteException {
                       return getRemoteObject().getInputData(getDataStoreProxy(),uuidArray);
                   }
               }
       ));  
    }
    

    /**
     * Same retrieval path, for the output data submitted by submitResult.
     */
    public LargeDataItem[] getOutputData(final Uuid[] uuidArray) throws RemoteException
    {
    	return getLargeOutputsFromDataStore((LargeDataItem[])getInvokeAndRetryWithDataStore(
               new InvocationAndRetryWithDataStore() {
                   public Object invoke() throws RemoteException {
                       return getRemoteObject().getOutputData(getDataStoreProxy(),uuidArray);
                   }
               }
       ));
    }
    
    
    /**
     * Same retrieval path, for the captured command window output.
     */
    public LargeDataItem[] getCommandWindowOutput(final Uuid[] uuidArray) throws RemoteException
    {    	 
    	return getLargeOutputsFromDataStore((LargeDataItem[])getInvokeAndRetryWithDataStore(
               new InvocationAndRetryWithDataStore() {
                   public Object invoke() throws RemoteException {
                       return getRemoteObject().getCommandWindowOutput(getDataStoreProxy(),uuidArray);
                   }
               }
       ));
    }
    
    
    public String[] getLogOutput(final Uuid[] uuidArray) throws RemoteException
    {
        String[] logOutput;
        
        // The remote side sends log output as LargeDataItem[], which is decoded below into one
        // String per entry.
        LargeDataItem[] largeDataItems=(LargeDataItem[])getInvokeAndRetryWithDataStore(
              new InvocationAndRetryWithDataStore() {
                  public Object invoke() throws RemoteException {
                      return getRemoteObject().getLogOutput(getDataStoreProxy(),uuidArray);
                  }
              }
        );
        
        // Sized by uuidArray, not by the reply. More reply items than task IDs throws
        // ArrayIndexOutOfBoundsException, while fewer leave the trailing entries null.
        logOutput=new String[uuidArray.length];
        
        int index=0;      
        LargeDataItem[] bytesLargeData=getLargeOutputsFromDataStore(largeDataItems);
        for (LargeDataItem largeData : bytesLargeData) {
        	// Every unpacked item must be a ByteBufferItem, or this cast throws
        	// ClassCastException.
        	ByteBufferItem bufferItem=(ByteBufferItem)largeData;
        	bufferItem.rewind();
        	// new String(byte[]) decodes with the platform default charset; getNumBytes bytes are
        	// read after the rewind.
        	logOutput[index++]=new String(bufferItem.getData(bufferItem.getNumBytes()));
        	// The buffer is deleted as soon as its text has been copied into logOutput.
        	bufferItem.delete();
        	
        }
        
        return logOutput;
    }

	@Override
	protected void updateDistcompProxy() throws RemoteException {
        // Replaces this proxy's serialized remote reference with the one held by the job manager's
        // current task access. The cast throws ClassCastException if getTaskAccess returns
        // anything but a TaskAccessProxy. Later invocations see the new value because
        // getRemoteObject reads the serialized proxy each time.
        setSerializedProxy(((TaskAccessProxy)fJobManager.getTaskAccess()).getSerializedProxy());		
	}

	private final TaskAccessRemote getRemoteObject() throws DistcompProxy.DeserializeProxyException 
	{
		// Deserializes the stored proxy and casts it on every call instead of caching the result.
		return (TaskAccessRemote)getSerializedProxy();
	}
}
