package com.mathworks.toolbox.distcomp.admincenter.testing.infra;

import com.mathworks.toolbox.distcomp.sysadmin.testing.infra.test.Test;
import com.mathworks.toolbox.distcomp.sysadmin.testing.infra.test.Uncancellable;
import com.mathworks.toolbox.distcomp.sysadmin.testing.infra.util.AlreadyInUseException;
import com.mathworks.toolbox.distcomp.sysadmin.testing.infra.util.UnresolvableDependencyException;
import com.mathworks.toolbox.distcomp.sysadmin.testing.shared.TestCategory;
import com.mathworks.toolbox.distcomp.sysadmin.testing.shared.TestingToken;
import com.mathworks.toolbox.distcomp.logging.DistcompLevel;

import java.util.Collection;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;

/**
 * Further abstracted executor that handles Tests specifically.
 */
class TestExecutor implements TestingToken {

    /**
     * Static, so only one TestExecutor can be active at a time across all instances. Construction
     * sets the flag and checkAndCleanup clears it once every test has finished or been skipped.
     */
    private static AtomicBoolean alreadyInUse = new AtomicBoolean();

    private final int DEFAULT_CHECK_THREAD_POOLSIZE = 1;
    private final int DEFAULT_TEST_THREAD_POOLSIZE = 16;
    /**
     * Delay before a test that is not yet ready is checked again.
     */
    private final int DEFAULT_RESUBMISSION_DELAY_MILLIS = 500;

    private CompletionObserver fCallback = null;

    private ScheduledExecutorService fCheckExecutor = null;
    private ExecutorService fTestExecutor = null;
    private Collection<Test> fTestCollection;

    private boolean fIsCancelled = false;
    /**
     * Number of submitted tests that have not yet finished or been skipped. Zero means done.
     */
    private AtomicInteger fNumActiveTests = null;

    /**
     * Constructs a TestExecutor with a thread pool size of 16 for test threads.
     *
     * @param observer Object to get callback when tests are complete.
     * @throws AlreadyInUseException if already in use.
     */
    public TestExecutor(CompletionObserver observer)
            throws AlreadyInUseException {
        this.initialize(observer, DEFAULT_CHECK_THREAD_POOLSIZE,
                DEFAULT_TEST_THREAD_POOLSIZE);
    }

    /**
     * Constructs a TestExecutor.
     *
     * @param observer         Object to get callback when tests are complete.
     * @param checkPoolSize    The number of threads in the check executor.
     * @param poolSize         The number of threads in the test executor.
     * @throws AlreadyInUseException if already in use.
     */
    public TestExecutor(CompletionObserver observer, int checkPoolSize,
            int poolSize) throws AlreadyInUseException {
        this.initialize(observer, checkPoolSize, poolSize);
    }

    /**
     * Cancel running tests. Tests that do not run due to this will be Skipped.
     */
    public synchronized void cancel() {
        // Cancelling only sets the flag. The thread pools are shut down later, by checkAndCleanup,
        // once the count reaches zero.
        if (isDone() || isCancelled()) {
            log(DistcompLevel.TWO, "Ignoring cancel command (already done or " +
                    "cancelled).");
        } else {
            log(DistcompLevel.TWO, "Received cancel command. Shutting down.");
            fIsCancelled = true;
        }
    }

    /** @inheritDoc */
    public synchronized boolean isCancelled() {
        return fIsCancelled;
    }

    /** @inheritDoc */
    public boolean isDone() {
        // Requires submit first. With assertions off, the count is still zero before submit, so
        // this returns true.
        assert fTestCollection != null : "No tests have been submitted yet.";
        return allActiveTestsFinished();
    }

    /** @inheritDoc */
    public HashMap<TestCategory, Integer> getExpectedResultCounts() {
        // Counts tests per category. For example, tests in categories A, A and B give {A=2, B=1}.
        // Iterating a null collection throws NullPointerException, so submit must come first.
        HashMap<TestCategory, Integer> categoryMap =
                new HashMap<TestCategory, Integer>();
        Integer count;

        for (Test t : fTestCollection) {
            count = categoryMap.get(t.getTestCategory());
            if (count == null) {
                count = 0;
            }
            categoryMap.put(t.getTestCategory(), ++count);
        }

        return categoryMap;
    }

    /**
     * Submits a Collection of Test objects for execution. Call this method once
     * to initiate execution.
     *
     * @param testCollection Collection of Test objects to be executed.
     * @throws AlreadyInUseException If the Collection of Tests has already been
     *                               submitted.
     */
    void submit(Collection<Test> testCollection)
            throws AlreadyInUseException {
        // Only one submit per executor.
        if (fTestCollection != null) {
            throw new AlreadyInUseException("Tests already submitted");
        }
        fTestCollection = testCollection;
        // The count is raised for every test before any check is scheduled. Otherwise an early
        // test could bring it to zero and shut down the pools while later tests are still being
        // submitted. With an empty collection no runnable is scheduled, so checkAndCleanup is
        // called here directly.
        incrementActiveTests(testCollection.size());
        if (testCollection.isEmpty()) {
            checkAndCleanup();
        }

        for (Test test : testCollection) {
            log(DistcompLevel.SIX, "received for execution: " + test);
            test.setFuture(fCheckExecutor.submit(createCheckRunnable(test)));
        }
    }

    /**
     * Initializes class
     *
     * @param observer      Object to get callback when tests are complete.
     * @param checkPoolSize The number of threads for check executor
     * @param poolSize      The number of threads for test executor
     * @throws AlreadyInUseException if already in use
     */
    private void initialize(CompletionObserver observer, int checkPoolSize,
            int poolSize) throws AlreadyInUseException {
        // Compare-and-set, so two concurrent constructors cannot both claim the executor. On
        // failure no thread pools are created.
        boolean wasSet = alreadyInUse.compareAndSet(false, true);
        if (!wasSet) {
            throw new AlreadyInUseException("TestExecutor is already in use");
        }

        fCallback = observer;

        fCheckExecutor = Executors.newScheduledThreadPool(checkPoolSize);
        fTestExecutor = Executors.newFixedThreadPool(poolSize);

        fNumActiveTests = new AtomicInteger(0);
    }

    /**
     * Generates a Runnable that asks Test if it is ready.
     *
     * @param test Test to invoke method on.
     * @return Runnable
     */
    private Runnable createCheckRunnable(final Test test) {
        return new Runnable() {
            public void run() {
                log(DistcompLevel.FIVE, "check if ready: " + test);
                // Uncancellable tests keep going through readiness checks after cancel.
                if (isCancelled() && !(test instanceof Uncancellable)) { 
                    test.skip("test suite is being shut down.");
                    decrementActiveTests();
                    checkAndCleanup();
                    return;
                }

                try {
                    // A test that is not ready is rescheduled every 500 ms. The shown code places
                    // no limit on the number of checks.
                    if (test.isReadyToRun()) {
                        fTestExecutor.submit(createTestRunnable(test));
                    } else {
                        // Not ready yet: re-check later instead of blocking a
                        // thread of the check thread pool.

                        // resubmit to check thread pool
                        fCheckExecutor.schedule(createCheckRunnable(test),
                                DEFAULT_RESUBMISSION_DELAY_MILLIS,
                                TimeUnit.MILLISECONDS);
                    }
                } catch (Throwable t) {
                    // A test that fails its readiness check never reaches the test pool. It has to
                    // be skipped and counted as finished here, or the count would never reach
                    // zero.
                    String reason;

                    if (t instanceof UnresolvableDependencyException) {
                        reason = "skipped by TestExecutor due to " +
                            "unresolvable dependencies (" + t + ")";
                    } else {
                        reason = "skipped by TestExecutor before running (" +
                            t + ")";
                    }

                    log(DistcompLevel.TWO, reason + ": " + test);
                    test.skip(reason);
                    decrementActiveTests();
                    checkAndCleanup();
                }
            }
        };
    }

    /**
     * Generates a Runnable that executes the Test.
     *
     * @param test Test to invoke method on.
     * @return Runnable
     */
    private Runnable createTestRunnable(final Test test) {
        return new Runnable() {
            public void run() {
                log(DistcompLevel.FOUR, "starting " + test);
                try {
                    test.sendAndRun();
                } catch (Throwable t) {
                    String reason;

                    if (t instanceof UnresolvableDependencyException) {
                        reason = "skipped by TestExecutor due to unresolved " +
                            "dependencies (" + t + ")";
                    } else {
                        reason = "skipped by TestExecutor after aborting (" +
                            t + ")";
                    }

                    log(DistcompLevel.TWO, reason + ": " + test);
                    test.skip(reason);
                }

                // Reached after both success and failure, so each test that started running lowers
                // the count exactly once.
                decrementActiveTests();
                checkAndCleanup();
            }
        };
    }

    /**
     * Cleans up after submitting tests.
     */
    private synchronized void checkAndCleanup() {
        // Shutdown lets running tasks complete and rejects new submissions.
        if (isDone() && !fCheckExecutor.isShutdown()) {
            log(DistcompLevel.TWO, "shutting down");
            fCheckExecutor.shutdown();
            fTestExecutor.shutdown();
            // The flag is freed before the observer is notified, so the observer can create a new
            // TestExecutor at once.
            alreadyInUse.set(false);
            fCallback.allComplete();
        }
    }

    /**
     * Increment the number of active tests
     */
    private void incrementActiveTests(int numActive) {
        fNumActiveTests.addAndGet(numActive);
    }

    /**
     * Decrement the number of active tests
     */
    private void decrementActiveTests() {
        fNumActiveTests.decrementAndGet();
    }

    /**
     * Checks if all active tests have finished running.
     *
     * @return True if all active tests are finished, false otherwise.
     */
    private boolean allActiveTestsFinished() {
        return fNumActiveTests.get() == 0;
    }

    /**
     * Logs a message using the LOGGER object.
     *
     * @param level Level of message.
     * @param msg String to log
     */
    private void log(Level level, String msg) {
        PackageInfo.LOGGER.log(level, "TestExecutor: " + msg);
    }

    /**
     * Returns a Collection of Test objects associated with this
     * instantiation of the TestExecutor class.
     * @return Collection of Test objects.
     */
    Collection<Test> getTestCollection() {
        return fTestCollection;
    }
}
