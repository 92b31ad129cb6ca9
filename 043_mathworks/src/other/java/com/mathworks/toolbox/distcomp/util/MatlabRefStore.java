package com.mathworks.toolbox.distcomp.util;

import com.mathworks.jmi.MatlabMCR;
import com.mathworks.jmi.MatlabMCRFactory;
import com.mathworks.jmi.NativeMatlab;

/**
 * A convenience class to store the reference to the MATLAB component that this distcomp code is
 * running within.
 * The distcomp code calls getMatlabRef() to forward the Matlab reference to MATLAB code.
 *
 */
public class MatlabRefStore {

    /**
     * First MCR recorded from the main thread. It stays set for the life of the class.
     */
    private static MatlabMCR fMatlab = null;

    public static MatlabMCR getMatlabRef() {
        return fMatlab;
    }

    /**
     * Store a reference to the MATLAB component that this distcomp code is running in.
     * Note: This method must be called by code on the MATLAB main thread.
     *
     */
    public static void initMatlabRef() {
        assert NativeMatlab.nativeIsMatlabThread() : "Must be called on MATLAB main thread.";
        MatlabMCR mcr = MatlabMCRFactory.getForCurrentMCR();
        // Repeat calls from the same MCR do nothing, and a different MCR throws. The check
        // compares identity, not equals.
        if (fMatlab == null)
            fMatlab = mcr;
        else if (fMatlab != mcr)
            throw new IllegalStateException("An application can only use one MCR component that uses Parallel Computing Toolbox functionality.");
    }
}
