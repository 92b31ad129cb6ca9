package com.mathworks.toolbox.distcomp.util;

import com.mathworks.toolbox.distcomp.mjs.MJSException;

/** Thrown when a sufficient number of ports which conform to the policy implemented by a given
 * service provider are unavailable.
 */
public class PortUnavailableException extends MJSException {
    public PortUnavailableException() {
        super("Insufficient number of ports available.\n" +
                "Check pctconfig if you are running the Parallel Computing Toolbox.\n" +
                "If you are running the MATLAB Distributed Computing Server,\n" +
                "check your mdce_def file or the -baseport input to your scripts.\n");
    }
}
