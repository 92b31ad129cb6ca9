package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.poolmessaging.ProcessInstance;

/**
 * Interface to be used by classes which need to drain the output available 
 * in an object. 
 * 
 *
 */
public interface DrainableOutput {
    /**
     * Add some output for a particular labIndex.
     */
    void addOutput(ProcessInstance aInstance, String [] someOutput);
    
    /**
     * Drains the output which can be printed in a pretty fashion.
     * I.e. each invocation will output lines that are terminated by '\n' and
     * can be sent to the Proxy. Each element in tne output will be associated to 
     * a lab.
     * @return array of string pulled out from the various stream with a prefix
     * indicating their originator.
     */
    String [] drainOutput();
    
    /**
     * Drains all the buffered output. so that nothing is left behind.
     * This should be called only at the end to avoid missing the end of 
     * some lines.
     * @return array of string pulled out from the various stream with a prefix
     * indicating their originator.
     */
    String [] drainAllOutput();
    
    /**
     * Close the output. This prevents adding more output to this
     * object.
     */
    void closeForOutput();
}
