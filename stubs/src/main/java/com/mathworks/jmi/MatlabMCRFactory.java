package com.mathworks.jmi;

/*
 * Stand-in for the host library class com.mathworks.jmi.MatlabMCRFactory (not in any part).
 * Called members only. The host runs one engine runtime (MCR) per process here, so the runtime of
 * the current thread is the one runtime of this process, made at its first use.
 */
public class MatlabMCRFactory {
    private static MatlabMCR sCurrent;

    public static synchronized MatlabMCR getForCurrentMCR() {
        if (sCurrent == null) {
            sCurrent = new MatlabMCR();
        }
        return sCurrent;
    }
}
