/*
 * Client-side JobAccessLocal that forwards each job operation to a JobAccessRemote, which it gets
 * on every call by casting the serialized proxy held by its WorkUnitAccessProxy base. Operations
 * that take an AuthorisationContext run inside context.invokeWithAuth for the current user and
 * pass getCredentialProvider() to the remote method; the others send no credentials. Each remote
 * call is wrapped in an anonymous invocation handed to an inherited helper: invokeAndRetry for
 * plain values, or setInvokeAndRetryWithDataStore and getInvokeAndRetryWithDataStore where
 * LargeData moves. Large inputs are stored before the wrapped call, and large outputs are resolved
 * after it returns.
 */
package com.mathworks.toolbox.distcomp.workunit;

import com.mathworks.toolbox.distcomp.auth.AuthorisationContext;
import com.mathworks.toolbox.distcomp.auth.AuthorisationFailedException;
import com.mathworks.toolbox.distcomp.auth.InvocationWithAuth;
import com.mathworks.toolbox.distcomp.distcompobjects.DistcompProxy;
import com.mathworks.toolbox.distcomp.jobmanager.JobManagerProxy;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.datastore.DataStoreException;
import com.mathworks.toolbox.distcomp.mjs.datastore.LargeData;
import com.mathworks.toolbox.distcomp.mjs.datastore.TransferableData;

import java.rmi.RemoteException;
import java.util.Date;

import net.jini.id.Uuid;

public class JobAccessProxy extends WorkUnitAccessProxy implements JobAccessLocal {

    /**
     * Fixed serialization version; if it is changed, previously serialized instances no longer
     * deserialize into this class.
     */
    private static final long serialVersionUID = 1;

    public JobAccessProxy(
                  JobAccessRemote remoteObject,
                  long remoteObjectID,
                  JobManagerProxy jobManager) throws DistcompProxy.SerializeProxyException {
        // The remote auth object is read from the job manager proxy while the arguments are
        // evaluated, so a null jobManager throws NullPointerException before the superclass
        // constructor runs.
        super(remoteObject, remoteObjectID, jobManager, jobManager.getRemoteAuth());
    }
    
    
    /**
     * Simply passing through details of tasks to create to framework,
     * converting any large data into an appropriate uuid beforehand.
     * 
     */
    public Uuid[] createTask(AuthorisationContext context, final Uuid[] jobs, final TaskInfo[] taskInfos)
        throws AuthorisationFailedException, RemoteException, DataStoreException, JobStateException, MJSException {
        // Gathers the large-data items from all task infos so that they can be uploaded in one
        // call.
        LargeData[] largeDataItems = WorkUnitInfo.getWorkUnitInfoLargeDataItems(taskInfos);
        // The upload runs before and outside the authorised invocation, so it is not inside the
        // block given to the retry helper. If it throws DataStoreException, no remote call is
        // made.
        TransferableData[] convertedLargeDataItems = putLargeInputsInDataStore(largeDataItems);
        // Writes the converted items back through WorkUnitInfo onto the same taskInfos array that
        // is sent remotely below.
        WorkUnitInfo.setWorkUnitInfoLargeDataItems(taskInfos, convertedLargeDataItems);
        
        // Runs as the context's current user. The inner wrapper is the data-store variant that the
        // setters use when they send stored references.
        return context.invokeWithAuth(new InvocationWithAuth<Uuid[]>(context.getCurrentUser()) {
           public Uuid[] invoke() throws RemoteException, MJSException {
               return setInvokeAndRetryWithDataStore(new InvocationAndRetryWithDataStore<Uuid[]>() {
                   public Uuid[] invoke() throws RemoteException, MJSException {
                       // getRemoteObject and getCredentialProvider are called inside the innermost
                       // block, so each run of that block fetches both again.
                       return getRemoteObject().createTask(jobs, taskInfos, getCredentialProvider());
                   }
               });
           }
        });
    }

    /**
     * Getters like this one skip the auth context and credentials and wrap only the remote call in
     * invokeAndRetry. Its Object result is cast back to the exact array type, so any other runtime
     * type from the remote side throws ClassCastException.
     */
    public String[][] getAuthorisedUsers(final Uuid[] jobs) throws RemoteException, MJSException {
        return (String[][]) invokeAndRetry(new InvocationAndRetry() {
            public Object invoke() throws MJSException, RemoteException {
                return getRemoteObject().getAuthorisedUsers(jobs);
            }
        });
    }
    
    public LargeData[] getFileDepData(AuthorisationContext context, final Uuid[] jobs) throws AuthorisationFailedException, RemoteException, MJSException {
        // The remote side receives the data store from getDataStore and returns entries that still
        // refer to it. getInvokeAndRetryWithDataStore is the read-side counterpart of the wrapper
        // used by the setters.
        final LargeData[] convertedLargeDataItems =  context.invokeWithAuth(new InvocationWithAuth<LargeData[]>(context.getCurrentUser()) {
            public LargeData[] invoke() throws RemoteException, MJSException {
                return getInvokeAndRetryWithDataStore(new InvocationAndRetryWithDataStore<LargeData[]>() {
                    public LargeData[] invoke() throws RemoteException, MJSException {
                        return getRemoteObject().getFileDepData(getDataStore(), jobs, getCredentialProvider());
                    }
                });
            }
        });
        // Resolves the returned items from the data store only after the authorised call has
        // finished, outside both wrappers.
        return getLargeOutputsFromDataStore(convertedLargeDataItems);
    }
    
    
    public String[][] getFileDepPathList(final Uuid[] jobs) throws RemoteException, MJSException {
        return (String[][]) invokeAndRetry(new InvocationAndRetry() {
            public Object invoke() throws MJSException, RemoteException {
                return getRemoteObject().getFileDepPathList(jobs);
            }
        });
    }
    
    
    /**
     * Follows the same two steps as getFileDepData: fetch under auth with the data store handed to
     * the remote side, then resolve the items from the store.
     */
    public LargeData[] getJobScopeData(AuthorisationContext context, final Uuid[] jobs) throws AuthorisationFailedException, RemoteException, MJSException {
        final LargeData[] convertedLargeDataItems = context.invokeWithAuth(new InvocationWithAuth<LargeData[]>(context.getCurrentUser()) {
            public LargeData[] invoke() throws RemoteException, MJSException {
                return getInvokeAndRetryWithDataStore(new InvocationAndRetryWithDataStore<LargeData[]>() {
                    public LargeData[] invoke() throws RemoteException, MJSException {
                        return getRemoteObject().getJobScopeData(getDataStore(), jobs, getCredentialProvider());
                    }
                });
            }
        });
        return getLargeOutputsFromDataStore(convertedLargeDataItems);
    }
   

    /**
     * Like setMATLABExecutionMode, this takes no AuthorisationContext and sends no credentials.
     */
    public int[] getMATLABExecutionMode(final Uuid[] jobs) throws RemoteException, MJSException {
        return (int[]) invokeAndRetry(new InvocationAndRetry() {
            public Object invoke() throws MJSException, RemoteException {
                return getRemoteObject().getMATLABExecutionMode(jobs);
            }
        });
    }

    
    public int[] getMaxWorkers(final Uuid[] jobs) throws RemoteException, MJSException {
        return (int[]) invokeAndRetry(new InvocationAndRetry() {
            public Object invoke() throws MJSException, RemoteException {
                return getRemoteObject().getMaxWorkers(jobs);
            }
        });
    }
    
    
    public int[] getMinWorkers(final Uuid[] jobs) throws RemoteException, MJSException {
        return (int[]) invokeAndRetry(new InvocationAndRetry() {
            public Object invoke() throws MJSException, RemoteException {
                return getRemoteObject().getMinWorkers(jobs);
            }
        });
    }
    
    
    /**
     * The byte arrays are returned exactly as the remote side sends them; nothing here decodes
     * them.
     */
    public byte[][] getProductList(final Uuid[] jobs) throws RemoteException, MJSException {
        return (byte[][]) invokeAndRetry(new InvocationAndRetry() {
            public Object invoke() throws MJSException, RemoteException {
                return getRemoteObject().getProductList(jobs);
            }
        });
    }
    
    public String[][] getPathList(final Uuid[] jobs) throws RemoteException, MJSException {
        return (String[][]) invokeAndRetry(new InvocationAndRetry() {
            public Object invoke() throws MJSException, RemoteException {
                return getRemoteObject().getPathList(jobs);
            }
        });
    }
    
    
    public Date[] getSubmitTime(final Uuid[] jobs) throws RemoteException, MJSException {
        return (Date[]) invokeAndRetry(new InvocationAndRetry() {
            public Object invoke() throws MJSException, RemoteException {
                return getRemoteObject().getSubmitTime(jobs);
            }
        });
    }
    
    
    public String[] getTag(final Uuid[] workUnits) throws RemoteException, MJSException {
        return (String[]) invokeAndRetry(new InvocationAndRetry() {
            public Object invoke() throws MJSException, RemoteException {
                return getRemoteObject().getTag(workUnits);
            }
        });
    }
    
    public String[] getApiTag(final Uuid[] workUnits) throws RemoteException, MJSException {
        return (String[]) invokeAndRetry(new InvocationAndRetry() {
            public Object invoke() throws MJSException, RemoteException {
                return getRemoteObject().getApiTag(workUnits);
            }
        });
    }


    public Uuid[][] getTasks(final Uuid[] jobs) throws RemoteException, MJSException {
        return (Uuid[][]) invokeAndRetry(new InvocationAndRetry() {
            public Object invoke() throws MJSException, RemoteException {
                return getRemoteObject().getTasks(jobs);
            }
        });
    }


    /**
     * Unlike the one-argument overload, this also sends taskState unchanged and gets back one more
     * level of array nesting.
     */
    public Uuid[][][] getTasks(final Uuid[] jobs, final int[][] taskState) throws RemoteException, MJSException {
        return (Uuid[][][]) invokeAndRetry(new InvocationAndRetry() {
            public Object invoke() throws MJSException, RemoteException {
                return getRemoteObject().getTasks(jobs, taskState);
            }
        });        
    }
    
    
    public String[] getUserName(final Uuid[] jobs) throws RemoteException, MJSException {
        return (String[]) invokeAndRetry(new InvocationAndRetry() {
            public Object invoke() throws MJSException, RemoteException {
                return getRemoteObject().getUserName(jobs);
            }
        });
    }
    
    
    public boolean[] isRestartWorker(final Uuid[] jobs) throws RemoteException, MJSException {
        return (boolean[]) invokeAndRetry(new InvocationAndRetry() {
            public Object invoke() throws MJSException, RemoteException {
                return getRemoteObject().isRestartWorker(jobs);
            }
        });
    }
    
    
    public void setAuthorisedUsers(AuthorisationContext context, final Uuid[] workUnits, final String[][] authorisedUsers) throws AuthorisationFailedException, RemoteException, MJSException {
        final String[][] userNamesCopy;
        // A null authorisedUsers is replaced by one empty list per work unit; for example, three
        // workUnits give {{}, {}, {}}. In that case workUnits must be non-null, because its length
        // sizes the replacement. A non-null array is passed on as the same reference.
        if (authorisedUsers == null) {
            userNamesCopy = new String[workUnits.length][0];
        } else {
            userNamesCopy = authorisedUsers;
        }
        // Authorised writes use both wrappers: invokeWithAuth for the current user on the outside
        // and invokeAndRetry inside, with credentials attached. Both inner blocks return null
        // because the remote setter has no result.
        context.invokeWithAuth(new InvocationWithAuth<Object>(context.getCurrentUser()) {
            public Object invoke() throws RemoteException, MJSException {
                invokeAndRetry(new InvocationAndRetry() {
                    public Object invoke() throws MJSException, RemoteException {
                        getRemoteObject().setAuthorisedUsers(workUnits, userNamesCopy, getCredentialProvider());
                        return null;
                    }
                });
                return null;
            }
        });
    }
    
    public void setFileDepData(AuthorisationContext context, final Uuid[] jobs, final LargeData[] fileDependencies) throws AuthorisationFailedException, RemoteException, DataStoreException, MJSException {
        // If the upload fails, DataStoreException is thrown before any remote call is made. The
        // remote setter receives the stored references rather than the original LargeData.
        final TransferableData[] largeDataItems = putLargeInputsInDataStore(fileDependencies);
        
        context.invokeWithAuth(new InvocationWithAuth<Object>(context.getCurrentUser()) {
            public Object invoke() throws RemoteException, MJSException {
                setInvokeAndRetryWithDataStore(new InvocationAndRetryWithDataStore<Object>() {
                    public Object invoke() throws RemoteException, MJSException {
                        getRemoteObject().setFileDepData(jobs, largeDataItems, getCredentialProvider());
                        return null;
                    }
                });
                return null;
            }
        });
    }
    
    
    public void setFileDepPathList(AuthorisationContext context, final Uuid[] jobs, final String[][] pathList) throws AuthorisationFailedException, RemoteException, MJSException {
        context.invokeWithAuth(new InvocationWithAuth<Object>(context.getCurrentUser()) {
            public Object invoke() throws RemoteException, MJSException {
                invokeAndRetry(new InvocationAndRetry() {
                    public Object invoke() throws MJSException, RemoteException {
                        getRemoteObject().setFileDepPathList(jobs, pathList, getCredentialProvider());
                        return null;
                    }
                });
                return null;
            }
        });
    }
    
    
    public void setJobScopeData(AuthorisationContext context, final Uuid[] jobs, final LargeData[] data) throws AuthorisationFailedException, RemoteException, DataStoreException, MJSException {
        // Stores the data first, as setFileDepData does, so that only TransferableData references
        // reach the remote setter.
        final TransferableData[] largeDataItems = putLargeInputsInDataStore(data);
        
        context.invokeWithAuth(new InvocationWithAuth<Object>(context.getCurrentUser()) {
            public Object invoke() throws RemoteException, MJSException {
                setInvokeAndRetryWithDataStore(new InvocationAndRetryWithDataStore<Object>() {
                    public Object invoke() throws RemoteException, MJSException {
                        getRemoteObject().setJobScopeData(jobs, largeDataItems, getCredentialProvider());
                        return null;
                    }
                });
                return null;
            }
        });
    }
    
    
    /**
     * Unlike the other setters, this write has no auth context and no credentials; it is wrapped
     * only in invokeAndRetry.
     */
    public void setMATLABExecutionMode(final Uuid[] jobs, final int[] executionMode) throws RemoteException, MJSException {
        invokeAndRetry(new InvocationAndRetry() {
            public Object invoke() throws MJSException, RemoteException {
                getRemoteObject().setMATLABExecutionMode(jobs, executionMode);
                return null;
            }
        });
    }
    
    
    public void setMaxWorkers(AuthorisationContext context, final Uuid[] jobs, final int[] maxWorkers) throws AuthorisationFailedException, RemoteException, MJSException {
        context.invokeWithAuth(new InvocationWithAuth<Object>(context.getCurrentUser()) {
            public Object invoke() throws RemoteException, MJSException {
                invokeAndRetry(new InvocationAndRetry() {
                    public Object invoke() throws MJSException, RemoteException {
                        getRemoteObject().setMaxWorkers(jobs, maxWorkers, getCredentialProvider());
                        return null;
                    }
                });
                return null;
            }
        });
    }
    
    
    public void setMinWorkers(AuthorisationContext context, final Uuid[] jobs, final int[] minWorkers) throws AuthorisationFailedException, RemoteException, MJSException {
        context.invokeWithAuth(new InvocationWithAuth<Object>(context.getCurrentUser()) {
            public Object invoke() throws RemoteException, MJSException {
                invokeAndRetry(new InvocationAndRetry() {
                    public Object invoke() throws MJSException, RemoteException {
                        getRemoteObject().setMinWorkers(jobs, minWorkers, getCredentialProvider());
                        return null;
                    }
                });
                return null;
            }
        });
    }
    
    
    public void setPathList(AuthorisationContext context, final Uuid[] jobs, final String[][] pathList) throws AuthorisationFailedException, RemoteException, MJSException {
        context.invokeWithAuth(new InvocationWithAuth<Object>(context.getCurrentUser()) {
            public Object invoke() throws RemoteException, MJSException {
                invokeAndRetry(new InvocationAndRetry() {
                    public Object invoke() throws MJSException, RemoteException {
                        getRemoteObject().setPathList(jobs, pathList, getCredentialProvider());
                        return null;
                    }
                });
                return null;
            }
        });
    }
    
    
    /**
     * Follows the same credential-free path as setMATLABExecutionMode, and the byte arrays are
     * sent unchanged.
     */
    public void setProductList(final Uuid[] jobs, final byte[][] productList) throws RemoteException, MJSException {
        invokeAndRetry(new InvocationAndRetry() {
            public Object invoke() throws MJSException, RemoteException {
                getRemoteObject().setProductList(jobs, productList);
                return null;
            }
        });
    }
    
    
    public void setRestartWorker(AuthorisationContext context, final Uuid[] jobs, final boolean[] restartWorker) throws AuthorisationFailedException, RemoteException, MJSException {
        context.invokeWithAuth(new InvocationWithAuth<Object>(context.getCurrentUser()) {
            public Object invoke() throws RemoteException, MJSException {
                invokeAndRetry(new InvocationAndRetry() {
                    public Object invoke() throws MJSException, RemoteException {
                        getRemoteObject().setRestartWorker(jobs, restartWorker, getCredentialProvider());
                        return null;
                    }
                });
                return null;
            }
        });
    }
    
    
    public void setTag(AuthorisationContext context, final Uuid[] workUnits, final String[] tags) throws AuthorisationFailedException, RemoteException, MJSException {
        context.invokeWithAuth(new InvocationWithAuth<Object>(context.getCurrentUser()) {
            public Object invoke() throws RemoteException, MJSException {
                invokeAndRetry(new InvocationAndRetry() {
                    public Object invoke() throws MJSException, RemoteException {
                        getRemoteObject().setTag(workUnits, tags, getCredentialProvider());
                        return null;
                    }
                });
                return null;
            }
        });
    }
    
    public void setApiTag(AuthorisationContext context, final Uuid[] workUnits, final String[] tags) throws AuthorisationFailedException, RemoteException, MJSException {
        context.invokeWithAuth(new InvocationWithAuth<Object>(context.getCurrentUser()) {
            public Object invoke() throws RemoteException, MJSException {
                invokeAndRetry(new InvocationAndRetry() {
                    public Object invoke() throws MJSException, RemoteException {
                        getRemoteObject().setApiTag(workUnits, tags, getCredentialProvider());
                        return null;
                    }
                });
                return null;
            }
        });
    }


    public void setUserName(AuthorisationContext context, final Uuid[] workUnits, final String[] userNames) throws AuthorisationFailedException, RemoteException, MJSException {
        context.invokeWithAuth(new InvocationWithAuth<Object>(context.getCurrentUser()) {
            public Object invoke() throws RemoteException, MJSException {
                invokeAndRetry(new InvocationAndRetry() {
                    public Object invoke() throws MJSException, RemoteException {
                        getRemoteObject().setUserName(workUnits, userNames, getCredentialProvider());
                        return null;
                    }
                });
                return null;
            }
        });
    }
    
    
    public void submit(AuthorisationContext context, final Uuid[] jobs, final Uuid[][] workersToUseIDs) throws AuthorisationFailedException, RemoteException, MJSException {
        
        // A null argument becomes one null entry per job being submitted.
        final Uuid[][] nonNullWorkersToUseIDs = workersToUseIDs == null ? new Uuid[jobs.length][] : workersToUseIDs;
        
        // The substitute array is built once, before the authorised block, so every run of the
        // inner block sends the same nonNullWorkersToUseIDs. For example, two jobs with null
        // workers send {null, null}.
        context.invokeWithAuth(new InvocationWithAuth<Object>(context.getCurrentUser()) {
            public Object invoke() throws RemoteException, MJSException {
                invokeAndRetry(new InvocationAndRetry() {
                    public Object invoke() throws MJSException, RemoteException {
                        getRemoteObject().submit(jobs, nonNullWorkersToUseIDs, getCredentialProvider());
                        return null;
                    }
                });
                return null;
            }
        });
    }

    
    /**
     * Replaces the stored serialized proxy with the one held by the JobAccessProxy the job manager
     * returns now. The cast requires getJobAccess to return that class, and later getRemoteObject
     * calls see the new object.
     */
    protected void updateDistcompProxy() throws RemoteException, MJSException {
        setSerializedProxy(((JobAccessProxy)fJobManager.getJobAccess()).getSerializedProxy());
    }

    

    /**
     * Every remote call goes through here, so each call uses whichever serialized proxy is stored
     * at that moment. The cast requires that proxy to be a JobAccessRemote.
     */
    private final JobAccessRemote getRemoteObject() throws DistcompProxy.DeserializeProxyException {
        return (JobAccessRemote) getSerializedProxy();
    }


}
