package com.mathworks.toolbox.slproject.project.GUI.upgrade.view.widgets.report;

import com.mathworks.services.ColorPrefs;
import com.mathworks.toolbox.slproject.project.GUI.upgrade.view.widgets.UpgradeWidgetUtils;
import com.mathworks.toolbox.slproject.project.upgrade.check.Check;
import com.mathworks.toolbox.slproject.project.upgrade.check.Result;
import com.mathworks.toolbox.slproject.project.upgrade.check.UpgradeResult;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

/**
 * Stores information contained by a given check. This can be: pre-check, auto-fix and/or post-check information
 */
public class UpgradeReportDetail {

    private final Detail fDetail;
    /**
     * Volatile; null means the check has no help link.
     */
    private volatile String fRawHelpLink;
    private final List<Detail> fChildren = new LinkedList<Detail>();

    public UpgradeReportDetail(UpgradeResult upgradeResult, File file, Check check) {
        // The title is coloured pass or action-required from the overall check outcome for this
        // file.
        this.fDetail = new Detail(check.getTitle(),
                UpgradeResultInterpreter.checkPassed(upgradeResult, file, check) ? UpgradeResultInterpreter.UpgradeStatus.PASS.getPaint() : UpgradeResultInterpreter.UpgradeStatus.ACTION_REQUIRED.getPaint());

        setHelpLink(check.getHelpHook());

        addChildren(upgradeResult, file, check);

    }

    /**
     * An empty detail with the background colour, no children and no help link; getLatest()
     * returns null for it.
     */
    public UpgradeReportDetail() {
        this.fDetail = new Detail("", ColorPrefs.getBackgroundColor());
    }

    private void addChildren(UpgradeResult upgradeResult, File file, Check check) {
        // Children are added in the order pre-check, auto-fix, post-check, skipping absent ones.
        // getLatest() relies on these positions.
        final Result preCheck = upgradeResult.getResult(file, check);
        final Result autoFix = upgradeResult.getFixResult(file, check);
        final Result postCheck = upgradeResult.getFinalResult(file, check);

        if (preCheck != null) {
            final Detail detail =
                    new Detail(UpgradeWidgetUtils.getUpgradeResource("project.upgrade.report.preCheck"),
                            preCheck.getResultText(),
                            ((Result.OfCheck)preCheck.getStatus()).equals(Result.OfCheck.PASSED) ? UpgradeResultInterpreter.UpgradeStatus.PASS.getPaint() :
                                    UpgradeResultInterpreter.UpgradeStatus.ACTION_REQUIRED.getPaint());
            fChildren.add(detail);
        }

        if (autoFix != null) {
            final Detail detail =
                    new Detail(UpgradeWidgetUtils.getUpgradeResource("project.upgrade.report.autoFix"),
                            autoFix.getResultText(),
                            ((Result.OfFix)autoFix.getStatus()).equals(Result.OfFix.APPLIED) ? UpgradeResultInterpreter.UpgradeStatus.PASS.getPaint()
                                    : UpgradeResultInterpreter.UpgradeStatus.ACTION_REQUIRED.getPaint());
            fChildren.add(detail);
        }

        if (postCheck != null) {
            final Detail detail =
                    new Detail(UpgradeWidgetUtils.getUpgradeResource("project.upgrade.report.postCheck"),
                            postCheck.getResultText(),
                            ((Result.OfCheck)postCheck.getStatus()).equals(Result.OfCheck.PASSED) ? UpgradeResultInterpreter.UpgradeStatus.PASS.getPaint() :
                                    UpgradeResultInterpreter.UpgradeStatus.ACTION_REQUIRED.getPaint());

            fChildren.add(detail);
        }
    }

    /**
     * Contains the check title and its overall status
     * @return main detail for which this UpgradeReportDetail is built
     */
    public Detail getDetail() {
        return fDetail;
    }

    @Override
    public String toString() {
        return getDetail().toString();
    }

    /**
     * Return a detail for each step of the upgrade if present, for instance: pre-check, auto-fix, post-check
     * @return list of details
     */
    public List<Detail> getChildren() {
        // Returns a copy, so callers cannot alter the stored steps.
        return new LinkedList<Detail>(fChildren);
    }

    /**
     * Latest step present in the check
     * - If only one step is present, this is that step
     * - If two steps are present, the upgrade did not run to completion and a warning detail is returned
     * - If all three steps are present, this is the post-check
     * - Otherwise null is returned.
     * @return the single step, a warning, the post-check result or null
     */
    public Detail getLatest() {
        // Only the count is examined; with two steps, which two are present makes no difference.
        switch (getChildren().size()) {
            case 1 :
                return getChildren().get(0); // single step
            case 2 :
                return getWarningDetail(); // not run to completion
            case 3 :
                return getChildren().get(2); // pre-check, auto-fix, post-check
            default :
                return null; // no steps, or inconsistent result
        }
    }

    public boolean hasAutoFixDetails() {
        // True for any two or three steps, for example a pre-check and post-check with no fix.
        return getChildren().size() > 1;
    }

    private void setHelpLink(String helpLink) {
        fRawHelpLink = helpLink;
    }

    public boolean hasHelpLink() {
        return fRawHelpLink != null;
    }

    /**
     * Return an html hyperlink to the documentation hook
     *
     * @return documentation hyperlink; check {@link #hasHelpLink()} first
     */
    public String getHelpLink() {

        return "<html><a href=\"" +
                 fRawHelpLink +
                "\">" +
                SlProjectResources.getUpgradeString("project.upgrade.options.learnMore") +
                "</a></html>";
    }

    private static Detail getWarningDetail() {
        // The title is null and a new detail is built on each call.
        return new Detail(null, UpgradeWidgetUtils.getUpgradeResource("project.upgrade.report.notToCompletion"),
                UpgradeResultInterpreter.UpgradeStatus.ACTION_REQUIRED.getPaint());
    }
}
