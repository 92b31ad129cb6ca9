/*
 * Serializable snapshot of one TestResult, holding its executing and receiving nodes, category,
 * return status, start and stop times, message and name, all fixed at construction.
 */
package com.mathworks.toolbox.distcomp.sysadmin.data;

import com.mathworks.toolbox.distcomp.sysadmin.testing.shared.ReturnStatus;
import com.mathworks.toolbox.distcomp.sysadmin.testing.shared.TestCategory;
import com.mathworks.toolbox.distcomp.sysadmin.testing.shared.TestResult;

import java.io.Serializable;
import java.util.Date;

public class TestResultData implements Serializable {
    
    private static final long serialVersionUID = 1754025775906280468L;

    private final NodeData fExecutorNode;
    private final NodeData fReceivingNode;
    private final TestCategory fTestCategory;
    private final ReturnStatus fReturnStatus;
    private final Date fStartTime;
    private final Date fStopTime;
    private final String fMessage;
    private final String fTestDescription;
    
    public TestResultData(TestResult testResult) {
        // New NodeData objects are built from what TestResult returns, so this object holds its
        // own node instances.
        fExecutorNode = new NodeData(testResult.getExecutingNode());
        fReceivingNode = new NodeData(testResult.getReceivingNode());
        fTestCategory = testResult.getTestCategory();
        fReturnStatus = testResult.getReturnStatus();
        // Times are copied into new Date objects, so later changes to the source dates do not
        // reach this snapshot; a null start or stop time throws NullPointerException here.
        fStartTime = new Date(testResult.getStartTime().getTime());
        fStopTime = new Date(testResult.getStopTime().getTime());
        fMessage = testResult.getMessage();
        // The test's name is stored as the description returned by getTestDescription.
        fTestDescription = testResult.getName();
    }

    public NodeData getExecutorNode() { return fExecutorNode; }
    public NodeData getReceivingNode() { return fReceivingNode; }
    public TestCategory getTestCategory() { return fTestCategory; }
    public ReturnStatus getReturnStatus() { return fReturnStatus; }
    public Date getStartTime() { return fStartTime; }
    public Date getStopTime() { return fStopTime; }
    public String getMessage() { return fMessage; }
    public String getTestDescription() { return fTestDescription; }

    @Override
    public String toString() {
        return getMessage();
    }
    
}
