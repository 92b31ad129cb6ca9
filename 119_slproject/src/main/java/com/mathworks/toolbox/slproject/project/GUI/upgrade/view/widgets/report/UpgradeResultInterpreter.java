/*
 * Turns an UpgradeResult's per-file check, fix and final-action results into one UpgradeStatus per
 * file, plus counts and yes/no queries that the report widgets and filters use. getStatus is the
 * core: it tries PASS, then TO_RUN, then FIXED, and falls back to ACTION_REQUIRED, each test built
 * from private helpers that walk the file's checks and read their first-run, fix and final
 * results. Every method is static, keeps no state and reaches the result only through its getters,
 * so calls can come in any order.
 */
package com.mathworks.toolbox.slproject.project.GUI.upgrade.view.widgets.report;

import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.slproject.project.GUI.upgrade.view.widgets.UpgradeWidgetUtils;
import com.mathworks.toolbox.slproject.project.upgrade.check.Check;
import com.mathworks.toolbox.slproject.project.upgrade.check.Result;
import com.mathworks.toolbox.slproject.project.upgrade.check.UpgradeResult;
import com.mathworks.toolbox.slproject.project.upgrade.finalAction.FinalAction;

import java.awt.Color;
import java.awt.Paint;
import java.io.File;
import java.util.Collection;

public class UpgradeResultInterpreter {

    /**
     * Every member is static, so the private constructor stops the class being instantiated.
     */
    private UpgradeResultInterpreter() {
    }

    /**
     * Calculates current status of an upgrade path for the specified file in the
     * provided results.
     *
     * @param f
     * @param result
     * @return current status
     */
    public static UpgradeStatus getStatus(File f, UpgradeResult result) {
        // A file that is absent from the result gets UNDEFINED before any of its checks are looked
        // up.
        if (!result.getFiles().contains(f)) {
            return UpgradeStatus.UNDEFINED;
        }

        Collection<Check> checks = result.getChecks(f);
        Collection<Result<Result.OfFix>> fixResults = getFixResults(result, f, checks);

        // The tests run in a fixed order, so PASS wins over TO_RUN. With zero checks and no final
        // actions, both loops see an empty collection and the file is PASS. With zero checks but
        // one final action, it falls through, checksRanOn returns false, and the file is TO_RUN.
        if (havePreChecksAllPassed(f, result, checks) && !haveFixesBeenApplied(fixResults) && hasNoFinalActions(result, f)) {
            return UpgradeStatus.PASS;
        } else if (!checksRanOn(f, result)) {
            return UpgradeStatus.TO_RUN;
        } else if (failedChecksReRunAndPassed(f, result, checks) &&
                   unfixableChecksPassed(f, result, checks) &&
                   haveFinalActionsHaveBeenPerformed(result, f)) {
            return UpgradeStatus.FIXED;
        } else {
            return UpgradeStatus.ACTION_REQUIRED;
        }
    }

    /**
     * Translated display text for the current status.
     * @param f
     * @param r
     * @return String description
     */
    public static String getTranslatedStatus(File f, UpgradeResult r) {
        UpgradeStatus status = getStatus(f, r);
        // TO_RUN and UNDEFINED have no branch of their own, so they get the same action-required
        // text as ACTION_REQUIRED.
        if (status.equals(UpgradeStatus.PASS)) {
            return UpgradeWidgetUtils.getUpgradeResource("project.upgrade.results.passed");
        } else if (status.equals(UpgradeStatus.FIXED)) {
            return UpgradeWidgetUtils.getUpgradeResource("project.upgrade.results.fixed.titleCap");
        } else {
            return UpgradeWidgetUtils.getUpgradeResource("project.upgrade.results.actionRequired.titleCap");
        }
    }

    /**
     * A check counts once if either its first result or its final result passed. For example,
     * first FAILED then final PASSED adds 1, and so does PASSED with no final result.
     */
    public static int getChecksPassed(File f, UpgradeResult result) {
        int numPassed = 0;
        Collection<Check> checks = result.getChecks(f);
        for (Check check : checks) {
            final boolean checkPassed = checkPassed(result, f, check);
            numPassed = checkPassed ? numPassed + 1 : numPassed;
        }
        return numPassed;
    }

    public static boolean checkPassed(UpgradeResult result, File f, Check check) {
        Result<Result.OfCheck> preResult = result.getResult(f, check);
        Result<Result.OfCheck> postResult = result.getFinalResult(f, check);

        // Either result may be null when that run has no result, and a null result counts as not
        // passed.
        return (preResult != null && preResult.getStatus().equals(Result.OfCheck.PASSED)) ||
               (postResult != null && postResult.getStatus().equals(Result.OfCheck.PASSED));
    }


    /**
     * Better ordering for display rather than straight enum ordinal: Order will be
     * PASS, FIXED
     * ACTION_REQUIRED, TO_RUN
     * other/UNDEFINED.
     */
    public static int getPriorityForStatusIcon(UpgradeStatus status) {
        // Higher numbers mean better states. DefaultReportFilter sorts in ascending order, so
        // UNDEFINED (1) comes before ACTION_REQUIRED and TO_RUN (2), which come before PASS and
        // FIXED (3).
        if (status.equals(UpgradeStatus.PASS) || status.equals(UpgradeStatus.FIXED)) {
            return 3;
        } else if (status.equals(UpgradeStatus.ACTION_REQUIRED) || status.equals(UpgradeStatus.TO_RUN)) {
            return 2;
        }
        return 1;
    }

    /**
     * Returns true for an empty collection, which is what makes a file with no checks eligible for
     * PASS.
     */
    private static boolean havePreChecksAllPassed(final File f, final UpgradeResult result, Collection<Check> checks) {
        for (Check check : checks) {
            if (!result.getResult(f, check).getStatus().equals(Result.OfCheck.PASSED)) {
                return false;
            }
        }
        return true;
    }

    private static boolean failedChecksReRunAndPassed(final File f, final UpgradeResult result,
                                                      Collection<Check> checks) {
        Collection<Result<Result.OfFix>> fixResults = getFixResults(result, f, checks);
        // If nothing failed on the first run, the fix results are not checked. Otherwise at least
        // one fix must be APPLIED and every final result that exists must be PASSED.
        return getFailedChecks(result, f, checks).isEmpty() ||
               (haveFixesBeenApplied(fixResults) && havePostChecksAllPassed(f, result, checks));
    }

    private static boolean unfixableChecksPassed(final File f, final UpgradeResult result, Collection<Check> checks) {
        for (Check check : checks) {
            Result<Result.OfCheck> checkResult = result.getResult(f, check);
            // Only an unfixable check whose first result exists and did not pass blocks FIXED.
            // Fixable checks are judged by failedChecksReRunAndPassed instead.
            if (!check.isFixable() && checkResult != null &&
                !checkResult.getStatus().equals(Result.OfCheck.PASSED)) {
                return false;
            }
        }
        return true;
    }

    private static boolean havePostChecksAllPassed(final File f, final UpgradeResult result,
                                                   Collection<Check> checks) {
        for (Check check : checks) {
            final Result<Result.OfCheck> postResult = result.getFinalResult(f, check);
            // A check with no final result is skipped rather than counted as a failure.
            if (postResult != null && !postResult.getStatus().equals(Result.OfCheck.PASSED)) {
                return false;
            }
        }
        return true;
    }

    private static boolean haveFixesBeenApplied(final Collection<Result<Result.OfFix>> fixResults) {
        // The loop variable is the raw Result type, so its status needs a cast. One APPLIED fix is
        // enough to return true.
        for (Result result : fixResults) {
            if (((Result.OfFix)result.getStatus()).equals(Result.OfFix.APPLIED)) {
                return true;
            }
        }
        return false;
    }

    private static Collection<Result<Result.OfFix>> getFixResults(final UpgradeResult result, final File f,
                                                                  Collection<Check> checks) {
        // Produces one fix result per check, in the order of the checks.
        return ListTransformer.transform(checks, new SafeTransformer<Check, Result<Result.OfFix>>() {
            public Result<Result.OfFix> transform(Check element) {
                return result.getFixResult(f, element);
            }
        });
    }

    private static Collection<Check> getFailedChecks(final UpgradeResult result, final File f,
                                                     Collection<Check> checks) {
        return ListTransformer.transform(checks, new SafeTransformer<Check, Check>() {
            public Check transform(Check element) {
                // Maps each check whose first result passed to null and every other check to
                // itself.
                return result.getResult(f, element).getStatus().equals(
                    Result.OfCheck.PASSED) ? null : element;
            }
        });
    }

    public static boolean checksRanOn(File f, UpgradeResult result) {
        for (Check check : result.getChecks(f)) {
            // Any one status other than NOTRUN means checks ran. A file with no checks returns
            // false.
            if (!result.getResult(f, check).getStatus().equals(Result.OfCheck.NOTRUN)) {
                return true;
            }
        }
        return false;
    }

    public static boolean allChecksError(File f, UpgradeResult result) {
        Collection<Check> checks = result.getChecks(f);

        // A file with no checks is not reported as having all of its checks error.
        if (checks.isEmpty()) {
            return false;
        }

        for (Check check : checks) {
            if (!result.getResult(f, check).getStatus().equals(Result.OfCheck.ERRORED)) {
                return false;
            }
        }
        return true;
    }

    public static boolean isThereAnyFixableFailure(UpgradeResult result) {
        for (File f : result.getFiles())
            for (Check check : result.getChecks(f)) {
                Result.OfCheck r = result.getResult(f, check).getStatus();
                // WARNING counts as a fixable failure alongside FAILED. The search stops at the
                // first match across all files.
                if (check.isFixable() && (r.equals(Result.OfCheck.FAILED) || r.equals(Result.OfCheck.WARNING)))
                    return true;
            }
        return false;
    }

    public static boolean hasNoFinalActions(final UpgradeResult result, final File f) {
        return result.getFinalActions(f).isEmpty();
    }

    public static boolean hasFinalActions(final UpgradeResult result) {
        for (File f : result.getFiles()) {
            if (!result.getFinalActions(f).isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true when the file has no final actions. Otherwise each final action's result must
     * be APPLIED.
     */
    public static boolean haveFinalActionsHaveBeenPerformed(final UpgradeResult r, final File f) {
        for (FinalAction a : r.getFinalActions(f)) {
            final boolean ranSuccesfully = r.getFinalActionResult(f, a).getStatus().equals(Result.OfFinalAction.APPLIED);
            if (!ranSuccesfully) {
                return false;
            }
        }
        return true;
    }

    /**
     * Each status carries the Paint used for its icon, built either from a hex string by hexToRGB
     * or from a java.awt.Color constant.
     */
    public enum UpgradeStatus {
        TO_RUN(UpgradeWidgetUtils.hexToRGB("#4DB8FF")),
        PASS(UpgradeWidgetUtils.hexToRGB("#22AC3C")),
        FIXED(Color.GREEN),
        ACTION_REQUIRED(UpgradeWidgetUtils.hexToRGB("#F1B51C")),
        UNDEFINED(Color.RED);

        private Paint fColor;

        private UpgradeStatus(Paint col) {
            fColor = col;
        }

        public Paint getPaint() {
            return fColor;
        }
    };
}
