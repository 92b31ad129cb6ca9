package com.mathworks.toolbox.distcomp.ui.jobmonitor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Table model holding the job row data displayed by a Job Monitor GUI
 *
 */
final class JobMonitorTableModel extends AbstractTableModel
{
    /**
     * Never reassigned. updateTableData copies rows into this list, so it does not keep the
     * caller's list.
     */
    private List<JobTableRowModel> fTableData = new ArrayList<>();

    @Override
    public int getRowCount()
    {
        return fTableData != null ? fTableData.size() : 0;
    }

    @Override
    public String getColumnName(int column)
    {
        return ColumnInfo.getColumnInfo(column).getColumnTitle();
    }

    @Override
    public int getColumnCount()
    {
        return ColumnInfo.values().length;
    }

    @Override
    public Object getValueAt(int row, int col)
    {
        // row is an index into this model's data. An out-of-range row throws
        // IndexOutOfBoundsException.
        final JobTableRowModel rowModel = fTableData.get(row);
        final ColumnInfo columnInfo = ColumnInfo.getColumnInfo(col);
        switch (columnInfo) {
            case ID:
                return rowModel.getJobID();
            case DESCRIPTION:
                return rowModel.getDescription();
            case USERNAME:
                return rowModel.getUsername();
            case SUBMIT_TIME:
                return rowModel.getSubmitTime();
            case FINISH_TIME:
                return rowModel.getFinishTime();
            case NUM_TASKS:
                return rowModel.getNumTasks();
            case STATE:
                return rowModel.getJobStateModel();
            case STORAGE_BYTES:
                return rowModel.getStorageBytes();
            // Any column without a case here shows as null.
            default:
                return null;
        }
    }

    /**
     * True if any corruption entry of the row has one of the given levels. With no levels given,
     * the result is always false.
     */
    public boolean isCorruptedWith(int row, JobCorruptionLevel... corruptionLevel)
    {
        final List<JobCorruptionLevel> levels = Arrays.asList(corruptionLevel);
        final Iterator<JobCorruptionInfo> it = getCorruptionInfo(row);
        while (it.hasNext()) {
            if (levels.contains(it.next().getLevel())) {
                return true;
            }
        }
        return false;
    }

    /**
     * @param viewRow a row index into this model's data.
     * @return {@code true} if the job at the given {@code row} does not have
     *         any corruption of any {@link JobCorruptionLevel}.
     */
    public boolean isHealthy(int viewRow)
    {
        return fTableData.get(viewRow).isHealthy();
    }

    public Iterator<JobCorruptionInfo> getCorruptionInfo(int row)
    {
        return fTableData.get(row).getCorruptionInfoIterator();
    }

    /**
     * Update the model data which will be used when refreshing the display
     *
     * @param tableData The row data to be used for subsequent display updates
     */
    void updateTableData(final List<JobTableRowModel> tableData)
    {
        // The rows are copied rather than the reference kept, so later changes to the caller's
        // list do not reach the table.
        fTableData.clear();
        fTableData.addAll(tableData);
        // This must follow the copy, so the JTable re-reads every row and the row count.
        fireTableDataChanged();
    }

    /**
     * @return {@code true} if any condition exists for ANY job, which should
     *    ideally be displayed as an error. This currently refers to any
     *    job that is not healthy, or any finished task with an error.
     */
    public boolean hasAnyErrors()
    {
        // A row counts as an error if it has either failed tasks or any corruption.
        for (JobTableRowModel row : fTableData) {
            if (row.getJobStateModel().hasErrors()) {
                return true;
            }
            if (!row.isHealthy()) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return {@code true} if any task (of any job) has a warning.
     */
    public boolean hasAnyWarnings()
    {
        for (JobTableRowModel row : fTableData) {
            if (row.getJobStateModel().hasWarnings()) {
                return true;
            }
        }
        return false;
    }

}
