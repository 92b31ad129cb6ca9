/*
 * Ends an installer session once and lets other threads block until that shutdown has finished.
 * exit() runs under the object's lock: it marks the session as exiting, closes the UI, records the
 * end time and exit status for usage data and logs the status. It then starts a new thread that
 * shuts down the executor service, transmits the usage data, closes the log and releases the
 * latch. waitFor() blocks on that latch and returns the stored status, which
 * AbstractLauncher.waitForExitCode relies on.
 */
package com.mathworks.wizard;

import com.google.inject.Inject;
import com.mathworks.install.udc.UdcUtil;
import com.mathworks.install.udc.UsageDataCollector;
import com.mathworks.install.udc.UsageDataCollectorKey;
import com.mathworks.instutil.ExecutorServiceManager;
import com.mathworks.instutil.logging.AppLogger;
import com.mathworks.wizard.ui.WizardUI;

import java.util.Date;
import java.util.concurrent.CountDownLatch;

final class BlockingExitHandler implements ExitHandler {

    private final CountDownLatch exitLatch;
    private final ExecutorServiceManager executorServiceManager;
    private final WizardUI ui;
    private final ExitStrategy exitStrategy;
    private final UsageDataCollector usageDataCollector;
    private final AppLogger appLogger;

    /**
     * Set on the first exit() call and never cleared, so a handler instance ends a session at most
     * once.
     */
    private boolean exitStarted;
    private ExitStatus exitStatus;

    @Inject
    BlockingExitHandler(final ExecutorServiceManager executorServiceManager,
                        final WizardUI ui,
                        final AppLogger appLogger,
                        final ExitStrategy exitStrategy,
                        final UsageDataCollector usageDataCollector) {
        this.executorServiceManager = executorServiceManager;
        this.usageDataCollector = usageDataCollector;
        this.ui = ui;
        this.exitStrategy = exitStrategy;
        // A count of one, so the single countDown in the exit thread releases every caller waiting
        // in waitFor().
        exitLatch = new CountDownLatch(1);
        this.appLogger = appLogger;
    }

    @Override
    public synchronized void exit(final ExitStatus exitStatus) {

        // Do not execute this method again if it's already run once.
        if (exitStarted) {
            return;
        }
        exitStarted = true;
        this.exitStatus = exitStatus;

        ui.closeAndDispose();

        // Runs before the exit thread starts, so the end time, exit status and session key are all
        // recorded before transmitData() is called on that thread.
        prepareUsageData();

        appLogger.logMsg("Exiting with status " + Integer.toString(this.exitStatus.getExitCode()));

        final Runnable exitRunnable = new Runnable(){
            @Override
            public void run() {
                final String endMessage;
                // Only SUCCESS takes the normal shutdown; every other status uses the failure
                // variant.
                if (BlockingExitHandler.this.exitStatus == ExitStatus.SUCCESS) {
                    executorServiceManager.shutdownAndAwaitTermination();
                    endMessage = "End - Successful.";
                } else {
                    executorServiceManager.shutdownAndAwaitTerminationWhenFailed();
                    endMessage = "End - Unsuccessful.";
                }
                usageDataCollector.transmitData();
                appLogger.logMsg(endMessage);
                appLogger.close();
                // The latch is released before exitStrategy.exit runs, so waitFor() can return the
                // status even if the strategy blocks or ends the process.
                exitLatch.countDown();

                exitStrategy.exit(BlockingExitHandler.this.exitStatus);
            }
        };

        // Run the shutdown steps asynchronously on a separate thread.
        final Thread exitThread = new Thread(exitRunnable);
        exitThread.start();
    }

    private void prepareUsageData() {
        usageDataCollector.addData(UsageDataCollectorKey.SESSION_DATA_END_TIME, new Date());

        usageDataCollector.addData(UsageDataCollectorKey.USAGE_DATA_EXIT_STATUS, exitStatus.getExitCode());
        usageDataCollector.addData(UsageDataCollectorKey.SESSION_DATA_SESSION_SUCCESSFUL, exitStatus == ExitStatus.SUCCESS);

        final String sessionKey = UdcUtil.getInstance().getSessionKey();
        usageDataCollector.prepareDataForTransmission(sessionKey);
    }

    /**
     * If the waiting thread is interrupted, returns CANCELLED instead of the recorded status.
     */
    @Override
    public ExitStatus waitFor() {
        try {
            exitLatch.await();
            return exitStatus;
        } catch (InterruptedException e) {
            return ExitStatus.CANCELLED;
        }
    }
}
