package com.mathworks.instwiz;

/**
 * Starts the installed product after installation or activation.
 */
public interface MatlabLauncher {

    void startMatlab();

    Process getProcess();
}
