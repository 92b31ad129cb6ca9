package com.mathworks.toolbox.distcomp.mjs.core.task.remote;

import com.mathworks.toolbox.distcomp.mjs.core.task.Task;

import java.io.IOException;

/** A task that knows how to serialize its execution information. */
public interface SerializableTask extends Task {

    /**
     * @return the information needed to execute this task on a remote worker
     *
     * @throws IOException if any serialization problem occurs
     */
    TaskExecutionInfo getExecutionInfo() throws IOException;
}
