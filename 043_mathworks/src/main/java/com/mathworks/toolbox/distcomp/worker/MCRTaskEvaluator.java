/*
 * Runs tasks in the MATLAB session this process holds, so that a session runs a second task only
 * when restart is not allowed for it. When a later task may restart, its details are saved into
 * the persisted worker configuration and MATLAB termination is scheduled. The next process's
 * constructor reads that saved task, clears it and hands it back to the worker, which runs it as
 * that session's first task. The fJustStarted, fBusy and fIsRestarting flags decide whether work
 * is accepted, and taskFinished clears fBusy after each evaluation.
 */
package com.mathworks.toolbox.distcomp.worker;

import com.mathworks.jmi.MatlabMCR;
import com.mathworks.toolbox.distcomp.jobmanager.JobManagerProxy;
import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.nativedmatlab.NativeMethods;
import com.mathworks.toolbox.distcomp.service.PersistenceDirException;
import com.mathworks.toolbox.distcomp.test.TwoWayCommTester;
import com.mathworks.toolbox.distcomp.util.MatlabRefStore;
import com.mathworks.toolbox.distcomp.workunit.JobAndTaskIdentifier;

import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MCRTaskEvaluator implements TaskEvaluator {
    
    /**
     * Placeholder written over a stored restart entry once it is taken, built from a default
     * identifier, job type -1 and log level 0.
     */
    private static final JobAndTaskInfoForRestart EMPTY_RESTART_INFO =
        new JobAndTaskInfoForRestart(new JobAndTaskIdentifier(), -1, 0);

    private MatlabMCR fMatlab;
    private WorkerImpl fWorkerImpl;
    /**
     * True until the first task passes through evaluateTask; that task runs in place and is
     * flagged to MATLAB as the first.
     */
    private boolean fJustStarted = false;
    /**
     * Set only by restart and never cleared here, so later restart requests are ignored and
     * canEvaluateTask stays false for the rest of the process.
     */
    private boolean fIsRestarting = false;
    /**
     * Starts true so canEvaluateTask refuses work until the constructor has finished recovering
     * any stored task.
     */
    private boolean fBusy = true;
    private PersistentWorkerConfiguration fWorkerConfig;

    public MCRTaskEvaluator(WorkerImpl workerImpl,
                            PersistentWorkerConfiguration workerConfig) 
            throws PersistenceDirException, 
                   TaskExecutionException,
                   NoMATLABReferenceException {

        fWorkerImpl = workerImpl;
        fWorkerConfig = workerConfig;
        fJustStarted = true;
        // Without a MATLAB reference no task can be evaluated, so construction fails instead.
        fMatlab = MatlabRefStore.getMatlabRef();
        if (fMatlab == null) {
            throw new NoMATLABReferenceException();
        }
        // Recovery happens while fBusy is still true and fJustStarted is set, so a recovered task
        // reaching evaluateTask runs in this session rather than causing another restart.
        recoverStoredTask();
        fBusy = false;
    }

    public boolean testTwoWayDataStoreCommunication(final JobManagerProxy proxy) {
        return TwoWayCommTester.testTwoWayDataStoreCommunication(proxy);
    }

    /**
     * Looks in the persisted configuration for a task saved before a restart and, if its
     * identifier is valid, clears the saved entry and then hands the task with its job type and
     * log level to the worker.
     */
    private void recoverStoredTask() 
            throws PersistenceDirException,
                   TaskExecutionException {
        
        PackageInfo.LOGGER.log(DistcompLevel.SIX,
                               "Looking for stored task to recover");
        
        JobAndTaskInfoForRestart jobAndTaskInfoForRestart = 
                fWorkerConfig.getJobAndTaskInfoForRestart();
        if (jobAndTaskInfoForRestart != null) {
            JobAndTaskIdentifier jobAndTaskIdentifier = 
                    jobAndTaskInfoForRestart.getJobAndTaskIdentifier();      
            if (jobAndTaskIdentifier.areValid()) {
                // Cleared before the task runs, so a later start of the process does not find and
                // run the same task again.
                fWorkerConfig.setJobAndTaskInfoForRestart(EMPTY_RESTART_INFO);
                int jobMLType = jobAndTaskInfoForRestart.getJobMLType();
                int taskLogLevel = jobAndTaskInfoForRestart.getTaskLogLevel();
                PackageInfo.LOGGER.log(DistcompLevel.TWO, 
                                       "Running recovered task");
                fWorkerImpl.runRecoveredTask(this, jobAndTaskIdentifier, 
                                             jobMLType, taskLogLevel);
            }
        }
        
    }

    public void evaluateTask(JobManagerProxy jobManagerInterface,
                             WorkerProxy workerInterface,
                             JobAndTaskIdentifier jobAndTaskIdentifier,
                             int mcrJobType, 
                             boolean errorIfNoWorkUnits,
                             boolean restartAllowed,
                             Logger taskLogger, int taskLogLevel) 
                    throws TaskExecutionException {

        fBusy = true;
        
        // Example: the first call after construction has fJustStarted true and runs here; a second
        // call with restartAllowed true is deferred to a fresh process, while with restartAllowed
        // false it runs here with firstTask false.
        boolean restartNeeded = (!fJustStarted && restartAllowed);
        if (restartNeeded) {
            PackageInfo.LOGGER.log(DistcompLevel.TWO, "Restart is required");
            try {
                // The task is persisted before the restart is scheduled so the next process's
                // constructor can find it; if saving fails the task is reported as failed and no
                // restart is scheduled.
                fWorkerConfig.setJobAndTaskInfoForRestart(
                        new JobAndTaskInfoForRestart(jobAndTaskIdentifier,
                                                     mcrJobType, taskLogLevel));
            } catch (PersistenceDirException e) {
                throw new TaskExecutionException(e);
            }
            restart("Restarting worker prior to task execution.");
            // Returns without evaluating and without clearing fBusy, so this evaluator takes no
            // more work.
            return;
        }

        boolean firstTask = fJustStarted;
        fJustStarted = false;
        
        MessageHandlerProvider messageHandlerProvider = 
            new MessageHandlerProvider(taskLogger);
        // Arguments are positional: the proxies, the identifier, then the boxed job type and
        // flags, then the message handler provider.
        fMatlab.fevalConsoleOutput("distcomp_evaluate_task", 
                                   new Object[]{jobManagerInterface,
                                                workerInterface, 
                                                jobAndTaskIdentifier, 
                                                Integer.valueOf(mcrJobType), 
                                                Boolean.valueOf(errorIfNoWorkUnits), 
                                                Boolean.valueOf(firstTask),
                                                messageHandlerProvider });
    }

    /**
     * Cancellation is handled by restarting the whole worker; the identifier is not used.
     */
    public void cancelTask(final JobAndTaskIdentifier jobAndTaskIdentifier) {
        final String reason = "Restarting worker due to task cancellation.";
        PackageInfo.LOGGER.log(DistcompLevel.FOUR, reason);
        restart(reason);
    }

    public void taskFinished() {
        // Clears the busy flag so canEvaluateTask accepts work again, unless a restart is under
        // way.
        fBusy = false;
    }

    public boolean canEvaluateTask() {
        return (!fBusy) && (!fIsRestarting);
    }

    /**
     * Calls prepareForRestart on the worker at once, then terminates MATLAB from a timer after a
     * fifth of the configured maximum wait. Example: a maximum wait of 10000 ms gives a 2000 ms
     * delay, and terminateMATLAB still receives 10000 ms.
     */
    public void restart(final String reason) {

        // Repeated calls, such as a cancel while a restart is pending, return here so only one
        // shutdown is scheduled.
        if (fIsRestarting) {
            return;
        }
        fIsRestarting = true;
        fWorkerImpl.prepareForRestart();
        
        final long maxWaitBeforeShutdownMillis = 
                fWorkerConfig.getMaxWaitBeforeShutdownMillis();

        // Schedule the worker shutdown.
        final long shutdownDelayMillis = 
                (long)(maxWaitBeforeShutdownMillis * 0.2);
        // A Timer created this way runs its task on its own non-daemon thread.
        final Timer timer = new Timer();
        PackageInfo.LOGGER.log(DistcompLevel.FOUR, 
                               "Scheduling worker shutdown because: " + 
                               reason);
        timer.schedule(new TimerTask() {
            public void run() {
                PackageInfo.LOGGER.log(DistcompLevel.FOUR, 
                                       "Shutdown thread about to terminate MATLAB");
                NativeMethods.terminateMATLAB(reason, 
                                              maxWaitBeforeShutdownMillis);
            }
        }, shutdownDelayMillis);
    }
    
    /**
     * Wraps a MessageHandler that maps each integer level to a Level through DistcompLevel and
     * writes the message to the task logger; an instance is passed as the last argument to the
     * MATLAB task function.
     */
    private static class MessageHandlerProvider {
        
        private final MessageHandler fMessageHandler;
        
        MessageHandlerProvider(final Logger theLogger) {
            fMessageHandler = new MessageHandler() {
                public void handleMessage(final String message, 
                                          final int levelValue) {
                    final Level levelFromValue = 
                        DistcompLevel.getLevelFromValue(levelValue);
                    theLogger.log(levelFromValue, message);
                }
            };
        }
        
        public MessageHandler getMessageHandler() {
            return fMessageHandler;
        }
    }

}
