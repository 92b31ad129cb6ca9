package com.mathworks.toolbox.distcomp.mjs.storage;

/**
 * Convenience interface to encapsulate all of the databased storage interfaces.
 */
public interface DatabaseStorage extends JobManagerStorage, JobStorage, TaskStorage, DataStorage {
}
