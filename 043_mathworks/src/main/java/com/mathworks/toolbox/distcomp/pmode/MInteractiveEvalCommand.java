package com.mathworks.toolbox.distcomp.pmode;

/**
 * Requests that that the specified command be invoked in the MATLAB text console.
 */
public class MInteractiveEvalCommand extends MEvalCommand {
    /**
     * Adds nothing to MEvalCommand; only the type differs.
     */
    public MInteractiveEvalCommand(String command) {
        super(command);
    }
}
