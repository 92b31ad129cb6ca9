/*
 * Collapses infrastructure worker connection states into two model states: CONNECTED, or
 * UNCONNECTED for both a failed and a lost connection. The reverse lookup map is built on first
 * use from the statuses each constant lists.
 */
package com.mathworks.toolbox.distcomp.admincenter.services.model;

import com.mathworks.toolbox.distcomp.control.serviceinfo.WorkerConnectionStatus;

import java.util.HashMap;

public enum ModelWorkerConnectionStatus {
    CONNECTED(WorkerConnectionStatus.CONNECTED),
    UNCONNECTED(WorkerConnectionStatus.FAILED2CONNECT,
                WorkerConnectionStatus.LOSTCONNECTION);

    private final WorkerConnectionStatus[] fInfraStatuses;

    private ModelWorkerConnectionStatus(final WorkerConnectionStatus... infraStatuses) {
        fInfraStatuses = infraStatuses;
    }

    private static HashMap<WorkerConnectionStatus, ModelWorkerConnectionStatus> sTranslation = null;

    /**
     * Synchronized so concurrent first calls build the map only once; a status no constant lists,
     * or null, returns null.
     */
    public static synchronized ModelWorkerConnectionStatus getModelStatus(final WorkerConnectionStatus infraStatus) {
        if (sTranslation == null) {
            sTranslation = new HashMap<WorkerConnectionStatus, ModelWorkerConnectionStatus>();
            for (ModelWorkerConnectionStatus modelStatus : ModelWorkerConnectionStatus.values()) {
                for (WorkerConnectionStatus infra : modelStatus.fInfraStatuses) {
                    sTranslation.put(infra, modelStatus);
                }
            }
        }

        return sTranslation.get(infraStatus);
    }
}
