/*
 * Adds task removal by Uuid to the shared work-unit storage contract.
 */
package com.mathworks.toolbox.distcomp.storage;

import net.jini.id.Uuid;

public interface TaskStorage extends WorkUnitStorage{

    public abstract void removeTask(final Uuid taskID);
}
