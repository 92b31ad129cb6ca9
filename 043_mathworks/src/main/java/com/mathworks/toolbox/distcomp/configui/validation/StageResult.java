package com.mathworks.toolbox.distcomp.configui.validation;

import com.mathworks.toolbox.distcomp.configui.resources.ResourceReference;
import com.mathworks.toolbox.distcomp.logging.DistcompLevel;

/**
 * Represents all information about the result of a stage.
 *
 */
public class StageResult
{
    private final ValidationStage fStage;
    /**
     * At most one of fFailure and fSuccess is set, by concludeFailed or concludeSucceeded. Both
     * stay null for stages that are skipped, unsupported, stopped or not yet concluded.
     */
    private StageFailure          fFailure;
    private StageSuccess          fSuccess;
    private ValidationStatus      fStatus = ValidationStatus.NOT_RUN;
    
    /**
     * Constructor.
     *
     * @param stage the validation stage
     */
    public StageResult(ValidationStage stage)
    {
        fStage   = stage;
    }

    /**
     * Gets the stage corresponding to this result.
     *
     * @return stage corresponding to this result
     */
    public ValidationStage getStage()
    {
        return fStage;
    }

    /**
     * Gets the stage's validation status.  This will have a non-null value for failureDetails and succesDetails
     * depending on whether the status is failed or succeeded.
     *
     * @return stage's validation status
     */
    public synchronized ValidationStatus getStatus()
    {
        return fStatus;
    }

    /**
     * Gets details on a failed stage, or null if not failed.
     *
     * @return details on a failed stage, or null if not failed
     */
    public synchronized StageFailure getFailureDetails()
    {
        return fFailure;
    }

    /**
     * Gets details on a successful stage, or null if not succeeded.
     *
     * @return details on a successful stage, or null if not succeeded
     */
    public synchronized StageSuccess getSuccessDetails()
    {
        return fSuccess;
    }

    /**
     * Gets the output that went to stdout and/or stderr.
     *
     * @return the output that went to stdout and/or stderr
     */
    public synchronized String getCmdLineOut()
    {
        // The failure is checked first. When neither outcome is set, the result is "" rather than
        // null.
        String cmdOut = "";
        if (fFailure != null)
        {
            cmdOut = fFailure.getCmdLineOut();
        }
        else if (fSuccess != null)
        {
            cmdOut = fSuccess.getCmdLineOut();
        }
        return cmdOut;
    }

    @Override
    public synchronized String toString()
    {
        // Both keys use the enum names, e.g. "validation.stage.FIND_RESOURCE" and
        // "validation.status.description.SKIPPED". A missing key throws MissingResourceException.
        final String stageName   = ResourceReference.sRes.getString("validation.stage." + fStage);
        final String statusValue = ResourceReference.sRes.getString("validation.status.description." + fStatus);
        final String outcome;
        if (fSuccess != null)
        {
            outcome = fSuccess.toString();
        }
        else if (fFailure != null)
        {
            outcome = fFailure.toString();
        }
        else
        {
            outcome = "No Outcome";
        }
        final StringBuffer buf = new StringBuffer();
        buf.append("Stage ").append("\"").append(stageName).append("\"").append(" results:\n");
        buf.append("\tstatus: ").append(statusValue).append("\n");
        buf.append("\t").append(outcome).append("\n\n\n");
        return buf.toString();
    }

    synchronized void setRunning()
    {
        // The transitions are NOT_RUN to RUNNING, then RUNNING to SUCCEEDED or FAILED. These
        // asserts are the only check, and they are skipped when assertions are off.
        assert fStatus == ValidationStatus.NOT_RUN : "Cannot set running if already running or concluded.";
        fStatus = ValidationStatus.RUNNING;
        logSetStatus();
    }

    synchronized void concludeSucceeded(StageSuccess success)
    {
        mustBeRunning();
        fSuccess = success;
        fStatus  = ValidationStatus.SUCCEEDED;
        logSetStatus();
    }

    synchronized void concludeFailed(StageFailure failure)
    {
        mustBeRunning();
        fFailure = failure;
        fStatus  = ValidationStatus.FAILED;
        logSetStatus();
    }

    synchronized void concludeSkipped()
    {
        // Skipped, unsupported and stopped may be set from NOT_RUN or RUNNING, but never once a
        // stage has concluded.
        assert !fStatus.isConcluded() : "Cannot skip a concluded stage.";
        fStatus = ValidationStatus.SKIPPED;
        logSetStatus();
    }

    synchronized void concludeUnsupported()
    {
        assert !fStatus.isConcluded() : "Cannot skip a concluded stage.";
        fStatus = ValidationStatus.UNSUPPORTED;
        logSetStatus();
    }

    synchronized void concludeStopped()
    {
        assert !fStatus.isConcluded() : "Cannot skip a concluded stage.";
        fStatus = ValidationStatus.STOPPED;
        logSetStatus();
    }

    /**
     * Is this stage concluded?
     *
     * <p>True iff the stage is neither waiting to run nor running.  The concluded value
     * monotonically goes from false to true.
     *
     * @return true if this stage has been concluded
     */
    synchronized boolean isConcluded()
    {
        // Gives the same answer as fStatus.isConcluded(), because only NOT_RUN and RUNNING are
        // built as unconcluded.
        return fStatus != ValidationStatus.NOT_RUN &&
               fStatus != ValidationStatus.RUNNING;
    }

    /**
     * Is this a terminal failure?
     *
     * <p>Is the stage a failure and is it terminal?
     *
     * @return is the stage a terminal failure
     */
    synchronized boolean isTerminalFailure()
    {
        // False for every status except a failure whose terminal flag was set.
        return fFailure != null && fFailure.isTerminal();
    }

    private synchronized void mustBeRunning()
    {
        assert fStatus == ValidationStatus.RUNNING : "Cannot conclude a stage unless already running.";
    }

    /**
     * Not synchronized itself. Its only callers are synchronized setters that already hold the
     * lock when it reads fStatus.
     */
    private void logSetStatus()
    {
        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "set result for stage " + fStage + " to " + fStatus);
    }
}
