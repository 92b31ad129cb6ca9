/*
 * Builds the detail tab for a test run. It shows a table of every result in a
 * TestResultsContainer, with a one-line summary of only the client-category results above it. The
 * constructor filters the container once for CLIENT_TEST results and reduces them through a
 * ResultsComposite to one status and one icon. It also wires a button that opens those same
 * results in a LogReport dialog through the shared DialogFactory. setTestResults later replaces
 * only the table's model, so the client summary keeps what the constructor computed.
 */
package com.mathworks.toolbox.distcomp.admincenter.testing.view;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.toolbox.distcomp.admincenter.guiutilities.DialogFactory;
import com.mathworks.toolbox.distcomp.admincenter.resources.ResourceStatics;
import com.mathworks.toolbox.distcomp.sysadmin.DetailTableModel;
import com.mathworks.toolbox.distcomp.sysadmin.data.TestResultData;
import com.mathworks.toolbox.distcomp.sysadmin.data.TestResultDataFilter;
import com.mathworks.toolbox.distcomp.sysadmin.data.TestResultsContainer;
import com.mathworks.toolbox.distcomp.sysadmin.testing.shared.ReturnStatus;
import com.mathworks.toolbox.distcomp.sysadmin.testing.shared.TestCategory;
import com.mathworks.toolbox.distcomp.ui.panel.AbstractStyleGuidePanel;
import com.mathworks.toolbox.distcomp.ui.panel.StyleGuidePanel;
import com.mathworks.toolbox.distcomp.ui.panel.StyleGuideRelatedPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;

/**
 * Shows the detailed results of running a group of <code>Test</code>s, with a separate summary of the client tests.
 */
class DetailReport extends StyleGuidePanel {
    /**
     * Kept as a field so setTestResults can swap its model after construction.
     */
    private final DetailTable fMainTable;
    /**
     * Kept so the log button's listener can open its dialog after the constructor has returned.
     */
    private final DialogFactory fDialogFactory;

    /**
     * Initializes the UI elements for the <code>DetailReport</code>.
     * 
     * @param container
     *            holds the results of all the test that has been run
     * @param dialogFactory
     *            factory for creating new modal dialogs
     */
    DetailReport(final TestResultsContainer container, final DialogFactory dialogFactory) {
        fDialogFactory = dialogFactory;

        final DetailTableModel mainModel = new DetailTableModel(container);

        fMainTable = new DetailTable(mainModel, fDialogFactory);
        fMainTable.setRowHeight(24);

        final TestResultDataFilter clientTestResultDataFilter = new TestResultDataFilter() {

            public boolean include(final TestResultData data) {
                // Compares the enum by identity, so any other category, and a null one, is left
                // out.
                return data.getTestCategory() == TestCategory.CLIENT_TEST;
            }

        };
        // Captured once here; the log button below reuses this same array on every click, so later
        // setTestResults calls do not change what it shows.
        final TestResultData[] clientResults = container.getTestResults(clientTestResultDataFilter);

        final ResultsComposite clientResultsComposite = new ResultsComposite();
        clientResultsComposite.addResults(clientResults);

        final MJLabel clientTestLabel = new MJLabel();

        // The key is built from the composite status's string form; a WARNING composite, for
        // example, reads results.clientResults.WARNING.
        final String clientResultText = ResourceStatics.sRes.getString("results.clientResults."
                + clientResultsComposite.getCompositeReturnStatus());
        // On SUCCESS the status text stands alone. Otherwise it is lower-cased and inserted
        // through String.format into the results.summary.clientResults pattern, so that pattern
        // must use a printf-style specifier.
        clientTestLabel.setText(clientResultsComposite.getCompositeReturnStatus() == ReturnStatus.SUCCESS //
            ? clientResultText //
            : String //
                    .format(ResourceStatics.sRes.getString("results.summary.clientResults"), //
                            clientResultText.toLowerCase()));

        clientTestLabel.setIcon(clientResultsComposite.getStatusIcon());

        final MJButton clientLogButton = new MJButton();
        clientLogButton.setText(ResourceStatics.sRes.getString("results.summary.clientResults.info"));
        clientLogButton.addActionListener(new ActionListener() {

            public void actionPerformed(final ActionEvent e) {

                // A new LogReport is built on each click, from the client results only rather than
                // the whole container.
                final LogReport logReport = new LogReport(clientResults);
                fDialogFactory.showDialog(logReport, //
                    ResourceStatics.sRes.getString("results.clientsonlyinfo.title"));
            }
        });

        final MJLabel clientTestsOnlyPageLabel = new MJLabel(ResourceStatics.sRes
                .getString("results.summary.clientResults.label"));

        final MJLabel cluserTestsTestsLabel = new MJLabel(ResourceStatics.sRes
                .getString("results.summary.clusterResults.label"));

        final MJScrollPane scrollPane = new MJScrollPane(fMainTable);

        /*
         * Add the panel that holds the table of detailed test results.
         */
        final AbstractStyleGuidePanel resultsPanel = new StyleGuideRelatedPanel();
        resultsPanel.addLine(scrollPane, 8);

        final AbstractStyleGuidePanel clientInfoPanel = new StyleGuideRelatedPanel();
        clientInfoPanel.addLine(new JComponent[][] { { clientTestLabel, clientLogButton, null } }, 0, 2);
        // The order of these addLine calls sets the vertical order: client heading, client status
        // row, cluster heading, then the table.
        addLine(clientTestsOnlyPageLabel);
        addLine(clientInfoPanel);
        addLine(cluserTestsTestsLabel);
        addLine(resultsPanel, 8);

        // Fixed component names let these widgets be looked up by name.
        clientLogButton.setName("TestConnectivityDialog.ClientInfoButton");
        clientTestLabel.setName("TestConnectivityDialog.ClientTestLabel");

    }

    /**
     * Sets the container to the current results.
     * 
     * @param container
     *            The test result container to display.
     */
    void setTestResults(final TestResultsContainer container) {
        // A fresh model is built rather than changing the old one; the client label and log button
        // are left untouched.
        final DetailTableModel mainModel = new DetailTableModel(container);
        fMainTable.setModel(mainModel);
    }

}
