/*
 * A trackable whose type is always TASK, built from the given UUID.
 */
package com.mathworks.toolbox.distcomp.mjs.worker.sessiontracking;

import java.util.UUID;

public final class TaskTrackable extends AbstractTrackable {

    public TaskTrackable(final UUID uuid) {
        super(WorkerTrackableTypes.TASK, uuid);
    }
}
