/*
 * Aggregates test results and summarises them by return status. addResult stores each result and
 * increments the counter for its status. Those counters then determine the overall status, its
 * icon, the per-status counts and the ordering between composites. Severity runs from ERROR down
 * through SKIPPED, WARNING and INFO to SUCCESS.
 */
package com.mathworks.toolbox.distcomp.admincenter.testing.view;

import com.mathworks.toolbox.distcomp.admincenter.resources.icons.AdminCenterIcon;
import com.mathworks.toolbox.distcomp.sysadmin.data.TestResultData;
import com.mathworks.toolbox.distcomp.sysadmin.testing.shared.ReturnStatus;

import java.util.ArrayList;

import javax.swing.Icon;

class ResultsComposite implements Comparable<ResultsComposite> {
    private int fSuccessCount = 0;

    private int fInfoCount = 0;

    private int fWarningCount = 0;

    private int fSkipCount = 0;

    private int fErrorCount = 0;

    /**
     * Errors and skips together; compareTo uses this when both sides have the same number of errors.
     */
    private int fErrorOrSkipCount = 0;

    private ArrayList<TestResultData> fResults = new ArrayList<TestResultData>();

    public void addResult(TestResultData result) {
        // The result and its status must be non-null, because switching on a null enum throws
        // NullPointerException. A status that matches no case is still stored but is counted
        // nowhere.
        switch (result.getReturnStatus()) {
        case ERROR:
            fErrorCount++;
            fErrorOrSkipCount++;
            break;
        case SUCCESS:
            fSuccessCount++;
            break;
        case INFO:
            fInfoCount++;
            break;
        case WARNING:
            fWarningCount++;
            break;
        case SKIPPED:
            fSkipCount++;
            fErrorOrSkipCount++;
            break;
        default:
        }

        fResults.add(result);
    }

    public void addResults(TestResultData[] results) {
        for (TestResultData result : results) {
            addResult(result);
        }
    }

    public TestResultData[] getResults() {
        // Returns a new array in the order the results were added.
        return fResults.toArray(new TestResultData[0]);
    }

    /**
     * Get the return status summarising all contained results.
     *
     * @return if one or more are ERROR return that, else if none are ERROR but one or more
     *         are SKIPPED return that and so on.
     */
    public ReturnStatus getCompositeReturnStatus() {
        // An empty composite reports SUCCESS.
        if (fErrorCount > 0) {
            return ReturnStatus.ERROR;
        } else if (fSkipCount > 0) {
            return ReturnStatus.SKIPPED;
        } else if (fWarningCount > 0) {
            return ReturnStatus.WARNING;
        } else if (fInfoCount > 0) {
            return ReturnStatus.INFO;
        } else {
            return ReturnStatus.SUCCESS;
        }
    }

    @Override
    public int compareTo(ResultsComposite other) {
        // A higher count of the worst status present compares greater. For 2 errors and 1 skip
        // against 2 errors and no skips, the result is 3 - 2 = 1, so skips break ties on errors.
        // For 1 error against no errors and 5 skips, the result is 1, because errors decide first.
        if (fErrorCount > 0 || other.fErrorCount > 0) {
            if (fErrorCount != other.fErrorCount) {
                return fErrorCount - other.fErrorCount;
            }
            return fErrorOrSkipCount - other.fErrorOrSkipCount;
        } else if (fSkipCount > 0 || other.fSkipCount > 0) {
            return fSkipCount - other.fSkipCount;
        } else if (fWarningCount > 0 || other.fWarningCount > 0) {
            return fWarningCount - other.fWarningCount;
        } else if (fInfoCount > 0 || other.fInfoCount > 0) {
            return fInfoCount - other.fInfoCount;
        } else {
            // Success counts never take part, so two composites that hold only successes compare
            // equal whatever their sizes.
            return 0;
        }
    }

    public int getCount(ReturnStatus status) {
        switch (status) {
        case ERROR:
            return fErrorCount;
        case SKIPPED:
            return fSkipCount;
        case INFO:
            return fInfoCount;
        case SUCCESS:
            return fSuccessCount;
        case WARNING:
            return fWarningCount;
        default:
            // Any status without a counter reports 0.
            return 0;
        }
    }

    public Icon getStatusIcon() {
        ReturnStatus status = getCompositeReturnStatus();

        Icon icon = null;

        // Each of the five statuses that getCompositeReturnStatus can return has a case here.
        switch (status) {
        case ERROR:
            icon = AdminCenterIcon.ERROR.getIcon();
            break;
        case SKIPPED:
            icon = AdminCenterIcon.SKIPPED.getIcon();
            break;
        case INFO:
            icon = AdminCenterIcon.INFO.getIcon();
            break;
        case SUCCESS:
            icon = AdminCenterIcon.SUCCESS.getIcon();
            break;
        case WARNING:
            icon = AdminCenterIcon.WARNING.getIcon();
            break;
        default:
            break;
        }

        return icon;
    }
}
