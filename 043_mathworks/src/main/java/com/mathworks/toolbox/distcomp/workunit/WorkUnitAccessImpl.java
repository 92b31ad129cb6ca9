/*
 * Server-side batch operations on work units, each taking an array of work unit uuids. Every
 * method builds an anonymous callback over that array and hands it to accessInvocation. The
 * callback's invoke receives one resolved WorkUnit together with its position in the request
 * array. Getters use AccessInvocationSmallReturn: they fill an array of the request's length by
 * position and expose it through getReturnValue, and the method casts that back to the array type.
 * Mutators use AccessInvocationWithoutReturn and take their per-unit argument from a parallel
 * array at the same position.
 */
package com.mathworks.toolbox.distcomp.workunit;

import com.mathworks.toolbox.distcomp.auth.AuthorisationModule;
import com.mathworks.toolbox.distcomp.distcompobjects.DistcompException;
import com.mathworks.toolbox.distcomp.distcompobjects.DistcompProxy;
import com.mathworks.toolbox.distcomp.jobmanager.JobManagerProxy;
import com.mathworks.toolbox.distcomp.storage.DataStorage;
import com.mathworks.toolbox.distcomp.storage.StorageCache;

import java.rmi.RemoteException;
import java.rmi.server.ExportException;
import java.util.Date;

import net.jini.id.Uuid;

public abstract class WorkUnitAccessImpl extends DistcompListenableAccessImpl implements WorkUnitAccessRemote {

    /**
     * Held for subclasses, which reach it through the final getAuthorisationModule.
     */
    private AuthorisationModule    fAuthorisationModule;

    /**
     * Export port, storage and host details go unchanged to the superclass; the declared
     * ExportException and SerializeProxyException can only come from that super call.
     */
    protected WorkUnitAccessImpl(long             aExportedPort,
                                 StorageCache     aStorageCache,
                                 DataStorage      aDataStoreActivator,
                                 String           aHost,
                                 JobManagerProxy  aOwningJobManagerProxy,
                                 AuthorisationModule aAuthorisationModule)
        throws ExportException, DistcompProxy.SerializeProxyException {
        super(aExportedPort, aStorageCache, aDataStoreActivator, aHost, aOwningJobManagerProxy);
        fAuthorisationModule = aAuthorisationModule;
    }
    
    protected final AuthorisationModule getAuthorisationModule() {
        return fAuthorisationModule;
    }

    public long[] getTimeout(final Uuid[] aWorkUnits) throws RemoteException {
        return (long[]) accessInvocation(new AccessInvocationSmallReturn(aWorkUnits) {
                // Sized from the request, so the timeout for the uuid at position k is stored at
                // index k; any position the callback is never invoked for keeps the default 0.
                long[] iTimeouts = new long[aWorkUnits.length];
            
                public void invoke(WorkUnit aWorkUnit, int aIndex) throws DistcompException {
                    iTimeouts[aIndex] = aWorkUnit.getTimeout(); 
                }

                // The array is returned whole, so its length always equals aWorkUnits.length,
                // whatever number of units were resolved.
                protected Object getReturnValue() {
                    return iTimeouts;
                }
            });
    }

    public long[] getNum(final Uuid[] aWorkUnits) throws RemoteException {
        return (long[]) accessInvocation(new AccessInvocationSmallReturn(aWorkUnits) {
                long[] iNums = new long[aWorkUnits.length];
            
                public void invoke(WorkUnit aWorkUnit, int aIndex) throws DistcompException {
                    iNums[aIndex] = aWorkUnit.getNum(); 
                }

                protected Object getReturnValue() {
                    return iNums;
                }
            });
    }

    public int[] getState(final Uuid[] aWorkUnits) throws RemoteException {
        return (int[]) accessInvocation(new AccessInvocationSmallReturn(aWorkUnits) {
                int[] iStates = new int[aWorkUnits.length];
            
                public void invoke(WorkUnit aWorkUnit, int aIndex) throws DistcompException {
                    iStates[aIndex] = aWorkUnit.getState();
                }

                protected Object getReturnValue() {
                    return iStates;
                }
            });
    }

    public Date[] getCreateTime(final Uuid[] aWorkUnits) throws RemoteException {
        return (Date[]) accessInvocation(new AccessInvocationSmallReturn(aWorkUnits) {
                Date[] iCreateTimes = new Date[aWorkUnits.length];
            
                public void invoke(WorkUnit aWorkUnit, int aIndex) throws DistcompException {
                    iCreateTimes[aIndex] = aWorkUnit.getCreateTime();
                }

                protected Object getReturnValue() {
                    return iCreateTimes;
                }
            });
    }
    
    public Date[] getStartTime(final Uuid[] aWorkUnits) throws RemoteException {
        return (Date[]) accessInvocation(new AccessInvocationSmallReturn(aWorkUnits) {
                // A null entry can mean the unit has not started: WorkUnitImpl.getStartTime
                // returns null while its start time is still -1.
                Date[] iStartTimes = new Date[aWorkUnits.length];
            
                public void invoke(WorkUnit aWorkUnit, int aIndex) throws DistcompException {
                    iStartTimes[aIndex] = aWorkUnit.getStartTime();
                }

                protected Object getReturnValue() {
                    return iStartTimes;
                }
            });
    }
    
    public Date[] getFinishTime(final Uuid[] aWorkUnits) throws RemoteException {
        return (Date[]) accessInvocation(new AccessInvocationSmallReturn(aWorkUnits) {
                // As with start times, entries are null for units not yet finished, including
                // units whose finish time a rerun has reset to -1.
                Date[] iFinishTimes = new Date[aWorkUnits.length];
            
                public void invoke(WorkUnit aWorkUnit, int aIndex) throws DistcompException {
                    iFinishTimes[aIndex] = aWorkUnit.getFinishTime();
                }

                protected Object getReturnValue() {
                    return iFinishTimes;
                }
            });
    }
    
    /**
     * aTimeouts is read at the same index as the unit, so it must be at least as long as
     * aWorkUnits; a shorter array throws ArrayIndexOutOfBoundsException inside invoke.
     */
    public void setTimeout(Uuid[] aWorkUnits, final long[] aTimeouts) throws RemoteException {
        accessInvocation(new AccessInvocationWithoutReturn(aWorkUnits) {
                public void invoke(WorkUnit aWorkUnit, int i) throws DistcompException {
                    try {
                        aWorkUnit.setTimeout(aTimeouts[i]);
                    } catch (WorkUnitStateException sse) {
                        // WorkUnitImpl rejects a timeout for a running or finished unit with
                        // WorkUnitStateException; invoke may only throw DistcompException, so the
                        // state exception is wrapped in one.
                        throw new DistcompException(sse);
                    }
                }
            });
    }

    public void cancel(Uuid[] aWorkUnits, final String[] aMessages) throws RemoteException {
        accessInvocation(new AccessInvocationWithoutReturn(aWorkUnits) {
                public void invoke(WorkUnit aWorkUnit, int i) throws DistcompException {
                    // Each message is matched to its unit by index, with the same length rule as
                    // setTimeout.
                    aWorkUnit.cancel(aMessages[i]);
                }
            });
    }

    public void destroy(Uuid[] aWorkUnits) throws RemoteException {
        accessInvocation(new AccessInvocationWithoutReturn(aWorkUnits) {
                public void invoke(WorkUnit aWorkUnit, int i) throws DistcompException {
                    // No per-unit argument, so only the uuid array drives this call.
                    aWorkUnit.destroy();
                }
            });
    }

    public void rerunOrCancel(Uuid[] aWorkUnits, final String[] aMessages) throws RemoteException {
        accessInvocation(new AccessInvocationWithoutReturn(aWorkUnits) {
                public void invoke(WorkUnit aWorkUnit, int i) throws DistcompException {
                    // Same index pairing as cancel; the WorkUnit implementation decides whether
                    // the unit is rerun or failed with the message.
                    aWorkUnit.rerunOrCancel(aMessages[i]);
                }
            });
    }

} // End of class WorkUnitAccessImpl
