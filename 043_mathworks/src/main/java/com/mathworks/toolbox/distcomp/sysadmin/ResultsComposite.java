/*
 * Tallies test results by return status and keeps the results themselves, so a group of results
 * can be summarized as one worst-case status and icon and ranked against other groups. Each added
 * result bumps at most one per-status counter, plus a combined error-or-skip counter for errors
 * and skips; the status, ordering and icon methods read only those counters.
 */
package com.mathworks.toolbox.distcomp.sysadmin;

import com.mathworks.toolbox.distcomp.sysadmin.data.TestResultData;
import com.mathworks.toolbox.distcomp.sysadmin.resources.icons.SysadminIcon;
import com.mathworks.toolbox.distcomp.sysadmin.testing.shared.ReturnStatus;

import java.util.ArrayList;

import javax.swing.Icon;

public class ResultsComposite implements Comparable<ResultsComposite> {
    private int fSuccessCount;
    private int fInfoCount;
    private int fWarningCount;
    private int fSkipCount;
    private int fErrorCount;
    /**
     * Counts ERROR and SKIPPED results together; compareTo uses it as the tie-breaker once error
     * counts are equal.
     */
    private int fErrorOrSkipCount;
    private ArrayList<TestResultData> fResults;

    public ResultsComposite() {
        super();
        fSuccessCount = 0;
        fInfoCount = 0;
        fWarningCount = 0;
        fSkipCount = 0;
        fErrorCount = 0;
        fErrorOrSkipCount = 0;
        fResults = new ArrayList<TestResultData>();
    }

    /**
     * A null result, or one with a null status, throws NullPointerException at the switch before
     * anything is stored.
     */
    public void addResult(TestResultData aResult) {
        switch (aResult.getReturnStatus()) {
            case ERROR:
                fErrorCount++;
                fErrorOrSkipCount++;
                break;
            case SKIPPED:
                fSkipCount++;
                fErrorOrSkipCount++;
                break;
            case INFO:
                fInfoCount++;
                break;
            case SUCCESS:
                fSuccessCount++;
                break;
            case WARNING:
                fWarningCount++;
                break;
            default:
                break; // should never happen
        }

        fResults.add(aResult);
    }

    public void addResults(TestResultData[] theResults) {
        for (TestResultData result : theResults) {
            addResult(result);
        }
    }

    public TestResultData[] getResults() {
        return fResults.toArray(new TestResultData[0]);
    }

    /**
     * Returns the worst status present in the priority order ERROR, SKIPPED, WARNING, INFO; an
     * empty composite, or one holding only successes, reports SUCCESS.
     */
    public ReturnStatus getCompositeReturnStatus() {
        if (fErrorCount > 0) {
            return ReturnStatus.ERROR;
        } else if (fSkipCount > 0) {
            return ReturnStatus.SKIPPED;
        } else if (fWarningCount > 0) {
            return ReturnStatus.WARNING;
        } else if (fInfoCount > 0) {
            return ReturnStatus.INFO;
        }
        return ReturnStatus.SUCCESS;
    }

    /**
     * Ordering goes tier by tier: the first of errors, skips, warnings and infos that either side
     * has decides, and lower tiers are ignored. For example, 0 errors with 3 skips against 1 error
     * with 0 skips gives -1, so the side with fewer errors sorts first despite more skips. Success
     * counts never affect the result.
     */
    @Override
    public int compareTo(ResultsComposite that) {
        // if either has errors, order by error count, then by the combined error and skip count
        if (fErrorCount > 0 || that.fErrorCount > 0) {
            // Counts are never negative, so subtraction cannot overflow here. For example, 2
            // errors plus 1 skip against 0 errors with 4 skips gives 2.
            if (this.fErrorCount != that.fErrorCount) {
                return this.fErrorCount - that.fErrorCount;
            }
            // With equal error counts this difference equals the skip difference: 1 error plus 2
            // skips against 1 error plus 0 skips gives 3 - 1 = 2.
            return this.fErrorOrSkipCount - that.fErrorOrSkipCount;
        }

        // otherwise, if either has skips, order by skip count
        if (fSkipCount > 0 || that.fSkipCount > 0) {
            return this.fSkipCount - that.fSkipCount;
        }

        // otherwise, if either has warnings, order by warning count
        if (fWarningCount > 0 || that.fWarningCount > 0) {
            return this.fWarningCount - that.fWarningCount;
        }

        // otherwise, if either has infos, order by info count
        // (results without any are all successes)
        if (fInfoCount > 0 || that.fInfoCount > 0) {
            return this.fInfoCount - that.fInfoCount;
        }

        // Neither side has errors, skips, warnings or infos, so they compare equal whatever their
        // success counts.
        return 0;
    }

    public int getCount(ReturnStatus type) {
        switch (type) {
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
        }
        // A status not listed in the switch counts as 0.
        return 0;
    }

    /**
     * Maps the composite status to its icon, so a composite with any error shows the error icon
     * even if most of its results succeeded.
     */
    public Icon getStatusIcon() {
        switch (getCompositeReturnStatus()) {
            case ERROR:
                return SysadminIcon.ERROR.getIcon();
            case SKIPPED:
                return SysadminIcon.SKIPPED.getIcon();
            case INFO:
                return SysadminIcon.INFO.getIcon();
            case SUCCESS:
                return SysadminIcon.SUCCESS.getIcon();
            case WARNING:
                return SysadminIcon.WARNING.getIcon();
        }

        return null;
    }
}
