package com.mathworks.toolbox.distcomp.util;

import java.io.IOException;

/**
 * PortUnavailableException is a subclass of IOException.  It is thrown 
 * when there are not enough ports available.
 */
public class PortUnavailableException extends IOException {

    /**
     * Constructor
     */
    public PortUnavailableException() {
        // The message is fixed. No constructor accepts a cause or port details.
        super("Insufficient number of ports available.\n" +
              "Check dctconfig if you are running the Parallel Computing Toolbox.\n" +
              "If you are running the MATLAB Distributed Computing Server,\n" +
              "check your mdce_def file or the -baseport input to your scripts.\n");
    }
}
