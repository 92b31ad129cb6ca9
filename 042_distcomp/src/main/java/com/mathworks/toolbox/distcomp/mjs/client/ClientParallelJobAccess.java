/*
 * Adds the parallel-job calls on top of the job client wrapper, forwarding each one to the
 * parallel-job local access object given at construction. Unlike the inherited setters, these
 * three calls pass no authorisation context.
 */
package com.mathworks.toolbox.distcomp.mjs.client;

import com.mathworks.toolbox.distcomp.auth.AuthorisationContext;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.pml.ParallelJobAccessLocal;
import com.mathworks.toolbox.distcomp.pml.ParallelJobSetupInfo;

import java.rmi.RemoteException;

import net.jini.id.Uuid;

public final class ClientParallelJobAccess extends ClientJobAccess{
    /**
     * Kept separately because the superclass holds the same object only under its job-access type,
     * which lacks the parallel methods.
     */
    private final ParallelJobAccessLocal fParallelJobAccessLocal;

    ClientParallelJobAccess(ParallelJobAccessLocal local,
            AuthorisationContext authContext) {
        super(local, authContext);
        fParallelJobAccessLocal = local;
    }

    public ParallelJobSetupInfo[] getParallelJobSetupInfo(Uuid[] jobID)
            throws RemoteException, MJSException {
        return fParallelJobAccessLocal.getParallelJobSetupInfo(jobID);
    }

    public void setParallelTag(Uuid[] jobID, String[] tagArray)
            throws RemoteException, MJSException {
        fParallelJobAccessLocal.setParallelTag(jobID, tagArray);
    }

    /**
     * Both ID arrays are passed through unchanged, with no length check here.
     */
    public boolean[] isLeadingTask(Uuid[] jobIDArray, Uuid[] taskIDArray)
            throws RemoteException, MJSException {
        return fParallelJobAccessLocal.isLeadingTask(jobIDArray, taskIDArray);
    }
}
