/*
 * Shows the jobs of a chosen cluster profile in a sortable table, with a per-job popup of actions,
 * an overlay message pane and an update-frequency panel. JobMonitorModel owns the data. Its
 * property-change events reach doPropertyChange, which picks the all-users or own-jobs list to
 * match the checkbox and pushes it into JobMonitorTableModel. Its update-lifecycle events set
 * fIsUpdating and re-evaluate menu enablement on the event dispatch thread. Menu actions turn
 * selected view rows into model rows, look them up in that same list, and call the model; failures
 * come back as "...Errored" events shown in dialogs. Instances come only from create, which builds
 * every section before wiring listeners.
 */
package com.mathworks.toolbox.distcomp.ui.jobmonitor;

import com.jidesoft.grid.SortableTable;
import com.jidesoft.grid.TableModelWrapper;
import com.jidesoft.swing.DefaultOverlayable;
import com.mathworks.common.icons.DialogIcon;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJMultilineLabel;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.toolbox.distcomp.ui.UpdateChangeListener;
import com.mathworks.toolbox.distcomp.ui.UpdatePanel;
import com.mathworks.toolbox.distcomp.ui.panel.StyleGuidePanel;
import com.mathworks.toolbox.distcomp.ui.profile.ProfileSelector;
import com.mathworks.toolbox.distcomp.ui.profile.model.ProfileManager;
import com.mathworks.toolbox.distcomp.ui.resources.icons.ParallelIcon;
import com.mathworks.util.ResolutionUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.apache.commons.lang.StringUtils;

/**
 * The View of MDCS Job Monitor, which shows the current jobs and MatlabPool
 * jobs that have access to the current user's MDCS infrastructure. It is able
 * to do the following: <br>
 * 1) It can list all of the jobs that currently exist on MDCS configurations
 * related to the selected user-specified profile. It can list only jobs created
 * by the current user, or include all users' jobs. <br>
 * 2) User can cancel a job or destroy a job <br>
 * 3) It can stop the MatlabPool that was opened by the current MATLAB session
 * <br>
 * User is able to select a different profile while the window is opened. <br>
 * The <code>Job</code>'s type is determined to show available options.
 */
public final class JobMonitorUI extends StyleGuidePanel {
	/**
	 * Single source of job rows and job operations; every menu action calls into it and every
	 * table refresh comes from its events.
	 */
	private JobMonitorModel fJobMonitorModel;
	private JMenuItem fCancelJobMenuItem;
	private JMenuItem fDeleteJobMenuItem;
	/**
	 * Kept as a field because one action backs both the Delete menu item and the Delete key
	 * binding, so enabling or disabling it affects both at once.
	 */
	private MJAbstractAction fDeleteAction;
	private JMenuItem fShowJobDetailsMenuItem;
	private JMenuItem fShowErrorMessageMenuItem;
	private JMenuItem fShowWarningsMenuItem;
	private JMenuItem fShowDiaryMenuItem;
	private JMenuItem fCloseMatlabPoolMenuItem;
	private JMenuItem fFetchOutputsMenuItem;
	private JMenuItem fLoadVariableMenuItem;

	private JCheckBox fShowJobsFromAllUsers;
	/**
	 * Mirrors the visibility of the current popup through its setVisible override; while true,
	 * prepareRenderer gives cells a null tooltip.
	 */
	private boolean fPopupMenuVisible = false;
	private ProfileSelector fProfileSelector;
	private JLabel fSelectProfileLabel;
	private DefaultOverlayable fOverlayTableScrollPane;
	private JobMonitorTableModel fJobMonitorTableModel;
	private SortableTable fJobsTable;
	private UpdatePanel fUpdatePanel;
	private MJMultilineLabel fErrorMessageLabel;
	/**
	 * Atomic because update callbacks may arrive off the event dispatch thread; the do* handlers
	 * set it on the calling thread, and every menu enablement check reads it.
	 */
	private AtomicBoolean fIsUpdating = new AtomicBoolean(false);

	private static final ResourceBundle sRes = ResourceBundle
			.getBundle("com.mathworks.toolbox.distcomp.ui.resources.RES_ui");

	private static final String DELETE_ACTION_KEY = "delete";
	/**
	 * Zero hue and saturation with brightness 0.8 gives a light gray, used as the foreground of
	 * unhealthy rows when they are selected; COLOR_CORRUPTED is used when they are not.
	 */
	private static final Color COLOR_CORRUPTED_SELECTED = Color.getHSBColor(
			0F, 0F, 0.8F);
	private static final Color COLOR_CORRUPTED = Color.GRAY;
	/**
	 * Put in front of the corruption text so it starts on a new line inside the HTML status
	 * tooltip.
	 */
	private static final String HTML_TAG_BR = "<br/>";

	/**
	 * Create an instance of this JobMonitorUI. It visually has three parts: A
	 * panel on the top for user to select profile and to select on the option
	 * of whether to show jobs created by all users on the chosen profile, a
	 * table in the middle to show jobs on the chosen profile and a panel on the
	 * bottom to set the frequency of how often the table should be refreshed.
	 * 
	 * @param profileManager
	 */
	public static JobMonitorUI create(ProfileManager profileManager) {
		// The constructor is private, so this is the only way to get an instance. Passing every
		// ColumnInfo value keeps each table column whose header matches one of their titles.
		final JobMonitorUI ui = new JobMonitorUI();
		ui.initialize(profileManager, ColumnInfo.values());
		return ui;
	}

	private JobMonitorUI() {
	}

	private void initialize(ProfileManager profileManager,
			ColumnInfo[] columnInfos) {
		// The model must exist first: the profile selector is built on its profile selection, and
		// the table and update sections register callbacks that call it.
		fJobMonitorModel = new JobMonitorModel();
		createSelectProfileSection(profileManager);
		createJobsTableSection(columnInfos);
		createUpdatePanelSection(profileManager);

		// A spacer of 5 scaled pixels closes the top row after the checkbox.
		JLabel spaceLabel = new MJLabel();
		spaceLabel.setPreferredSize(new Dimension(ResolutionUtils.scaleSize(5),
				ResolutionUtils.scaleSize(5)));

		// The top row holds the label, the profile selector, the all-users checkbox and the
		// spacer; the table overlay and the update panel follow as their own lines.
		addLine(new JComponent[][] {
				{ fSelectProfileLabel, fProfileSelector.getComponent(),
						fShowJobsFromAllUsers, spaceLabel } }, 0, 1);
		addLine(fOverlayTableScrollPane, 8);
		addLine(fUpdatePanel.getComponent());

		// need to add listeners after all components are created
		addListeners();
		// These names are set after all sections are built, because the menu items only exist once
		// createJobsTableSection has run createRightClickMenu.
		fShowJobsFromAllUsers.setName("ShowAllUserJobsCheckbox");
		fJobsTable.setName("JobsTable");
		fCancelJobMenuItem.setName("CancelJobMenuItem");
		fDeleteJobMenuItem.setName("DeleteJobMenuItem");
		fShowJobDetailsMenuItem.setName("ShowJobDetailsMenuItem");
		fShowErrorMessageMenuItem.setName("ShowErrorMessageMenuItem");
		fShowWarningsMenuItem.setName("ShowWarningsMenuItem");
		fErrorMessageLabel.setName("JobsTableErrorMessage");
		fShowDiaryMenuItem.setName("ShowDiaryMenuItem");
		fCloseMatlabPoolMenuItem.setName("CloseMatlabPoolMenuItem");
		fFetchOutputsMenuItem.setName("FetchOutputsMenuItem");
		fLoadVariableMenuItem.setName("LoadVariableMenuItem");

		setName("JobMonitorUI");
	}

	/**
	 * Registers the UI with the model. It runs last because the handlers touch the table, the
	 * overlay label and the menu items.
	 */
	private void addListeners() {
		// update UI based on model change
		fJobMonitorModel.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				// All model property events go through one handler that dispatches on the property
				// name.
				doPropertyChange(evt);
			}
		});

		// update UI when update starts and finishes
		fJobMonitorModel.addUpdateChangeListener(new UpdateChangeListener() {
			public void updateStarted() {
				doUpdateStarted();
			}

			public void updateFinished() {
				doUpdateFinished();
			}

			public void updateCanceled() {
				doUpdateCanceled();
			}
		});
	}

	/**
	 * Create the profile selector panel to allow user to select a profile from
	 * existing MDCS profile and to set the option of whether to show jobs
	 * created by all users on this chosen profile.
	 */
	private void createSelectProfileSection(ProfileManager profileManager) {
		// The selector is built on the model's own profile selection object, so picking a profile
		// acts on the model without a listener here.
		fProfileSelector = new ProfileSelector(this, profileManager,
				fJobMonitorModel.getProfileSelection());

		fShowJobsFromAllUsers = new MJCheckBox(
				sRes.getString("jobmonitor.showall.checkbox"));
		// The checkbox only writes the flag to the model. doPropertyChange sets it back from the
		// model when ShowJobsFromAllUserChanged arrives, so the model's value is the one that
		// counts.
		fShowJobsFromAllUsers.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				fJobMonitorModel.setShowJobsFromAllUser(fShowJobsFromAllUsers
						.isSelected());
			}
		});

		fSelectProfileLabel = new MJLabel(sRes
				.getString("jobmonitor.selectprofile.label"));
	}

	private void createUpdatePanelSection(ProfileManager profileManager) {
		// If profiles are not ready yet, the update panel starts disabled. The "Initialized"
		// listener then sets the default frequency and enables it.
		boolean isProfileInitialized = profileManager.isInitialized();
		// This Runnable is what the update panel runs for each refresh, manual or automatic.
		fUpdatePanel = new UpdatePanel(new Runnable() {
			public void run() {
				fJobMonitorModel.update();
			}
		}, isProfileInitialized);
		if (!isProfileInitialized) {
			profileManager.addPropertyChangeListener(
					"Initialized",
					new PropertyChangeListener() {
						@Override
						public void propertyChange(PropertyChangeEvent evt) {
							fUpdatePanel.setUpdateFrequencyDefaultAndRefreshComboBox();
							fUpdatePanel.setEnabled(true);
						}
					});
		}
		// The update panel follows the same update lifecycle as this UI, through its own listener.
		fJobMonitorModel.addUpdateChangeListener(fUpdatePanel);
	}

	/**
	 * Builds the corruption part of a row's tooltip, grouping levels under their message. Example:
	 * infos (m1, A), (m2, B), (m1, C) give m1→[A, C] and m2→[B]. The output is "<br/>" followed by
	 * one formatted entry per message, with levels joined as "A, C". HashMap order is unspecified,
	 * so the order of the messages can vary. It returns "" when the row has no infos.
	 */
	private String getRowCorruptedMessage(JobMonitorTableModel tableModel,
			int rowIndex) {
		Iterator<JobCorruptionInfo> infos = tableModel
				.getCorruptionInfo(rowIndex);
		if (!infos.hasNext()) {
			return "";
		}
		final StringBuilder builder = new StringBuilder();
		builder.append(HTML_TAG_BR);
		Map<String, List<String>> errorMessageLevels = new HashMap<String, List<String>>();
		while (infos.hasNext()) {
			JobCorruptionInfo info = infos.next();
			// Reuses the message's existing list or starts one. Putting it back each time is
			// harmless because the same list object is stored.
			List<String>levels = errorMessageLevels.containsKey(info.getMessage()) ? errorMessageLevels
					.get(info.getMessage()) : new ArrayList<String>();
					errorMessageLevels.put(info.getMessage(),levels);
					levels.add(sRes.getString(info.getLevel().getMessageKey()));
		}
		for (Map.Entry<String, List<String>> errorEntry : errorMessageLevels
				.entrySet()) {
			builder.append(MessageFormat
					.format(sRes
							.getString("jobmonitor.statuscolumn.tooltip.error"),
							StringUtils.join(errorEntry.getValue(), ", "), errorEntry
							.getKey()));

		}
		return builder.toString();
	}

	/**
	 * Create a table to show current jobs on this chosen profile.
	 */
	private void createJobsTableSection(ColumnInfo[] columnInfos) {
		// SortableTable wraps this model, so any view row index must go through getActualRowAt
		// before it is used with this model or the model's row lists.
		fJobMonitorTableModel = new JobMonitorTableModel();
		final JobMonitorTableCellRenderer jobMonitorTableCellRender = new JobMonitorTableCellRenderer();
		fJobsTable = new SortableTable(fJobMonitorTableModel) {
			// Builds the tooltip for every cell of a row from that row's JobStateModel, so
			// hovering anywhere on the row shows the state summary.
			public Component prepareRenderer(final TableCellRenderer renderer,
					final int viewRow, final int viewColumn) {
				final Component component = super.prepareRenderer(renderer,
						viewRow, viewColumn);
				if (viewRow != -1) {
					// Sorting reorders view rows, so the view row is turned into a model row
					// before reading values.
					final int actualRowAt = fJobsTable
							.getActualRowAt(viewRow);
					final JobStateModel jobStateModel = (JobStateModel) fJobMonitorTableModel
							.getValueAt(actualRowAt,
									ColumnInfo.STATE.getColumnIndex());
					// Format arguments in order: {0} job ID, {1}-{5} task counts (finished OK,
					// finished with error, finished with warnings, running, pending), {6}
					// corruption text or "".
					final String stateText = MessageFormat.format(sRes
							.getString("jobmonitor.statuscolumn.tooltip"),
							fJobMonitorTableModel.getValueAt(actualRowAt,
									ColumnInfo.ID.getColumnIndex()),
									jobStateModel.getFinishedTasksNoError(),
									jobStateModel.getFinishedTasksWithError(),
									jobStateModel.getFinishedTasksWithWarnings(),
									jobStateModel.getRunningTasks(),
									jobStateModel.getPendingTasks(),
									getRowCorruptedMessage(fJobMonitorTableModel,
											actualRowAt));

					if (component instanceof JComponent) {
						((JComponent) component)
						.setToolTipText(fPopupMenuVisible ? null
								: stateText);
					}
				}
				return component;
			}
		};
		// column widths are set with auto resize turned off
		fJobsTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		// Widths are looked up by model column index in ColumnInfo, so the table model's column
		// order must match ColumnInfo's indices.
		for (int i = 0; i < fJobsTable.getColumnModel().getColumnCount(); i++) {
			fJobsTable.getColumnModel().getColumn(i)
			.setPreferredWidth(ColumnInfo.getColumnInfo(i).getWidth());
		}
		// Once the preferred widths are in place, only the last column takes up extra or missing
		// width when the table is resized.
		fJobsTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
		// A fixed row height of 20 pixels, not scaled like the other sizes here.
		fJobsTable.setRowHeight(20);
		fJobsTable.setDefaultCellRenderer(jobMonitorTableCellRender);

		// hide all columns that are not expected
		TableColumnModel tableColumnModel = fJobsTable.getColumnModel();
		List<TableColumn> unexpectedColumns = new ArrayList<TableColumn>();
		// A column is kept only if its header text equals the title of one of the given
		// ColumnInfos.
		for (int i = 0; i < tableColumnModel.getColumnCount(); i++) {

			TableColumn column = tableColumnModel.getColumn(i);
			boolean isExpected = false;
			for (ColumnInfo col : columnInfos) {
				isExpected = isExpected
						|| col.getColumnTitle().equals(column.getHeaderValue());
			}
			if (!isExpected) {
				unexpectedColumns.add(column);
			}

		}
		// remove columns outside the loop above
		for (TableColumn col : unexpectedColumns) {
			// Removal happens in a separate pass because removing inside the index loop would
			// shift the remaining columns and skip some of them.
			tableColumnModel.removeColumn(col);
		}
		fJobsTable.setCellRendererManagerEnabled(false);
		fJobsTable.setCellEditorManagerEnabled(false);
		// Sorting uses one column at a time, with no sort-order numbers in the headers.
		fJobsTable.setMultiColumnSortable(false);
		fJobsTable.setShowSortOrderNumber(false);

		fJobsTable
		.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		fJobsTable.setLoadSelectionOnTableDataChanged(true);

		MJScrollPane tableScrollPane = new MJScrollPane(fJobsTable);
		tableScrollPane.getViewport().setBackground(Color.WHITE);

		// preferred height fits the table and its header plus a small margin
		tableScrollPane.setPreferredSize(new Dimension(0,
				((int) (fJobsTable.getPreferredSize().getHeight()))
				+ ((int) (fJobsTable.getTableHeader()
						.getPreferredSize().getHeight()))
						+ ResolutionUtils.scaleSize(4)));

		// The overlay starts visible with this italic prompt. updateTableData and updateForStarted
		// hide and clear it; a "MatlabError" event fills it with the error text and shows it
		// again.
		fErrorMessageLabel = new MJMultilineLabel(
				sRes.getString("jobmonitor.jobtable.startnowmsg"), true);
		fErrorMessageLabel.setBackground(Color.WHITE);
		fErrorMessageLabel.setFont(fErrorMessageLabel.getFont().deriveFont(
				Font.ITALIC));

		// Every resize, move or show recomputes the label's maximum width, because the limit
		// depends on the current width of the overlay pane.
		fErrorMessageLabel.addComponentListener(new ComponentAdapter() {
			/**
			 * Invoked when the component's size changes.
			 */
			public void componentResized(ComponentEvent e) {
				resizeErrorMessageLabel();
			}

			/**
			 * Invoked when the component's position changes.
			 */
			public void componentMoved(ComponentEvent e) {
				resizeErrorMessageLabel();
			}

			/**
			 * Invoked when the component has been made visible.
			 */
			public void componentShown(ComponentEvent e) {
				resizeErrorMessageLabel();
			}
		});

		// The label is drawn over the table's scroll pane instead of taking its own layout space.
		fOverlayTableScrollPane = new DefaultOverlayable(tableScrollPane);
		fOverlayTableScrollPane.addOverlayComponent(fErrorMessageLabel);
		fOverlayTableScrollPane.setOverlayVisible(true);

		createRightClickMenu();
	}

	/**
	 * This method resizes the error message label to be no wider than the job
	 * data table.
	 */
	private void resizeErrorMessageLabel() {
		// Width = widest text line + 10, capped at the overlay width − 50. Example: lines of 300
		// and 420 pixels in a 400-pixel pane give min(430, 350) = 350.
		FontMetrics fm = fErrorMessageLabel.getFontMetrics(fErrorMessageLabel
				.getFont());
		int maxTextWidth = 0;
		// Only "\n" separates lines here, so a message whose lines are split another way is
		// measured as one line.
		final String[] messageLines = fErrorMessageLabel.getText().split("\n");
		for (String messageLine : messageLines) {
			maxTextWidth = Math
					.max(fm.stringWidth(messageLine), maxTextWidth);
		}
		maxTextWidth += 10; // some padding!
		//subtract the width of the scroll bar and a couple of pixels because of borders
		int maxWidth = fOverlayTableScrollPane.getWidth() - 50;
		fErrorMessageLabel.setMaxWidth(Math.min(maxTextWidth, maxWidth));
	}

	/**
	 * Create the items of the right-click menu and the listeners that show
	 * and update it.
	 */
	private void createRightClickMenu() {
		// Sends all selected rows to the model. Enablement, however, requires exactly one selected
		// row that is running.
		fCancelJobMenuItem = new MJMenuItem(new MJAbstractAction(
				sRes.getString("jobmonitor.canel.menuitem")) {
			public void actionPerformed(ActionEvent e) {
				List<JobTableRowModel> jobTableRows = getSelectedJobTableRows();
				fJobMonitorModel.cancelJob(jobTableRows);
			}
		});

		// Delete passes every selected row, so it is the only action offered for a multi-row
		// selection.
		fDeleteAction = new MJAbstractAction(
				sRes.getString("jobmonitor.delete.menuitem")) {
			public void actionPerformed(ActionEvent e) {
				List<JobTableRowModel> jobTableRows = getSelectedJobTableRows();
				fJobMonitorModel.deleteJob(jobTableRows);
			}
		};
		fDeleteJobMenuItem = new MJMenuItem(fDeleteAction);
		// getInputMap() is the focused-component map, so the Delete key works only while the table
		// has focus, and it follows fDeleteAction's enabled state.
		KeyStroke deleteKey = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0);
		fJobsTable.getInputMap().put(deleteKey, DELETE_ACTION_KEY);
		fJobsTable.getActionMap().put(DELETE_ACTION_KEY, fDeleteAction);

		fShowJobDetailsMenuItem = new MJMenuItem(new MJAbstractAction(
				sRes.getString("jobmonitor.showjobdetails.menuitem")) {
			public void actionPerformed(ActionEvent e) {
				List<JobTableRowModel> jobTableRows = getSelectedJobTableRows();
				// This and the other single-job actions use the first selected row; the popup
				// offers them only when exactly one row is selected.
				fJobMonitorModel.showJobDetails(jobTableRows.get(0));
			}
		});

		fShowErrorMessageMenuItem = new MJMenuItem(new MJAbstractAction(
				sRes.getString("jobmonitor.showerrors.menuitem")) {
			public void actionPerformed(ActionEvent e) {
				List<JobTableRowModel> jobTableRows = getSelectedJobTableRows();
				fJobMonitorModel.showErroredTasksInJob(jobTableRows.get(0));
			}
		});

		fShowWarningsMenuItem = new MJMenuItem(new MJAbstractAction(
				sRes.getString("jobmonitor.showwarnings.menuitem")) {
			public void actionPerformed(ActionEvent e) {
				List<JobTableRowModel> jobTableRows = getSelectedJobTableRows();
				fJobMonitorModel.showTasksWithWarningsInJob(jobTableRows.get(0));
			}
		});

		fShowDiaryMenuItem = new MJMenuItem(new MJAbstractAction(
				sRes.getString("jobmonitor.showdiary.menuitem")) {
			public void actionPerformed(ActionEvent e) {
				List<JobTableRowModel> jobTableRows = getSelectedJobTableRows();
				fJobMonitorModel.showDiary(jobTableRows.get(0));
			}
		});

		fCloseMatlabPoolMenuItem = new MJMenuItem(new MJAbstractAction(
				sRes.getString("jobmonitor.shutdownpool.menuitem")) {
			public void actionPerformed(ActionEvent e) {
				// No row is passed; the model decides which pool to close.
				fJobMonitorModel.closeMATLABPool();
			}
		});

		fFetchOutputsMenuItem = new MJMenuItem(new MJAbstractAction(
				sRes.getString("jobmonitor.fetchoutputs.menuitem")) {
			public void actionPerformed(ActionEvent e) {
				List<JobTableRowModel> jobTableRows = getSelectedJobTableRows();
				fJobMonitorModel.fetchOutput(jobTableRows.get(0));
			}
		});

		fLoadVariableMenuItem = new MJMenuItem(new MJAbstractAction(
				sRes.getString("jobmonitor.loadvariables.menuitem")) {
			public void actionPerformed(ActionEvent e) {
				List<JobTableRowModel> jobTableRows = getSelectedJobTableRows();
				fJobMonitorModel.loadVariables(jobTableRows.get(0));
			}
		});

		MouseAdapter mouseListener = new MouseAdapter() {
			// The popup trigger is checked on both press and release because platforms differ in
			// which of the two events reports isPopupTrigger.
			public void mousePressed(MouseEvent e) {
				showPopup(e);
			}

			public void mouseReleased(MouseEvent e) {
				showPopup(e);
			}

			private void showPopup(MouseEvent e) {
				if (!e.isPopupTrigger()) {
					return;
				}

				// Outside any row, rowAtPoint gives -1, which leads to the early return below.
				final int tableRow = fJobsTable.rowAtPoint(e.getPoint());
				final int modelRow = fJobsTable.getActualRowAt(tableRow);
				final int[] selectedRows = fJobsTable.getSelectedRows();
				boolean isRowSelected = false;

				// Right-clicking an unselected row replaces the selection with that row.
				// Right-clicking a row that is already selected keeps the whole selection, so a
				// multi-row delete stays possible.
				for (int selectedRow : selectedRows) {
					isRowSelected = isRowSelected
							|| fJobsTable.getActualRowAt(selectedRow) == modelRow;
				}

				if (modelRow != -1 && !isRowSelected) {
					// Turns the model row back into its current sorted view row, because selection
					// intervals are in view coordinates.
					final int sortedRow = fJobsTable.getSortedRowAt(modelRow);
					fJobsTable.setRowSelectionInterval(sortedRow, sortedRow);
				}

				if (modelRow < 0) {
					return;
				}

				JPopupMenu popupMenu = generateRightClickMenu();
				popupMenu.show(e.getComponent(), e.getX(), e.getY());
			}
		};

		fJobsTable.addMouseListener(mouseListener);
		// Menu enablement is refreshed only when a selection settles on a real row; selections
		// with no row leave the previous enablement in place.
		fJobsTable.getSelectionModel().addListSelectionListener(
				new ListSelectionListener() {
					public void valueChanged(ListSelectionEvent e) {
						// 1.if this is an intermediate selection event, do
						// nothing
						if (e.getValueIsAdjusting()) {
							return;
						}
						// 2.if the user clicks on the empty space, do nothing
						int modelRow = fJobsTable.getActualRowAt(fJobsTable
								.getSelectedRow());
						if (modelRow == -1) {
							return;
						}
						updateRightClickMenuItems();
					}
				});
	}

	/**
	 * Given selected job rows, create the pull down menu to allow user to do
	 * operation on the jobs
	 */
	private JPopupMenu generateRightClickMenu() {
		// A new popup is built for each right-click; the setVisible override keeps
		// fPopupMenuVisible in step with it.
		JPopupMenu popupMenu = new MJPopupMenu() {
			@Override
			public void setVisible(boolean b) {
				super.setVisible(b);
				fPopupMenuVisible = b;
			}
		};
		// With more than one row selected, the popup holds only Delete.
		if (getSelectedJobTableRows().size() > 1) {
			// if multiple rows are selected, we can only delete them
			popupMenu.add(fDeleteJobMenuItem);
		} else {
			// A null job type is treated as UNKNOWN, which has no case of its own and so gets the
			// default menu.
			JobType jobType = getSelectedJobTableRows().get(0).getJobType();
			jobType = (jobType == null) ? JobType.UNKNOWN : jobType;
			switch (jobType) {
			// Script batch jobs offer Load Variables, function batch jobs offer Fetch Outputs, and
			// the default menu offers Fetch Outputs with no diary item.
			case BATCH_JOB_ON_SCRIPT:
				popupMenu.add(fCancelJobMenuItem);
				popupMenu.add(fDeleteJobMenuItem);
				popupMenu.addSeparator();
				popupMenu.add(fShowJobDetailsMenuItem);
				popupMenu.add(fShowErrorMessageMenuItem);
				popupMenu.add(fShowWarningsMenuItem);
				popupMenu.add(fShowDiaryMenuItem);
				popupMenu.addSeparator();
				popupMenu.add(fLoadVariableMenuItem);
				break;

			case BATCH_JOB_ON_FUNCTION:
				popupMenu.add(fCancelJobMenuItem);
				popupMenu.add(fDeleteJobMenuItem);
				popupMenu.addSeparator();
				popupMenu.add(fShowJobDetailsMenuItem);
				popupMenu.add(fShowErrorMessageMenuItem);
				popupMenu.add(fShowWarningsMenuItem);
				popupMenu.add(fShowDiaryMenuItem);
				popupMenu.addSeparator();
				popupMenu.add(fFetchOutputsMenuItem);
				break;

			// Both pool kinds get the same two items, but updateCloseMatlabPoolMenuItem enables
			// the close item only for CURRENT_INTERACTIVE_MATLABPOOL.
			case MATLABPOOL:
			case CURRENT_INTERACTIVE_MATLABPOOL:
				popupMenu.add(fCloseMatlabPoolMenuItem);
				popupMenu.add(fDeleteJobMenuItem);
				break;

			default:
				popupMenu.add(fCancelJobMenuItem);
				popupMenu.add(fDeleteJobMenuItem);
				popupMenu.addSeparator();
				popupMenu.add(fShowJobDetailsMenuItem);
				popupMenu.add(fShowErrorMessageMenuItem);
				popupMenu.add(fShowWarningsMenuItem);
				popupMenu.addSeparator();
				popupMenu.add(fFetchOutputsMenuItem);
				break;
			}
		}
		return popupMenu;
	}

	/**
	 * Enable a menu item if it should be available based on the selected rows
	 * in job table
	 */
	private void updateRightClickMenuItems() {
		// Each updater reads the selection and fIsUpdating on its own and sets only its own item,
		// so the order of these calls does not matter.
		updateCancelMenuItem();
		updateDeleteMenuItem();
		updateCloseMatlabPoolMenuItem();
		updateShowDiaryMenuItem();
		updateShowJobDetailsMenuItem();
		updateShowErrorMessageMenuItem();
		updateShowWarningsMenuItem();
		updateLoadVariablesMenuItem();
		updateFetchOutputsMenuItem();
	}

	private void updateFetchOutputsMenuItem() {
		List<JobTableRowModel> tableRowModels = getSelectedJobTableRows();
		// Enabled only for a single selected job that is finished and has no errors, the same rule
		// as Load Variables.
		final boolean isEnabled = !fIsUpdating.get()
				&& (tableRowModels.size() == 1)
				&& (tableRowModels.get(0).getJobStateModel()).isFinished()
				&& !(tableRowModels.get(0).getJobStateModel()).hasErrors();
		fFetchOutputsMenuItem.setEnabled(isEnabled);
	}

	private void updateLoadVariablesMenuItem() {
		List<JobTableRowModel> tableRowModels = getSelectedJobTableRows();
		final boolean isEnabled = !fIsUpdating.get()
				&& (tableRowModels.size() == 1)
				&& (tableRowModels.get(0).getJobStateModel()).isFinished()
				&& !(tableRowModels.get(0).getJobStateModel()).hasErrors();
		fLoadVariableMenuItem.setEnabled(isEnabled);
	}

	private void updateShowErrorMessageMenuItem() {
		List<JobTableRowModel> tableRowModels = getSelectedJobTableRows();
		// Show Errors needs a single selected job whose state reports errors; Show Warnings below
		// works the same way with warnings.
		final boolean isEnabled = !fIsUpdating.get()
				&& (tableRowModels.size() == 1)
				&& (tableRowModels.get(0).getJobStateModel()).hasErrors();
		fShowErrorMessageMenuItem.setEnabled(isEnabled);
	}

	private void updateShowWarningsMenuItem() {
		List<JobTableRowModel> tableRowModels = getSelectedJobTableRows();
		final boolean isEnabled = !fIsUpdating.get()
				&& (tableRowModels.size() == 1)
				&& (tableRowModels.get(0).getJobStateModel()).hasWarnings();
		fShowWarningsMenuItem.setEnabled(isEnabled);
	}

	private void updateShowJobDetailsMenuItem() {
		List<JobTableRowModel> tableRowModels = getSelectedJobTableRows();
		// The conditional result equals the plain conjunction: enabled for a single selection
		// while no update runs.
		final boolean isEnabled = !fIsUpdating.get()
				&& (tableRowModels.size() == 1) ? true : false;
		fShowJobDetailsMenuItem.setEnabled(isEnabled);
	}

	private void updateShowDiaryMenuItem() {
		List<JobTableRowModel> tableRowModels = getSelectedJobTableRows();
		// The diary is available while the job is running or once it is done.
		final boolean isEnabled = !fIsUpdating.get()
				&& (tableRowModels.size() == 1)
				&& ((tableRowModels.get(0).getJobStateModel()).isRunning() || (tableRowModels
						.get(0).getJobStateModel()).isDone());
		fShowDiaryMenuItem.setEnabled(isEnabled);
	}

	private void updateCloseMatlabPoolMenuItem() {
		List<JobTableRowModel> tableRowModels = getSelectedJobTableRows();
		final boolean isEnabled = !fIsUpdating.get()
				&& (tableRowModels.size() == 1)
				&& JobType.CURRENT_INTERACTIVE_MATLABPOOL.equals(tableRowModels
						.get(0).getJobType());
		fCloseMatlabPoolMenuItem.setEnabled(isEnabled);
	}

	private void updateDeleteMenuItem() {
		// delete is enabled whenever no update is running
		final boolean isEnabled = !fIsUpdating.get();
		fDeleteAction.setEnabled(isEnabled);
	}

	private void updateCancelMenuItem() {
		List<JobTableRowModel> tableRowModels = getSelectedJobTableRows();
		final boolean isEnabled = !fIsUpdating.get()
				&& (tableRowModels.size() == 1)
				&& (tableRowModels.get(0).getJobStateModel()).isRunning();
		fCancelJobMenuItem.setEnabled(isEnabled);
	}

	/**
	 * Given selected rows, return the job information stored in these rows.
	 */
	private List<JobTableRowModel> getSelectedJobTableRows() {
		// Each selected view row is turned into a model row and looked up in whichever model list
		// matches the checkbox. This relies on the table having been filled from that same list by
		// doPropertyChange. An empty selection gives an empty list.
		List<JobTableRowModel> selectedJobTableRows = new ArrayList<JobTableRowModel>();
		int[] selectedRows = fJobsTable.getSelectedRows();
		if (selectedRows != null) {
			List<JobTableRowModel> jobTableRows;
			if (fJobMonitorModel.isShowJobsFromAllUser()) {
				jobTableRows = fJobMonitorModel.getAllUsersJobTableRows();
			} else {
				jobTableRows = fJobMonitorModel.getIndividualUserJobTableRows();
			}
			for (int row : selectedRows) {
				selectedJobTableRows.add(jobTableRows.get(fJobsTable
						.getActualRowAt(row)));
			}
		}
		return selectedJobTableRows;
	}

	/**
	 * Update the UI in response to a change in the model.
	 */
	private void doPropertyChange(PropertyChangeEvent evt) {
		// A row-change event for the list that is not currently shown is ignored, so only the
		// visible list ever replaces the table data.
		if (evt.getPropertyName().equals(
				"AllUsersJobTableRowsChanged")) {
			if (fJobMonitorModel.isShowJobsFromAllUser()) {
				List<JobTableRowModel> jobTableRows = fJobMonitorModel
						.getAllUsersJobTableRows();
				this.updateTableData(jobTableRows);
			}
		} else if (evt.getPropertyName().equals(
				"IndividualUserTableRowsChanged")) {
			if (!fJobMonitorModel.isShowJobsFromAllUser()) {
				List<JobTableRowModel> jobTableRows = fJobMonitorModel
						.getIndividualUserJobTableRows();
				this.updateTableData(jobTableRows);
			}
		} else if (evt.getPropertyName().equals(
				"ShowJobsFromAllUserChanged")) {
			// Both the checkbox and the table are resynced from the model's flag, so a change made
			// outside this UI also shows here.
			fShowJobsFromAllUsers.setSelected(fJobMonitorModel
					.isShowJobsFromAllUser());
			List<JobTableRowModel> jobTableRows = fJobMonitorModel
					.isShowJobsFromAllUser() ? fJobMonitorModel
							.getAllUsersJobTableRows() : fJobMonitorModel
							.getIndividualUserJobTableRows();
							this.updateTableData(jobTableRows);
		} else if (evt.getPropertyName().equals(
				"CancelJobErrored")) {
			// Each "...Errored" event carries its message as the new value; it is put into the
			// matching localized pattern and shown in a dialog.
			final String errorMessage = (String) evt.getNewValue();
			final String finalMessage = MessageFormat.format(
					sRes.getString("jobmonitor.errordialog.canceljob"),
					errorMessage);
			showErrorDialog(finalMessage);

		} else if (evt.getPropertyName().equals(
				"DeleteJobErrored")) {
			final String errorMessage = (String) evt.getNewValue();
			final String finalMessage = MessageFormat.format(
					sRes.getString("jobmonitor.errordialog.destroyjob"),
					errorMessage);
			showErrorDialog(finalMessage);
		} else if (evt.getPropertyName().equals(
				"ShowJobDetailsErrored")) {
			final String errorMessage = (String) evt.getNewValue();
			final String finalMessage = MessageFormat.format(sRes
					.getString("jobmonitor.errordialog.showjobdetails"),
					errorMessage);
			showErrorDialog(finalMessage);
		} else if (evt.getPropertyName().equals(
				"ShowErroredTasksErrored")) {
			final String errorMessage = (String) evt.getNewValue();
			final String finalMessage = MessageFormat.format(
					sRes.getString("jobmonitor.errordialog.showerrors"),
					errorMessage);
			showErrorDialog(finalMessage);
		} else if (evt.getPropertyName().equals(
				"ShowTasksWithWarningsErrored")) {
			final String errorMessage = (String) evt.getNewValue();
			final String finalMessage = MessageFormat.format(
					sRes.getString("jobmonitor.errordialog.showwarnings"),
					errorMessage);
			showErrorDialog(finalMessage);
		} else if (evt.getPropertyName().equals(
				"FetchOutputsErrored")) {
			final String errorMessage = (String) evt.getNewValue();
			final String finalMessage = MessageFormat.format(
					sRes.getString("jobmonitor.errordialog.fetchoutputs"),
					errorMessage);
			showErrorDialog(finalMessage);
		} else if (evt.getPropertyName().equals(
				"LoadVariablesErrored")) {
			final String errorMessage = (String) evt.getNewValue();
			final String finalMessage = MessageFormat.format(
					sRes.getString("jobmonitor.errordialog.loadvariables"),
					errorMessage);
			showErrorDialog(finalMessage);
		} else if (evt.getPropertyName().equals(
				"ShowDiaryErrored")) {
			final String errorMessage = (String) evt.getNewValue();
			final String finalMessage = MessageFormat.format(
					sRes.getString("jobmonitor.errordialog.showdiary"),
					errorMessage);
			showErrorDialog(finalMessage);
		} else if (evt.getPropertyName().equals(
				"CloseMATLABPoolErrored")) {
			final String errorMessage = (String) evt.getNewValue();
			final String finalMessage = MessageFormat.format(
					sRes.getString("jobmonitor.errordialog.shutdownpool"),
					errorMessage);
			showErrorDialog(finalMessage);
		} else if (evt.getPropertyName().equals("MatlabError")) {
			final String errorMessage = (String) evt.getNewValue();
			final String messageString = MessageFormat.format(
					sRes.getString("jobmonitor.errordialog.update"),
					errorMessage);
			fErrorMessageLabel.setText(messageString);
			resizeErrorMessageLabel();
			fOverlayTableScrollPane.setOverlayVisible(true);
			fErrorMessageLabel.setSize(fErrorMessageLabel.getPreferredSize());
			fOverlayTableScrollPane.componentResized(null);
		} else if (evt.getPropertyName()
				.equals("UpdateAborted")) {
			// An aborted update also stops automatic refreshing through the update panel.
			stopAutoUpdating();
		}
	}

	private static void showErrorDialog(final String errorMsg) {
		// The dialog is shown later on the event dispatch thread, so this method returns
		// immediately.
		SwingUtilities.invokeLater(new Runnable() {
			// A null parent gives the dialog no owner component.
			public void run() {
				JOptionPane.showMessageDialog(null, errorMsg,
						sRes.getString("jobmonitor.errordialog.title"),
						JOptionPane.ERROR_MESSAGE);
			}
		});
	}

	/**
	 * Public control of automatic refresh; both methods hand off to the update panel.
	 */
	public void startAutoUpdating() {
		fUpdatePanel.startAutoUpdating();
	}

	public void stopAutoUpdating() {
		fUpdatePanel.stopAutoUpdating();
	}

	/**
	 * Display jobTableRows in the table.
	 */
	private void updateTableData(List<JobTableRowModel> jobTableRows) {
		// hide any overlay message before showing the new data
		fOverlayTableScrollPane.setOverlayVisible(false);
		// Any overlay message is cleared before new rows go into the table model.
		fErrorMessageLabel.setText("");

		fJobMonitorTableModel.updateTableData(jobTableRows);
	}

	/**
	 * Clear the overlay message and refresh the menu items when an update
	 * starts.
	 */
	private void doUpdateStarted() {
		// The flag is set right away on the calling thread, so the menu checks queued for the
		// event dispatch thread already see it as updating.
		fIsUpdating.set(true);
		if (SwingUtilities.isEventDispatchThread()) {
			updateForStarted();
		} else {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					updateForStarted();
				}
			});
		}
	}

	/**
	 * Refresh the menu items when an update is finished.
	 */
	private void doUpdateFinished() {
		// Finished and canceled updates are handled the same way: clear the flag and re-evaluate
		// the menu.
		fIsUpdating.set(false);
		if (SwingUtilities.isEventDispatchThread()) {
			doUpdateDone();
		} else {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					doUpdateDone();
				}
			});
		}
	}

	/**
	 * Refresh the menu items when an update is canceled.
	 */
	private void doUpdateCanceled() {
		fIsUpdating.set(false);
		if (SwingUtilities.isEventDispatchThread()) {
			doUpdateDone();
		} else {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					doUpdateDone();
				}
			});
		}
	}

	/**
	 * The start of an update hides any earlier error overlay, so a past failure stays visible only
	 * until the next update begins.
	 */
	private void updateForStarted() {
		fOverlayTableScrollPane.setOverlayVisible(false);
		fErrorMessageLabel.setText("");
		updateRightClickMenuItems();
	}

	private void doUpdateDone() {
		updateRightClickMenuItems();
	}

	public void updateProfile(String profileName) {
		// Choosing the profile that is already selected forces a model refresh. Otherwise only the
		// selector changes, and it acts on the profile selection object the model shares.
		if (fProfileSelector.getSelectedProfile().equals(profileName)) {
			fJobMonitorModel.update();
		} else {
			fProfileSelector.setSelectedProfile(profileName);
		}
	}

	/**
	 * JobMonitorTableCellRenderer extends DefaultTableCellRenderer and is used
	 * to set different icons for different cells
	 */
	private static class JobMonitorTableCellRenderer extends
	DefaultTableCellRenderer {

		/**
		 * Return the Component to display the specified value.
		 * 
		 * @param table
		 *            select table
		 * @param value
		 *            the value to display
		 * @param isSelected
		 *            true if this renderer is currently selected
		 * @param hasFocus
		 *            true if the cell currently has focus
		 * @param row
		 *            row number of the cell to display
		 * @param column
		 *            column number of the cell to display
		 * 
		 * @return Component realized in a label
		 */
		public Component getTableCellRendererComponent(final JTable table,
				final Object value, final boolean isSelected,
				final boolean hasFocus, final int row, final int column) {

			// The table's model is the sorting wrapper, so it is unwrapped to reach the health and
			// corruption data of JobMonitorTableModel.
			final JobMonitorTableModel actualModel = (JobMonitorTableModel) ((TableModelWrapper) table
					.getModel()).getActualModel();
			final JLabel result = (JLabel) super
					.getTableCellRendererComponent(table, value, isSelected,
							hasFocus, row, column);
			// The same label is reused for every cell, so the icon and foreground are reset on
			// each call before any state-specific styling.
			result.setIcon(null);
			result.setForeground(isSelected ? SystemColor.textHighlightText
					: SystemColor.windowText);

			// The view column is turned into a model column because columns may have been removed
			// or reordered.
			if (table.convertColumnIndexToModel(column) == ColumnInfo.STATE
					.getColumnIndex()) {

				if (value != null) {

					final JobStateModel jsm = (JobStateModel) value;
					result.setText(jsm.getState());
					result.setIcon(getLabelIcon(table, actualModel, jsm, row,
							isSelected, result));

				} else {
					result.setText(null);
				}
			} else if (row != -1) {

				// Cells outside the state column are grayed when their row is unhealthy; this is
				// checked only when the table is a SortableTable.
				if (table instanceof SortableTable) {
					if (!actualModel.isHealthy(((SortableTable) table)
							.getActualRowAt(row))) {
						result.setForeground(isSelected ? COLOR_CORRUPTED_SELECTED
								: COLOR_CORRUPTED);
					}

				}

			}
			return result;
		}

		/**
		 * Private method to determine which icon to set for cell. For the first
		 * column of State, render an icon if a job is corrupted or has
		 * task/task group failed.
		 * 
		 * @param table
		 *            JTable or SortableTable
		 * @param isSelected
		 *            selected
		 * @param result
		 *            JLabel
		 * @return an icon to use for the cell
		 */
		private Icon getLabelIcon(final JTable table,
				final JobMonitorTableModel actualModel,
				final JobStateModel jobStateModel, final int row,
				final boolean isSelected, final JLabel result) {
			// Icons appear only if some row in the model has errors or warnings; otherwise state
			// cells have no icon. When icons are used, errors take priority over warnings, then
			// certain corruption levels get a warning icon, and every other row gets a blank icon.
			if (actualModel.hasAnyErrors() || actualModel.hasAnyWarnings()) {
				if (jobStateModel.hasErrors()) {
					return DialogIcon.ERROR.getIcon();
				} else if (jobStateModel.hasWarnings()) {
					return DialogIcon.WARNING.getIcon();
				} else {
					// The table is cast to SortableTable here without the type check used in the
					// caller.
					int actualRow = ((SortableTable) table).getActualRowAt(row);
					if (!actualModel.isHealthy(actualRow)) {

						// Sets the label's foreground as a side effect, so unhealthy rows are
						// grayed in the state column too.
						result.setForeground(isSelected ? COLOR_CORRUPTED_SELECTED
								: COLOR_CORRUPTED);
						if (actualModel.isCorruptedWith(
								actualRow,
								JobCorruptionLevel.CANNOT_PROVIDE_TYPE,
								JobCorruptionLevel.CANNOT_PROVIDE_PROPERTIES,
								JobCorruptionLevel.CANNOT_PROVIDE_ERRORED_TASK_INFORMATION)) {
							return DialogIcon.WARNING.getIcon();
						}
					}
					return ParallelIcon.BLANK.getIcon();
				}
			} else {
				return null;
			}
		}

	}

}
