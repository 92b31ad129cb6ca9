/*
 * Gathers the read-only job manager, job, task and data views into one interface.
 */
package com.mathworks.toolbox.distcomp.mjs.storage;

public interface ReadOnlyDatabaseStorage 
    extends ReadOnlyJobManagerStorage,
            ReadOnlyJobStorage,
            ReadOnlyTaskStorage,
            ReadOnlyDataStorage
{
}
