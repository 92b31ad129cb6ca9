/*
 * Forwards batch queries and updates on work units, each identified by a Uuid, to a remote job
 * manager object. Read methods wrap the remote call in invokeAndRetry. Updating methods nest that
 * retry wrapper inside invokeWithAuth, built for the current user, and pass a credential provider
 * so the remote side can check authorisation. Credentials and authorisation are delegated to the
 * inherited job manager proxy rather than held here. The full info read and write also move large
 * data items through a data store: on read they are fetched after the remote call, and on write
 * they are stored before it.
 */
package com.mathworks.toolbox.distcomp.workunit;

import com.mathworks.toolbox.distcomp.auth.AuthorisationFailedException;
import com.mathworks.toolbox.distcomp.auth.InvocationWithAuth;
import com.mathworks.toolbox.distcomp.auth.RemoteAuthorisationModule;
import com.mathworks.toolbox.distcomp.auth.credentials.AuthenticationToken;
import com.mathworks.toolbox.distcomp.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.auth.credentials.consumer.CredentialConsumerFactory;
import com.mathworks.toolbox.distcomp.auth.credentials.store.CredentialStore;
import com.mathworks.toolbox.distcomp.distcompobjects.DistcompProxy;
import com.mathworks.toolbox.distcomp.jobmanager.JobManagerProxy;
import com.mathworks.toolbox.distcomp.mjs.datastore.DataStoreException;

import java.rmi.RemoteException;
import java.util.Date;

import net.jini.id.Uuid;

/**
 * A client side proxy for WorkUnits in the job manager.
 */
public abstract class WorkUnitAccessProxy extends DistcompListenableAccessProxy implements WorkUnitAccessLocal {
    private static final long serialVersionUID = 1L;
    
    private RemoteAuthorisationModule fRemoteAuth;
    
    /**
     * The remote object, id, default wait time and job manager proxy go to the superclass, which
     * supplies fJobManager and the retry helpers used below.
     */
    protected WorkUnitAccessProxy(final WorkUnitAccessRemote remote, final Uuid uuid, final long defWaitTime, final JobManagerProxy jmProxy, final RemoteAuthorisationModule remoteAuth) throws DistcompProxy.SerializeProxyException {
        super(remote, uuid, defWaitTime, jmProxy);
        fRemoteAuth = remoteAuth;
    }

    /**
     * This and the next four methods change or read state on the job manager proxy, not on this
     * object, so a change affects everything else that goes through that same job manager proxy.
     */
    public void setCredentialStore(final CredentialStore<AuthenticationToken> store) {
        fJobManager.setCredentialStore(store);
    }

    public CredentialConsumerFactory getCredentialConsumerFactory() {
        return fJobManager.getCredentialConsumerFactory();
    }

    public void setCredentialConsumerFactory(final CredentialConsumerFactory credentialConsumerFactory) {
        fJobManager.setCredentialConsumerFactory(credentialConsumerFactory);
    }

    public void setCurrentUser(final UserIdentity identity) throws AuthorisationFailedException, RemoteException {
        fJobManager.setCurrentUser(identity);
    }

    /**
     * Final, so subclasses cannot route authorised calls anywhere but the job manager's own
     * invokeWithAuth.
     */
    protected final <T> T invokeWithAuth(final InvocationWithAuth<T> invocation) throws AuthorisationFailedException, RemoteException {
        return fJobManager.invokeWithAuth(invocation);
    }

    protected UserIdentity getCurrentUser() {
        return fJobManager.getCurrentUser();
    }

    /**
     * invokeAndRetry returns Object, so the result is cast to the type the remote method returns.
     * Each attempt calls getRemoteObject again instead of caching the remote reference.
     */
    public long[] getTimeout(final Uuid[] workUnits) throws RemoteException {
        return (long[]) invokeAndRetry(new InvocationAndRetry() {
            public Object invoke() throws RemoteException {
                return getRemoteObject().getTimeout(workUnits);
            }
        });
    }

    public long[] getNum(final Uuid[] workUnits) throws RemoteException {
        return (long[]) invokeAndRetry(new InvocationAndRetry() {
            public Object invoke() throws RemoteException {
                return getRemoteObject().getNum(workUnits);
            }
        });
    }

    public int[] getState(final Uuid[] workUnits) throws RemoteException {
        return (int[]) invokeAndRetry(new InvocationAndRetry() {
            public Object invoke() throws RemoteException {
                return getRemoteObject().getState(workUnits);
            }
        });
    }

    public Date[] getCreateTime(final Uuid[] workUnits) throws RemoteException {
        return (Date[]) invokeAndRetry(new InvocationAndRetry() {
            public Object invoke() throws RemoteException {
                return getRemoteObject().getCreateTime(workUnits);
            }
        });
    }

    public Date[] getStartTime(final Uuid[] workUnits) throws RemoteException {
        return (Date[]) invokeAndRetry(new InvocationAndRetry() {
            public Object invoke() throws RemoteException {
                return getRemoteObject().getStartTime(workUnits);
            }
        });
    }

    public Date[] getFinishTime(final Uuid[] workUnits) throws RemoteException {
        return (Date[]) invokeAndRetry(new InvocationAndRetry() {
            public Object invoke() throws RemoteException {
                return getRemoteObject().getFinishTime(workUnits);
            }
        });
    }

    public long[] getRunningDuration(final Uuid[] workUnits) throws RemoteException {
        return (long[]) invokeAndRetry(new InvocationAndRetry() {
            public Object invoke() throws RemoteException {
                return getRemoteObject().getRunningDuration(workUnits);
            }
        });
    }
    
    /**
     * Authorisation is the outer wrapper and retry the inner one, so retries of the remote call
     * run inside a single authorised invocation. The credential provider is fetched on each
     * attempt.
     */
    public void setTimeout(final Uuid[] workUnits, final long[] timeOut) throws AuthorisationFailedException, RemoteException {
        invokeWithAuth(new InvocationWithAuth<Object>(getCurrentUser()) {
            public Object invoke() throws RemoteException {
                invokeAndRetry(new InvocationAndRetry() {
                    public Object invoke() throws RemoteException {
                        getRemoteObject().setTimeout(workUnits, timeOut, getCredentialProvider());
                        
                        // The remote setter returns nothing, but the retry contract needs an
                        // Object result, so null is returned.
                        return null;
                    }
                });
                
                // The authorised invocation is typed to Object and has no result of its own, so it
                // returns null as well.
                return null;
            }
        });
    }

    /**
     * Uses the same authorised-then-retried pattern as setTimeout. Each messages entry goes with
     * the matching work unit.
     */
    public void cancel(final Uuid[] workUnits, final String[] messages) throws AuthorisationFailedException, RemoteException {
        invokeWithAuth(new InvocationWithAuth<Object>(getCurrentUser()) {
            public Object invoke() throws RemoteException {
                invokeAndRetry(new InvocationAndRetry() {
                    public Object invoke() throws RemoteException {
                        getRemoteObject().cancel(workUnits, messages, getCredentialProvider());
                        
                        return null;
                    }
                });
                
                return null;
            }
        });
    }

    /**
     * The remote call gets only the ids and the credential provider, with no message array.
     */
    public void destroy(final Uuid[] workUnits) throws AuthorisationFailedException, RemoteException {
        invokeWithAuth(new InvocationWithAuth<Object>(getCurrentUser()) {
            public Object invoke() throws RemoteException {
                invokeAndRetry(new InvocationAndRetry() {
                    public Object invoke() throws RemoteException {
                        getRemoteObject().destroy(workUnits, getCredentialProvider());
                        
                        return null;
                    }
                });
                
                return null;
            }
        });
    }

    /**
     * Only the retry wrapper is applied here, and no current user or credential provider is passed
     * to the remote call.
     */
    public void rerunOrCancel(final Uuid[] workUnits, final String[] messages) throws RemoteException {
        invokeAndRetry(new InvocationAndRetry() {
            public Object invoke() throws RemoteException {
                getRemoteObject().rerunOrCancel(workUnits, messages);
                
                return null;
            }
        });
    }
    
    /**
     * Fetches the info without the large InputData and OutputData items, so the data store is not
     * needed.
     */
    public WorkUnitInfo[] getWorkUnitInfoSmallItems(final Uuid[] workUnits) throws RemoteException {
        return (WorkUnitInfo[]) invokeAndRetry(new InvocationAndRetry() {
            public Object invoke() throws RemoteException {
                return getRemoteObject().getWorkUnitInfoSmallItems(workUnits);
            }
        });
    }

    public WorkUnitInfo[] getWorkUnitInfo(final Uuid[] workUnits) throws RemoteException {
        // Uses the data store variant of retry, so the remote call can reach the store that this
        // proxy's getDataStore supplies.
        final WorkUnitInfo[] workUnitInfos = getInvokeAndRetryWithDataStore(new InvocationAndRetryWithDataStore<WorkUnitInfo[]>() {
            public WorkUnitInfo[] invoke() throws RemoteException {
                return getRemoteObject().getWorkUnitInfo(getDataStore(), workUnits);
            }
        });
        
        // The large items are pulled out of the returned infos, resolved through
        // getLargeOutputsFromDataStore, and written back into the same array before it is
        // returned.
        WorkUnitInfo.setWorkUnitInfoLargeDataItems(workUnitInfos,
                getLargeOutputsFromDataStore(WorkUnitInfo.getWorkUnitInfoLargeDataItems(workUnitInfos)));
        return workUnitInfos;
    }

    /**
     * Sends only the small items, so unlike setWorkUnitInfo it puts nothing in the data store
     * first.
     */
    public void setWorkUnitInfoSmallItems(final Uuid[] workUnits, final WorkUnitInfo[] workUnitInfos) throws AuthorisationFailedException, RemoteException {
        invokeWithAuth(new InvocationWithAuth<Object>(getCurrentUser()) {
            public Object invoke() throws RemoteException {
                invokeAndRetry(new InvocationAndRetry() {
                    public Object invoke() throws RemoteException {
                        getRemoteObject().setWorkUnitInfoSmallItems(workUnits, workUnitInfos, getCredentialProvider());
                        
                        return null;
                    }
                });
                
                return null;
            }
        });
    }

    public void setWorkUnitInfo(final Uuid[] workUnits, final WorkUnitInfo[] workUnitInfos) throws AuthorisationFailedException, RemoteException, DataStoreException {
        // Large inputs are put in the data store before, and outside, the authorised call. The
        // caller's workUnitInfos array is changed in place, so the remote call receives what
        // putLargeInputsInDataStore returned. A DataStoreException here stops the method before
        // any remote call.
        WorkUnitInfo.setWorkUnitInfoLargeDataItems(workUnitInfos,
        putLargeInputsInDataStore(WorkUnitInfo.getWorkUnitInfoLargeDataItems(workUnitInfos)));
        
        invokeWithAuth(new InvocationWithAuth<Object>(getCurrentUser()) {
            public Object invoke() throws RemoteException {
                // The data store variant of retry is used so that getDataStore is available to
                // pass alongside the infos.
                setInvokeAndRetryWithDataStore(new InvocationAndRetryWithDataStore<Object>() {
                    public Object invoke() throws RemoteException {
                        getRemoteObject().setWorkUnitInfo(getDataStore(), workUnits, workUnitInfos, getCredentialProvider());
                        
                        return null;
                    }
                });
                
                return null;
            }
        });
    }
    
    /**
     * Returns a WorkUnitAccessRemote from the Proxy by simple type conversion.
     * 
     * @throws DeserializeProxyException if the serialized proxy cannot be obtained
     */
    private final WorkUnitAccessRemote getRemoteObject() throws DistcompProxy.DeserializeProxyException {
        // Throws ClassCastException if the serialized proxy does not implement
        // WorkUnitAccessRemote.
        return (WorkUnitAccessRemote)getSerializedProxy();
    }
    
}
