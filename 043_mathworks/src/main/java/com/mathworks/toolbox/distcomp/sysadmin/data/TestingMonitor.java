package com.mathworks.toolbox.distcomp.sysadmin.data;

import com.mathworks.toolbox.distcomp.sysadmin.data.ProgressData.RunStatus;
import com.mathworks.toolbox.distcomp.sysadmin.testing.shared.TestCategory;
import com.mathworks.toolbox.distcomp.sysadmin.testing.shared.TestResult;
import com.mathworks.toolbox.distcomp.sysadmin.testing.shared.TestingCallback;
import com.mathworks.toolbox.distcomp.sysadmin.testing.shared.TestingToken;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * A thread-safe class to manage and track testing progress.
 */
public class TestingMonitor implements TestingCallback {   
    
    // Testing data
    private final ArrayList<TestResultData> fResults = new ArrayList<TestResultData>();
    /**
     * Receives a TestResultsContainer once the received result count equals the expected count.
     */
    private final ClusterData fCluster;
    /**
     * Null until startMonitoring(); together with fToken it marks the monitor as started.
     */
    private Date fStartTime;
   
    /**
     * Set only when the result count reaches the expected count; non-null is what isTestingDone()
     * reports.
     */
    private Date fStopTime;
    private TestingToken fToken;
    private int fExpectedResultCount;
    /**
     * Both per-category arrays are indexed by TestCategory ordinal and sized from values(), so
     * every category has a slot.
     */
    private final int[] fExpectedCategoryCounts = new int[TestCategory.values().length];
    private final int[] fCountsByCategory = new int[TestCategory.values().length];

    // A list of listeners updated as the state of the TestingMonitor changes.
    private final ArrayList<ProgressListener> fProgressListeners = new ArrayList<ProgressListener>();

    /**
     * Constructs a new TestingMonitor for the cluster. The monitor stores the
     * test results in the cluster once all expected results have been received.
     * 
     * @param cluster the cluster the tests will be run against.
     */
    public TestingMonitor(final ClusterData cluster) {
        fCluster = cluster;
    }

    /**
     * Starts the testing monitor and prepares it to receive test results. After
     * calling this method, the caller should not discard the reference to this
     * object until isTestingDone() returns true. Progress is updated as results
     * are added via consumeTestResult().
     * 
     * @param token   the token from which test results originated. No progress
     *                updates can occur until the testing token has been provided
     *                to the monitor.
     * @param startTime the time when testing commenced. startTime must be in the past.
     * 
     * @throws IllegalStateException if the testing monitor has been previously
     *                               started.
     * @throws IllegalArgumentException if either argument is null or startTime
     *                                  occurs after the current time.
     */
    public synchronized void startMonitoring(final TestingToken token, final Date startTime) {
        // Sanity checks
        if (hasMonitoringingStarted()) {
            throw new IllegalStateException("Cannot start testing. Already started.");
        }
        if (token == null || startTime == null) {
            throw new IllegalArgumentException("testingToken and startTime must be non-null");
        }
        // getRunTime() subtracts the start from now or from the stop time, so a future start would
        // yield a negative run time.
        if (startTime.after(new Date())) {
            throw new IllegalArgumentException("startTime must occur in the past");
        }
        
        // Store the start time and testing token
        fStartTime = startTime;
        fToken = token;
        
        // Determine the expected number of results
        fExpectedResultCount = 0;
        // A category absent from the token's map expects zero results; e.g. {A=3, B=2} with a
        // third category absent gives fExpectedResultCount 5.
        final Map<TestCategory, Integer> expectedCounts = token.getExpectedResultCounts();
         for (final TestCategory category : TestCategory.values()) {
             final Integer integer = expectedCounts.get(category);
             final int count = (integer == null ? 0 : integer);
             fExpectedCategoryCounts[category.ordinal()] = count;
             fExpectedResultCount += count;
         }
        // Run at once so listeners get an initial 0-of-N update, and a token expecting zero
        // results finishes testing right here.
        updateProgress();
    }
    
    /**
     * Adds a single test result to this monitor. This method is thread-safe and
     * may be called by as many test execution threads as required.
     * 
     * @param testResult the test result to be added to this monitor.
     */
    @Override
    public synchronized void consumeTestResult(final TestResult testResult) {
        //
        // Discard the result if the handle has been cancelled
        //
        if (isTestingCancelled()) {
            // After cancellation a result changes neither the list nor the category counts.
            return;
        }
        
        // Convert the test result to compact form
        fResults.add(new TestResultData(testResult));
        // Before startMonitoring() there is no token to report cancellation, so early results are
        // stored and counted but no progress is pushed until the start.
        fCountsByCategory[testResult.getTestCategory().ordinal()]++;
        
        // Update the rest of the progress
        if (isTestingRunning()) {
            // Once done, later results are still stored but no longer touch the stop time, the
            // cluster or the listeners.
            updateProgress();
        }
    }
    
    /**
     * Determines if this monitor believes that all outstanding results have been
     * reported. Note that the monitor has no way of knowing if tests are 
     * continuing to be executed after enough results have been reported, so it
     * is up to the caller to cancel a handle outstanding beyond a reasonable
     * timeout.
     * 
     * @return true if this monitor has reported all outstanding results.
     */
    public synchronized boolean isTestingDone() {
        return (fStopTime != null);
    }
    
    //--------------------------------------------------------------------------
    // Listenable Methods
    //--------------------------------------------------------------------------
    
    public synchronized void addProgressListener(final ProgressListener listener) {
        fProgressListeners.add(listener);
    }
    
    public synchronized void removeProgressListener(final ProgressListener listener) {
        fProgressListeners.remove(listener);
    }
    
    //--------------------------------------------------------------------------
    // Result accessors
    //--------------------------------------------------------------------------
    
    /**
     * @return all test results reported to the monitor.
     */
    public synchronized TestResultData[] getTestResults() {
        // Returns a new array, so results added afterwards do not appear in it.
        return fResults.toArray(new TestResultData[0]);
    }

    // The time when testing commenced, as passed to startMonitoring().
    public synchronized Date getStartTime() {
        return fStartTime;
    }

    // The time when this monitor believes the tests completed.
    public synchronized Date getStopTime() {
        return fStopTime;
    }
    
    /**
     * Zero before start; while running, measured up to now; once done, fixed. E.g. a start at
     * 10:00:00 and a stop at 10:00:05 give 5000 ms.
     */
    public synchronized long getRunTime() {
        if (fStartTime == null) {
            return 0;
        }
        final long stopTime = (fStopTime == null ? System.currentTimeMillis() : fStopTime.getTime());
        return (stopTime - fStartTime.getTime());
    }
    
    public synchronized int getExpectedResultCount() {
        return fExpectedResultCount;
    }

    //--------------------------------------------------------------------------
    // Utility Methods
    //--------------------------------------------------------------------------

    
    private void updateProgress() {
        //
        // Mark testing as done if the expected number of results have been received and
        // store the results in the cluster data model. These values are used as
        // the basis for the progress data.
        //
        if (fResults.size() == fExpectedResultCount) {
            // Runs only on the call where the count equals the expectation; after that
            // isTestingRunning() is false and this method is not reached again from
            // consumeTestResult().
            fStopTime = new Date();
            fCluster.setTestResultsContainer(new TestResultsContainer(fStartTime, fStopTime, fResults));
        }
        // Update listeners
        if (fProgressListeners == null) {
            return;
        }
        
        // Statuses are computed once per pass and shared by every listener.
        final Map<TestCategory, RunStatus> runStatuses = generateStatuses();
        for (final ProgressListener listener : fProgressListeners) {
            listener.progressUpdate(new ProgressData(fResults.size(), fExpectedResultCount, runStatuses));

            // Send a testDone() event if all results have been received
            if (isTestingDone()) {
                // Per listener, testingDone() always follows that listener's final
                // progressUpdate().
                listener.testingDone();
            }
        }
    }
    
    /**
     * A category is COMPLETED when received >= expected (so a category expecting 0 is COMPLETED
     * from the start), IN_PROGRESS when 0 < received < expected, otherwise UNKNOWN. E.g. expected
     * 4 with 2 received gives IN_PROGRESS.
     */
    private Map<TestCategory, RunStatus> generateStatuses() {

        final HashMap<TestCategory, RunStatus> map = new HashMap<TestCategory, RunStatus>();
        for (final TestCategory category : TestCategory.values()) {
            // Default to UNKNOWN
            RunStatus status = RunStatus.UNKNOWN;

            // Generate the appropriate status based on the progress
            if (fCountsByCategory[category.ordinal()] >= fExpectedCategoryCounts[category.ordinal()]) {
                status = RunStatus.COMPLETED;
            } else if (fCountsByCategory[category.ordinal()] > 0) {
                status = RunStatus.IN_PROGRESS;
            }
            map.put(category, status);
        }
        return map;
    }
 
    private boolean hasMonitoringingStarted() {
        // startMonitoring() sets both fields together.
        return fStartTime != null && fToken != null;
    }
    
    private boolean isTestingRunning() {
        return hasMonitoringingStarted() && isTestingDone() == false;
    }
    
    private boolean isTestingCancelled() {
        return hasMonitoringingStarted() && fToken.isCancelled();
    }
}
