/*
 * Runs MATLAB's validateConfig for one configuration, keeps one StageResult per ValidationStage,
 * and reports changes to listeners on the AWT dispatch thread. startValidation resets the results
 * and queues an empty MATLAB eval whose completion counts down a latch. A background thread waits
 * up to 15 seconds on that latch and then calls feval with a client stub, the configuration name
 * and the stage timeout. The stub updates stage results as callbacks arrive, and the end of the
 * run goes through conclusionCleanup, which settles leftover stages and decides whether to report
 * an unexpected exit. stopValidation sets a shared stop flag and either blocks new sessions or
 * releases the waiting thread.
 */
package com.mathworks.toolbox.distcomp.configui.validation;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.MatlabEvent;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.jmi.MatlabMCR;
import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.pmode.SessionFactory;
import com.mathworks.toolbox.distcomp.util.FormattableException;
import com.mathworks.toolbox.distcomp.util.MatlabRefStore;

import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A model for validation of a single configuration.  Starting, stopping and listener
 * notification happen on the dispatch thread.
 *
 */
public class ValidationModel
{
    /**
     * 240 seconds, returned by getStageTimeoutSec whenever no positive timeout has been set, and
     * passed to MATLAB as the third feval argument.
     */
    public static final int          DEFAULT_TIMEOUT_SEC = 4 * 60;
    /**
     * Name of the MATLAB function called through feval; it also appears in every log message about
     * the run.
     */
    public static final String       sVALIDATE_CONFIG_COMMAND = "validateConfig";

    private final String                                  fConfigName;          //non-null
    private final String                                  fConfigType;          //non-null
    /**
     * Holds exactly one entry per stage after construction; resetResults replaces every entry, so
     * StageResult objects fetched before a restart no longer reflect the model.
     */
    private final Map<ValidationStage, StageResult>       fStageResults;        //non-null
    private final List<ValidationModelListener>           fListeners = new ArrayList<ValidationModelListener>(); //listeners
    /**
     * Written on the dispatch thread but read by the starter thread and through
     * isCancelledByClient, hence the atomic.
     */
    private AtomicBoolean                                 fStoppedByUser = new AtomicBoolean(false);
    /**
     * Null means "not set", so the getter falls back to DEFAULT_TIMEOUT_SEC.
     */
    private Integer                                       fStageTimeoutSec = null;
    /**
     * True from startValidation until stopValidation or conclusionCleanup; while true,
     * getOverallStatus returns RUNNING without looking at stages.
     */
    private boolean                                       fStarted = false;
    /**
     * Starts at count zero, so a zero-wait check before any run sees MATLAB as available; each
     * start replaces it with a count-one latch.
     */
    private CountDownLatch                                fMLAvailable = new CountDownLatch(0);
    
    /**
     * 15 seconds; StartTimeoutException reports it as the whole number 15.
     */
    private static final long START_TIMEOUT_MILLIS = 15 * 1000;

    /**
     * Constructor.
     *
     * @param configName non-null configuration name
     * @param configType non-null configuration type
     */
    public ValidationModel(String configName,
                           String configType)
    {
        fConfigName      = configName;
        fConfigType      = configType;
        fStageResults    = new HashMap<ValidationStage, StageResult>();

        // Fills the map so getStageStatus and getResult find an entry for every stage value.
        resetResults();
    }

    /**
     * Gets the name of the configuration being validated.
     *
     * @return name of the configuration being validated
     */
    public String getConfigName()
    {
        return fConfigName;
    }

    /**
     * Gets the type of the configuration being validated.
     *
     * @return type of the configuration being validated
     */
    public String getConfigType()
    {
        return fConfigType;
    }

    /**
     * Gets the validation status of the given stage.
     *
     * @param stage validation stage; must be non-null
     * @return the current status of stage
     */
    public ValidationStatus getStageStatus(ValidationStage stage)
    {
        assert stage != null : "stage must be non-null.";
        return fStageResults.get(stage).getStatus();
    }

    /**
     * Gets the overall validation status.
     *
     * @return the overall validation status
     */
    public ValidationStatus getOverallStatus()
    {
        // During an active run the stage states are not consulted at all.
        if (fStarted)
        {
            return ValidationStatus.RUNNING;
        }
        boolean allNotRun = true;
        boolean anySucceeded = false;
        boolean allConcluded = true;
        boolean anySkipped = false;
        // Stages are checked in declaration order and the first STOPPED or terminal failure
        // returns at once, so a terminal failure in FIND_RESOURCE gives FAILED even if a later
        // stage is STOPPED.
        for (ValidationStage stage : ValidationStage.values())
        {
            final StageResult result = fStageResults.get(stage);
            final ValidationStatus status = result.getStatus();
            if (status == ValidationStatus.STOPPED)
            {
                return ValidationStatus.STOPPED;
            }
            if (result.isTerminalFailure())
            {
                return ValidationStatus.FAILED;
            }
            allNotRun = allNotRun && status == ValidationStatus.NOT_RUN;
            anySucceeded = anySucceeded || status == ValidationStatus.SUCCEEDED;
            allConcluded = allConcluded && status.isConcluded();
            anySkipped = anySkipped || status == ValidationStatus.SKIPPED;
        }
        // Example: right after construction every stage is NOT_RUN, so NOT_RUN is returned.
        if (allNotRun)
        {
            return ValidationStatus.NOT_RUN;
        }
        else if (!allConcluded && fStoppedByUser.get())
        {
            // Some stages still pending after a user stop count as a stopped run.
            return ValidationStatus.STOPPED;
        }
        assert allConcluded : "The state should not have been reached.";
        // A skipped stage means the run did not cover every stage: STOPPED if the user asked,
        // otherwise FAILED.
        if (anySkipped)
        {
            return fStoppedByUser.get() ? ValidationStatus.STOPPED : ValidationStatus.FAILED;
        }
        // Non-terminal failures do not prevent success: SUCCEEDED plus a non-terminal FAILED gives
        // SUCCEEDED, while only UNSUPPORTED stages give FAILED.
        return anySucceeded ? ValidationStatus.SUCCEEDED : ValidationStatus.FAILED;
    }

    /**
     * Creates a report header for the status of the current configuration.
     *
     * @return a report header for the status of the current configuration
     */
    public String createReportHeader()
    {
        StringBuffer buf = new StringBuffer();
        buf.append("Validation Results for the configuration ")
           .append("\"").append(getConfigName()).append("\"\n\n\n");
        return buf.toString();
    }

    /**
     * Must be called on the dispatch thread; returns at once, with the MATLAB call made later from
     * a separate thread.
     */
    public void startValidation()
    {
        assert EventQueue.isDispatchThread() : "Must be called from dispatch thread.";
        // Clears any earlier stop before the new run, so the client and the starter thread do not
        // see a stale cancel.
        fStoppedByUser.set(false);
        fStarted = true;
        // Fresh count-one latch for this run; only the empty eval's completion or stopValidation
        // counts it down.
        fMLAvailable = new CountDownLatch(1);
        resetResults();
        // Listeners first see RUNNING with every stage NOT_RUN.
        fireValidationStateChanged();

        //signal availability once MATLAB has evaluated an empty command
        final MatlabMCR mcr = MatlabRefStore.getMatlabRef();
        mcr.eval("", new CompletionObserver()
        {
            public void completed(int exitStatus, Object evalError)
            {
                // Counts down whatever the exit status or eval error, so it signals only that
                // MATLAB reached the eval.
                fMLAvailable.countDown();
            }

        });

        //define feval
        final Object[] args = new Object[] { createValidatorClient(), getConfigName(), getStageTimeoutSec() };

        //results callback
        final MatlabListener listener = new MatlabListener()
        {
            public void matlabEvent(MatlabEvent event)
            {
                // The feval listener's result decides how conclusionCleanup is told the run ended.
                final Object result = event.getResult();
                String errorMessage;
                if (result == null)
                {
                    PackageInfo.LOGGER.log(DistcompLevel.ZERO, "Got a null return value from " + sVALIDATE_CONFIG_COMMAND + ".");
                }
                assert result != null : "Return value from " + sVALIDATE_CONFIG_COMMAND + " must be non-null.";
                PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Received the following validation results " +
                                               "from MATLAB " + result);
                // Any non-String result becomes a generic message, so the run still ends with an
                // error rather than success.
                if (result instanceof String)
                {
                    errorMessage = (String)result;
                }
                else
                {
                    errorMessage = "Received unexpected results from configuration validation.";
                    PackageInfo.LOGGER.log(DistcompLevel.ZERO, "Did not get a String from " +
                                                   sVALIDATE_CONFIG_COMMAND + ".  " +
                                                   "Got: " + result);
                    assert false : sVALIDATE_CONFIG_COMMAND + " must return a String. ";
                }
                // An empty string means no error and passes null; any other text is wrapped in an
                // Exception that may be reported as the cause of an unexpected exit.
                if (errorMessage.length() == 0)
                {
                    PackageInfo.LOGGER.log(DistcompLevel.THREE, sVALIDATE_CONFIG_COMMAND + " returned without any error messages.");
                    conclusionCleanup(null);
                }
                else
                {
                    PackageInfo.LOGGER.log(DistcompLevel.ONE, "Got the following error messages from " +
                               sVALIDATE_CONFIG_COMMAND + ":" + errorMessage);
                    conclusionCleanup(new Exception(errorMessage));
                }

            }
        };

        //run in thread...waits for MATLAB to be available or cancelled
        final Runnable starter = new Runnable()
        {
            public void run()
            {
                try
                {
                    //wait for MATLAB to be available
                    final boolean success = fMLAvailable.await(START_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);

                    //run feval if still allowed
                    if (success)
                    {
                        // Checked after the latch opens, because stopValidation counts the latch
                        // down to release this thread; cleanup is posted since conclusionCleanup
                        // must run on the dispatch thread.
                        if (fStoppedByUser.get())
                        {
                            PackageInfo.LOGGER.log(DistcompLevel.TWO, "Stopped by user before ML execution began.");
                            EventQueue.invokeLater(new Runnable()
                            {
                                public void run()
                                {
                                    conclusionCleanup(null);
                                }
                            });
                        }
                        else
                        {
                            PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Starting feval...");
                            // Requests one output value, delivered to the listener above.
                            mcr.feval(sVALIDATE_CONFIG_COMMAND, args, 1, listener);
                        }
                    }
                    //otherwise, MATLAB wasn't available in time: log and notify
                    else
                    {
                        // The latch stayed above zero for 15 seconds, so the run ends with a
                        // StartTimeoutException and no stage is touched.
                        PackageInfo.LOGGER.log(DistcompLevel.ONE, "Timed-out before ML feval could begin.");
                        EventQueue.invokeLater(new Runnable()
                        {
                            public void run()
                            {
                                conclusionCleanup(new StartTimeoutException());
                            }
                        });
                    }
                }
                catch (InterruptedException e)
                {
                    // Only logged; this thread then posts neither cleanup nor a listener event.
                    PackageInfo.LOGGER.log(DistcompLevel.ONE, "'Wait for ML thread availability' was interrupted.");
                }
            }
        };

        //do the waiting in a separate thread
        new Thread(starter).start();
    }

    /**
     * Must be called on the dispatch thread; a stop with no active run is ignored.
     */
    public void stopValidation()
    {
        assert EventQueue.isDispatchThread() : "Must be called from dispatch thread.";
        if (!fStarted)
        {
            PackageInfo.LOGGER.log(DistcompLevel.THREE, "Ignoring stop request since " + sVALIDATE_CONFIG_COMMAND + " is not running.");
            return;
        }
        fStoppedByUser.set(true);
        // Cleared at once, so getOverallStatus stops reporting RUNNING before MATLAB returns.
        fStarted = false;

        //if ML is available, stop new sessions from starting; otherwise release the waiting starter thread
        try
        {
            // A zero wait only tests whether the count is already zero, without blocking.
            if (fMLAvailable.await(0, TimeUnit.NANOSECONDS))
            {
                PackageInfo.LOGGER.log(DistcompLevel.THREE, "Interrupting by setting sAllowedToStart to false.");
                // The feval may already be running, so new sessions are blocked instead;
                // conclusionCleanup sets the flag back to true.
                SessionFactory.sAllowedToStart.set(false);
            }
            else
            {
                PackageInfo.LOGGER.log(DistcompLevel.THREE, "Interrupting by counting down ML availability.");
                fMLAvailable.countDown();                   //the starter thread then sees the stop request and gives up
            }
        }
        catch (InterruptedException e)
        {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Stop thread interrupted.");
        }
    }

    public void addValidationModelListener(ValidationModelListener listener)
    {
        // Listeners are notified in insertion order; adding the same listener twice makes it
        // receive every event twice.
        fListeners.add(listener);
    }

    public void removeValidationModelListener(ValidationModelListener listener)
    {
        // Removes only the first matching entry.
        fListeners.remove(listener);
    }

    public int getStageTimeoutSec()
    {
        return fStageTimeoutSec != null ? fStageTimeoutSec : DEFAULT_TIMEOUT_SEC;
    }

    public boolean isStageTimeoutSet()
    {
        return fStageTimeoutSec != null;
    }

    /**
     * Zero or negative clears the setting: setStageTimeoutSec(0) makes getStageTimeoutSec return
     * 240 and isStageTimeoutSet return false.
     */
    public void setStageTimeoutSec(int seconds)
    {
        if (seconds > 0)
        {
            fStageTimeoutSec = seconds;
        }
        else
        {
            fStageTimeoutSec = null;
        }
    }

    public StageResult getResult(ValidationStage stage)
    {
        // Returns the live result object for the current run.
        return fStageResults.get(stage);
    }

    /**
     * Called after validation completes to do cleanup.  This performs any stage-related
     * cleanup (if needed) and either fires state changed (for normal completion) or unexpected
     * exit (if something happened to cause an abnormal exit).
     *
     * <p>This method should only be called once, after exiting.
     *
     * @param error an unexpected error that occurred, or null
     */
    private void conclusionCleanup(Exception error)
    {
        assert EventQueue.isDispatchThread() : "Must be on dispatch thread.";
        fStarted = false;
        // Undoes the session block that stopValidation may have set.
        SessionFactory.sAllowedToStart.set(true);

        //unexpected exit...notify and exit
        if (error != null && error instanceof StartTimeoutException)
        {
            // The state change fires before the error notice, so listeners already see a
            // non-running model; stages stay NOT_RUN.
            fireValidationStateChanged();
            fireUnexpectedMatlabError(error);
            return;
        }

        //case: never started...don't do any special cleanup (e.g. don't skip stages)
        if (getOverallStatus() == ValidationStatus.NOT_RUN)
        {
            // Nothing ran, so stages stay NOT_RUN instead of being marked skipped.
            fireValidationStateChanged();
            return;
        }

        //if user requested, mark state appropriately
        boolean  didSomething = false;
        // On a user stop a RUNNING stage becomes STOPPED and a NOT_RUN stage becomes SKIPPED; if
        // every stage had already concluded, the default pass below runs instead.
        if (fStoppedByUser.get())
        {
            for (ValidationStage stage : ValidationStage.values())
            {
                StageResult result = fStageResults.get(stage);
                final ValidationStatus status = result.getStatus();
                if (status == ValidationStatus.RUNNING)
                {
                    result.concludeStopped();
                    didSomething = true;
                }
                else if (!status.isConcluded())
                {
                    result.concludeSkipped();
                    didSomething = true;
                }
            }
            if (didSomething)
            {
                fireValidationStateChanged();
                // Returning here skips the unexpected-exit report, since the stop explains the
                // unfinished stages.
                return;
            }
        }

        //default: mark unclassified errors, skipped stages, and notify model
        boolean anyTerminalFailure = false;
        boolean noneSkipped = true;
        boolean anyUnfinished = false;
        boolean noneStarted = true;
        for (ValidationStage stage : ValidationStage.values())
        {
            StageResult result = fStageResults.get(stage);
            final ValidationStatus status = result.getStatus();
            // A stage never reached is skipped, and that also clears noneSkipped.
            if (status == ValidationStatus.NOT_RUN)
            {
                noneSkipped = false;
                result.concludeSkipped();
            }
            else
            {
                noneStarted = false;
                if (status == ValidationStatus.RUNNING)
                {
                    // A stage still running when the run returned is marked a terminal
                    // unclassified failure with empty texts.
                    result.concludeFailed(new StageFailure(stage, FailureMode.UNCLASSIFIED_ERROR, true, "", "", ""));
                    anyUnfinished = true;
                }
                else if (result.isTerminalFailure())
                {
                    anyTerminalFailure = true;
                }
            }
        }

        //there was an unexpected crash
        if (noneStarted || anyUnfinished || (!anyTerminalFailure && !noneSkipped))
        {
            // Example: FIND_RESOURCE SUCCEEDED, TASK_PARALLEL FAILED non-terminally, later stages
            // skipped here, so no terminal failure plus a skip reports an unexpected exit; the
            // cause may be null.
            fireUnexpectedMatlabError(error);
        }

        fireValidationStateChanged();
    }

    private void resetResults()
    {
        for (ValidationStage stage : ValidationStage.values())
        {
            // New objects are needed because a StageResult only moves forward, and setRunning
            // asserts NOT_RUN.
            fStageResults.put(stage, new StageResult(stage));
        }
    }

    /**
     * Creates a validator client stub for the model.
     *
     * @return a validator client stub for the model
     */
    public ValidatorClient createValidatorClient()
    {
        // The stub's callbacks change stage results through StageResult's synchronized
        // transitions, which assert the order NOT_RUN, RUNNING, concluded, and post listener
        // notification to the dispatch thread.
        return new ValidatorClient()
        {
            public void stageFailed(ValidationStage stage,
                                    boolean terminal,
                                    String cmdLineOut,
                                    FailureMode mode,
                                    String errorReport,
                                    String debugLog)
            {
                final StageFailure failure = new StageFailure(stage, mode, terminal, cmdLineOut, debugLog, errorReport);
                // The map is keyed by the failure's stage, which is the stage passed in.
                fStageResults.get(failure.getStage()).concludeFailed(failure);
                invokeValidationStateChanged();
            }

            public void stageDone(ValidationStage stage,
                                  String cmdLineOut,
                                  String[] hosts,
                                  Object[] labs)
            {
                final StageSuccess success = new StageSuccess(stage, cmdLineOut, hosts, labs);
                fStageResults.get(success.getStage()).concludeSucceeded(success);
                invokeValidationStateChanged();
            }

            public void stageRunning(ValidationStage stage)
            {
                fStageResults.get(stage).setRunning();
                invokeValidationStateChanged();
            }

            public void stageUnsupported(ValidationStage stage)
            {
                fStageResults.get(stage).concludeUnsupported();
                invokeValidationStateChanged();
            }

            public boolean isCancelledByClient()
            {
                // Lets the MATLAB-side validator check for a user stop between steps.
                return fStoppedByUser.get();
            }
        };
    }

    private void fireValidationStateChanged()
    {
        assert EventQueue.isDispatchThread() : "Must be called from the dispatch thread.";
        // Listeners that add or remove listeners during this loop cause a
        // ConcurrentModificationException from the ArrayList iterator.
        for (ValidationModelListener listener : fListeners)
        {
            listener.validationStateChanged(this);
        }
    }

    private void invokeValidationStateChanged()
    {
        // Lets the client callbacks, which may run off the dispatch thread, notify listeners on
        // it.
        EventQueue.invokeLater(new Runnable()
        {
            public void run()
            {
                fireValidationStateChanged();
            }
        });
    }

    private void fireUnexpectedMatlabError(Exception cause)
    {
        assert EventQueue.isDispatchThread() : "Must be called from the dispatch thread.";
        for (ValidationModelListener listener : fListeners)
        {
            // The cause may be null when the run returned without an error message.
            listener.validatorUnexpectedExit(this, cause);
        }
    }

    /**
     * Thrown to signify that configuration validation never started because of issues on
     * the MATLAB side (e.g. it's busy or was closed).
     *
     */
    public static class StartTimeoutException extends FormattableException
    {
        private static final Object START_TIMEOUT_RES = "START_TIMEOUT_RES";
        public StartTimeoutException()
        {
            // Passes no cause, the resource key and the start timeout in seconds, 15000 / 1000 =
            // 15.
            super(null, START_TIMEOUT_RES, (int) (START_TIMEOUT_MILLIS / 1000));
        }
    }
}
