package com.mathworks.toolbox.distcomp.mjs.core.task.remote;

import java.io.Serializable;

/**
 *  Serializable information needed to execute a task on a remote worker.
 */
public interface TaskExecutionInfo extends Serializable {
}
