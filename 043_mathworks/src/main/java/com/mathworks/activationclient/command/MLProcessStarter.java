package com.mathworks.activationclient.command;

/**
 * Abstraction of the MATLAB starting process.
 * 
 */
interface MLProcessStarter {
    /**
     * Start MATLAB
     */
    void startMatlab();

    /**
     * Returns the started MATLAB Process
     * 
     * @return Process
     */
    Process getProcess();
}
