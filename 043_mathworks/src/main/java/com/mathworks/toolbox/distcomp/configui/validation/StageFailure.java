package com.mathworks.toolbox.distcomp.configui.validation;

import com.mathworks.toolbox.distcomp.configui.resources.ResourceReference;

/**
 * Represents details on a stage that failed.
 *
 */
public class StageFailure
{
    private final ValidationStage fStage;
    private final FailureMode     fMode;
    private final String          fErrorReport;
    private final String          fDebugLog;
    /**
     * Read by StageResult.isTerminalFailure. A terminal failure makes the model's overall status
     * FAILED no matter what the other stages did.
     */
    private final boolean         fTerminal;
    private final String          fCmdLineOut;

    /**
     * Constructor.
     *
     * @param stage the stage that failed
     * @param mode the failure mode of the stage
     * @param terminal true iff this failure should terminate the validation
     * @param cmdLineOut output directed to stdout from the test
     * @param debugLog readable, verbose log from the test
     * @param errorReport a readable, brief report on the error, with suggested action to take
     */
    public StageFailure(ValidationStage stage,
                        FailureMode mode,
                        boolean terminal,
                        String cmdLineOut,
                        String debugLog,
                        String errorReport)
    {
        // Checked only when assertions are enabled. errorReport and debugLog may be null, and
        // their getters turn null into an empty string.
        assert stage != null && mode != null && cmdLineOut != null : "stage, mode, and cmdLineOut may not be null.";
        fStage       = stage;
        fTerminal    = terminal;
        fCmdLineOut  = cmdLineOut;
        fDebugLog    = debugLog;
        fErrorReport = errorReport;
        fMode        = mode;
    }

    /**
     * Gets the failure mode of the stage.
     *
     * @return failure mode of the stage
     */
    public FailureMode getMode()
    {
        return fMode;
    }

    /**
     * Gets a human readable report of the stage failing.  Note this have any suggested action to take.
     *
     * @return a human readable report of the stage failing
     */
    public String getErrorReport()
    {
        // A null report is returned as "", so toString and callers never see null here.
        return fErrorReport != null ? fErrorReport : "";
    }

    /**
     * Gets the debugging log for the stage failure.  This is meant for logging or reporting.
     *
     * @return debugging log for the stage failure
     */
    public String getDebugLog()
    {
        return fDebugLog != null ? fDebugLog : "";
    }

    /**
     * Gets output to stdout or stderr from the test.
     *
     * @return output to stdout or stderr from the test
     */
    public String getCmdLineOut()
    {
        // Returned exactly as passed. It is non-null only as far as the constructor assertion
        // held.
        return fCmdLineOut;
    }

    /**
     * Gets the stage that failed.
     *
     * @return the stage that failed
     */
    public ValidationStage getStage()
    {
        return fStage;
    }

    /**
     * Is this a terminal failure?  If true, validation should be stopped.
     *
     * @return true iff validation should be stopped
     */
    public boolean isTerminal()
    {
        return fTerminal;
    }

    @Override
    public String toString()
    {
        // The key is "validation.failure." plus the enum name, e.g. "validation.failure.TIMEOUT".
        // A missing key makes getString throw MissingResourceException.
        final String modeName = ResourceReference.sRes.getString("validation.failure." + getMode());
        return "Failure: " + modeName + "\n" +
               "\tCmd Line: " + getCmdLineOut()+ "\n" +
               "\tError Report: " + getErrorReport() + "\n" +
               "\tDebug Log: " + getDebugLog() + "\n" +
               "\tTerminal? " + isTerminal() + "\n";
    }
}
