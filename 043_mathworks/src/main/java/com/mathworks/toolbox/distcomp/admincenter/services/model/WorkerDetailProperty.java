/*
 * Keys for the worker detail fields. NAME, HOST and STATUS resolve in any state; the rest resolve
 * only while the worker is running.
 */
package com.mathworks.toolbox.distcomp.admincenter.services.model;

import com.mathworks.toolbox.distcomp.control.serviceinfo.WorkerServiceInfo;

enum WorkerDetailProperty implements ServiceDetailModel.Property<WorkerServiceInfo> {
    NAME,
    HOST,
    STATUS,

    JOB_MANAGER,
    JOB_MANAGER_CONNECTION,
    JOB_MANAGER_HOST,
    START_TIME,
    PORT,
    LOOKUP_URLS,
    LOOKUP_URLS_IN_CONFIG,

    FILE_DEP_DIR,
    STARTUP_DIR
}
