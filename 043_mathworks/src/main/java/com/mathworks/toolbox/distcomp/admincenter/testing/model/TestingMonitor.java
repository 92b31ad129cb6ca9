package com.mathworks.toolbox.distcomp.admincenter.testing.model;

import com.mathworks.toolbox.distcomp.sysadmin.data.ClusterData;
import com.mathworks.toolbox.distcomp.sysadmin.data.ProgressData;
import com.mathworks.toolbox.distcomp.sysadmin.data.ProgressListener;
import com.mathworks.toolbox.distcomp.sysadmin.data.TestResultData;
import com.mathworks.toolbox.distcomp.sysadmin.data.TestResultsContainer;
import com.mathworks.toolbox.distcomp.sysadmin.testing.shared.TestCategory;
import com.mathworks.toolbox.distcomp.sysadmin.testing.shared.TestResult;
import com.mathworks.toolbox.distcomp.sysadmin.testing.shared.TestingCallback;
import com.mathworks.toolbox.distcomp.sysadmin.testing.shared.TestingToken;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Listens for the individual results of tests and passes on 
 * any information to the UI.
 * Also sets the test results on the corresponding ClusterData when 
 * all of the test results have been received.
 */
public class TestingMonitor implements TestingCallback {
    private final ArrayList<TestResultData> fResults = new ArrayList<TestResultData>();
    private Date fStartTime;
    private Date fStopTime;
    private int fExpectedResultCount;
    private final int[] fExpectedCategoryCounts = new int[TestCategory.values().length];
    private final int[] fCountsByCategory = new int[TestCategory.values().length];
    private final ArrayList<ProgressListener> fProgressListeners = new ArrayList<ProgressListener>();
    // We have a direct reference to this so that we can pass on the final Date
    // and list of TestResultData when all results have been returned.
    private final ClusterData fCluster;
    // This is not initialized until startMonitoring has successfully returned.
    private TestingToken fToken;
    
    /**
     * Creates a new monitor that is used to keep track of testing and to pass on important information
     * to a number of progress listeners. After calling this constructor, {@link TestingMonitor#startMonitoring(TestingToken, Date)}
     * should be called to indicate to the monitor that testing has started.
     * @param cluster cluster that the progress monitor is testing
     */
    public TestingMonitor(ClusterData cluster) {
        fCluster = cluster;
    }
    
    /**
     * Initializes this monitor so that it can start listening to individual parts
     * of testing.
     * @param token testing token used to keep track of test runs
     * @param startTime date that testing began
     * @throws IllegalStateException if monitoring has already started
     * @throws IllegalArgumentException if testingToken or startTime are null
     */
    public synchronized void startMonitoring(TestingToken token, Date startTime) {
        if (hasMonitoringingStarted()) {
            throw new IllegalStateException("Cannot start testing. Already started.");
        }
        
        if (token == null || startTime == null) {
            throw new IllegalArgumentException("testingToken and startTime must be non-null");
        }
        
        // startTime must have occurred in the past.
        if (startTime.after(new Date())) {
            throw new IllegalArgumentException("startTime must occur in the past");
        }
        
        fStartTime = startTime;
        
        fToken = token;
        
        // Find out how many tests are going to be run.
        fExpectedResultCount = 0;
        Map<TestCategory, Integer> expectedResultCounts = token.getExpectedResultCounts();
        for (TestCategory category : TestCategory.values()) {
            Integer nullableCount = expectedResultCounts.get(category);
            // A category missing from the token counts as 0, so its status is COMPLETED from the
            // start.
            int actualCount = (nullableCount == null) ? 0 : nullableCount;
            fExpectedCategoryCounts[category.ordinal()] = actualCount;
            fExpectedResultCount += actualCount;
        }
        
        // With an expected total of 0, testing finishes right here and the cluster gets an empty
        // container.
        updateProgress();
    }

    /**
     * {@inheritDoc}
     */
    public synchronized void consumeTestResult(TestResult result) {
        // Before startMonitoring this is false, so early results are stored but trigger no
        // progress update until monitoring starts.
        if (isTestingCancelled()) {
            return;
        }
        fResults.add(new TestResultData(result));
        // Arrays are indexed by ordinal and sized by TestCategory.values(), so every category has
        // a slot.
        fCountsByCategory[result.getTestCategory().ordinal()]++;
        
        // Once the expected count is reached no further updates are sent, so extra results are
        // stored but listeners and the cluster do not see them.
        if (isTestingRunning()) {
            updateProgress();
        }
    }
    
    /**
     * Returns true if every expected test result has been reported.
     * @return true if testing is done
     */
    public synchronized boolean isTestingDone() {
        return fStopTime != null;
    }
    
    /**
     * Adds a progress listener to this monitor. 
     * @param pl progress listener
     */
    public synchronized void addProgressListener(ProgressListener pl) {
        fProgressListeners.add(pl);
    }
    
    /**
     * Removes a progress listener from this monitor.
     * @param pl progress listener
     */
    public synchronized void removeProgressListener(ProgressListener pl) {
        fProgressListeners.remove(pl);
    }

    /**
     * Returns a list of all test results given so far. The results may not be
     * complete if this monitor is still running.
     * @return test results
     */
    public synchronized TestResultData[] getTestResults() {
        return fResults.toArray(new TestResultData[0]);
    }

    /**
     * Return the {@code Date} that testing started.
     * @return Date that testing started
     */
    public synchronized Date getStartTime() {
        return fStartTime;
    }
    
    /**
     * Return the {@code Date} that testing stopped. Returns {@code null} if testing is currently running.
     * @return Date that testing finished; null if the test is in progress.
     */
    public synchronized Date getStopTime() {
        return fStopTime;
    }
    
    /**
     * Returns the number of milliseconds that testing took (or the current
     * run time if testing is in progress).
     * @return run time
     */
    public synchronized long getRunTime() {
        if (fStartTime == null) {
            return 0;
        }
        
        // Example: start at 1000 ms and stop at 4500 ms gives 3500; while running, the current
        // time stands in for the stop time.
        long stopTime = fStopTime==null ? System.currentTimeMillis() : fStopTime.getTime();
        return stopTime - fStartTime.getTime();
    }
    
    /**
     * Returns the number of test results that are expected for this test suite.
     * Note that the actual number of reported results could be different.
     * @return expected number of test results
     */
    public synchronized int getExpectedResultCount() {
        return fExpectedResultCount;
    }
    
    private void updateProgress() {
        // Completion needs the count to be exactly equal, and it stamps the stop time that
        // isTestingDone and getRunTime read.
        if (fResults.size() == fExpectedResultCount) {
            fStopTime = new Date();
            
            // Testing is complete. Set a new TestResultsContainer on the current ClusterData
            // instance.
            TestResultsContainer results = new TestResultsContainer(fStartTime, fStopTime, fResults);
            fCluster.setTestResultsContainer(results);
        }

        if (fProgressListeners == null) {
            return;
        }

        // Need to give the UI a copy of the status values.
        Map<TestCategory, ProgressData.RunStatus> statuses = generateStatuses();
        // Listeners are called while the monitor lock is held; every listener gets its own
        // ProgressData that shares the same status map.
        for (ProgressListener pl : fProgressListeners) {
            pl.progressUpdate(new ProgressData(fResults.size(), fExpectedResultCount, statuses));
            if (isTestingDone()) {
                pl.testingDone();
            }
        }
    }

    /**
     * Generate the status of the run based upon the individual fCountsByCategory,
     * as compared to fExpectedCategoryCounts.
     */
    private Map<TestCategory, ProgressData.RunStatus> generateStatuses() {
        HashMap<TestCategory, ProgressData.RunStatus> statuses = new HashMap<TestCategory, ProgressData.RunStatus>();
        for (TestCategory category : TestCategory.values()) {
            ProgressData.RunStatus status = ProgressData.RunStatus.UNKNOWN;
            // A category counts as COMPLETED once it reaches its expected count, and that includes
            // an expected count of 0. It stays UNKNOWN until its first result arrives.
            if (fCountsByCategory[category.ordinal()] >= fExpectedCategoryCounts[category.ordinal()]) {
                status = ProgressData.RunStatus.COMPLETED;
            } else if (fCountsByCategory[category.ordinal()] > 0) {
                status = ProgressData.RunStatus.IN_PROGRESS;
            }
            statuses.put(category, status);
        }
        return statuses;
    }
    
    /**
     * Both fields are set together in startMonitoring, so either one being null means monitoring
     * has not started.
     */
    private boolean hasMonitoringingStarted() {
        return fStartTime != null && fToken != null;
    }
    
    private boolean isTestingRunning() {
        return hasMonitoringingStarted() && !isTestingDone();
    }
    
    private boolean isTestingCancelled() {
        return hasMonitoringingStarted() && fToken.isCancelled();
    }
}
