/*
 * Chooses which results TestResultsContainer.getTestResults returns.
 */
package com.mathworks.toolbox.distcomp.sysadmin.data;

public interface TestResultDataFilter {
    public boolean include(TestResultData testResultData);
}
