/*
 * Builds the summary box shown under the results tabs. One side shows counts of results by return
 * status, the other the run's start time, elapsed time and node count. The constructor rejects a
 * null ClusterData or a null results container, fills the label fields through two builder
 * methods, and lays out their panels on one row. Each per-status count comes from
 * getNumberOfStatus, which runs a fresh filter over the container on every call, so SUCCESS and
 * ERROR are each counted twice while building.
 */
package com.mathworks.toolbox.distcomp.admincenter.testing.view;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.toolbox.distcomp.admincenter.resources.ResourceStatics;
import com.mathworks.toolbox.distcomp.admincenter.resources.icons.AdminCenterIcon;
import com.mathworks.toolbox.distcomp.sysadmin.data.ClusterData;
import com.mathworks.toolbox.distcomp.sysadmin.data.TestResultData;
import com.mathworks.toolbox.distcomp.sysadmin.data.TestResultDataFilter;
import com.mathworks.toolbox.distcomp.sysadmin.data.TestResultsContainer;
import com.mathworks.toolbox.distcomp.sysadmin.testing.shared.ReturnStatus;
import com.mathworks.toolbox.distcomp.ui.panel.AbstractStyleGuidePanel;
import com.mathworks.toolbox.distcomp.ui.panel.StyleGuideEmptyPanel;
import com.mathworks.toolbox.distcomp.ui.panel.StyleGuidePanel;
import com.mathworks.toolbox.distcomp.ui.panel.StyleGuideRelatedPanel;

import java.text.DateFormat;
import java.text.MessageFormat;

import javax.swing.JComponent;
import javax.swing.border.TitledBorder;

/**
 * This class is a {@link JPanel} that provides a summary of the overall test results.
 */
class SummaryReport extends StyleGuidePanel {

    /**
     * The labels are fields set once by the builder methods during construction; nothing here
     * updates them afterwards.
     */
    private final MJLabel fRunDateLabel = new MJLabel();
    private final MJLabel fElapsedLabel = new MJLabel();
    private final MJLabel fNodesLabel = new MJLabel();
    private final MJLabel fTotalLabel = new MJLabel();
    private final MJLabel fPassedLabel = new MJLabel();
    private final MJLabel fInfoOnlyLabel = new MJLabel();
    private final MJLabel fWarningLabel = new MJLabel();
    private final MJLabel fFailedLabel = new MJLabel();
    private final MJLabel fSkippedLabel = new MJLabel();

    /**
     * Create a display for summary data taken from the given cluster.
     * 
     * @param clusterData
     *            The cluster from which to extract the relevant information.
     */
    SummaryReport(final ClusterData clusterData) {
        // Both checks are needed here because the two builder methods use the container without
        // checking it.
        if (clusterData == null || clusterData.getTestResultsContainer() == null) {
            throw new IllegalArgumentException("cluster cannot be null, cannot have a null results container");
        }

        final TestResultsContainer testResultsContainer = clusterData.getTestResultsContainer();
        setBorder(new TitledBorder(ResourceStatics.sRes.getString("results.summary.title")));

        // The run-info panel is built first but placed to the right of the status panel in the row
        // below.
        final AbstractStyleGuidePanel summaryPanel = createTestsRunInfoPanel(clusterData);
        final AbstractStyleGuidePanel testStatusPanel = createTestsPassFailInfoPanel(testResultsContainer);

        addLine(new JComponent[][] { { testStatusPanel, null, summaryPanel } }, 8, 1);

        // Fixed names let these labels be looked up by name; the per-status count labels get no
        // name.
        setName("TestConnectivityDialog.SummaryReport");
        fElapsedLabel.setName("TestConnectivityDialog.ElapsedLabel");
        fNodesLabel.setName("TestConnectivityDialog.NodesLabel");
        fRunDateLabel.setName("TestConnectivityDialog.RunDateLabel");
        fTotalLabel.setName("TestConnectivityDialog.TotalLabel");

    }

    private AbstractStyleGuidePanel createTestsPassFailInfoPanel(final TestResultsContainer testResultsContainer) {
        final AbstractStyleGuidePanel testInfoPanel = new StyleGuideRelatedPanel();
        // This total is also what the pass-icon test below compares against.
        final int totalTestsRun = testResultsContainer.getResultsCount();
        // MessageFormat formats the int as a locale-aware number, so 1234 can appear as 1,234 in
        // an English locale.
        fTotalLabel.setText(MessageFormat.format(ResourceStatics.sRes.getString("results.summary.number"), //
            totalTestsRun));

        fPassedLabel.setText(MessageFormat.format(ResourceStatics.sRes.getString("results.summary.SUCCESS"), //
            getNumberOfStatus(testResultsContainer, ReturnStatus.SUCCESS)));
        MJLabel iconPassLabel = null;
        // The pass icon appears only when the success count equals the total. With zero results
        // both sides are 0, so an empty run also gets the pass icon.
        if (getNumberOfStatus(testResultsContainer, ReturnStatus.SUCCESS) == totalTestsRun) {
            iconPassLabel = new MJLabel(AdminCenterIcon.SUCCESS.getIcon());
        }

        fFailedLabel.setText(MessageFormat.format(ResourceStatics.sRes.getString("results.summary.ERROR"), //
            getNumberOfStatus(testResultsContainer, ReturnStatus.ERROR)));
        MJLabel iconFailLabel = null;
        // A single ERROR result is enough to show the error icon; the WARNING, SKIPPED and INFO
        // rows never get one.
        if (getNumberOfStatus(testResultsContainer, ReturnStatus.ERROR) > 0) {
            iconFailLabel = new MJLabel(AdminCenterIcon.ERROR.getIcon());
        }

        fWarningLabel.setText(MessageFormat.format(ResourceStatics.sRes.getString("results.summary.WARNING"), //
            getNumberOfStatus(testResultsContainer, ReturnStatus.WARNING)));

        fSkippedLabel.setText(MessageFormat.format(ResourceStatics.sRes.getString("results.summary.SKIPPED"), //
            getNumberOfStatus(testResultsContainer, ReturnStatus.SKIPPED)));

        fInfoOnlyLabel.setText(MessageFormat.format(ResourceStatics.sRes.getString("results.summary.INFO"), //
            getNumberOfStatus(testResultsContainer, ReturnStatus.INFO)));

        // Each inner array is one row: an icon cell, then the text label. iconPassLabel and
        // iconFailLabel stay null when their condition did not hold.
        testInfoPanel.addLine(new JComponent[][] { { null, fTotalLabel }, //
                { iconPassLabel, fPassedLabel }, //
                { iconFailLabel, fFailedLabel }, //
                { null, fWarningLabel }, //
                { null, fSkippedLabel }, //
                { null, fInfoOnlyLabel } //
                });
        return testInfoPanel;
    }

    private AbstractStyleGuidePanel createTestsRunInfoPanel(final ClusterData clusterData) {
        final AbstractStyleGuidePanel summaryPanel = new StyleGuideRelatedPanel();

        final TestResultsContainer testResultsContainer = clusterData.getTestResultsContainer();
        final DateFormat formatter = DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
            DateFormat.MEDIUM);
        // The start time uses the medium date and time style of the default locale.
        final String startTime = formatter.format(testResultsContainer.getStartTime());
        fRunDateLabel.setText(MessageFormat.format(ResourceStatics.sRes.getString("results.summary.started"), //
            startTime));

        /*
         * We show the time in SECONDS.
         */
        final float runTimeInSeconds = testResultsContainer.getRunTime() / 1000f;
        // Dividing by 1000f keeps the fraction, so 2500 ms becomes 2.5. Unlike the other labels,
        // this one goes through String.format, so its resource pattern needs a printf-style
        // specifier rather than a {0} placeholder.
        fElapsedLabel.setText(String.format(ResourceStatics.sRes.getString("results.summary.elapsed"), runTimeInSeconds));

        // The node count is boxed before MessageFormat substitutes it into the pattern.
        fNodesLabel.setText(MessageFormat.format(ResourceStatics.sRes.getString("results.summary.nodes"),
            Integer.valueOf(clusterData.getNodeCount())));

        summaryPanel.addLine(fRunDateLabel);
        summaryPanel.addLine(fElapsedLabel);
        summaryPanel.addLine(fNodesLabel);
        // An empty panel follows the three labels and closes the column.
        summaryPanel.addLine(new StyleGuideEmptyPanel(), 8);

        return summaryPanel;
    }

    /**
     * Gets the total number tests logged that have an end of test return status equal to <code>status</code>.
     * 
     * @param testResultsContainer
     *            the results to search
     * @param status
     *            the status to search for
     * @return the total number tests logged with the status
     */
    private static int getNumberOfStatus(final TestResultsContainer testResultsContainer, final ReturnStatus status) {
        final TestResultDataFilter statusFilter = new TestResultDataFilter() {

            public boolean include(final TestResultData data) {
                // Compares enum identity against the status parameter captured by this anonymous
                // filter.
                return data.getReturnStatus() == status;
            }

        };
        // The count is the length of the filtered array, so every call scans the whole container.
        return testResultsContainer.getTestResults(statusFilter).length;
    }

}
