/*
 * Wraps a job manager together with the outcome of three connectivity checks run against it:
 * one-way communication, a peer session, and two-way data store communication. create runs the
 * checks in that order through testWithExponentialBackoff. That method repeats a retryable failure
 * with random, growing pauses until the check succeeds, fails for good, the thread is interrupted,
 * or the next pause would pass 5000 ms since that check began. The results are fixed at
 * construction, and isOk and getErrorMessage combine them with an optional thrown error.
 * createSuccess and createFailed build the proxy with preset results and run no checks.
 */
package com.mathworks.toolbox.distcomp.mjs.jobmanager;

import com.mathworks.toolbox.distcomp.mjs.test.TestResult;
import com.mathworks.toolbox.distcomp.mjs.test.TwoWayCommTester;

import java.util.concurrent.ThreadLocalRandom;
import java.util.logging.Level;

/**
 * A {@link JobManagerLocal} proxy that records whether, and with which
 * results, the proxied job manager has been tested.
 */
public final class TestedJobManagerProxy extends ForwardingJobManagerProxy implements TestedJobManager {

    /**
     * Set once in the constructor. After a one-way failure that is not retryable, doCreate stores
     * that single result in all three fields.
     */
    private final TestResult fOneWayCommunicationResults;
    private final TestResult fPeerSessionResults;
    private final TestResult fTwoWayCommunicationResults;
    /**
     * Non-null only through createFailed; doCreate and createSuccess pass null. A non-null value
     * makes isOk false whatever the test results say.
     */
    private final Throwable fError;

    /**
     * The amount of time between network connectivity attempts. This is the lowest step amount in milliseconds.
     */
    private static final long DELAY_PERIOD_MILLIS = 5L;
    /**
     * The maximum time to keep retrying a test before failing.
     */
    private static final long TEST_TIMEOUT_MILLIS = 5000L;

    private TestedJobManagerProxy(final JobManagerLocal delegateJobManager,
                                  final TestResult oneWayCommunicationResults,
                                  final TestResult peerSessionResults,
                                  final TestResult twoWayCommunicationResults,
                                  final Throwable error) {
        super(delegateJobManager);
        fOneWayCommunicationResults = oneWayCommunicationResults;
        fPeerSessionResults = peerSessionResults;
        fTwoWayCommunicationResults = twoWayCommunicationResults;
        fError = error;
    }

    @Override
    public boolean isOneWayCommunicationOk() {
        return fOneWayCommunicationResults.isSuccess();
    }

    @Override
    public TestResult getOneWayCommunicationResults() {
        return fOneWayCommunicationResults;
    }

    @Override
    public boolean isPeerConnectionOk() {
        return fPeerSessionResults.isSuccess();
    }

    @Override
    public TestResult getPeerConnectionResults() {
        return fPeerSessionResults;
    }

    @Override
    public boolean isTwoWayCommunicationOk() {
        return fTwoWayCommunicationResults.isSuccess();
    }

    @Override
    public TestResult getTwoWayCommunicationResults() {
        return fTwoWayCommunicationResults;
    }

    @Override
    public boolean isOk() {
        return isOneWayCommunicationOk()
                && isPeerConnectionOk()
                && isTwoWayCommunicationOk()
                && fError == null;
    }

    @Override
    public String getErrorMessage() {
        // Order of precedence: a thrown error first, then the first failed test in the order
        // one-way, peer, two-way. For createFailed the error always wins, even though all three of
        // its results are failures too.
        if (fError != null) {
            if (fError.getLocalizedMessage() == null) {
                return fError.getClass().getCanonicalName();
            } else {
                // Class.toString adds a "class " prefix, so an IOException with the message
                // "refused" yields "class java.io.IOException: refused". The branch above returns
                // only the canonical name when the error has no message.
                return "" + fError.getClass() + ": " + fError.getLocalizedMessage();
            }
        } else if (!isOneWayCommunicationOk()) {
            return getOneWayCommunicationResults().getErrorMessage();
        } else if (!isPeerConnectionOk()) {
            return getPeerConnectionResults().getErrorMessage();
        } else if (!isTwoWayCommunicationOk()) {
            return getTwoWayCommunicationResults().getErrorMessage();
        } else {
            // Reached only when all three tests succeeded and fError is null, which is exactly the
            // condition isOk checks.
            assert isOk() : "No errors found but isOk has returned false";
            return "";
        }
    }

    /**
     * Unwraps an existing proxy first, so the new checks run against the underlying job manager
     * and proxies do not nest. Earlier results are discarded and every check runs again, which can
     * block for several seconds per check.
     */
    public static TestedJobManagerProxy create(final JobManagerLocal jobManager) {
        if (jobManager instanceof TestedJobManagerProxy) {
            final TestedJobManagerProxy testedBroker = (TestedJobManagerProxy)jobManager;
            final JobManagerLocal actualBroker = testedBroker.getJobManager();
            return doCreate(actualBroker);
        } else {
            return doCreate(jobManager);
        }
    }

    /**
     * Unwraps in the same way as create, but records three successes without contacting the job
     * manager.
     */
    public static TestedJobManagerProxy createSuccess(final JobManagerLocal jobManager) {
        final JobManagerLocal delegate = (jobManager instanceof TestedJobManagerProxy) ?
                ((TestedJobManagerProxy) jobManager).getJobManager() : jobManager;

        return new TestedJobManagerProxy(delegate, new TestResult(true), new TestResult(true), new TestResult(true),  null);
    }

    /**
     * Marks all three tests failed and keeps the error so that getErrorMessage reports it. The job
     * manager is wrapped as given.
     */
    static TestedJobManagerProxy createFailed(final JobManagerLocal jobManager, final Throwable error) {
        return new TestedJobManagerProxy(jobManager, new TestResult(false), new TestResult(false), new TestResult(false), error);
    }

    private static TestedJobManagerProxy doCreate(final JobManagerLocal jobManager) {
        // First, we need to test that we have one-way communication with the job manager.
        final TestResult oneWayTestResults = testWithExponentialBackoff(new Supplier<TestResult>() {
            @Override
            public TestResult get() {
                return jobManager.testCommunication();
            }
        });

        // A one-way result that failed but is still marked retryable does not stop the peer and
        // two-way checks. Each of those runs with its own 5000 ms budget, and only a failure
        // marked not retryable skips them.
        if (oneWayTestResults.isSuccess() || oneWayTestResults.getShouldRetry()) {
            final TestResult peerSessionTestResults =
                    testWithExponentialBackoff(new Supplier<TestResult>() {
                        @Override
                        public TestResult get() {
                            return jobManager.testPeerSession();
                        }
                    });

            final TestResult twoWayTestResults =
                    testWithExponentialBackoff(new Supplier<TestResult>() {
                        @Override
                        public TestResult get() {
                            return TwoWayCommTester.testTwoWayDataStoreCommunicationAndReturnResult(jobManager);
                        }
                    });

            return new TestedJobManagerProxy(jobManager, oneWayTestResults, peerSessionTestResults,
                    twoWayTestResults, null);

        } else {
            // More severe error so the test results of the other operations
            // are the same as the one-way communication test results.
            return new TestedJobManagerProxy(jobManager, oneWayTestResults, oneWayTestResults,
                oneWayTestResults, null);
        }
    }

    /**
     * Attempts to re-run a supplied test using an exponential back-off strategy in order to handle
     * network error conditions.
     *
     * @param testSupplier The test to run.
     * @return The result of the last test run.
     */
    private static TestResult testWithExponentialBackoff(final Supplier<TestResult> testSupplier) {
        // Holds the latest attempt's result, which is what gets returned when the loop ends by
        // timeout or interrupt.
        TestResult testResult;
        int numberOfAttempts = 0;
        // The budget is measured from this point, so time spent inside the test calls counts
        // toward the 5000 ms as well as the pauses.
        final long timeBeforeTestingMillis = System.currentTimeMillis();

        do {
            // An interrupt, including one restored by pause, ends the loop with a failed result
            // instead of sleeping again.
            if (Thread.currentThread().isInterrupted()) {
                testResult = new TestResult(false, "Testing job manager proxy thread interrupted.");
                break;
            }

            testResult = testSupplier.get();
            final boolean testDidSucceed = testResult.isSuccess();
            final boolean testShouldBeRetried = testResult.getShouldRetry();
            if (testDidSucceed) {
                return testResult;
            } else if (!testShouldBeRetried) {
                PackageInfo.LOGGER.log(Level.FINE, "TestedJobManagerProxy test has failed, and " +
                        "the test result indicated that it should not be retried.");
                return testResult;
            }

            numberOfAttempts++;
            // Pick a random number of delay steps in [0, 2^numberOfAttempts).
            final int randomPow = ThreadLocalRandom.current().nextInt((int) Math
                    .round(Math.pow(2, numberOfAttempts)));
            // The delay is steps times 5 ms. After the first failure steps is 0 or 1, giving 0 or
            // 5 ms. After the fifth it is 0 to 31, up to 155 ms. After the tenth it is 0 to 1023,
            // up to 5115 ms.
            final long timeToWaitForJobManagerToConnectMillis = randomPow * DELAY_PERIOD_MILLIS;
            // Check we don't exceed the timeout
            if (System.currentTimeMillis() - timeBeforeTestingMillis + timeToWaitForJobManagerToConnectMillis
                    > TEST_TIMEOUT_MILLIS) {
                // Stops before sleeping if elapsed time plus the chosen pause would exceed 5000
                // ms. For example, 4900 ms elapsed plus a 155 ms pause ends the loop at once and
                // returns the last failed result.
                break;
            }

            PackageInfo.LOGGER.log(Level.FINER, "TestedJobManagerProxy test has failed. Trying again in "
                    + timeToWaitForJobManagerToConnectMillis + " milliseconds.");

            // Finally sleep the thread until the random time has elapsed
            pause(timeToWaitForJobManagerToConnectMillis);
        } while (true);

        // Logged on both the timeout and the interrupt exits, since both leave the loop by break.
        PackageInfo.LOGGER.log(Level.FINER, "TestedJobManagerProxy test has not succeeded within "
                + "the " + TEST_TIMEOUT_MILLIS + " millisecond time out.");

        return testResult;
    }

    /**
     * Sleeps without throwing. An interrupt sets the thread's flag again, so the loop's next check
     * sees it and stops.
     */
    private static void pause(final long milliSeconds) {
        try {
            Thread.sleep(milliSeconds);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * A single-method callback that lets each check be passed to testWithExponentialBackoff as an
     * anonymous class and re-run on every attempt.
     */
    private interface Supplier<T> {
        T get();
    }
}
