package com.mathworks.toolbox.distcomp.ui.jobmonitor;

import com.mathworks.toolbox.distcomp.ui.model.Destroyable;

import java.util.List;

/**
 * Provides job status updates for the job monitor
 *
 */
interface JobMonitorUpdateProvider extends Destroyable
{
    /**
     * Get all the jobs from the model.
     * 
     * @param currentUsername The current username
     * @return An UpdateProviderResponse object holding the state of the update and any results
     */
    UpdateProviderResponse<List<JobStatusData>> doGlobalUpdate(String currentUsername);

    /**
     * Get all the jobs with the given IDs from the model.
     * 
     * @param currentUsername The current username
     * @param jobIdentifier The job IDs to update
     * 
     * @return An UpdateProviderResponse object holding the state of the update and any results
     */
    UpdateProviderResponse<List<JobStatusData>> doJobsUpdate(String currentUsername, JobIdentifier jobIdentifier);

    /**
     * @return true if the job monitor provider implementation is still valid to handle updates
     */
    boolean isValid();

    /**
     * @return the current username, never null. If the username could not be determined,
     *         then a unknown value may be returned, subject to 
     *         {@code MissionResource.JM_USERNAME_UNKNOWN} or similar.
     */
    String getCurrentUsername();
}
