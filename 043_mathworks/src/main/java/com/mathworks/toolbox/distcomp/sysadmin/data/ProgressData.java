/*
 * Progress of a test run given to a ProgressListener: the number of results so far, the expected
 * total and a run status for each test category.
 */
package com.mathworks.toolbox.distcomp.sysadmin.data;

import com.mathworks.toolbox.distcomp.sysadmin.testing.shared.TestCategory;

import java.util.Map;

public class ProgressData {
    
    public enum RunStatus { IN_PROGRESS, COMPLETED, UNKNOWN }

    private final int fRunCount;
    private final int fExpectedTotal;
    private final Map<TestCategory,RunStatus> fStatuses;
    
    public ProgressData(int runCount, int expectedTotal, Map<TestCategory,RunStatus> statuses) {
        fRunCount = runCount;
        fExpectedTotal = expectedTotal;
        fStatuses = statuses;
    }

    public RunStatus getRunStatus(TestCategory category) {
        // A category missing from the map reports UNKNOWN, not null; the map is kept as passed in,
        // so later changes to it show here.
        final RunStatus status = fStatuses.get(category);
        return status == null ? RunStatus.UNKNOWN : status;
    }
    
    public int getResultCount() {
        return fRunCount;
    }
    
    public int getExpectedTotal() {
        return fExpectedTotal;
    }
    
}
