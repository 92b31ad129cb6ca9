/*
 * Assembles the results panel shown after a run: a tabbed pane with a detail tab and a log tab
 * over the same results container, and the summary box below it. All three views are built once,
 * from the ClusterData passed in. The DetailReport gets a DialogFactory tied to the given dialog,
 * so its client-log button opens its dialog from that one.
 */
package com.mathworks.toolbox.distcomp.admincenter.testing.view;

import com.mathworks.mwswing.MJTabbedPane;
import com.mathworks.toolbox.distcomp.admincenter.guiutilities.DialogFactory;
import com.mathworks.toolbox.distcomp.admincenter.resources.ResourceStatics;
import com.mathworks.toolbox.distcomp.sysadmin.data.ClusterData;
import com.mathworks.toolbox.distcomp.sysadmin.data.TestResultsContainer;
import com.mathworks.toolbox.distcomp.ui.panel.StyleGuidePanel;

import javax.swing.JDialog;

/**
 * This class is a {@link JPanel} that is displayed after a test run has completed, and is responsible for providing the
 * displays for all of the results.
 * 
 */
public class TestResultsView extends StyleGuidePanel {

    public TestResultsView(final JDialog jDialog, final ClusterData clusterData) {
        // These asserts take effect only when assertions are enabled at run time.
        assert clusterData != null : "ClusterData may not be null.";
        assert jDialog != null : "frame may not be null.";

        final TestResultsContainer testResultsContainer = clusterData.getTestResultsContainer();
        assert testResultsContainer != null : "clusterData may not have null test results.";

        final DialogFactory dialogFactory = new DialogFactory(jDialog);
        final DetailReport detailReport = new DetailReport(testResultsContainer, dialogFactory);
        // The single-argument LogReport passes a null filter and shows every result in the
        // container.
        final LogReport logReport = new LogReport(testResultsContainer);
        final SummaryReport summaryReport = new SummaryReport(clusterData);

        final MJTabbedPane resultsTabbedPane = new MJTabbedPane();
        resultsTabbedPane.addTab(ResourceStatics.sRes.getString("results.details.tab"), detailReport);
        resultsTabbedPane.addTab(ResourceStatics.sRes.getString("results.log.tab"), logReport);

        addLine(resultsTabbedPane, 8);
        addLine(summaryReport);

        resultsTabbedPane.setName("TestConnectivityDialog.TestResultsTab");
    }
    
    /**
     * All four inset overrides return 0, so this panel adds no margin of its own around the tabs
     * and the summary.
     */
    @Override
    protected int getLeftInset() {
        return 0;
    }
    
    @Override
    protected int getRightInset() {
        return 0;
    }
    
    @Override
    protected int getTopInset() {
        return 0;
    }
    
    @Override
    protected int getBottomInset() {
        return 0;
    }
}
