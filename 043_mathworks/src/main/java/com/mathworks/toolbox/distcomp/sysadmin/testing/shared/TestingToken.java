package com.mathworks.toolbox.distcomp.sysadmin.testing.shared;

import java.util.Map;

/**
 * Handle on a running set of tests, allowing them to be cancelled and giving the
 * expected number of results.
 */
public interface TestingToken {
    /**
     * Cancellable Tests
     *
     * Tests can be designated as "Uncancellable" and the test infrastructure should
     * ignore all cancellation requests while they're running.
     */
    public void cancel ();

    /**
     * Separate from isDone, since Uncancellable tests are meant to keep running after a cancel
     * request.
     */
    public boolean isCancelled ();


    /**
     * Whether the tests have finished
     */
    public boolean isDone ();


    /**
     * Progress Counting
     *
     * Returns pairs of test categories and expected result counts.
     */
    public Map<TestCategory, Integer> getExpectedResultCounts ();
}
