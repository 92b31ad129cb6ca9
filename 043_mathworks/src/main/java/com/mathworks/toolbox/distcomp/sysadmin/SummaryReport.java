/*
 * Shows a titled summary panel for one cluster's test run: start time, elapsed time and node count
 * on the left, the total result count and one count per return status on the right, and a
 * client-test row with a status icon and a button that opens a log dialog. The constructor builds
 * the layout once and then fills it through setData, which can be called again to refresh every
 * label and the button's action for another cluster. The status labels are created in initLayout
 * and only looked up in setData, so initLayout must run first.
 */
package com.mathworks.toolbox.distcomp.sysadmin;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.distcomp.sysadmin.data.ClusterData;
import com.mathworks.toolbox.distcomp.sysadmin.data.TestResultData;
import com.mathworks.toolbox.distcomp.sysadmin.data.TestResultDataFilter;
import com.mathworks.toolbox.distcomp.sysadmin.data.TestResultsContainer;
import com.mathworks.toolbox.distcomp.sysadmin.resources.ResourceStatics;
import com.mathworks.toolbox.distcomp.sysadmin.testing.shared.ReturnStatus;
import com.mathworks.toolbox.distcomp.sysadmin.testing.shared.TestCategory;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.util.HashMap;

import javax.swing.border.TitledBorder;

@SuppressWarnings("serial")
class SummaryReport extends MJPanel {
    private final MJLabel fRunDateLabel;
    private final MJLabel fElapsedLabel;
    private final MJLabel fNodesLabel;
    private final MJLabel fTotalLabel;
    /**
     * Holds one label per ReturnStatus constant, filled by initLayout in enum order and reused by
     * every setData call.
     */
    private final HashMap<ReturnStatus, MJLabel> fStatusLabels;
    private final MJLabel fClientTestLabel;
    private final MJButton fClientInfoButton;
    /**
     * Supplies the dialog shown when the client info button is pressed.
     */
    private final DialogFactory fDialogFactory;

    public SummaryReport(ClusterData cluster, DialogFactory dialogFactory) {
        super();
        fRunDateLabel = new MJLabel();
        fElapsedLabel = new MJLabel();
        fNodesLabel = new MJLabel();
        fTotalLabel = new MJLabel();
        fStatusLabels = new HashMap<ReturnStatus, MJLabel>();
        fClientTestLabel = new MJLabel();
        fClientInfoButton = new MJButton();
        fDialogFactory = dialogFactory;


        // initLayout must run before setData: setData looks up the status labels that initLayout
        // puts in fStatusLabels, and would throw NullPointerException without them.
        initLayout();
        setData(cluster);
    }

    /**
     * Rejects a null cluster, or a cluster without a results container, with
     * IllegalArgumentException before any label is changed.
     */
    void setData(ClusterData cluster) {
        if (cluster == null || cluster.getTestResultsContainer() == null) {
            throw new IllegalArgumentException("cluster cannot be null, cannot have a null results container");
        }

        TestResultsContainer testResultsContainer = cluster.getTestResultsContainer();

        //(Strings are not static - they depend on this specific result set)
        String dateString = DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
                DateFormat.MEDIUM).format(testResultsContainer.getStartTime());

        fRunDateLabel.setText(ResourceStatics.sRes.getString("results.summary.started") + " " + dateString);
        // Dividing by 1000.0f passes a float to the elapsed-time pattern, so the fractional part
        // is kept rather than truncated by integer division.
        fElapsedLabel.setText(String.format(ResourceStatics.sRes.getString("results.summary.elapsed"),
                testResultsContainer.getRunTime() / 1000.0f));
        fNodesLabel.setText(ResourceStatics.sRes.getString("results.summary.nodes") + ": " + cluster.getNodeCount());

        //Format to right-align numbers with group separators
        int totalResults = testResultsContainer.getResultsCount();
        // The digit count comes from the integer part of log10; for 1234 that is 3 + 1 = 4, and a
        // total of 0 is given one digit since log10 is undefined there.
        int numberDigits = totalResults > 0 ? (int) Math.log10(totalResults) + 1 : 1;
        // One separator per full group of three after the first digit: 4 digits give (4 - 1) / 3 =
        // 1, so a width of 5, enough for "1,234".
        int numberDigitsWithCommas = numberDigits + (numberDigits - 1) / 3;
        // Every count in the right column uses this same width, so with a total of 1234 the
        // pattern is %1$,5d and a status count of 7 prints as four spaces then 7.
        final String resultsCountFormat = "%1$," + numberDigitsWithCommas + "d";


        fTotalLabel.setFont(fTotalLabel.getFont().deriveFont(Font.BOLD));
        fTotalLabel.setText(ResourceStatics.sRes.getString("results.summary.number") + ": " + String.format(resultsCountFormat, totalResults));

        // Each status gets its own filter query against the container; the resource key is built
        // from the status's string form, so every constant needs a matching results.summary entry.
        for (final ReturnStatus status : ReturnStatus.values()) {
            int statusCount =
                    testResultsContainer.getTestResults(new TestResultDataFilter() {
                        @Override
                        public boolean include(TestResultData data) {
                            return data.getReturnStatus() == status;
                        }
                    }).length;
            fStatusLabels.get(status).setText(ResourceStatics.sRes.getString("results.summary." + status) + ": " + String.format(resultsCountFormat, statusCount));
        }

        //Client test
        TestResultData[] clientQueryResults =
                testResultsContainer.getTestResults(new TestResultDataFilter() {
                    @Override
                    public boolean include(TestResultData data) {
                        return data.getTestCategory() == TestCategory.CLIENT_TEST;
                    }
                });

        // An empty client result set leaves every counter at zero, so the composite reports
        // SUCCESS.
        ResultsComposite clientComposite = new ResultsComposite();
        clientComposite.addResults(clientQueryResults);

        fClientInfoButton.setText(ResourceStatics.sRes.getString("results.summary.clientResults.info"));
        fClientInfoButton.setFont(fClientInfoButton.getFont().deriveFont(10.0f));
        // The report and title are captured by the new listener, so the dialog shows the client
        // results from the most recent setData call.
        final LogReport logReport = new LogReport(clientQueryResults);
        final String clientResultsTitle = ResourceStatics.sRes.getString("results.summary.clientResults.label");
        //make sure we don't add this listener twice - remove then add
        for (ActionListener listener : fClientInfoButton.getActionListeners()) {
            fClientInfoButton.removeActionListener(listener);
        }
        fClientInfoButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                fDialogFactory.showDialog(logReport, clientResultsTitle);
            }
        });

        //Client status label
        String clientStatus = ResourceStatics.sRes.getString("results.summary." + clientComposite.getCompositeReturnStatus());
        String clientResultString;
        // A success shows the status text alone; any other status is inserted, lower-cased, into
        // the results.summary.clientResults pattern.
        if (clientComposite.getCompositeReturnStatus() == ReturnStatus.SUCCESS) {
            clientResultString = clientStatus;
        } else {
            clientResultString = String.format(ResourceStatics.sRes.getString("results.summary.clientResults"), clientStatus.toLowerCase());
        }
        fClientTestLabel.setText(clientResultString);
        fClientTestLabel.setIcon(clientComposite.getStatusIcon());
    }

    /**
     * Builds the fixed structure once: a client row nested in a left column, a right column of
     * count labels, and both columns placed side by side in this panel.
     */
    private void initLayout ()
    {
        //Cluster info panel
        this.setBorder(new TitledBorder(ResourceStatics.sRes.getString("results.summary.title")));

        MJLabel clientTestLabel = new MJLabel(ResourceStatics.sRes.getString("results.summary.clientResults.label") + ":");
        clientTestLabel.setFont(clientTestLabel.getFont().deriveFont(Font.BOLD));

        MJPanel clientPanel = new MJPanel();
        MBoxLayout clientLayout = new MBoxLayout(clientPanel, MBoxLayout.Axis.X_AXIS);
        clientPanel.setLayout(clientLayout);
        clientPanel.add(clientTestLabel);
        clientLayout.addSpacer(MBoxLayout.SpacerSize.MEDIUM);
        clientPanel.add(fClientTestLabel);
        clientLayout.addSpacer(MBoxLayout.SpacerSize.SMALL);
        clientPanel.add(fClientInfoButton);

        MJPanel leftPanel = new MJPanel();
        MBoxLayout leftLayout = new MBoxLayout(leftPanel, MBoxLayout.Axis.Y_AXIS, MBoxLayout.Justify.LEFT);
        leftPanel.setLayout(leftLayout);
        leftLayout.addSpacer(MBoxLayout.SpacerSize.MEDIUM);
        leftPanel.add(fRunDateLabel);
        leftLayout.addSpacer(MBoxLayout.SpacerSize.SMALL);
        leftPanel.add(fElapsedLabel);
        leftLayout.addSpacer(MBoxLayout.SpacerSize.SMALL);
        leftPanel.add(fNodesLabel);
        leftLayout.addSpacer(MBoxLayout.SpacerSize.MEDIUM);
        // Glue added here separates the run details above from the client row below.
        leftLayout.addGlue();
        leftPanel.add(clientPanel);
        leftLayout.addSpacer(MBoxLayout.SpacerSize.MEDIUM);

        MJPanel rightPanel = new MJPanel();
        MBoxLayout rightLayout = new MBoxLayout(rightPanel, MBoxLayout.Axis.Y_AXIS, MBoxLayout.Justify.RIGHT);
        rightPanel.setLayout(rightLayout);
        rightLayout.addSpacer(MBoxLayout.SpacerSize.MEDIUM);
        rightPanel.add(fTotalLabel);
        // Status labels start empty; their text is set only by setData.
        for (ReturnStatus status : ReturnStatus.values()) {
            rightLayout.addSpacer(MBoxLayout.SpacerSize.XSMALL);
            MJLabel label = new MJLabel();
            fStatusLabels.put(status, label);
            rightPanel.add(label);
        }
        rightLayout.addSpacer(MBoxLayout.SpacerSize.MEDIUM);

        MBoxLayout clusterLayout = new MBoxLayout(this, MBoxLayout.Axis.X_AXIS, MBoxLayout.Justify.LEFT);
        this.setLayout(clusterLayout);
        clusterLayout.addSpacer(MBoxLayout.SpacerSize.MEDIUM);
        this.add(leftPanel);

        // Glue between the two columns separates the left-hand details from the right-hand counts.
        clusterLayout.addGlue();
        clusterLayout.addSpacer(MBoxLayout.SpacerSize.MEDIUM);
        this.add(rightPanel);
        clusterLayout.addSpacer(MBoxLayout.SpacerSize.MEDIUM);
    }
}
