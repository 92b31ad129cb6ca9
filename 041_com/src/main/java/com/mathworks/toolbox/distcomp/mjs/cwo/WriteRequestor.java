package com.mathworks.toolbox.distcomp.mjs.cwo;

import net.jini.id.Uuid;

/**
 * Writes bytes of a task's command window output to where the task's output is kept.
 */
public interface WriteRequestor {

    void write(Uuid taskId, byte[] data) throws WriteFailedException;
}
