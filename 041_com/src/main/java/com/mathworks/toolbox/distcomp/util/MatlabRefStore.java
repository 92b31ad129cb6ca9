package com.mathworks.toolbox.distcomp.util;

import com.mathworks.jmi.MatlabMCR;
import com.mathworks.jmi.MatlabMCRFactory;
import com.mathworks.jmi.NativeMatlab;
import com.mathworks.mvm.MVM;
import com.mathworks.mvm.MvmFactory;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Static storage for MatlabMCR and MVM references. To be initialized on start
 * up.
 */
public class MatlabRefStore
{
    /**
     * Null until one of the init methods runs; the getters return null before then.
     */
    private static MatlabMCR sMatlab = null;
    private static MVM sMvm = null;
    
    public static MatlabMCR getMatlabRef()
    {
        return sMatlab;
    }

    public static MVM getMVMRef()
    {
        return sMvm;
    }

    /**
     * Each MATLAB asynchronous callback should be registered with a different
     * id. It needs to be a UID that is supposed to be used only for MATLAB
     * callbacks.
     */
    private static final AtomicLong MATLAB_EVENT_ID = new AtomicLong(0);

    /**
     * Gets the UID to register with MATLAB on asynchronous callbacks.
     */
    public static long getNextMatlabInvocationId()
    {
        // Starts at zero, so the first id handed out is 1; ids are never reused within a run.
        return MATLAB_EVENT_ID.incrementAndGet();
    }

    /**
     * Overwrites both references with no thread check and no single-MCR check, unlike the
     * no-argument overload.
     */
    public static void initMatlabRef(MVM mvm, final MatlabMCR matlab)
    {
        MatlabRefStore.sMatlab = matlab;
        MatlabRefStore.sMvm = mvm;
    }

    /**
     * Extracts MatlabMCR and MVM instance references for later use. Can only be
     * called from the main MATLAB thread.
     */
    public static void initMatlabRef()
    {
        // Enforced only when assertions are enabled.
        assert NativeMatlab.nativeIsMatlabThread() : "Must be called on MATLAB main thread.";
        final MatlabMCR matlabMCR = MatlabMCRFactory.getForCurrentMCR();
        // First caller wins. Later calls with the same MCR do nothing, and the MVM is captured
        // only on that first call.
        if (sMatlab == null) {
            sMatlab = matlabMCR;
            sMvm = MvmFactory.getCurrentMVM();

        } else if (sMatlab != matlabMCR) {
            // We only support use of a single MCR that uses Parallel Computing
            // Toolbox functionality.
            throw new IllegalStateException("An application can only use one MCR component " + "that uses Parallel Computing Toolbox functionality.");
        }
    }

    /**
     * Clearing first is what lets a different MCR be stored, instead of hitting the single-MCR
     * exception.
     */
    public static void reinitMatlabRef()
    {
        sMatlab = null;
        sMvm = null;

        initMatlabRef();
    }

    public static final String PARALLEL_QUEUE = "parallel";
}
