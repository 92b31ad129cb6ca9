package com.mathworks.toolbox.distcomp.pmode;

/**
 * Requests that an interrupt be sent to MATLAB.
 */
public class MInteractiveInterrupt extends MExecutorCommand {
}
