/*
 * Checks whether MATLAB answers a native IPC ping at the address for the current user identity.
 */
package com.mathworks.toolbox.distcomp.mjs.worker.matlab;

import java.io.IOException;

/**
 * Pings MATLAB whether it's ready to use
 */
class NativeIpcPinger implements Pinger {

    private MatlabTaskEvaluator fMatlabTaskEvaluator;

    public NativeIpcPinger(MatlabTaskEvaluator matlabTaskEvaluator)
    {
        fMatlabTaskEvaluator = matlabTaskEvaluator;
    }

    @Override
    public boolean ping() {
        final String ipcAddress = fMatlabTaskEvaluator.getIpcAddressForCurrentUserIdentity();

        try
        {
            return NativeIpc.ping(ipcAddress);
        }
        catch(IOException ignore)
        {
            // A communication failure is reported the same as a negative ping, so callers cannot
            // tell the two apart.
            return false;
        }
    }
}
