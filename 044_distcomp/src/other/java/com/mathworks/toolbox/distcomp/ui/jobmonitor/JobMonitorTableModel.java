package com.mathworks.toolbox.distcomp.ui.jobmonitor;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.table.AbstractTableModel;

/**
 * Model class for the job table in a JobMonitorUI
 */
final class JobMonitorTableModel extends AbstractTableModel {
	private List<JobTableRowModel> fTableData = new ArrayList<JobTableRowModel>();

	private static final ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.toolbox.distcomp.ui.resources.RES_ui");
	// INTERNATIONAL-NOT-AN-ERROR

	// column order in table
	private static final int JOB_ID_COL  		= 0;
	private static final int USERNAME_COL 		= 1;
	private static final int SUBMIT_TIME_COL	= 2;
	private static final int FINISH_TIME_COL 	= 3;
	private static final int NUM_TASKS_COL 		= 4;
	/**
	 * Only these two indices are visible to the rest of the package.
	 */
	static final int HAS_ERROR_COL  	= 5;
	static final int STATE_COL 			= 6;

	// total number of columns
	private static final int NUM_COLS 	= 7;

	// how many rows
	public int getRowCount() {
		return fTableData.size();
	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		switch (columnIndex) {
			// Reporting JobStateModel lets JTable pick a renderer registered for that class. The
			// other columns fall back to AbstractTableModel, which reports Object.class.
			case STATE_COL:
				// The state column holds JobStateModel objects
				return JobStateModel.class;
			default:
				return super.getColumnClass(columnIndex);
		}
	}

	// column header names
	@Override
	public String getColumnName(int columnIndex) {
		switch (columnIndex) {
			case JOB_ID_COL:
				return sRes.getString("jobmonitor.jobtablecolumn.jobid");
			case USERNAME_COL:
				return sRes.getString("jobmonitor.jobtablecolumn.username");
			case SUBMIT_TIME_COL:
				return sRes.getString("jobmonitor.jobtablecolumn.submittime");
			case FINISH_TIME_COL:
				return sRes.getString("jobmonitor.jobtablecolumn.finishtime");
			case NUM_TASKS_COL:
				return sRes.getString("jobmonitor.jobtablecolumn.numtasks");
			case HAS_ERROR_COL:
				// The error-flag column has an empty header.
				return "";
			case STATE_COL:
				return sRes.getString("jobmonitor.jobtablecolumn.state");
			default:
				// Force an exception
				assert false : "Unknown column index = " + columnIndex;
				return "Unknown";
		}
	}

	// report total column count
	public int getColumnCount() {
		return NUM_COLS;
	}

	// what value should be displayed at row,col location?
	@Override
	public Object getValueAt(int rowIndex,int columnIndex) {
		// An out-of-range rowIndex throws IndexOutOfBoundsException from the list.
		JobTableRowModel jobTableRowModel = fTableData.get(rowIndex);

		switch(columnIndex) {
			case JOB_ID_COL:
				return jobTableRowModel.getJobID();
			case USERNAME_COL:
				return jobTableRowModel.getUsername();
			case SUBMIT_TIME_COL:
				return jobTableRowModel.getSubmitTime();
			case FINISH_TIME_COL:
				return jobTableRowModel.getFinishTime();
			case NUM_TASKS_COL:
				return jobTableRowModel.getNumTasks();
			case HAS_ERROR_COL:
				// Shows whether the job's state model reports any errors, as a boolean.
				return jobTableRowModel.getJobStateModel().hasErrors();
			case STATE_COL:
				// This is a JobStateModel object
				return jobTableRowModel.getJobStateModel();
			default:
				// Force an exception
				assert false : "Unknown column index = " + columnIndex;
				return "Unknown";
		}
	}

	/**
	 * Update the data in the table
	 */
	void updateTableData(List<JobTableRowModel> tableData) {
		// The rows are copied into this model's own list, so the table does not share the caller's
		// list. A single full-data-changed event then redraws every row.
		fTableData.clear();
		fTableData.addAll(tableData);
		// Notify the table data has changed
		fireTableDataChanged();
	}
}
