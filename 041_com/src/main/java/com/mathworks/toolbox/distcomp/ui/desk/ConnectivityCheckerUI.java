package com.mathworks.toolbox.distcomp.ui.desk;

import com.mathworks.toolbox.distcomp.util.mvm.FevalMatlabCmd;

/**
 *  UI class to represent a connectivity checking tool in the Parallel Computing
 *  Toolbox. The tool itself is a MATLAB app launched through feval.
 */
public final class ConnectivityCheckerUI {

    private static final String APP_NAME = "parallel.internal.cloud.connectioncheck.CheckConnectivityUI";

    /**
     * Static use only.
     */
    private ConnectivityCheckerUI() {

    }

    /**
     * Asynchronously opens the Connectivity Checker window.
     */
    public static void show() {
        FevalMatlabCmd<Void> fevalCmd = new FevalMatlabCmd<>(APP_NAME);
        // Returns at once without waiting for the MATLAB app to start; no result handler is
        // passed.
        fevalCmd.runAsync();
    }
}
