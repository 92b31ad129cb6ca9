/*
 * Forwards job-level reads and writes from the client to a remote job access object, which is
 * found by casting the serialized proxy that the superclass holds. The methods use three call
 * patterns. Plain getters, plus the execution-mode and product-list setters, go through
 * invokeAndRetry alone. Permission-checked setters wrap invokeAndRetry in invokeWithAuth built for
 * the current user and pass getCredentialProvider to the remote side. Methods carrying large
 * payloads (task creation, file dependency data and job scope data) also move data through the
 * data store, putting inputs there before the call or pulling outputs after it. Every invocation
 * body calls getRemoteObject afresh, so a proxy replaced by updateDistcompProxy is used by any
 * later attempt.
 */
package com.mathworks.toolbox.distcomp.workunit;

import com.mathworks.toolbox.distcomp.auth.AuthorisationFailedException;
import com.mathworks.toolbox.distcomp.auth.InvocationWithAuth;
import com.mathworks.toolbox.distcomp.distcompobjects.DistcompProxy;
import com.mathworks.toolbox.distcomp.jobmanager.JobManagerProxy;
import com.mathworks.toolbox.distcomp.mjs.datastore.DataStoreException;
import com.mathworks.toolbox.distcomp.mjs.datastore.LargeDataItem;

import java.rmi.RemoteException;
import java.util.Date;

import net.jini.id.Uuid;

/**
 * <code>JobAccessProxy</code> provides client-side access to a
 * <code>JobAccessImpl</code>.
 * <p>
 * This class is effectively a wrapper for a {@link JobAccessRemote} object,
 * providing access to it (possibly over the network if it has been
 * deserialised) in a location-independent way.
 */
public class JobAccessProxy
    extends WorkUnitAccessProxy
    implements JobAccessLocal
{
    /**
     * Fixed serialization version for Java serialization; changing it makes proxies serialized
     * under the old value fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Constructs a new <code>JobAccessProxy</code> object that wraps the given
     * {@link JobAccessRemote} for the given {@link JobManagerProxy}.
     * 
     * @param remoteRef reference to the remote job access object
     * @param authToken the authentication token
     * @param changeCount the change count
     * @param jobMgr the job manager that created this job access
     */
    public JobAccessProxy(final JobAccessRemote remoteRef,
                          final Uuid authToken,
                          final long changeCount,
                          final JobManagerProxy jobMgr)
        throws DistcompProxy.SerializeProxyException
    {
        // jobMgr is dereferenced here to obtain the remote authentication object passed as the
        // fifth superclass argument, so a null job manager fails with NullPointerException before
        // the proxy exists.
        super(remoteRef, authToken, changeCount, jobMgr, jobMgr.getRemoteAuth());
    }

    /**
     * {@inheritDoc}
     */
    public Uuid[] createTask(final Uuid[] jobIDs,
                             TaskInfo[] infos)
        throws AuthorisationFailedException, RemoteException, DataStoreException, JobStateException
    {
        // Large items are pulled out of the task infos, pushed through putLargeInputsInDataStore,
        // and the result is handed back together with infos. This runs before authorisation and
        // outside every retry wrapper, so a DataStoreException propagates straight out of
        // createTask and is not retried. Store writes also happen even when the later authorised
        // call is rejected.
        WorkUnitInfo.setWorkUnitInfoLargeDataItems(infos, putLargeInputsInDataStore(WorkUnitInfo.getWorkUnitInfoLargeDataItems(infos)));
        
        // The infos parameter is not declared final, so it is copied into a final local that the
        // anonymous invocation classes below can capture.
        final TaskInfo[] taskInfos = infos;        
        // Two layers: the outer InvocationWithAuth is constructed with the user current at call
        // time and handles authorisation. The inner data-store-aware retry performs the remote
        // call. The set variant is used because task infos may reference large data already placed
        // in the store.
        return invokeWithAuth(
                   new InvocationWithAuth<Uuid[]>(getCurrentUser()) {
                       public Uuid[] invoke() throws RemoteException {
                           return (setInvokeAndRetryWithDataStore(
                               new InvocationAndRetryWithDataStore<Uuid[]>() {
                                   public Uuid[] invoke() throws RemoteException {
                                       // The remote side receives the data store itself along with
                                       // the job ids, the task infos and the credential provider,
                                       // so it can resolve the large items put there above.
                                       return getRemoteObject().createTask(
                                           getDataStore(), 
                                           jobIDs, 
                                           taskInfos,
                                           getCredentialProvider());
                                   }
                               }));
                       }
                   });
    }

    /**
     * {@inheritDoc}
     */
     public String[][] getAuthorisedUsers(final Uuid[] jobIDs)
         throws RemoteException
     {
         // Read-only lookups pass no credential provider and are not wrapped in invokeWithAuth.
         // The untyped Object result is cast to the declared array type, so the remote must return
         // exactly String[][] or a ClassCastException follows.
         return (String[][]) invokeAndRetry(
             new InvocationAndRetry() {
                 public Object invoke() throws RemoteException {
                     return getRemoteObject().getAuthorisedUsers(jobIDs);
                 }
             });
     }
    
     /**
      * {@inheritDoc}
      */
     public LargeDataItem[] getFileDepData(final Uuid[] jobIDs) 
         throws AuthorisationFailedException, RemoteException
     {
         // Evaluation runs inside out. The remote call, retried with the data store, returns item
         // references; the auth layer returns them; then getLargeOutputsFromDataStore resolves
         // them from the store. That final fetch sits outside both the retry and the auth
         // wrappers, so failures there are not retried.
         return getLargeOutputsFromDataStore(
             invokeWithAuth(
                 new InvocationWithAuth<LargeDataItem[]>(getCurrentUser()) {
                     public LargeDataItem[] invoke() throws RemoteException {
                         return (getInvokeAndRetryWithDataStore(
                             new InvocationAndRetryWithDataStore<LargeDataItem[]>() {
                                 public LargeDataItem[] invoke() throws RemoteException {
                                     return getRemoteObject().getFileDepData(
                                         getDataStore(),
                                         jobIDs,
                                         getCredentialProvider());
                                 }
                             }));
                     }
                 }));
     }

      /**
     * {@inheritDoc}
     */
     public String[][] getFileDepPathList(final Uuid[] jobIDs)
         throws RemoteException
     {
         // Path lists are plain strings and do not go through the data store, unlike the file
         // dependency data itself.
         return (String[][]) invokeAndRetry(
             new InvocationAndRetry() {
                 public Object invoke() throws RemoteException {
                     return getRemoteObject().getFileDepPathList(jobIDs);                     
                 }
             });
     }

      /**
     * {@inheritDoc}
     */
     public LargeDataItem[] getJobScopeData(final Uuid[] jobIDs) 
         throws AuthorisationFailedException, RemoteException
     { 
         // Follows the same inside-out sequence as getFileDepData: remote call with data store,
         // then authorisation, then resolution of the returned items from the store.
         return getLargeOutputsFromDataStore(
             invokeWithAuth(
                 new InvocationWithAuth<LargeDataItem[]>(getCurrentUser()) {
                     public LargeDataItem[] invoke() throws RemoteException {
                         return (getInvokeAndRetryWithDataStore(
                             new InvocationAndRetryWithDataStore<LargeDataItem[]>() {
                                 public LargeDataItem[] invoke() throws RemoteException {
                                     return getRemoteObject().getJobScopeData(
                                         getDataStore(),
                                         jobIDs,
                                         getCredentialProvider());
                                 }
                             }));
                     }
                 }));
     }
     
      /**
     * {@inheritDoc}
     */
     public int[] getMATLABExecutionMode(final Uuid[] jobIDs)
         throws RemoteException
     { 
         // The execution mode comes back as one int per requested job id, passed through unchanged
         // from the remote object.
         return (int[]) invokeAndRetry(
             new InvocationAndRetry() {
                 public Object invoke() throws RemoteException {
                     return getRemoteObject().getMATLABExecutionMode(jobIDs);
                 }
             });
     }
     
      /**
     * {@inheritDoc}
     */
     public int[] getMaxWorkers(final Uuid[] jobIDs)
         throws RemoteException
     { 
         // Like the other getters this only retries; an authorisation failure on the remote side
         // is not translated through invokeWithAuth here.
         return (int[]) invokeAndRetry(
             new InvocationAndRetry() {
                 public Object invoke() throws RemoteException {
                     return getRemoteObject().getMaxWorkers(jobIDs);
                 }
             });
     }
     
      /**
     * {@inheritDoc}
     */
     public int[] getMinWorkers(final Uuid[] jobIDs)
         throws RemoteException
     {
         return (int[]) invokeAndRetry(
             new InvocationAndRetry() {
                 public Object invoke() throws RemoteException {
                     return getRemoteObject().getMinWorkers(jobIDs);
                 }
             });
     }
     
      /**
     * {@inheritDoc}
     */
     public byte[][] getProductList(final Uuid[] jobIDs)
         throws RemoteException
     {
         // The product list comes back as raw bytes per job and is returned without
         // interpretation.
         return (byte[][]) invokeAndRetry(
             new InvocationAndRetry() {
                 public Object invoke() throws RemoteException {
                     return getRemoteObject().getProductList(jobIDs);
                 }
             });
     }
     
      /**
     * {@inheritDoc}
     */
     public String[] getName(final Uuid[] jobIDs)
         throws RemoteException
     {
         return (String[]) invokeAndRetry(
             new InvocationAndRetry() {
                 public Object invoke() throws RemoteException {
                     return getRemoteObject().getName(jobIDs);
                 }
             });
     }
     
      /**
     * {@inheritDoc}
     */
     public String[][] getPathList(final Uuid[] jobIDs)
         throws RemoteException
     {
         return (String[][]) invokeAndRetry(
             new InvocationAndRetry() {
                 public Object invoke() throws RemoteException {
                     return getRemoteObject().getPathList(jobIDs);
                 }
             });
     }

      /**
     * {@inheritDoc}
     */
     public Date[] getSubmitTime(final Uuid[] jobIDs)
         throws RemoteException
     {
         return (Date[]) invokeAndRetry(
             new InvocationAndRetry() {
                 public Object invoke() throws RemoteException {
                     return getRemoteObject().getSubmitTime(jobIDs);
                 }
             });
     }
     
      /**
     * {@inheritDoc}
     */
     public String[] getTag(final Uuid[] jobIDs)
         throws RemoteException
     {
         return (String[]) invokeAndRetry(
             new InvocationAndRetry() {
                 public Object invoke() throws RemoteException {
                     return getRemoteObject().getTag(jobIDs);
                 }
             });
     }
     
      /**
     * {@inheritDoc}
     */
     public Uuid[][] getTasks(final Uuid[] jobIDs)
         throws RemoteException
     {
         // This overload returns all task ids per job without any state filter.
         return (Uuid[][]) invokeAndRetry(
             new InvocationAndRetry() {
                 public Object invoke() throws RemoteException {
                     return getRemoteObject().getTasks(jobIDs);
                 }
             });
     }
     
      /**
     * {@inheritDoc}
     */
     public Uuid[][][] getTasks(final Uuid[] jobIDs,
                                final int[][] taskState)
         throws RemoteException
     {
         // The per-job state filter array is forwarded unchanged and the triple-nested result is
         // cast without checking its shape.
         return (Uuid[][][]) invokeAndRetry(
             new InvocationAndRetry() {
                 public Object invoke() throws RemoteException {
                     return getRemoteObject().getTasks(jobIDs, taskState);
                 }
             });
     }
     
      /**
     * {@inheritDoc}
     */
     public String[] getUserName(final Uuid[] jobIDs)
         throws RemoteException
     {
         return (String[]) invokeAndRetry(
             new InvocationAndRetry() {
                 public Object invoke() throws RemoteException {
                     return getRemoteObject().getUserName(jobIDs);
                 }
             });
     }
     
      /**
     * {@inheritDoc}
     */
     public boolean[] isRestartWorker(final Uuid[] jobIDs) 
         throws RemoteException
     {
         return (boolean[]) invokeAndRetry(
             new InvocationAndRetry() {
                 public Object invoke() throws RemoteException {
                     return getRemoteObject().isRestartWorker(jobIDs);
                 }
             });
     }

     /**
     * {@inheritDoc}
     */
     public void setAuthorisedUsers(final Uuid[] jobIDs,
                                    String[][] authUsers)
         throws AuthorisationFailedException, RemoteException
     {
         // A null authUsers becomes one empty row per job. For example, 3 job ids give {{}, {},
         // {}}, so the remote side always receives a non-null array. In that case jobIDs must
         // itself be non-null. A non-null authUsers is passed on with no check that its length
         // matches jobIDs.
         final String[][] newAuthUsers = authUsers == null ? new String[jobIDs.length][0] : authUsers;
         
         // The auth wrapper is typed as Object only because the remote setter returns nothing; the
         // value produced is discarded.
         invokeWithAuth(
             new InvocationWithAuth<Object>(getCurrentUser()) {
                 public Object invoke() throws RemoteException {
                     invokeAndRetry(
                         new InvocationAndRetry() {
                             public Object invoke() throws RemoteException {
                                 getRemoteObject().setAuthorisedUsers(
                                     jobIDs,
                                     newAuthUsers,
                                     getCredentialProvider());
                                 // The null return satisfies the Object-returning invoke signature
                                 // for a void remote call.
                                 return null;
                             }
                         });
                     return null;
                 }
             });
     }
     
     /**
     * {@inheritDoc}
     */
     public void setFileDepData(final Uuid[] jobIDs,
                                final LargeDataItem[] newFileDepData)
         throws AuthorisationFailedException, RemoteException, DataStoreException
     {
         // Inputs are stored before authorisation, and the array returned by
         // putLargeInputsInDataStore, not the caller's array, is what reaches the remote object. A
         // DataStoreException from this step escapes without retry.
         final LargeDataItem[] largeFileDepData = putLargeInputsInDataStore(newFileDepData);
         
         invokeWithAuth(
             new InvocationWithAuth<Object>(getCurrentUser()) {
                 public Object invoke() throws RemoteException {
                     // The set variant of the data-store retry is used because large items flow
                     // from client to server here.
                     setInvokeAndRetryWithDataStore(
                         new InvocationAndRetryWithDataStore<Object>() {
                             public Object invoke() throws RemoteException {
                                 getRemoteObject().setFileDepData(
                                     getDataStore(),
                                     jobIDs,
                                     largeFileDepData,
                                     getCredentialProvider());
                                 return null;
                             }
                         });
                     return null;
                 }
             });
     }
     
     /**
     * {@inheritDoc}
     */
     public void setFileDepPathList(final Uuid[] jobIDs,
                                    final String[][] newFileDepPathList)
                                    throws AuthorisationFailedException,
                                    RemoteException
     {
         // Unlike setFileDepData, the path list carries no large data, so an ordinary retry inside
         // the auth wrapper is enough.
         invokeWithAuth(
             new InvocationWithAuth<Object>(getCurrentUser()) {
                 public Object invoke() throws RemoteException {
                     invokeAndRetry(
                         new InvocationAndRetry() {
                             public Object invoke() throws RemoteException {
                                 getRemoteObject().setFileDepPathList(
                                     jobIDs,
                                     newFileDepPathList,
                                     getCredentialProvider());
                                 return null;
                             }
                         });
                     return null;
                 }
             });
     }
     
     /**
     * {@inheritDoc}
     */
     public void setJobScopeData(final Uuid[] jobIDs,
                                 final LargeDataItem[] newJobScopeData)
         throws AuthorisationFailedException, RemoteException, DataStoreException
     {         
         // Large scope data goes into the store first, outside the retry and auth wrappers,
         // exactly as in setFileDepData.
         final LargeDataItem[] largeJobScopeData = putLargeInputsInDataStore(newJobScopeData);
         
         invokeWithAuth(
             new InvocationWithAuth<Object>(getCurrentUser()) {
                 public Object invoke() throws RemoteException {
                     setInvokeAndRetryWithDataStore(
                         new InvocationAndRetryWithDataStore<Object>() {
                             public Object invoke() throws RemoteException {
                                 getRemoteObject().setJobScopeData(
                                     getDataStore(),
                                     jobIDs,
                                     largeJobScopeData,
                                     getCredentialProvider());
                                 return null;
                             }
                         });
                     return null;
                 }
             });
     }
     
     /**
     * {@inheritDoc}
     */
     public void setMATLABExecutionMode(final Uuid[] jobIDs,
                                        final int[] newExecutionMode)
         throws RemoteException
     {
         // No auth wrapper and no credential provider: the method declares only RemoteException
         // and sends just ids and modes.
         invokeAndRetry(
             new InvocationAndRetry() {
                 public Object invoke() throws RemoteException {
                     getRemoteObject().setMATLABExecutionMode(
                         jobIDs,
                         newExecutionMode);
                     return null;
                 }
             });
     }
     
     /**
     * {@inheritDoc}
     */
     public void setMaxWorkers(final Uuid[] jobIDs,
                               final int[] newMaxWorkers)
         throws AuthorisationFailedException, RemoteException
     {
         // Permission-checked setter: the credential provider goes with the call, and a remote
         // authorisation failure is surfaced through invokeWithAuth as
         // AuthorisationFailedException.
         invokeWithAuth(
             new InvocationWithAuth<Object>(getCurrentUser()) {
                 public Object invoke() throws RemoteException {
                     invokeAndRetry(
                         new InvocationAndRetry() {
                             public Object invoke() throws RemoteException {
                                 getRemoteObject().setMaxWorkers(
                                     jobIDs,
                                     newMaxWorkers,
                                     getCredentialProvider());
                                 return null;
                             }
                         });
                     return null;
                 }
             });
     }
     
     /**
     * {@inheritDoc}
     */
     public void setMinWorkers(final Uuid[] jobIDs,
                               final int[] newMinWorkers)
         throws AuthorisationFailedException, RemoteException
     {
         // Same pattern as setMaxWorkers; the two values are set independently, and nothing here
         // checks that the minimum is at most the maximum.
         invokeWithAuth(
             new InvocationWithAuth<Object>(getCurrentUser()) {
                 public Object invoke() throws RemoteException {
                     invokeAndRetry(
                         new InvocationAndRetry() {
                             public Object invoke() throws RemoteException {
                                 getRemoteObject().setMinWorkers(
                                     jobIDs,
                                     newMinWorkers,
                                     getCredentialProvider());
                                 return null;
                             }
                         });
                     return null;
                 }
             });
         }
     
     /**
     * {@inheritDoc}
     */
     public void setName(final Uuid[] jobIDs,
                         final String[] newNames)
         throws AuthorisationFailedException, RemoteException
     {
         // The names array is forwarded as given; pairing of names to job ids is by index and is
         // not checked here.
         invokeWithAuth(
             new InvocationWithAuth<Object>(getCurrentUser()) {
                 public Object invoke() throws RemoteException {
                     invokeAndRetry(
                         new InvocationAndRetry() {
                             public Object invoke() throws RemoteException {
                                 getRemoteObject().setName(
                                     jobIDs,
                                     newNames,
                                     getCredentialProvider());
                                 return null;
                             }
                         });
                     return null;
                 }
             });
         }
     
     /**
     * {@inheritDoc}
     */
     public void setPathList(final Uuid[] jobIDs,
                             final String[][] newPathList)
         throws AuthorisationFailedException, RemoteException
     {
         // Follows the same auth-plus-retry pattern as the other permission-checked setters, with
         // the path rows forwarded unchanged.
         invokeWithAuth(
             new InvocationWithAuth<Object>(getCurrentUser()) {
                 public Object invoke() throws RemoteException {
                     invokeAndRetry(
                         new InvocationAndRetry() {
                             public Object invoke() throws RemoteException {
                                 getRemoteObject().setPathList(
                                     jobIDs,
                                     newPathList,
                                     getCredentialProvider());
                                 return null;
                             }
                         });
                     return null;
                 }
             });
         }
     
     /**
     * {@inheritDoc}
     */
     public void setProductList(final Uuid[] jobIDs, 
                                final byte[][] newProductList)
         throws RemoteException
     {
         // Like setMATLABExecutionMode this bypasses invokeWithAuth and sends no credentials.
         invokeAndRetry(
             new InvocationAndRetry() {
                 public Object invoke() throws RemoteException {
                     getRemoteObject().setProductList(
                         jobIDs,
                         newProductList);
                     return null;
                 }
             });
     }
     
     /**
     * {@inheritDoc}
     */
     public void setRestartWorker(final Uuid[] jobIDs,
                                  final boolean[] newRestartWorker)
         throws AuthorisationFailedException, RemoteException
     {
         // One boolean per job, forwarded unchanged under the auth-plus-retry pattern.
         invokeWithAuth(
             new InvocationWithAuth<Object>(getCurrentUser()) {
                 public Object invoke() throws RemoteException {
                     invokeAndRetry(
                         new InvocationAndRetry() {
                             public Object invoke() throws RemoteException {
                                 getRemoteObject().setRestartWorker(
                                     jobIDs,
                                     newRestartWorker,
                                     getCredentialProvider());
                                 return null;
                             }
                         });
                     return null;
                 }
             });
     }

     /**
     * {@inheritDoc}
     */
     public void setTag(final Uuid[] jobIDs,
                        final String[] newTag)
         throws AuthorisationFailedException, RemoteException
     {
         // Tags are forwarded by index alongside the job ids, under authorisation.
         invokeWithAuth(
             new InvocationWithAuth<Object>(getCurrentUser()) {
                 public Object invoke() throws RemoteException {
                     invokeAndRetry(
                         new InvocationAndRetry() {
                             public Object invoke() throws RemoteException {
                                 getRemoteObject().setTag(
                                     jobIDs,
                                     newTag,
                                     getCredentialProvider());
                                 return null;
                             }
                         });
                     return null;
                 }
             });
         }
     
     /**
     * {@inheritDoc}
     */
     public void setUserName(final Uuid[] jobIDs, 
                             final String[] newUserName)
         throws AuthorisationFailedException, RemoteException
     {
         // Changes the recorded creator through the same authorised path as the other setters.
         invokeWithAuth(
             new InvocationWithAuth<Object>(getCurrentUser()) {
                 public Object invoke() throws RemoteException {
                     invokeAndRetry(
                         new InvocationAndRetry() {
                             public Object invoke() throws RemoteException {
                                 getRemoteObject().setUserName(
                                     jobIDs,
                                     newUserName,
                                     getCredentialProvider());
                                 return null;
                             }
                         });
                     return null;
                 }
             });
         }
     
     /**
     * {@inheritDoc}
     */
     public void submit(final Uuid[] jobIDs,
                        final Uuid[][] workersToUseIDs)
         throws AuthorisationFailedException, RemoteException
     {
         // A null worker list becomes one null row per job. For example, 2 job ids give {null,
         // null}, unlike setAuthorisedUsers, which fills with empty rows. jobIDs must be non-null
         // in that case.
         final Uuid[][] nonNullWorkersToUseIDs;
         if (workersToUseIDs == null) {
             nonNullWorkersToUseIDs = new Uuid[jobIDs.length][];
         } else {
             nonNullWorkersToUseIDs = workersToUseIDs;
         }
         
         // Submission needs authorisation, so the retried remote call carries the credential
         // provider inside invokeWithAuth.
         invokeWithAuth(
             new InvocationWithAuth<Object>(getCurrentUser()) {
                 public Object invoke() throws RemoteException {
                     invokeAndRetry(
                         new InvocationAndRetry() {
                             public Object invoke() throws RemoteException {
                                 getRemoteObject().submit(
                                     jobIDs,
                                     nonNullWorkersToUseIDs,
                                     getCredentialProvider());
                                 return null;
                             }
                         });
                     return null;
                 }
             });
         }
    
     /**
      * Refresh hook: asks the job manager for its current job access, which is itself a remote
      * operation and may throw RemoteException.
      */
     @Override
     protected void updateDistcompProxy() throws RemoteException
     {
         // The returned object is cast to JobAccessProxy, so a different JobAccess implementation
         // would raise ClassCastException. Only its serialized proxy is copied into this instance;
         // authentication token and change count stay as they were.
         setSerializedProxy(((JobAccessProxy) fJobManager.getJobAccess()).getSerializedProxy());
     }

     /**
      * Gets the remote <code>JobAccess</code> reference.
      * 
      * @return the remote <code>JobAccess</code> reference
      * @throws DistcompProxy.DeserializeProxyException if the object reference is an invalid type
      */
     private final JobAccessRemote getRemoteObject() throws DistcompProxy.DeserializeProxyException
     {
         // The cast runs on every call instead of caching a typed reference, which is why a proxy
         // swapped in by updateDistcompProxy takes effect immediately.
         return (JobAccessRemote) getSerializedProxy();
     }
}
