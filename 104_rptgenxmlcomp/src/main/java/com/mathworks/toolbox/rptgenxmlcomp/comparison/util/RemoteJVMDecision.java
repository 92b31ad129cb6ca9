package com.mathworks.toolbox.rptgenxmlcomp.comparison.util;

/**
 * Interface for deciding whether to use a remote JVM for carrying out a comparison.
 */

public interface RemoteJVMDecision {

    /**
     * @return true if using a remote JVM, false otherwise
     */
    boolean useRemoteJVM();
}
