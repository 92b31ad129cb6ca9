package com.mathworks.toolbox.distcomp.ui.jobmonitor;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * This class represents the Table Model, that gets the job data from the
 * model. And will be eventually used for visualizing the table for the view
 */
final class JobMonitorTableModel extends AbstractTableModel  {
    
   /** The table data that will be displayed */
   private List<JobTableRowModel> fTableData = new ArrayList<JobTableRowModel>();
    
    /**
     * Returns the number of rows in the table
     */
    public int getRowCount() {
       return (fTableData != null) ? fTableData.size() : 0;
    }
    
    /**
     * Gets the column name based on the column index
     */
    public String getColumnName(final int col) {
        // col must be below getColumnCount(); any other index makes getColumnInfo return null and
        // this line throw NullPointerException.
        return (ColumnInfo.getColumnInfo(col).getColumnTitle());
    }
    
    /**
     * Returns the number of columns
     */
    public int getColumnCount() {
        // This count is only right while the column indices run 0 to n-1.
        return ColumnInfo.values().length;
    }
    
    /**
     * Returns the value at the position in the table
     */
    public Object getValueAt(final int nRow, final int nCol) {
        Object objectTableData = null;
        JobTableRowModel job = fTableData.get(nRow);
        
        // Switching on a null ColumnInfo throws NullPointerException, so nCol must be a valid
        // index.
        switch (ColumnInfo.getColumnInfo(nCol)) {
        case ID:
            objectTableData = job.getJobID();
            break;
        case USERNAME:
            objectTableData = job.getUsername();
            break;
        case SUBMIT_TIME:
            objectTableData = job.getSubmitTime();
            break;
        case FINISH_TIME:
            objectTableData = job.getFinishTime();
            break;
        case NUM_TASKS:
            objectTableData = job.getNumTasks();
            break;
        case STATE:
            objectTableData = job.getJobStateModel();
            break;
        case DESCRIPTION:
            objectTableData = job.getDescription();
            break;
        default:
            break;
        }
        
        return objectTableData;
    }

    /**
     * Passing the information for the row model
     * @param jobRowsList the job data for the table to visualize
     */
    void updateTableData(List<JobTableRowModel> jobRowsList) {
        // Rows are copied into this model's own list, so later changes to the caller's list are
        // not seen until the next call. The change event fires only after the copy is complete.
        fTableData.clear();
        fTableData.addAll(jobRowsList);
        this.fireTableDataChanged();
    }
    
    /**
     * Returns true if any of the jobs in this table have errors, otherwise false.
     */
    public boolean hasAnyErrors() {
        for (JobTableRowModel nextRowModel : fTableData) {
            // Every row must have a non-null state model.
            if (nextRowModel.getJobStateModel().hasErrors()) {
                return true;
            }
        }
        
        return false;
    }    
}
