/*
 * Client side of the same batch work unit calls. Each method wraps a single call on the remote
 * WorkUnitAccessRemote in an InvocationAndRetry, passes it to invokeAndRetry and casts the
 * returned Object back to the expected array type. The two WorkUnitInfo methods also pass large
 * data items through a data store. Incoming infos are fetched with the data store proxy and have
 * their large items resolved from the store afterwards. Outgoing infos have their large items put
 * in the store before the remote call. The remote object is obtained through getRemoteObject
 * inside each invoke rather than once up front.
 */
package com.mathworks.toolbox.distcomp.workunit;

import com.mathworks.toolbox.distcomp.auth.RemoteAuthorisationModule;
import com.mathworks.toolbox.distcomp.distcompobjects.DistcompProxy;
import com.mathworks.toolbox.distcomp.jobmanager.JobManagerProxy;
import com.mathworks.toolbox.distcomp.util.DataStoreException;

import java.rmi.RemoteException;
import java.util.Date;

import net.jini.id.Uuid;

public abstract class WorkUnitAccessProxy extends DistcompListenableAccessProxy implements WorkUnitAccessLocal {
    private static final long serialVersionUID = 1L;

    private RemoteAuthorisationModule fRemoteAuth;
    
    /**
     * The remote object, its uuid, export port and owning job manager go to the superclass; the
     * declared SerializeProxyException can only come from that call.
     */
    protected WorkUnitAccessProxy(WorkUnitAccessRemote       aRemoteObject,
                                  Uuid                   aDvmObjectUuid,
                                  long                       aRemoteObjectExportedPort,
                                  JobManagerProxy   aOwningJobManagerProxy,
                                  RemoteAuthorisationModule  aRemoteAuth)
        throws DistcompProxy.SerializeProxyException
    {
        super(aRemoteObject,
              aDvmObjectUuid,
              aRemoteObjectExportedPort,
              aOwningJobManagerProxy);
        fRemoteAuth = aRemoteAuth;
    }
    
    public long[] getTimeout(final Uuid[] aWorkUnits) throws RemoteException {
        // The invocation captures aWorkUnits, so any attempt invokeAndRetry makes sends the same
        // uuid array; the cast expects the remote long[] to come back as the returned Object.
        return (long[]) invokeAndRetry(new InvocationAndRetry() {
            public Object invoke() throws RemoteException {
                return getRemoteObject().getTimeout(aWorkUnits);
            }
        });
    }
    
    public long[] getNum(final Uuid[] aWorkUnits) throws RemoteException {
        return (long[]) invokeAndRetry(new InvocationAndRetry() {
            public Object invoke() throws RemoteException {
                return getRemoteObject().getNum(aWorkUnits);
            }
        });
    }
    
    public int[] getState(final Uuid[] aWorkUnits) throws RemoteException {
        return (int[]) invokeAndRetry(new InvocationAndRetry() {
            public Object invoke() throws RemoteException {
                return getRemoteObject().getState(aWorkUnits);
            }
        });
    }
    
    public Date[] getCreateTime(final Uuid[] aWorkUnits) throws RemoteException {
        return (Date[]) invokeAndRetry(new InvocationAndRetry() {
            public Object invoke() throws RemoteException {
                return getRemoteObject().getCreateTime(aWorkUnits);
            }
        });
    }
    
    public Date[] getStartTime(final Uuid[] aWorkUnits) throws RemoteException {
        return (Date[]) invokeAndRetry(new InvocationAndRetry() {
            public Object invoke() throws RemoteException {
                return getRemoteObject().getStartTime(aWorkUnits);
            }
        });
    }
    
    public Date[] getFinishTime(final Uuid[] aWorkUnits) throws RemoteException {
        return (Date[]) invokeAndRetry(new InvocationAndRetry() {
            public Object invoke() throws RemoteException {
                return getRemoteObject().getFinishTime(aWorkUnits);
            }
        });
    }
    
    public void setTimeout(final Uuid[] aWorkUnits, final long[] aTimeouts) throws RemoteException {
        invokeAndRetry(new InvocationAndRetry() {
            public Object invoke() throws RemoteException {
                getRemoteObject().setTimeout(aWorkUnits, aTimeouts);
                // invoke has to return an Object, so void remote calls return null and the wrapper
                // discards it.
                return null;
            }
        });
    }

    public void cancel(final Uuid[] aWorkUnits, final String[] aMessages) throws RemoteException {
        invokeAndRetry(new InvocationAndRetry() {
            public Object invoke() throws RemoteException {
                getRemoteObject().cancel(aWorkUnits, aMessages);
                return null;
            }
        });
    }

    public void destroy(final Uuid[] aWorkUnits) throws RemoteException {
        invokeAndRetry(new InvocationAndRetry() {
            public Object invoke() throws RemoteException {
                getRemoteObject().destroy(aWorkUnits);
                return null;
            }
        });
    }

    public void rerunOrCancel(final Uuid[] aWorkUnits, final String[] aMessages) throws RemoteException {
        invokeAndRetry(new InvocationAndRetry() {
            public Object invoke() throws RemoteException {
                getRemoteObject().rerunOrCancel(aWorkUnits, aMessages);
                return null;
            }
        });
    }

    public WorkUnitInfo[] getWorkUnitInfo(final Uuid[] aWorkUnits) throws RemoteException {
        WorkUnitInfo[] lWorkUnitInfos = (WorkUnitInfo[]) getInvokeAndRetryWithDataStore(
                                            new InvocationAndRetryWithDataStore() {
                public Object invoke() throws RemoteException {
                    // The data store proxy travels with the request alongside the uuids.
                    return getRemoteObject().getWorkUnitInfo(getDataStoreProxy(), aWorkUnits);
                }
            });
        // The large items are pulled out of the returned infos and passed to
        // getLargeOutputsFromDataStore, and its results are set back on the same infos. Callers
        // therefore receive the infos only after this step.
        WorkUnitInfo.setWorkUnitInfoLargeDataItems(lWorkUnitInfos,
                getLargeOutputsFromDataStore(WorkUnitInfo.getWorkUnitInfoLargeDataItems(lWorkUnitInfos)));
        return lWorkUnitInfos;
    }

    /**
     * Order matters here: the large items of aWorkUnitInfos are passed to
     * putLargeInputsInDataStore and its results are set back before the remote call, so the remote
     * side receives the replaced items.
     */
    public void setWorkUnitInfo(final Uuid[] aWorkUnits, final WorkUnitInfo[] aWorkUnitInfos) throws RemoteException, DataStoreException {
        // Put big inputs in data store:
        WorkUnitInfo.setWorkUnitInfoLargeDataItems(aWorkUnitInfos,
                putLargeInputsInDataStore(WorkUnitInfo.getWorkUnitInfoLargeDataItems(aWorkUnitInfos)));
        
        setInvokeAndRetryWithDataStore(new InvocationAndRetryWithDataStore() {
            public Object invoke() throws RemoteException {
                getRemoteObject().setWorkUnitInfo(getDataStoreProxy(), aWorkUnits, aWorkUnitInfos);
                return null;
            }
        });
    }
    
    /**
     * The cast expects the serialized proxy to be a WorkUnitAccessRemote, the type the constructor
     * accepts; restoring it can throw DeserializeProxyException.
     */
    private final WorkUnitAccessRemote getRemoteObject() throws DistcompProxy.DeserializeProxyException {
        return (WorkUnitAccessRemote)getSerializedProxy();
    }


} // End of class WorkUnitAccessProxy
