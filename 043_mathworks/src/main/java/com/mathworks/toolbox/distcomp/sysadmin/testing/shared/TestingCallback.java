package com.mathworks.toolbox.distcomp.sysadmin.testing.shared;

/**
 * A UI that wishes to asynchronously receive results provides a callback as an
 * argument to the tool.
 */
public interface TestingCallback {
    /**
     * Called once for every individual test result.
     */
    public void consumeTestResult (TestResult result);
}
