package com.mathworks.toolbox.distcomp.mjs.worker.matlab;

import com.mathworks.toolbox.distcomp.process.CommandLine;

/**
 * Build a <code>CommandLine</code> instance based on a MATLAB version descriptor,
 * located on the Worker's local machine. This descriptor will indicate which MATLAB
 * should be used and how it should be configured at the time of invocation.
 */
public interface CommandLineBuilder {
    /**
     * Create the command line that will be used to invoke MATLAB. The resulting 
     * command line may be further customized before it is ready for use.
     *  
     * @param matlabVersion an abstract description of the MATLAB that should be invoked.
     * @return the commandLine that is ready for invocation
     */
    CommandLine getCommandLine(String matlabVersion);
}
