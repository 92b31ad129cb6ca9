package com.mathworks.jmi;

/*
 * Stand-in for the host engine's MCR factory (com.mathworks.jmi.MatlabMCRFactory): hands out the
 * engine connection of the current process. No engine runs here, so it is a plain MatlabMCR.
 */
public final class MatlabMCRFactory {

    private static final MatlabMCR CURRENT = new MatlabMCR();

    private MatlabMCRFactory() {
    }

    public static MatlabMCR getForCurrentMCR() {
        return CURRENT;
    }

    public static MatlabMCR getForCurrentMCR(boolean create) {
        return CURRENT;
    }
}
