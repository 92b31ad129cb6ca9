/*
 * Lists the twelve job manager details, in the order getProperties returns them; each name also
 * ends the resource key for its label.
 */
package com.mathworks.toolbox.distcomp.admincenter.services.model;

import com.mathworks.toolbox.distcomp.control.serviceinfo.JobManagerServiceInfo;

enum JobManagerDetailProperty implements ServiceDetailModel.Property<JobManagerServiceInfo> {
    NAME, HOST, STATUS, NUMBER_WORKERS, WORKER_NAMES, START_TIME, PORT, LOOKUP_URLS, LOOKUP_URLS_IN_CONFIG,
    DATABASE_SIZE, VM_HEAP_SIZE, WORKER_LEASE_TIMEOUT
}
