/*
 * Server-side handler for batch calls on simultaneous-tasks jobs. Each method wraps its work in an
 * anonymous invocation object passed to the inherited accessInvocation, whose invoke receives a
 * WorkUnit and an index. That WorkUnit is cast to SimultaneousTasksJob for the per-job call.
 * Methods with results keep a result array the length of iJobs inside the invocation object, and
 * getReturnValue hands that array back for the cast at the call site.
 */
package com.mathworks.toolbox.distcomp.pml;

import com.mathworks.toolbox.distcomp.auth.AuthorisationModule;
import com.mathworks.toolbox.distcomp.distcompobjects.DistcompProxy;
import com.mathworks.toolbox.distcomp.jobmanager.JobManagerProxy;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.service.ExporterFactory;
import com.mathworks.toolbox.distcomp.storage.StorageCache;
import com.mathworks.toolbox.distcomp.workunit.DistcompAccess;
import com.mathworks.toolbox.distcomp.workunit.DistcompAccessImpl;
import com.mathworks.toolbox.distcomp.workunit.DistcompAccessProxy;
import com.mathworks.toolbox.distcomp.workunit.JobAccessImpl;
import com.mathworks.toolbox.distcomp.workunit.WorkUnit;

import java.rmi.RemoteException;
import java.rmi.server.ExportException;

import net.jini.id.Uuid;

public class SimultaneousTasksJobAccessImpl extends JobAccessImpl implements SimultaneousTasksJobAccessRemote {
    
    public SimultaneousTasksJobAccessImpl(final long accessID,
            final StorageCache storageCache,
            final String dataFolderLocation,
            final JobManagerProxy jobManager,
            final AuthorisationModule authChecker,
            final ExporterFactory exporterFactory) throws ExportException, DistcompProxy.SerializeProxyException {
        super(accessID, storageCache, dataFolderLocation, jobManager, authChecker, exporterFactory);
    }
    
    @Override
    protected DistcompAccessProxy createProxy(final DistcompAccess iRemoteObject,
            final JobManagerProxy iJobManager) throws DistcompProxy.SerializeProxyException {
        // Builds the typed proxy around this object; the cast requires iRemoteObject to implement
        // SimultaneousTasksJobAccessRemote, otherwise a ClassCastException is thrown.
        return new SimultaneousTasksJobAccessProxy((SimultaneousTasksJobAccessRemote) iRemoteObject,
                fMinTransferUsingDataStore, iJobManager);
    }
    
    /** {@inheritDoc} */
    @Override
    public ParallelJobSetupInfo[] getParallelJobSetupInfo(final Uuid[] iJobs) throws RemoteException, MJSException {
        return (ParallelJobSetupInfo[])accessInvocation(new DistcompAccessImpl.AccessInvocationSmallReturn(iJobs) {
            // Allocated when the anonymous object is built, before accessInvocation runs, and
            // sized to iJobs so each index has its own slot; a slot never written stays null.
            ParallelJobSetupInfo[] iJobSetupInfo = new ParallelJobSetupInfo[iJobs.length];
            @Override
            public void invoke(final WorkUnit iWorkUnit, final int iIndex) throws MJSException {
                // A work unit that is not a SimultaneousTasksJob makes this cast throw
                // ClassCastException.
                iJobSetupInfo[iIndex] = ((SimultaneousTasksJob) iWorkUnit).getParallelJobSetupInfo();
            }
            @Override
            protected Object getReturnValue() {
                return iJobSetupInfo;
            }
        });
    }
    
    /** {@inheritDoc} */
    @Override
    public void setParallelTag(final Uuid[] iJobs, final String[] iTags) throws RemoteException, MJSException {
        // Tags are matched to jobs by index, so iTags must cover every index passed to invoke; a
        // shorter array throws ArrayIndexOutOfBoundsException. Nothing is collected, hence the
        // invocation without a return value.
        accessInvocation(new DistcompAccessImpl.AccessInvocationWithoutReturn(iJobs) {
            @Override
            public void invoke(final WorkUnit iWorkUnit, final int iIndex) throws MJSException {
                ((SimultaneousTasksJob) iWorkUnit).setParallelTag(iTags[iIndex]);
            }
        });
    }

    /** {@inheritDoc} */
    @Override
    public boolean[] isLeadingTask(final Uuid[] iJobs, final Uuid[] iTaskIDs) throws RemoteException, MJSException {
        return (boolean[])accessInvocation(new DistcompAccessImpl.AccessInvocationSmallReturn(iJobs) {
            boolean[] iIsLeadingTask = new boolean[iJobs.length];
            @Override
            public void invoke(final WorkUnit iWorkUnit, final int iIndex) throws MJSException {
                // iTaskIDs is read at the job's own index, so each entry asks whether that task
                // leads that job; unwritten slots stay false.
                iIsLeadingTask[iIndex] = ((SimultaneousTasksJob) iWorkUnit).isLeadingTask(iTaskIDs[iIndex]);
            }
            @Override
            protected Object getReturnValue() {
                return iIsLeadingTask;
            }
        });
    }
    
    /** {@inheritDoc} */
    @Override
    public int[] getNumLabs(final Uuid[] iJobs) throws RemoteException, MJSException {
        return (int[])accessInvocation(new DistcompAccessImpl.AccessInvocationSmallReturn(iJobs) {
            // Same pattern with an int array, whose unwritten slots read 0.
            private int[] iNumLabs = new int[iJobs.length];
            @Override
            public void invoke(final WorkUnit iWorkUnit, final int iIndex) throws MJSException {
                iNumLabs[iIndex] = ((SimultaneousTasksJob) iWorkUnit).getNumLabs();
            }
            @Override
            protected Object getReturnValue() {
                return iNumLabs;
            }
        });
    }
}
