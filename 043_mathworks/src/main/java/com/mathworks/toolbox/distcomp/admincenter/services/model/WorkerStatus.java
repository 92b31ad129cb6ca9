/*
 * Reduces a worker's service status to the status shown, splitting RUNNING into BUSY or IDLE
 * according to isBusy.
 */
package com.mathworks.toolbox.distcomp.admincenter.services.model;

import com.mathworks.toolbox.distcomp.control.serviceinfo.WorkerServiceInfo;

/**
 * Represents the status of a worker
 */
public enum WorkerStatus {
    STOPPED,
    UNKNOWN,
    BUSY,
    IDLE;

    public static WorkerStatus getWorkerStatus(WorkerServiceInfo workerInfo) {
        // Checked only when assertions are enabled; otherwise a null argument throws
        // NullPointerException at getStatus.
        assert workerInfo != null : "workerInfo must not be null";

        WorkerStatus status;

        switch (workerInfo.getStatus()) {
        case RUNNING:
            status = (workerInfo.isBusy()) ? BUSY : IDLE;
            break;
        case STOPPED:
            status = STOPPED;
            break;
        case UNKNOWN:
            status = UNKNOWN;
            break;
        // Any other ServiceStatus constant is also reported as UNKNOWN.
        default:
            status = UNKNOWN;
        }

        return status;
    }
}
