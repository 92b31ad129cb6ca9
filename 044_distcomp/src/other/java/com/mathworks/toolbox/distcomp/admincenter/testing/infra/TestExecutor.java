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
 * TestExecutor runs a collection of {@link Test}s. The class receives the
 * collection through its {@link #submit(Collection)} method, and runs each
 * test on a thread pool once it is determined to be ready for execution.
 *
 * The method {@link #isDone()} indicates whether all of the tests submitted
 * to a TestExecutor have either finished or been skipped, thus returning true
 * only when there are no tests still active.
 *
 * Upon receipt of a new Test collection, the TestExecutor repeatedly calls the
 * {@link Test#isReadyToRun()} method of the received tests on a scheduled
 * thread pool. Once a Test returns true from this call, its execution is
 * wrapped in a Runnable instance, which is submitted to a second thread pool.
 * The TestExecutor maintains a counter of the number of tests which remain
 * active (i.e. tests which have not yet finished running).
 *
 * To cancel testing, the {@link #cancel()} method should be invoked. This
 * method raises an internal `cancelled` flag, which causes tests that are
 * still waiting to run to be skipped, unless they are {@link Uncancellable}.
 *
 * When the TestExecutor has finished running all submitted tests, it invokes a
 * call-back supplied at construction time.
 *
 * A Collection of tests can be submitted only once per TestExecutor object,
 * and only one TestExecutor can be in use at a time.
 */
class TestExecutor implements TestingToken {

    /** A flag indicating whether a TestExecutor is currently in use */
    private static AtomicBoolean alreadyInUse = new AtomicBoolean();

    /** Default args. */
    private final int DEFAULT_CHECK_THREAD_POOLSIZE = 1;
    /**
     * The check pool only polls readiness, so one thread is enough; the test pool caps how many
     * tests run at once.
     */
    private final int DEFAULT_TEST_THREAD_POOLSIZE = 16;
    /**
     * Delay before a test that is not yet ready is checked again, e.g. a test waiting on another
     * test is polled every 500 ms until ready or failed.
     */
    private final int DEFAULT_RESUBMISSION_DELAY_MILLIS = 500;

    private CompletionObserver fCallback = null;
    private ScheduledExecutorService fCheckExecutor = null;
    private boolean fIsCancelled = false;
    /**
     * Number of submitted tests that have neither finished nor been skipped. It starts at 0, so
     * isDone is true before submit when assertions are off. Cleanup runs when it drops back to 0.
     */
    private AtomicInteger fNumActiveTests = null;
    private Collection<Test> fTestCollection;
    private ExecutorService fTestExecutor = null;


    /**
     * Instantiate a new TestExecutor with the given callback.
     *
     * @throws AlreadyInUseException if a TestExecutor is already in use
     *
     * @param callback the call-back object to invoke upon completion of all
     *                 tests
     */
    public TestExecutor(CompletionObserver callback) throws
            AlreadyInUseException {
        this.initialize(callback, DEFAULT_CHECK_THREAD_POOLSIZE,
                        DEFAULT_TEST_THREAD_POOLSIZE);
    }


    /**
     * Instantiate a new TestExecutor with the given callback and thread pool
     * sizes.
     *
     * @throws AlreadyInUseException if a TestExecutor is already in use
     *
     * @param callback the call-back object to invoke upon completion of all
     *            tests
     *
     * @param checkPoolSize the check thread pool size
     * @param testPoolSize the test thread pool size
     */
    public TestExecutor(CompletionObserver callback, int checkPoolSize,
                        int testPoolSize) throws AlreadyInUseException {
        this.initialize(callback, checkPoolSize, testPoolSize);
    }


    /** {@inheritDoc} */
    @Override
    public synchronized void cancel() {
        // Cancelling only raises the flag. It does not stop running tests or shut the pools down,
        // so completion is still reported through the callback.
        if (this.isDone() || this.isCancelled()) {
            this.log(DistcompLevel.TWO,
                     "Ignoring cancel command (already done or cancelled).");
        } else {
            this.log(DistcompLevel.TWO,
                     "Received cancel command. Shutting down.");
            this.fIsCancelled = true;
        }
    }


    /** {@inheritDoc} */
    @Override
    public synchronized boolean isCancelled() {
        return this.fIsCancelled;
    }


    /** {@inheritDoc} */
    @Override
    public boolean isDone() {
        // This assertion is checked only when assertions are enabled.
        assert this.fTestCollection != null : "No tests have been submitted yet.";
        return this.allActiveTestsFinished();
    }


    /** {@inheritDoc} */
    @Override
    public HashMap<TestCategory, Integer> getExpectedResultCounts() {
        // Counts tests per category, e.g. two tests of category A and one of B give {A=2, B=1}.
        // Iterating before submit throws NullPointerException.
        final HashMap<TestCategory, Integer> m =
                new HashMap<TestCategory, Integer>();

        for (final Test t : this.fTestCollection) {
            Integer i = m.get(t.getTestCategory());
            if (i == null)
                i = 0;
            m.put(t.getTestCategory(), i + 1);
        }

        return m;
    }


    /**
     * Submit a Collection of Tests to the TestExecutor for execution. A
     * readiness check is immediately scheduled for each Test.
     *
     * @param tests a Collection of Tests to be run
     *
     * @throws AlreadyInUseException if tests have already been submitted to
     *                               this particular TestExecutor
     */
    void submit(Collection<Test> tests) throws AlreadyInUseException {
        // A TestExecutor accepts one collection only. The reference is kept as given, and
        // getTestCollection returns that same collection.
        if (this.fTestCollection != null)
            throw new AlreadyInUseException("Tests already submitted");

        this.fTestCollection = tests;
        // The counter is raised by the full size before any check is scheduled. Otherwise a test
        // that finishes fast could bring it to 0 while others are still unscheduled, and cleanup
        // would shut the pools early.
        this.incrementActiveTests(tests.size());
        // With an empty collection no check is scheduled, so cleanup is called here directly.
        if (tests.isEmpty()) {
            this.checkAndCleanup();
        }

        for (final Test test : tests) {

            this.log(DistcompLevel.SIX, "received for execution: " + test);

            // Only the first check's future is stored on the test. Rescheduled checks are not
            // recorded.
            test.setFuture(this.fCheckExecutor.submit(createCheckRunnable(test)));
        }
    }


    /** Initialize fields from constructor arguments. */
    private void initialize(CompletionObserver callback, int checkPoolSize,
                            int runPoolSize) throws AlreadyInUseException {
        // The static flag allows one live TestExecutor per class loader. It is claimed before the
        // pools are created, so a rejected constructor starts no threads. It is released only in
        // checkAndCleanup.
        if (!TestExecutor.alreadyInUse.compareAndSet(false, true)) {
            throw new AlreadyInUseException(
                "TestExecutor is already in use");
        }
        this.fCallback = callback;
        this.fCheckExecutor = Executors.newScheduledThreadPool(checkPoolSize);
        this.fTestExecutor = Executors.newFixedThreadPool(runPoolSize);
        this.fNumActiveTests = new AtomicInteger(0);
    }


    /**
     * Create a Runnable instance to check if a test is ready to run and, if
     * so, to submit another runnable to actually run it.
     *
     * @return a Runnable that checks if a test is ready
     */
    private Runnable createCheckRunnable(final Test test) {
        // A check never decrements the counter when it hands the test to the test pool; the test
        // runnable does that. A check that is not ready schedules a fresh check instead of
        // repeating itself.
        return new Runnable() {

            @Override
            public void run() {

                TestExecutor.this.log(DistcompLevel.FIVE, "check if ready: " +
                                      test);

                /*
                 * Unless the test is marked as {@link Uncancellable}, check
                 * whether testing is cancelled before continuing and skip if so.
                 */
                if (TestExecutor.this.isCancelled() &&
                    !(test instanceof Uncancellable)) {
                    // Uncancellable tests are still polled and run after cancel.
                    test.skip("test suite is being shut down.");
                    TestExecutor.this.decrementActiveTests();
                    TestExecutor.this.checkAndCleanup();
                    return;
                }

                try {
                    // An exception from isReadyToRun counts as the test being finished, via the
                    // catch below.
                    if (test.isReadyToRun()) {

                        /* If ready, the test will start running. */
                        TestExecutor.this.log(DistcompLevel.FIVE,
                                      "The test " + test + "has been " +
                                      "submitted to run.");

                        // If the test pool rejects the task, for example after shutdown, the catch
                        // below skips the test and still decrements the counter.
                        TestExecutor.this.fTestExecutor
                                .submit(TestExecutor.this.createTestRunnable(test));
                    } else {

                        /* Otherwise continue to reschedule another check */
                        TestExecutor.this.fCheckExecutor.schedule(
                            TestExecutor.this.createCheckRunnable(test),
                            TestExecutor.this.DEFAULT_RESUBMISSION_DELAY_MILLIS,
                            TimeUnit.MILLISECONDS);
                    }
                } catch (Throwable t) {

                    final String msg;

                    if (t instanceof UnresolvableDependencyException) {
                        msg =
                            "skipped by TestExecutor due to unresolvable " +
                            "dependencies (" + t + ")";
                    } else {
                        msg =
                            "skipped by TestExecutor before running (" + t +
                            ")";
                    }

                    TestExecutor.this.log(DistcompLevel.TWO, msg + ": " + test);
                    test.skip(msg);
                    // The counter must drop before checkAndCleanup, or the last skipped test would
                    // never trigger completion.
                    TestExecutor.this.decrementActiveTests();
                    TestExecutor.this.checkAndCleanup();
                }
            }
        };
    }


    /**
     * Create a Runnable that runs a Test and skips it if running fails.
     *
     * @return a Runnable that runs the Test
     */
    private Runnable createTestRunnable(final Test test) {
        return new Runnable() {

            @Override
            public void run() {
                TestExecutor.this.log(DistcompLevel.FOUR, "starting " + test);
                try {
                    // Every Throwable is caught so the decrement below always runs. One failing
                    // test cannot hold the executor open.
                    test.sendAndRun();
                } catch (Throwable t) {
                    final String msg;

                    if (t instanceof UnresolvableDependencyException) {
                        msg =
                            "skipped by TestExecutor due to unresolved " +
                            "dependencies (" + t + ")";
                    } else {
                        msg =
                            "skipped by TestExecutor after aborting (" + t +
                            ")";
                    }
                    TestExecutor.this.log(DistcompLevel.TWO, msg + ": " + test);
                    test.skip(msg);
                }

                // This runs after both success and failure, exactly once per test run.
                TestExecutor.this.decrementActiveTests();
                TestExecutor.this.checkAndCleanup();
            }
        };
    }


    /**
     * Check if all tests have finished and, if so, shut down both executors,
     * release the in-use flag and notify the callback.
     */
    private synchronized void checkAndCleanup() {
        // Pool shutdown lets tasks already queued finish but rejects new ones.
        if (this.isDone() && !this.fCheckExecutor.isShutdown()) {
            this.log(DistcompLevel.TWO, "shutting down");
            this.fCheckExecutor.shutdown();
            this.fTestExecutor.shutdown();
            // The in-use flag is released before the callback, so the callback may construct a new
            // TestExecutor.
            alreadyInUse.set(false);
            this.fCallback.allComplete();
        }
    }


    /** Atomically increment the active test counter by the given number. */
    private void incrementActiveTests(int numToAdd) {
        this.fNumActiveTests.addAndGet(numToAdd);
    }


    /** Atomically decrement the active test counter. */
    private void decrementActiveTests() {
        this.fNumActiveTests.decrementAndGet();
    }


    /** Use the test counter to determine whether all tests have finished. */
    private boolean allActiveTestsFinished() {
        final boolean result = this.fNumActiveTests.get() == 0;
        return result;
    }


    /** Log a message (delegating to the PackageInfo logger). */
    private void log(Level level, String msg) {
        PackageInfo.LOGGER.log(level, "TestExecutor: " + msg);
    }


    /** Gets the test collection. */
    Collection<Test> getTestCollection() { return fTestCollection; }
}
