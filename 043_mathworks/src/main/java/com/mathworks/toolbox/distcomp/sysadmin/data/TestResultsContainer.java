/*
 * Serializable record of one test run, holding its start and stop times and its results, which are
 * copied into a list of its own when it is built.
 */
package com.mathworks.toolbox.distcomp.sysadmin.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TestResultsContainer implements Serializable {

    static final long serialVersionUID = -1648461134481841012L;
    
    private final ArrayList<TestResultData> fResults;
    private final Date fStartTime;
    private final Date fStopTime;
    
    public TestResultsContainer(Date startTime, Date stopTime, List<TestResultData> results) {
        fStartTime = startTime;
        fStopTime = stopTime;
        fResults = new ArrayList<TestResultData>(results);
    }
    
    public TestResultData[] getTestResults(TestResultDataFilter filter) {
        // getTestResults() passes null here; either branch returns a fresh array in stored order.
        if (filter == null) {
            // no filtering
            return fResults.toArray(new TestResultData[0]);
        } else {
            final ArrayList<TestResultData> filteredResults = new ArrayList<TestResultData>();
            for (final TestResultData result : fResults) {
                if (filter.include(result)) {
                    filteredResults.add(result);
                }
            }
            return filteredResults.toArray(new TestResultData[0]);
        }
    }
    
    public TestResultData[] getTestResults() {
        return getTestResults(null);
    }
    
    public int getResultsCount() { return fResults.size(); }
    public Date getStartTime() { return fStartTime; }
    public Date getStopTime() { return fStopTime; }
    
    public long getRunTime() {
        // Run time in milliseconds: a start at 1000 ms and a stop at 4500 ms give 3500. If either
        // date is null this throws NullPointerException.
        return fStopTime.getTime() - fStartTime.getTime();
    }
    
}
