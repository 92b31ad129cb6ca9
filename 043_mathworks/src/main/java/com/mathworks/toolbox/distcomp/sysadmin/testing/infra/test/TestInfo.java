/*
 * Holds the state of one test from creation to reporting: the executing and receiving nodes and
 * the category fixed at construction, a description, start and stop times, a lifecycle status, and
 * the Result of the run. The execution engine in this package drives it through the
 * package-private setters for status, description, result and times. Consumers read it through the
 * public TestResult getters. Return status and message are derived from the stored Result, so both
 * stay null until a result is set. toString joins these values into a one-line summary.
 */
package com.mathworks.toolbox.distcomp.sysadmin.testing.infra.test;

import com.mathworks.toolbox.distcomp.admincenter.testing.infra.Node;
import com.mathworks.toolbox.distcomp.sysadmin.testing.shared.ReturnStatus;
import com.mathworks.toolbox.distcomp.sysadmin.testing.shared.TestCategory;
import com.mathworks.toolbox.distcomp.sysadmin.testing.shared.TestResult;

import java.util.Date;

// wraps testing information around a description, making it something that can be created
// as test in progress and then exported as a TestResult
public class TestInfo implements TestResult {
    /**
     * Public API
     */
    public TestInfo (Node executing, Node receiving, TestCategory category) {
        fExecutingNode = executing;
        fReceivingNode = receiving;
        fTestCategory = category;
    }

    @Override
    public TestCategory getTestCategory () {
        return fTestCategory;
    }

    @Override
    public Node getExecutingNode () {
        return this.fExecutingNode;
    }

    @Override
    public Node getReceivingNode () {
        return this.fReceivingNode;
    }

    @Override
    public ReturnStatus getReturnStatus () {
        // Before setResult is called, both the return status and the message are null rather than
        // a default status.
        if (fResult == null) {
            return null;
        }
        return fResult.getReturnStatus();
    }

    @Override
    public Date getStartTime () {
        return fStartTime;
    }


    @Override
    public Date getStopTime () {
        return fStopTime;
    }


    @Override
    public String getMessage () {
        if (fResult == null) {
            return null;
        }
        // The message is the stored Result's toString text.
        return fResult.toString();
    }

    @Override
    public String getName () {
        // The name is the description, which reads "no description yet" until setDescription is
        // called.
        return getDescription();
    }


    /**
     * Support for execution engine (module-private)
     */
    boolean isPending () {
        // The status field starts as null, so all three status checks return false until
        // setPending is called.
        return fTestStatus == TestStatus.PENDING;
    }

    boolean isRunning () {
        return fTestStatus == TestStatus.RUNNING;
    }

    boolean isFinished () {
        return fTestStatus == TestStatus.FINISHED;
    }

    void setPending () {
        fTestStatus = TestStatus.PENDING;
    }

    void setRunning () {
        fTestStatus = TestStatus.RUNNING;
    }

    void setFinished () {
        fTestStatus = TestStatus.FINISHED;
    }

    String getDescription () {
        return fDescription;
    }

    void setDescription (String value) {
        fDescription = value;
    }

    Result getResult () {
        return fResult;
    }

    void setResult (Result value) {
        fResult = value;
    }

    void setStartTime (Date value) {
        fStartTime = value;
    }

    void setStopTime (Date value) {
        fStopTime = value;
    }

    /**
     * Utilities
     */
    @Override
    public String toString () {
        // Local nodes print as "client" and others by hostname. For example, description Ping,
        // category PORT_CONNECT, a local executing node, remote host h2 and a SUCCESS result give
        // "Ping (PORT_CONNECT) (client -> h2): SUCCESS".
        String executing = getExecutingNode().isLocal() ? "client" : getExecutingNode().getHostname();
        String receiving = getReceivingNode().isLocal() ? "client" : getReceivingNode().getHostname();
        String output = getDescription()
                + " (" + getTestCategory() + ")"
                + " (" + executing + " -> " + receiving + ")";
        if (getReturnStatus() != null) {
            output +=": " + getReturnStatus();
        }
        return output;
    }

    /**
     * API exposed as "results" to end-users
     */
    private Node fExecutingNode = null;
    private Node fReceivingNode = null;
    private Date fStartTime = null;
    private Date fStopTime = null;
    private String fDescription = "no description yet";
    private TestCategory fTestCategory = null;

    /**
     * Internal bookkeeping
     */
    private Result fResult = null;
    private TestStatus fTestStatus = null;
}
