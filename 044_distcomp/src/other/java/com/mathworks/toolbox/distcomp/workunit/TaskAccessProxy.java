package com.mathworks.toolbox.distcomp.workunit;

import com.mathworks.toolbox.distcomp.auth.AuthorisationFailedException;
import com.mathworks.toolbox.distcomp.auth.InvocationWithAuth;
import com.mathworks.toolbox.distcomp.distcompobjects.DistcompProxy;
import com.mathworks.toolbox.distcomp.jobmanager.JobManagerProxy;
import com.mathworks.toolbox.distcomp.mjs.datastore.ByteBufferItem;
import com.mathworks.toolbox.distcomp.mjs.datastore.DataStoreException;
import com.mathworks.toolbox.distcomp.mjs.datastore.LargeDataItem;
import com.mathworks.toolbox.distcomp.worker.Worker;

import java.rmi.RemoteException;

import net.jini.id.Uuid;

/**
 * Proxy for task access: each method runs its call against the remote object taken from the
 * serialised proxy. Calls that carry credentials are wrapped in invokeWithAuth for the current
 * user; the rest only retry.
 */
public class TaskAccessProxy extends WorkUnitAccessProxy implements TaskAccessLocal {

    /**
     * Changing this value makes previously serialised proxies fail to deserialise.
     */
    private static final long serialVersionUID = 1L;
    
    public TaskAccessProxy(TaskAccessRemote remote, Uuid source, long sessionId, JobManagerProxy jobManager) throws DistcompProxy.SerializeProxyException {
        // The authorisation object is taken from the job manager rather than passed in separately.
        super(remote, source, sessionId, jobManager, jobManager.getRemoteAuth());
    }

    /**
     * Append the given log message to the existing log output for the task.
     * @param handles The unique object handles for the task.
     * @param message The log message.
     */
    public void addToLogOutput(final Uuid[] handles, final String[] message) throws RemoteException {
        // Runs with retry only and no credentials. Handles and messages are passed through as
        // given, with no length check here.
        invokeAndRetry( new InvocationAndRetry() {
            public Object invoke() throws RemoteException {
                getRemoteObject().addToLogOutput(handles,message);
                return null;
            }
        });
    }
    
    /**
     * These plain getters carry no credentials and use retry only. Each cast must match the array
     * type the remote method returns, or it fails with a ClassCastException.
     */
    public boolean[] getCaptureCommandWindowOutput(final Uuid[] taskHandles) throws RemoteException{
        return (boolean[])invokeAndRetry( new InvocationAndRetry() {
            public Object invoke() throws RemoteException {
                return getRemoteObject().getCaptureCommandWindowOutput(taskHandles);
            }
        });
    }
    
    public int[] getNumOutArgs(final Uuid[] taskHandles) throws RemoteException{
        return (int[])invokeAndRetry( new InvocationAndRetry() {
            public Object invoke() throws RemoteException {
                return getRemoteObject().getNumOutArgs(taskHandles);
            }
        });
    }
    
    public byte[][] getErrorStruct(final Uuid[] taskHandles) throws RemoteException{
        return (byte[][])invokeAndRetry( new InvocationAndRetry() {
            public Object invoke() throws RemoteException {
                return getRemoteObject().getErrorStruct(taskHandles);
            }
        });
    }
    
    public String[] getErrorMessage(final Uuid[] taskHandles) throws RemoteException{
        return (String[])invokeAndRetry( new InvocationAndRetry() {
            public Object invoke() throws RemoteException {
                return getRemoteObject().getErrorMessage(taskHandles);
            }
        });
    }
    
    public String[] getErrorIdentifier(final Uuid[] taskHandles) throws RemoteException{
        return (String[])invokeAndRetry( new InvocationAndRetry() {
            public Object invoke() throws RemoteException {
                return getRemoteObject().getErrorIdentifier(taskHandles);
            }
        });
    }
    
    public Worker[] getWorker(final Uuid[] taskHandles) throws RemoteException{
        return (Worker[])invokeAndRetry( new InvocationAndRetry() {
            public Object invoke() throws RemoteException {
                return getRemoteObject().getWorker(taskHandles);
            }
        });
    }
    
    public Uuid[] getJob(final Uuid[] taskHandles) throws RemoteException{
        return (Uuid[])invokeAndRetry( new InvocationAndRetry() {
            public Object invoke() throws RemoteException {
                return getRemoteObject().getJob(taskHandles);
            }
        });
    }
    
    public int[] getLogLevel(final Uuid[] taskHandles) throws RemoteException{
        return (int[])invokeAndRetry( new InvocationAndRetry() {
            public Object invoke() throws RemoteException {
                return getRemoteObject().getLogLevel(taskHandles);
            }
        });
    }
    
    public int[] getMaximumNumberOfRetries(final Uuid[] taskHandles) throws RemoteException{
        return (int[])invokeAndRetry( new InvocationAndRetry() {
            public Object invoke() throws RemoteException {
                return getRemoteObject().getMaximumNumberOfRetries(taskHandles);
            }
        });
    }
    
    public int[] getAttemptedNumberOfRetries(final Uuid[] taskHandles) throws RemoteException{
        return (int[])invokeAndRetry( new InvocationAndRetry() {
            public Object invoke() throws RemoteException {
                return getRemoteObject().getAttemptedNumberOfRetries(taskHandles);
            }
        });
    }
    
    public TaskInfo[][] getFailedAttemptInformation(final Uuid[] taskHandles) throws RemoteException{
       // The two-level array is returned from the remote call as is; nothing here checks its shape
       // against taskHandles.
       return (TaskInfo[][])invokeAndRetry( new InvocationAndRetry() {
            public Object invoke() throws RemoteException {
                return getRemoteObject().getFailedAttemptInformation(taskHandles);
            }
        });
    }

    /**
     * Get the log output for the task(s).
     * @param handles The unique object handles for the task(s).
     * @return The log output for the task(s).
     */
    public String[] getLogOutput(final Uuid[] handles) throws RemoteException {
        // Log output needs no credentials, so unlike the other data-store reads this call is not
        // wrapped in invokeWithAuth.
        LargeDataItem[] logOutputs = getInvokeAndRetryWithDataStore( new InvocationAndRetryWithDataStore<LargeDataItem[]>() {
            public LargeDataItem[] invoke() throws RemoteException {
                return getRemoteObject().getLogOutput(getDataStore(), handles);
            }
        });

        // The result is sized by handle count, so the data store must return no more items than
        // there are handles, in handle order. An extra item overruns this array, and a missing one
        // leaves a null entry at the end.
        String[] output = new String[handles.length];

        int index = 0;
        for(LargeDataItem logOutput : getLargeOutputsFromDataStore(logOutputs)) {
            // Every log item is assumed to be a ByteBufferItem; any other item type fails here
            // with a ClassCastException.
            ByteBufferItem log = (ByteBufferItem)logOutput;
            // Rewinding first makes the read start at byte zero, wherever the item's position was
            // left.
            log.rewind();
            // The bytes are decoded with the platform default charset, so non-ASCII log text
            // depends on the JVM's default encoding.
            output[index++] = new String(log.getData(log.getNumBytes()));
            
            // The item is deleted only after its bytes are copied into the String; deleting it
            // earlier would lose the data.
            log.delete();
        }
        return output;
    }

    /**
     * Get the MATLAB function name for the task(s).
     * @param handles The unique object handles for the task(s).
     * @return The MATLAB function name for the task(s).
     */
    public String[] getMLFunctionName(final Uuid[] handles) throws RemoteException {
        return (String[]) invokeAndRetry( new InvocationAndRetry() {
            public Object invoke() throws RemoteException {
                return getRemoteObject().getMLFunctionName(handles);
            }
        });
    }

    /**
     * Get the MATLAB command window output for the task(s).
     * @param taskHandles The unique object handles for the task(s).
     * @return The MATLAB command window output for the task(s).
     */
    public LargeDataItem[] getCommandWindowOutput(final Uuid[] taskHandles) throws AuthorisationFailedException, RemoteException {
        // Authorisation wraps the retry loop, so every retry runs inside one authorised
        // invocation. The returned items go through getLargeOutputsFromDataStore only after that
        // whole call returns.
        return getLargeOutputsFromDataStore(invokeWithAuth(
                new InvocationWithAuth<LargeDataItem[]>(getCurrentUser()) {
                    public LargeDataItem[] invoke() throws RemoteException {
                        return getInvokeAndRetryWithDataStore( new InvocationAndRetryWithDataStore<LargeDataItem[]>() {
                            public LargeDataItem[] invoke() throws RemoteException {
                                return getRemoteObject().getCommandWindowOutput(getDataStore(), taskHandles, getCredentialProvider());
                            }
                        });
                    }
                }));
    }

    /**
     * Get the MATLAB input argument(s) for the task(s).
     * @param taskHandles The unique object handles for the task(s).
     * @return The MATLAB input argument(s) for the task(s).
     */
    public LargeDataItem[] getInputData(final Uuid[] taskHandles) throws AuthorisationFailedException, RemoteException {
        return getLargeOutputsFromDataStore(invokeWithAuth(
                new InvocationWithAuth<LargeDataItem[]>(getCurrentUser()) {
                    public LargeDataItem[] invoke() throws RemoteException {
                        return getInvokeAndRetryWithDataStore( new InvocationAndRetryWithDataStore<LargeDataItem[]>() {
                            public LargeDataItem[] invoke() throws RemoteException {
                                return getRemoteObject().getInputData(getDataStore(), taskHandles, getCredentialProvider());
                            }
                        });
                    }
                }));
    }

    /**
     * Get the serialised MATLAB function for the task.
     * @param handles The unique object handles for the task(s).
     */
    public LargeDataItem[] getMLFunction(final Uuid[] handles) throws AuthorisationFailedException, RemoteException {
        return getLargeOutputsFromDataStore(invokeWithAuth(
                new InvocationWithAuth<LargeDataItem[]>(getCurrentUser()) {
                    public LargeDataItem[] invoke() throws RemoteException {
                        return getInvokeAndRetryWithDataStore( new InvocationAndRetryWithDataStore<LargeDataItem[]>() {
                            public LargeDataItem[] invoke() throws RemoteException {
                                return getRemoteObject().getMLFunction(getDataStore(), handles, getCredentialProvider());
                            }
                        });
                    }
                }));
    }


    /**
     * Get the MATLAB output argument(s) for the task.
     * @param taskHandles The unique object handles for the task(s).
     * @return The MATLAB output argument(s) for the task(s).
     */
    public LargeDataItem[] getOutputData(final Uuid[] taskHandles) throws AuthorisationFailedException, RemoteException {
        return getLargeOutputsFromDataStore(invokeWithAuth(
                new InvocationWithAuth<LargeDataItem[]>(getCurrentUser()) {
                    public LargeDataItem[] invoke() throws RemoteException {
                        return getInvokeAndRetryWithDataStore( new InvocationAndRetryWithDataStore<LargeDataItem[]>() {
                            public LargeDataItem[] invoke() throws RemoteException {
                                return getRemoteObject().getOutputData(getDataStore(), taskHandles, getCredentialProvider());
                            }
                        });
                    }
                }));
    }

    public void setCaptureCommandWindowOutput(final Uuid[] taskHandles, final boolean[] captureOutput) throws AuthorisationFailedException, RemoteException {
        // Same nesting as the reads, with auth outside and retry inside. Both closures return null
        // because the setter has no result.
        invokeWithAuth(
                new InvocationWithAuth<Object>(getCurrentUser()) {
                        public Object invoke() throws RemoteException {
                                invokeAndRetry( new InvocationAndRetry() {
                                        public Object invoke() throws RemoteException {
                                            getRemoteObject().setCaptureCommandWindowOutput(taskHandles, captureOutput, getCredentialProvider());
                                            return null;
                                        }
                                });
                            return null;
                        }
                    }
                );
    }

    /**
     * Set the MATLAB input arguments for the task(s).
     * @param taskHandles The unique object handles for the task(s).
     * @param inputData The MATLAB input arguments for the task(s).
     */
    public void setInputData(final Uuid[] taskHandles, LargeDataItem[] inputData)
            throws AuthorisationFailedException, RemoteException, DataStoreException {

        // Inputs go into the data store first, and the remote call receives the returned items,
        // not the caller's array. A DataStoreException ends the method before any remote call.
        final LargeDataItem[] items = putLargeInputsInDataStore(inputData);

        invokeWithAuth(
        		new InvocationWithAuth<Object>(getCurrentUser()) {
        			public Object invoke() throws RemoteException {
        				// Writes use setInvokeAndRetryWithDataStore and reads use the get variant.
        				// Only the remote call inside is retried; the store step above runs once.
        				setInvokeAndRetryWithDataStore ( new InvocationAndRetryWithDataStore<Object>() {
        					public Object invoke() throws RemoteException {
        						getRemoteObject().setInputData(getDataStore(), taskHandles, items, getCredentialProvider());
        						return null;
        					}
        				});
        				
        				return null;
        			}
        		}
        );
    }

    /**
     * Set the log level for the task(s).
     * @param handles The unique object handles for the task(s).
     * @param newLevel The new log level for the task(s).
     */
    public void setLogLevel(final Uuid[] handles, final int[] newLevel) throws AuthorisationFailedException, RemoteException {
        invokeWithAuth(
                new InvocationWithAuth<Object>(getCurrentUser()) {
                    public Object invoke() throws RemoteException {
                        invokeAndRetry( new InvocationAndRetry() {
                            public Object invoke() throws RemoteException {
                               getRemoteObject().setLogLevel(handles, newLevel, getCredentialProvider());
                               return null;
                            }
                        });
                    return null;
                    }
                }
        );
    }
    
    /**
     * Set the MATLAB function name for the task(s).
     * @param handles The unique object handles for the task(s).
     * @param mlFunctionName The MATLAB function name for the task.
     */
    public void setMLFunctionName(final Uuid[] handles, final String[] mlFunctionName) throws AuthorisationFailedException, RemoteException {
        // The name is sent directly, without the data store, unlike the serialised function in
        // setMLFunction.
        invokeWithAuth(
                new InvocationWithAuth<Object>(getCurrentUser()) {
                    public Object invoke() throws RemoteException {
                        invokeAndRetry( new InvocationAndRetry() {
                            public Object invoke() throws RemoteException {
                               getRemoteObject().setMLFunctionName(handles, mlFunctionName, getCredentialProvider());
                               return null;
                            }
                        });
                    return null;
                    }
                }
        );
    }
    
    /**
     * Set the serialised MATLAB function for the task.
     * @param taskHandles The unique objects handles for the task(s).
     * @param mlFunction The serialised MATLAB function for the task(s).
     */
    public void setMLFunction(final Uuid[] taskHandles, LargeDataItem[] mlFunction)
            throws AuthorisationFailedException, RemoteException, DataStoreException {
        // As in setInputData, the function is stored once before authorisation, and only the
        // returned items are sent.
        final LargeDataItem[] items = putLargeInputsInDataStore(mlFunction);

        invokeWithAuth(
                new InvocationWithAuth<Object>(getCurrentUser()) {
                    public Object invoke() throws RemoteException {
                        setInvokeAndRetryWithDataStore ( new InvocationAndRetryWithDataStore<Object>() {
                            public Object invoke() throws RemoteException {
                                getRemoteObject().setMLFunction(getDataStore(), taskHandles, items, getCredentialProvider());
                                return null;
                            }
                        });
                        return null;
                    }
                }
        );
    }
    
    /**
     * Set the number of retries which are allowed before the task(s) is(are) force failed.
     * @param handles The unique objects handles for the task(s).
     * @param numRetriesAllowed The number of retries allowed for the task(s).
     */
    public void setMaximumNumberOfRetries(final Uuid[] handles, final int[] numRetriesAllowed) throws AuthorisationFailedException, RemoteException {
        invokeWithAuth(
                new InvocationWithAuth<Object>(getCurrentUser()) {
                    public Object invoke() throws RemoteException {
                        invokeAndRetry( new InvocationAndRetry() {
                            public Object invoke() throws RemoteException {
                               getRemoteObject().setMaximumNumberOfRetries(handles, numRetriesAllowed, getCredentialProvider());
                               return null;
                            }
                        });
                    return null;
                    }
                }
        );
    }

    /**
     * Set the number of MATLAB output arguments for the task(s).
     * @param hdns The unique objects handles for the task(s).
     * @param numOut The number of output arguments for the task(s).
     */
    public void setNumOutArgs(final Uuid[] hdns, final int[] numOut) throws AuthorisationFailedException, RemoteException {
        // hdns and numOut are passed unchanged; no length check is done here.
        invokeWithAuth(
                new InvocationWithAuth<Object>(getCurrentUser()) {
                    public Object invoke() throws RemoteException {
                        invokeAndRetry( new InvocationAndRetry() {
                            public Object invoke() throws RemoteException {
                               getRemoteObject().setNumOutArgs(hdns, numOut, getCredentialProvider());
                               return null;
                            }
                        });
                    return null;
                    }
                }
        );
    }

    /**
     * Submit the result of the task(s); missing error fields are replaced by empty arrays.
     * @param hdns The unique objects handles for the task(s).
     * @param outVar The result of the task(s).
     * @param errStr The error representation of the task(s).
     * @param errMsg The error message of the task(s).
     * @param errId The error id of the task(s).
     * @param commandWindowOutputVar The command-window output (possibly null).
     * @param workers The workers which ran the task(s).
     */
    public void submitResult(final Uuid[] hdns, LargeDataItem[] outVar, byte[][] errStr, String[] errMsg, String[] errId, LargeDataItem[] commandWindowOutputVar, final Worker[] workers) throws AuthorisationFailedException, RemoteException, DataStoreException {
        // Large inputs are stored before authorisation starts, so a DataStoreException is thrown
        // before any remote call is made.
        final LargeDataItem[] outVarItem = putLargeInputsInDataStore(outVar);
        // Command-window output is appended to the data store, while output data above is put. The
        // doc allows this argument to be null.
        final LargeDataItem[] commandWindowOutputItem = appendLargeInputsToDataStore(commandWindowOutputVar);
        
        final byte[][] errStrItem;
        // A null error field becomes an array with one null entry per handle, so the remote call
        // always gets arrays that match hdns in length. For three handles and no errors, each of
        // the three error arrays holds three nulls. hdns must be non-null whenever any error field
        // is null.
        if(errStr == null) {
            errStrItem = new byte[hdns.length][];
        }
        else {
            errStrItem = errStr;
        }
        
        final String[] errMsgItem;
        if(errMsg == null) {
            errMsgItem = new String[hdns.length];
        }
        else {
            errMsgItem = errMsg;
        }
        
        final String[] errIdItem;
        if(errId == null) {
            errIdItem = new String[hdns.length];
        }
        else {
            errIdItem = errId;
        }
        
        invokeWithAuth(
                new InvocationWithAuth<Object>(getCurrentUser()) {
                    public Object invoke() throws RemoteException {
                        setInvokeAndRetryWithDataStore ( new InvocationAndRetryWithDataStore<Object>() {
                            public Object invoke() throws RemoteException {

                                getRemoteObject().submitResult(getDataStore(), hdns, outVarItem, errStrItem, errMsgItem, errIdItem, commandWindowOutputItem, workers, getCredentialProvider());
                                return null;
                            }
                        });
                        return null;
                    }
                }
        );
    }

    protected void updateDistcompProxy() throws RemoteException {
        // Refreshes the serialised proxy from the job manager's current task access. The cast
        // requires that object to be a TaskAccessProxy.
        TaskAccessProxy proxy = (TaskAccessProxy) fJobManager.getTaskAccess();
        setSerializedProxy(proxy.getSerializedProxy());
    }
    
    /**
     * This reads getSerializedProxy on each call rather than caching the result, so a proxy
     * replaced by updateDistcompProxy is used by the next invocation. Because invoke() declares
     * only RemoteException, DeserializeProxyException must be a RemoteException or unchecked.
     */
    private final TaskAccessRemote getRemoteObject() throws DistcompProxy.DeserializeProxyException {
        return (TaskAccessRemote) getSerializedProxy();
    }
}
