/*
 * Checks whether the worker's MATLAB answers over native IPC, using the pipe address and MATLAB
 * version that the MatlabTaskEvaluator reports for the current user.
 */
package com.mathworks.toolbox.distcomp.mjs.worker.matlab;

import java.io.IOException;

/**
 * Native IPC implementation of a Pinger
 */
class NativeIpcPinger implements Pinger {
    private MatlabTaskEvaluator fMatlabTaskEvaluator;
    
    public NativeIpcPinger(MatlabTaskEvaluator matlabTaskEvaluator) {
        fMatlabTaskEvaluator = matlabTaskEvaluator;        
    }

    @Override
    public boolean ping() {
        String pipeAddress = fMatlabTaskEvaluator.getIpcAddressForCurrentUserIdentity();
        int version = fMatlabTaskEvaluator.getCurrentMatlabVersion();
        
        try {
            return NativeIpc.ping(pipeAddress, version);
        } catch (final IOException e) {
            return false;
        }
    }  
}
