/*
 * Process-wide static holder for the current MCR and MVM handles, which are captured on the MATLAB
 * main thread.
 */
package com.mathworks.toolbox.distcomp.util;

import com.mathworks.jmi.MatlabMCR;
import com.mathworks.jmi.MatlabMCRFactory;
import com.mathworks.jmi.NativeMatlab;
import com.mathworks.mvm.MVM;
import com.mathworks.mvm.MvmFactory;

public class MatlabRefStore {

    private static MatlabMCR sMatlab = null;
    private static MVM sMvm = null;
    
    public static MatlabMCR getMatlabRef() {
        return sMatlab;
    }
    
    public static MVM getMVMRef() {
        return sMvm;
    }
    
    /**
     * The first call records both handles. Later calls only check that the current MCR is the same
     * object, and throw IllegalStateException if a different one appears.
     */
    public static void initMatlabRef() {
        
        assert NativeMatlab.nativeIsMatlabThread() : "Must be called on MATLAB main thread.";
        
        MatlabMCR newMatlab = MatlabMCRFactory.getForCurrentMCR();
        
        if(sMatlab == null) {
            sMatlab = newMatlab;
            sMvm = MvmFactory.getCurrentMVM();
        } else {
            if(sMatlab != newMatlab) {
                throw new IllegalStateException("An application can only use one MCR component that uses Parallel Computing Toolbox functionality.");
            }
        }
        
    }

    /**
     * Both fields are cleared first so the next init accepts whichever MCR is current.
     */
    public static void reinitMatlabRef() {
        sMatlab = null;
        sMvm = null;
        initMatlabRef();
    }
    
}
