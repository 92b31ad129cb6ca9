package com.mathworks.toolbox.distcomp.sysadmin.testing.shared;

import java.util.Date;

/**
 * The test, once complete, will be populated with:
 * - an enumeration of status (SUCCESS, INFO, WARNING, ERROR, SKIPPED)
 * - the additional information provided by the test
 * - information about the source of the message (e.g., Node executing)
 */
public interface TestResult {
    /**
     * Information about the test itself
     */
    public TestCategory getTestCategory ();

    /**
     * The node that executed the test
     */
    public ComputeNode getExecutingNode ();

    /**
     * The node on the receiving end of the test
     */
    public ComputeNode getReceivingNode ();

    /**
     * Execution data
     */
    public ReturnStatus getReturnStatus ();

    /**
     * TestInfo returns null for both times until the engine sets them, so check before computing a
     * duration.
     */
    public Date getStartTime ();

    /**
     * Use this together with the start time only when both are non-null.
     */
    public Date getStopTime ();

    /**
     * The actual results as text
     */
    public String getMessage ();

    /**
     * A single-line description of a test
     */
    public String getName ();
}
