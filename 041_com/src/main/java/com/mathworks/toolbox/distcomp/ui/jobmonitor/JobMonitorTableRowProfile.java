package com.mathworks.toolbox.distcomp.ui.jobmonitor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Holds two row lists, one for all users and one for the current user. Both are read and changed
 * only under fTableLock.
 */
final class JobMonitorTableRowProfile extends JobMonitorProfile
{
    private final ReadWriteLock fTableLock = new ReentrantReadWriteLock();
    /**
     * These lists are replaced whole by a global update and edited in place by incremental updates
     * and removals.
     */
    private List<JobTableRowModel> fAllUsersJobTableRows;
    private List<JobTableRowModel> fIndividualUserJobTableRows;
    private final AtomicReference<UpdateError> fError = new AtomicReference<UpdateError>(null);

    JobMonitorTableRowProfile(String profileName) {
        super(profileName);
        // Initialize both row lists under the write lock
        fTableLock.writeLock().lock();
        try {
            fAllUsersJobTableRows = new ArrayList<JobTableRowModel>();
            fIndividualUserJobTableRows = new ArrayList<JobTableRowModel>();
        } finally {
            fTableLock.writeLock().unlock();
        }
    }

    @Override
    public void removeJobsImpl(JobIdentifier jobsToRemove) {
        fTableLock.writeLock().lock();
        try {
            for (int jobId : jobsToRemove.getJobIds()) {
                // Remove the job from both tables
                removeSingleJobTableRow(jobId, fAllUsersJobTableRows);
                removeSingleJobTableRow(jobId, fIndividualUserJobTableRows);
            }
        } finally {
            fTableLock.writeLock().unlock();
        }
    }

    @Override
    public void updateDataGlobal(List<JobStatusData> statusData, String currentUsername) {
        // Rows are built outside the lock, so readers are blocked only for the reference swap.
        TableRowsUpdate update = new TableRowsUpdate(statusData, currentUsername);
        fTableLock.writeLock().lock();
        try {
            // Jobs missing from statusData disappear from both tables.
            fAllUsersJobTableRows = update.fAllUserJobTableRows;
            fIndividualUserJobTableRows = update.fIndividualUserJobTableRows;
        } finally {
            fTableLock.writeLock().unlock();
        }
    }

    @Override
    public void updateDataIncremental(List<JobStatusData> statusData, String currentUsername) {
        TableRowsUpdate update = new TableRowsUpdate(statusData, currentUsername);
        fTableLock.writeLock().lock();
        try {
            // Merges by job ID. Rows for jobs not in statusData are kept as they are.
            insertJobTableRows(update.fAllUserJobTableRows, fAllUsersJobTableRows);
            insertJobTableRows(update.fIndividualUserJobTableRows, fIndividualUserJobTableRows);
        } finally {
            fTableLock.writeLock().unlock();
        }
    }

    @Override
    public void updateDataError(UpdateError error) {
        // This is the only place the error changes, so a later successful update leaves the last
        // error in place.
        fError.set(error);
    }

    List<JobTableRowModel> getAllUsersJobTableRows() {
        fTableLock.readLock().lock();
        try {
            // This returns a read-only copy of the list taken under the lock. Later edits and
            // global updates do not show through it.
            return Collections.unmodifiableList(new ArrayList<JobTableRowModel>(fAllUsersJobTableRows));
        } finally {
            fTableLock.readLock().unlock();
        }
    }

    List<JobTableRowModel> getIndividualUserJobTableRows() {
        fTableLock.readLock().lock();
        try {
            return Collections.unmodifiableList(new ArrayList<JobTableRowModel>(fIndividualUserJobTableRows));
        } finally {
            fTableLock.readLock().unlock();
        }
    }

    String getErrorId() {
        UpdateError error = fError.get();
        // Returns an empty string, not null, when no error has been recorded.
        return error != null ? error.getErrorId() : "";
    }

    String getErrorMessage() {
        UpdateError error = fError.get();
        return error != null ? error.getErrorMessage() : "";
    }

    /**
     * Insert the rowData of jobs in dataToInsert into tableData, replacing rows with 
     * the same jobId as required
     * 
     * @param dataToInsert The job information to insert into the model
     * @param tableData The GUI table model to insert rows into
     */
    private void insertJobTableRows(List<JobTableRowModel> dataToInsert, List<JobTableRowModel> tableData)
    {
        for (JobTableRowModel newJob : dataToInsert) {
            // Linear search for each inserted row. Merging m rows into n costs about n*m
            // comparisons.
            final int rowIndex = findIndexOfJob(tableData, newJob.getJobID());
            if (rowIndex >= 0) {
                // The job already exists, so replace it
                tableData.set(rowIndex, newJob);
            } else {
                // This new job didn't previously exist so add it
                tableData.add(newJob);
            }
        }
    }

    /**
     * Remove the row from the tableData corresponding to jobId
     * 
     * @param jobId The ID of the job to remove
     * @param tableData The GUI table model to remove the row from
     * 
     * @return true if the job was removed, false if the job wasn't found in tableData
     */
    private boolean removeSingleJobTableRow(int jobId, List<JobTableRowModel> tableData)
    {
        // Check that the job is present in this table
        final int rowIndex = findIndexOfJob(tableData, jobId);
        if (rowIndex >= 0) {
            tableData.remove(rowIndex);
            return true;
        }
        return false;
    }

    /**
     * Find the index where a job with the specified ID occurs in tableData
     * 
     * @param tableData The model data
     * @param jobId The job ID to look for
     * 
     * @return The index if jobId was found, -1 otherwise
     */
    private int findIndexOfJob(List<JobTableRowModel> tableData, int jobId)
    {
        // Returns the first match only. If a job ID occurs twice, only its first row is replaced
        // or removed.
        for (int idx = 0; idx < tableData.size(); idx++) {
            if (tableData.get(idx).getJobID() == jobId) {
                return idx;
            }
        }
        return -1;
    }

    private static final class TableRowsUpdate {
        private final List<JobTableRowModel> fAllUserJobTableRows = new ArrayList<JobTableRowModel>();
        private final List<JobTableRowModel> fIndividualUserJobTableRows = new ArrayList<JobTableRowModel>();

        TableRowsUpdate(List<JobStatusData> statusData, String currentUsername) {
            for (JobStatusData statusDatum : statusData) {
                // Null entries in statusData are skipped.
                if (statusDatum != null) {
                    // currentUsername must not be null. A row whose username is null is treated as
                    // another user's.
                    final boolean isCurrentUser = currentUsername.equals(statusDatum.getUsername());
                    final JobTableRowModel tableRowModel =
                            JobTableRowModel.createFromJobStatusData(statusDatum, isCurrentUser);
                    fAllUserJobTableRows.add(tableRowModel);
                    if (isCurrentUser) {
                        // The same row object is placed in both lists.
                        fIndividualUserJobTableRows.add(tableRowModel);
                    }
                }
            }
        }
    }
}
