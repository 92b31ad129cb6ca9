package com.mathworks.toolbox.distcomp.admincenter.testing.infra;

import com.mathworks.toolbox.distcomp.sysadmin.testing.infra.test.Test;
import com.mathworks.toolbox.distcomp.sysadmin.testing.infra.test.Uncancellable;
import com.mathworks.toolbox.distcomp.sysadmin.testing.infra.util.AlreadyInUseException;
import com.mathworks.toolbox.distcomp.sysadmin.testing.infra.util.UnresolvableDependencyException;
import com.mathworks.toolbox.distcomp.sysadmin.testing.shared.TestCategory;
import com.mathworks.toolbox.distcomp.sysadmin.testing.shared.TestingToken;
import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.util.concurrent.NamedThreadFactory;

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
 * Executes a set of tests to examine a cluster. Prepares all tests
 * for asynchronous execution and performs callbacks to report completion.
 * Tests are not complete until all asynchronous executions have
 * finished for all tests.
 */
class TestExecutor implements TestingToken {
    /** Class can only be used by one TestingRun at a time (even though
     * multiple tasks execute at one time).
     */
    private static AtomicBoolean alreadyInUse = new AtomicBoolean();

    /** The default size of the thread pool responsible for determining if
     * each test is ready to run.
     */
    private final int DEFAULT_CHECK_THREAD_POOLSIZE = 1;
    
    /** The default size of the thread pool responsible for actually running
     * the tests.
     */
    private final int DEFAULT_TEST_THREAD_POOLSIZE = 16;
    
    /** The delay between iterations of checking if a test is ready to run.
     */
    private final int DEFAULT_RESUBMISSION_DELAY_MILLIS = 500;

    /** The calling class is notified when execution of all Tests are completed
     */
    private CompletionObserver fCallback = null;

    /** Thread pool used to determine if a test is actually ready to run.
     */
    private ScheduledExecutorService fCheckExecutor = null;

    /** Thread pool used to actually run the test. */
    private ExecutorService fTestExecutor = null;

    /** A boolean indicating if the submitted tests have been cancelled.
     */
    private boolean fIsCancelled = false;

    /** The group of tests that TestExecutor is running. These tests should
     * be able to run concurrently and in any order without interfering with
     * each other.
     */
    private Collection<Test> fTestCollection;

    /** The number of active tests.
     */
    private AtomicInteger fNumActiveTests = null;
    
    /**
     * Constructs a new TestExecutor with the given CompletionObserver and
     * the default pool sizes.
     * 
     * @param observer The object to notify when all tests are finished 
     *        executing
     * @throws AlreadyInUseException if a TestExecutor already exists in the
     *         virtual machine for executing tests
     */
    public TestExecutor(CompletionObserver observer) 
    throws AlreadyInUseException {
        // Uses one checking thread and sixteen test threads.
        initialize(observer,DEFAULT_CHECK_THREAD_POOLSIZE,
            DEFAULT_TEST_THREAD_POOLSIZE);
    }

    /**
     * Constructs a new TestExecutor with the given CompletionObserver and 
     * pool sizes for the ScheduledExecutorService and Executor objects. 
     * 
     * @param callback The object to notify when all tests are finished 
     *        executing
     * @param nCheckExecutors the number of worker threads in the Scheduled 
     *        ExecutorService used to check if a test is ready to run
     * @param nTestExecutors the number of worker threads in the ExecutorService
     *        used to run the tests
     * @throws AlreadyInUseException if a TestExecutor already exists in the
     *         virtual machine for executing tests
     */
    public TestExecutor(CompletionObserver callback,int nCheckExecutors,
        int nTestExecutors) throws AlreadyInUseException {

        initialize(callback,nCheckExecutors,nTestExecutors);
    }

    /**
     * @see TestingToken#cancel
     */
    public synchronized void cancel() {
        // Cancelling only sets the flag. Queued tests react to it on their next readiness check,
        // and the thread pools stay up until every test has been counted as finished.
        if (!isDone() && !isCancelled()) { 
            log(DistcompLevel.TWO,"Received cancel command. Shutting down.");
            fIsCancelled = true;
        } else {
            log(DistcompLevel.TWO,"Ignoring cancel command " +
                    "(already done or cancelled).");
        }
    }

    /**
     * @see TestingToken#isCancelled
     */
    public synchronized boolean isCancelled() {
        return (fIsCancelled ? true : false);
    }

    /**
     * @see TestingToken#isDone
     */
    public boolean isDone() {
        // Before submit the active count is zero, so with assertions disabled this reports done.
        assert (fTestCollection != null) : "No tests have been submitted yet.";
        return allActiveTestsFinished();
    }

    /**
     * @see TestingToken#getExpectedResultCounts
     */
    public HashMap<TestCategory,Integer> getExpectedResultCounts() {
        HashMap<TestCategory,Integer> expectedResultCounts = 
            new HashMap<TestCategory,Integer>();
        
        // Every submitted test counts once under its category, skipped or not. For example, three
        // tests of one category and one of another give {first=3, second=1}.
        for(Test currTest : fTestCollection) {
            Integer count = expectedResultCounts.get(
                    currTest.getTestCategory());
            if(count == null) {
                count = 0;
            }
            expectedResultCounts.put(currTest.getTestCategory(),
                    count.intValue() + 1);
        }
        
        return expectedResultCounts;
    }
    
    /**
     * Submits a collection of tests to the TestExecutor for execution.
     * 
     * @param testList List of tests to schedule for execution
     * @throws AlreadyInUseException if a set of tests has already been 
     *         submitted to this instance
     */
    void submit(Collection<Test> testList) throws AlreadyInUseException {
        // A second batch on the same instance is rejected, so the active count tracks one batch
        // only.
        if (fTestCollection != null) {
            throw new AlreadyInUseException("Tests already submitted");
        }
        fTestCollection = testList;

        // The whole batch is counted before any check is scheduled. A test that finishes early
        // therefore cannot bring the count to zero while others are still waiting to be queued.
        incrementActiveTests(testList.size());
        // With an empty batch no check is scheduled, so cleanup is called here directly.
        if (testList.isEmpty()) {
            checkAndCleanup();
        }

        for (Test currTest : testList) {
            log(DistcompLevel.SIX,"received for execution: " + currTest);
            // Only the future of the first check is recorded; checks rescheduled later get new
            // futures that are not stored on the test.
            currTest.setFuture(fCheckExecutor.submit(
                        createCheckRunnable(currTest)));
        }
    }

    /**
     * Encapsulates constructor functionality.
     *
     * @param callback the CompletionObserver associated with this instance
     * @param nCheckExecutors the number of worker threads in the Scheduled 
     *        ExecutorService used to check if a test is ready to run
     * @param nTestExecutors the number of worker threads in the ExecutorService
     *        used to run the tests
     * @throws AlreadyInUseException if a TestExecutor already exists in the
     *         virtual machine for executing tests
     */
    private void initialize(
            CompletionObserver callback,
            int nCheckExecutors,
            int nTestExecutors) 
    throws AlreadyInUseException {  

        // This will record if the class is already in use, and if so, throw
        // an exception.
        if (!alreadyInUse.compareAndSet(false,true)) {
            // The flag is claimed atomically, so two constructors racing in different threads
            // cannot both succeed.
            throw new AlreadyInUseException("TestExecutor is already in use");
        }

        NamedThreadFactory threadFactory = new NamedThreadFactory(
                "AdminCenter TestExecutor",PackageInfo.LOGGER);

        fCallback = callback;
        fCheckExecutor = Executors.newScheduledThreadPool(nCheckExecutors);
        fTestExecutor = Executors.newFixedThreadPool(
            nTestExecutors,threadFactory); 
        fNumActiveTests = new AtomicInteger(0);
    }
    
    /**
     * Creates a check runnable for submission to check and eventually run
     * a test once it becomes available.
     * 
     * @param test the test to run
     * @return a runnable that will be submitted for checking and execution
     */
    private Runnable createCheckRunnable(final Test test) { 
        Runnable job = new Runnable() {
            public void run() {
                log(DistcompLevel.FIVE,"check if ready: " + test);
                
                // If this run has been cancelled, kick out/complete a
                // test if at all possible.
                if (isCancelled() && !(test instanceof Uncancellable)) {
                    test.skip("test suite is being shut down.");
                    decrementActiveTests();
                    checkAndCleanup();
                    return;
                }

                try {
                    // If the next test is available for running, submit it
                    // into the run queue. Otherwise, reschedule this
                    // runnable for another check.
                    if (test.isReadyToRun()) {
                        log(DistcompLevel.FIVE,"The test " + test + 
                                "has been submitted to run.");
                        Runnable testRunnable = 
                            createTestRunnable(test);
                        fTestExecutor.execute(testRunnable);
                    } else {
                        fCheckExecutor.schedule(createCheckRunnable(test),
                            DEFAULT_RESUBMISSION_DELAY_MILLIS,
                            TimeUnit.MILLISECONDS);
                    }
                } catch (Throwable t) {
                    String message; // reason for skip
                    if (t instanceof UnresolvableDependencyException) {
                        message = 
                            "skipped by TestExecutor due to " +
                            "unresolvable dependencies (" + t + ")";
                    } else {
                        message = "skipped by TestExecutor before running (" + 
                            t + ")"; 
                    }
                    
                    log(DistcompLevel.TWO,message + ": " + test);
                    test.skip(message); 
                    decrementActiveTests();
                    // This call must come after the decrement so that the last test to finish
                    // triggers shutdown.
                    checkAndCleanup();
                }
            }
        };
        return job;
    }
    
    /**
     * Creates a runnable for a test to be run inside a worker thread.
     * 
     * @param test the test that will be run
     * @return a runnable for the test
     */
    private Runnable createTestRunnable(final Test test) {
        Runnable job = new Runnable() {
            public void run() {
                log(DistcompLevel.FOUR,"starting " + test);

                // A failure while running becomes a skip instead of escaping the worker thread, so
                // the decrement below always runs.
                try {
                    test.sendAndRun();
                } catch (Throwable t) {
                    String message; // reason for skip
                    if (t instanceof UnresolvableDependencyException) {
                        message = 
                            "skipped by TestExecutor due to " +
                            "unresolved dependencies (" + t + ")";
                    } else {
                        message = "skipped by TestExecutor after aborting (" 
                                + t + ")"; 
                    }
                    
                    log(DistcompLevel.TWO,message + ": " + test);
                    test.skip(message);
                }
                
                // Each test is decremented exactly once: either here or in the check runnable,
                // never in both.
                decrementActiveTests();
                checkAndCleanup();
            }
        };

        return job;
    }
    
    /**
     * Checks if all tests are done and tears down the executor if they are.
     */
    private synchronized void checkAndCleanup() {
        // Shutdown lets tasks already queued finish but refuses new ones. The in-use flag is
        // released before the callback, so the observer can create a new TestExecutor from inside
        // allComplete.
        if (isDone() && !fCheckExecutor.isShutdown()) {
            log(DistcompLevel.TWO,"shutting down");
            fCheckExecutor.shutdown();
            fTestExecutor.shutdown();

            // Make this class available to other objects.
            alreadyInUse.set(false);

            // Send out callbacks.
            fCallback.allComplete();
        }
    }
    
    private void incrementActiveTests(int num) {
        fNumActiveTests.addAndGet(num);
    }
    
    private void decrementActiveTests() {
        fNumActiveTests.decrementAndGet();
    }
    
    private boolean allActiveTestsFinished() {
        return fNumActiveTests.get() == 0;
    }
    
    private void log(Level level,String text) {
        PackageInfo.LOGGER.log(level,"TestExecutor: " + text);
    }
    
    /**
     * Returns the collection passed to submit, or null before submit.
     */
    Collection<Test> getTestCollection() {
        return fTestCollection;
    }
}
