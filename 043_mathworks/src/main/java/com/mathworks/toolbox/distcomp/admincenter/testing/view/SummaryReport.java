/*
 * Shows one cluster test run at a glance: start time, elapsed time, node count, the total result
 * count and the count for each ReturnStatus, and a combined status for the client tests with a
 * button that opens their log in a dialog. The constructor builds the layout once with empty
 * labels, then fills them through setData. setData can be called again to refresh the same
 * components. initLayout must run first, because setData looks up the per-status labels that
 * initLayout creates.
 */
package com.mathworks.toolbox.distcomp.admincenter.testing.view;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.toolbox.distcomp.admincenter.guiutilities.DialogFactory;
import com.mathworks.toolbox.distcomp.admincenter.resources.ResourceStatics;
import com.mathworks.toolbox.distcomp.sysadmin.data.ClusterData;
import com.mathworks.toolbox.distcomp.sysadmin.data.TestResultData;
import com.mathworks.toolbox.distcomp.sysadmin.data.TestResultDataFilter;
import com.mathworks.toolbox.distcomp.sysadmin.data.TestResultsContainer;
import com.mathworks.toolbox.distcomp.sysadmin.testing.shared.ReturnStatus;
import com.mathworks.toolbox.distcomp.sysadmin.testing.shared.TestCategory;
import com.mathworks.toolbox.distcomp.ui.panel.AbstractStyleGuidePanel;
import com.mathworks.toolbox.distcomp.ui.panel.StyleGuideEmptyPanel;
import com.mathworks.toolbox.distcomp.ui.panel.StyleGuidePanel;
import com.mathworks.toolbox.distcomp.ui.panel.StyleGuideRelatedPanel;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.border.TitledBorder;

class SummaryReport extends StyleGuidePanel {

	// fields
	private final MJLabel fRunDateLabel = new MJLabel();
	private final MJLabel fElapsedLabel = new MJLabel();
	private final MJLabel fNodesLabel = new MJLabel();

	// aggregated results
	private final MJLabel fTotalLabel = new MJLabel();
	/**
	 * Holds one label for every ReturnStatus value, filled by initLayout; setData expects an entry
	 * for each value.
	 */
	private final Map<ReturnStatus, MJLabel> fStatusLabels = new HashMap<ReturnStatus, MJLabel>();

	// client results
	private final MJLabel fClientTestLabel = new MJLabel();
	private final MJButton fClientInfoButton = new MJButton();
	private final DialogFactory fDialogFactory;

	/**
	 * The order matters: setData writes into labels that only exist after initLayout has run.
	 */
	SummaryReport(ClusterData clusterData, DialogFactory dialogFactory) {
		this.fDialogFactory = dialogFactory;
		initLayout();
		setData(clusterData);
	}

	void setData(ClusterData clusterData) {
		// Rejects a null cluster or a null results container with IllegalArgumentException before
		// any label changes.
		if (clusterData == null || clusterData.getTestResultsContainer() == null) {
			throw new IllegalArgumentException("cluster cannot be null, cannot have " + "a null results container");
		}

		// data about session
		final TestResultsContainer container = clusterData.getTestResultsContainer();
		final String runDateString = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM)
				.format(container.getStartTime());
		fRunDateLabel.setText(ResourceStatics.sRes.getString("results.summary.started") + " " + runDateString);
		fElapsedLabel.setText(
				String.format(ResourceStatics.sRes.getString("results.summary.elapsed"), container.getRunTime() / 1000f));
		fNodesLabel.setText(ResourceStatics.sRes.getString("results.summary.nodes") + ": " + clusterData.getNodeCount());

		// aggregated test stats (totals and by status)
		final int totalCount = container.getResultsCount();
		// Finds the digit count of the total, with zero clamped to 1; for 12345, log10 is about
		// 4.09, which gives 4 + 1 = 5 digits.
		final int numDigits = (int) Math.log10(Math.max(totalCount, 1)) + 1;
		// Adds one comma for each full group of three digits after the first: 5 + (5 - 1) / 3 = 6,
		// the width of "12,345".
		final int commaDigits = numDigits + (numDigits - 1) / 3;
		// Builds a grouped format padded to the width of the total, so every status count lines up
		// under it, for example "%1$,6d".
		final String fmt = "%1$," + commaDigits + "d";
		fTotalLabel.setFont(fTotalLabel.getFont().deriveFont(Font.BOLD));
		fTotalLabel
				.setText(ResourceStatics.sRes.getString("results.summary." + "number") + ": " + String.format(fmt, totalCount));
		// Scans the whole container once for each status, so the per-status counts add up to the
		// total only if every result has one of these statuses.
		for (final ReturnStatus status : ReturnStatus.values()) {
			final TestResultDataFilter filter = new TestResultDataFilter() {
				@Override
				public boolean include(TestResultData data) {
					return data.getReturnStatus() == status;
				}
			};
			int count = container.getTestResults(filter).length;
			// The lookup cannot return null, because initLayout put a label in the map for every
			// ReturnStatus value.
			fStatusLabels.get(status)
					.setText(ResourceStatics.sRes.getString("results.summary." + status) + ": " + String.format(fmt, count));
		}

		// handle the client results
		final TestResultDataFilter clientResultsFilter = new TestResultDataFilter() {
			@Override
			public boolean include(TestResultData data) {
				return data.getTestCategory() == TestCategory.CLIENT_TEST;
			}
		};
		// Keeps only CLIENT_TEST results; the composite reduces them to one status and icon for
		// the client row.
		final TestResultData[] clientResults = container.getTestResults(clientResultsFilter);
		final ResultsComposite composite = new ResultsComposite();
		composite.addResults(clientResults);

		// hook up the client results button to open the summary detail window
		this.fClientInfoButton.setText(ResourceStatics.sRes.getString("results.summary.clientResults.info"));
		fClientInfoButton.setFont(fClientInfoButton.getFont().deriveFont(10.0f));
		// The log is built now from this call's client results, so the dialog shows the data as of
		// the last setData.
		final LogReport log = new LogReport(clientResults);
		final String title = ResourceStatics.sRes.getString("results.summary.clientResults.label");
		// Clears earlier listeners so that repeated setData calls don't stack handlers that open
		// several dialogs per click.
		for (ActionListener action : fClientInfoButton.getActionListeners()) {
			fClientInfoButton.removeActionListener(action);
		}
		fClientInfoButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ev) {
				fDialogFactory.showDialog(log, title);
			}
		});

		// update the icon and text for the client results panel
		final String statusResource = ResourceStatics.sRes.getString("results.summary." + composite.getCompositeReturnStatus());
		final String clientResultsLabelText;
		// On success the status text stands alone; otherwise it is lower-cased and placed into the
		// client-results template.
		if (composite.getCompositeReturnStatus() == ReturnStatus.SUCCESS) {
			clientResultsLabelText = statusResource;
		} else {
			clientResultsLabelText = String.format(ResourceStatics.sRes.getString("results.summary.clientResults"),
					(statusResource.toLowerCase()));
		}
		fClientTestLabel.setText(clientResultsLabelText);
		fClientTestLabel.setIcon(composite.getStatusIcon());
	}

	private void initLayout() {
		setBorder(new TitledBorder(ResourceStatics.sRes.getString("results.summary.title")));

		final MJLabel clientResultsLabel = new MJLabel(
				ResourceStatics.sRes.getString("results.summary.clientResults.label") + ":");
		clientResultsLabel.setFont(clientResultsLabel.getFont().deriveFont(Font.BOLD));

		final AbstractStyleGuidePanel runInfoPanel = new StyleGuideRelatedPanel();
		runInfoPanel.addLine(fRunDateLabel);
		runInfoPanel.addLine(fElapsedLabel);
		runInfoPanel.addLine(fNodesLabel);
		// Adds an empty spacer line between the run details and the client results row.
		runInfoPanel.addLine(new StyleGuideEmptyPanel(), 8);
		runInfoPanel.addLine(
				new JComponent[][] { { clientResultsLabel, fClientTestLabel, fClientInfoButton } });

		final AbstractStyleGuidePanel resultsPanel = new StyleGuideRelatedPanel();
		resultsPanel.addLine(fTotalLabel);
		// Creates the per-status labels in ReturnStatus order, which fixes their order on screen.
		for (ReturnStatus status : ReturnStatus.values()) {
			final MJLabel label = new MJLabel();
			fStatusLabels.put(status, label);
			resultsPanel.addLine(label);
		}

		// Places the run information panel and the counts panel side by side in one row, with an
		// empty middle cell.
		addLine(new JComponent[][] { { runInfoPanel, null, resultsPanel } }, 8, 1);

		// Fixed component names let these components be found by name whatever the localized text
		// says.
		setName("TestConnectivityDialog.SummaryReport");
		fClientInfoButton.setName("TestConnectivityDialog.ClientInfoButton");
		fClientTestLabel.setName("TestConnectivityDialog.ClientTestLabel");
		fElapsedLabel.setName("TestConnectivityDialog.ElapsedLabel");
		fNodesLabel.setName("TestConnectivityDialog.NodesLabel");
		fRunDateLabel.setName("TestConnectivityDialog.RunDateLabel");
		fTotalLabel.setName("TestConnectivityDialog.TotalLabel");
	}
}
