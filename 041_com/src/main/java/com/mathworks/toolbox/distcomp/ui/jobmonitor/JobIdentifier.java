package com.mathworks.toolbox.distcomp.ui.jobmonitor;

import net.jini.id.Uuid;

/**
 * Allows MDCS jobs to be identified by their ID and UUID.
 */
public final class JobIdentifier {

    private final int[] fJobIds;
    private final Uuid[] fJobUuids;

    /**
     * Creates a JobIdentifier with unknown UUIDs by zipping int[]s.
     * 
     * @param jobIds
     *        an array of IDs for corresponding jobs
     * @see JobIdentifier#JobIdentifier(int[], Uuid[])
     */
    public JobIdentifier(final int[] jobIds) {
        // This instance holds no UUIDs, so getJobUuids throws NullPointerException on it.
        this(jobIds, null);
    }

    /**
     * Creates a JobIdentifier by zipping int[]s and Uuid[]s.
     * 
     * @param jobIds
     *        an array of IDs for corresponding jobs
     * @param jobUuids
     *        an array of UUIDs for corresponding jobs
     */
    public JobIdentifier(final int[] jobIds, final Uuid[] jobUuids) {
        // The arrays are cloned on the way in and on the way out, so callers cannot change the
        // stored values. A null array stays null, and its getter then throws. The two array
        // lengths are not checked against each other.
        fJobUuids = (jobUuids == null) ? null : jobUuids.clone();
        fJobIds = (jobIds == null) ? null : jobIds.clone();
    }

    /**
     * Creates a JobIdentifier with a single ID+UUID pair.
     * 
     * @param jobId
     *        ID of job to identify
     * @param jobUuid
     *        UUID of job to identify
     */
    public JobIdentifier(final int jobId, final Uuid jobUuid) {
        fJobUuids = new Uuid[] {jobUuid};
        fJobIds = new int[] {jobId};
    }

    public int[] getJobIds() {
        return fJobIds.clone();
    }

    Uuid[] getJobUuids() {
        return fJobUuids.clone();
    }
}
