package com.mathworks.toolbox.distcomp.worker;

/**
 * 
 * Interface for callbacks to receive information on messages received by the
 * task logger.
 *
 */
public interface MessageHandler {
    /**
     * MCRTaskEvaluator maps logLevel back to a Level through DistcompLevel.getLevelFromValue.
     */
    public void handleMessage(String message, int logLevel);
}
