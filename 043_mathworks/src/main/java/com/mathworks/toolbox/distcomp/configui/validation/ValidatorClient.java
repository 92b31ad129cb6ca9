package com.mathworks.toolbox.distcomp.configui.validation;

/**
 * This interface specified methods that all must be defined when taking on the role of receiving
 * validation messages from a validator.
 *
 */
public interface ValidatorClient
{
    /**
     * Notifies that a stage failed.
     *
     * @param stage the stage
     * @param terminal true iff this error terminates the entire test sequence
     * @param cmdLineOut any command-line output resulting from the error
     * @param failureMode one of the known failure modes of the stage that failed, or UNCLASSIFIED_ERROR
     * @param errorReport a readable, brief report on the error, with suggested action to take
     * @param debugLog a readable, verbose log of the error
     */
    public void stageFailed(ValidationStage stage,
                            boolean terminal,
                            String cmdLineOut,
                            FailureMode failureMode,
                            String errorReport,
                            String debugLog);
    
    /**
     * Notifies that a stage successfully completed.
     *
     * @param stage the stage
     * @param cmdLineOut command-line output resulting from the stage
     * @param hosts the host(s) used to successfully execute the stage; empty if local
     * @param labs the labs(s) used to successfully execute the stage; empty if local
     */
    public void stageDone(ValidationStage stage,
                          String cmdLineOut,
                          String[] hosts,
                          Object[] labs);

    /**
     * Notifies that a stage is running.
     *
     * @param stage the stage that is starting
     */
    public void stageRunning(ValidationStage stage);

    /**
     * Notifies that a stage is unsupported for this configuration.
     *
     * @param stage the stage that is unsupported
     */
    public void stageUnsupported(ValidationStage stage);

    /**
     * Returns true if validation was cancelled by the client.
     *
     * @return true if validation was cancelled by the client
     */
    public boolean isCancelledByClient();
}
