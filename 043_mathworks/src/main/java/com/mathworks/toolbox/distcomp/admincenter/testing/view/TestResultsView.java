/*
 * Builds the content of the test results dialog from one cluster's data: detail and log views of
 * its results container go into tabs, and a summary panel sits below them. One DialogFactory tied
 * to the owner dialog is shared by the detail and summary views. Every inset is overridden to
 * zero, so the content fills the panel to its edges.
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
 * This is the main panel on the test results dialog. It contains a tabbed view
 * of the results, and a brief summary.
 */
public class TestResultsView extends StyleGuidePanel {
	public TestResultsView(JDialog owner, ClusterData clusterData) {
		// These checks only run with assertions enabled; without them, a null clusterData fails at
		// the next line and a null container is rejected by SummaryReport.
		assert clusterData != null : "ClusterData may not be null.";
		assert owner != null : "frame may not be null.";

		TestResultsContainer results = clusterData.getTestResultsContainer();
		assert results != null : "clusterData may not have null test results.";
		// Shared so that dialogs opened from either the details or the summary are owned by this
		// dialog.
		final DialogFactory dialogFactory = new DialogFactory(owner);

		final DetailReport details = new DetailReport(results, dialogFactory);
		final LogReport log = new LogReport(results);
		final SummaryReport summary = new SummaryReport(clusterData, dialogFactory);

		final MJTabbedPane tabs = new MJTabbedPane();
		tabs.addTab(ResourceStatics.sRes.getString("results.details.tab"), details);
		tabs.addTab(ResourceStatics.sRes.getString("results.log.tab"), log);

		addLine(tabs, 8);
		addLine(summary);

		tabs.setName("TestConnectivityDialog.TestResultsTab");
	}

	/**
	 * All four insets return zero, so the panel adds no margin of its own.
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
