package com.mathworks.toolbox.distcomp.util;

/**
 * Signals that the remote VM cannot complete an invocation at this time
 * because of limited heap memory.
 */
public class CurrentDataLimitExceededException extends Exception {
    
    public CurrentDataLimitExceededException() {
        super("Remote VM does cannot complete this invocation at this time because of limited heap memory");
    }

}
