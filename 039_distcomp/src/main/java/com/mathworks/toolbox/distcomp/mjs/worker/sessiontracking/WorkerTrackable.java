/*
 * A trackable fixed to the WORKER type; equality still covers UUID and properties.
 */
package com.mathworks.toolbox.distcomp.mjs.worker.sessiontracking;

import java.util.UUID;

public final class WorkerTrackable extends AbstractTrackable {

    public WorkerTrackable(final UUID uuid) {
        super(WorkerTrackableTypes.WORKER, uuid);
    }
}
