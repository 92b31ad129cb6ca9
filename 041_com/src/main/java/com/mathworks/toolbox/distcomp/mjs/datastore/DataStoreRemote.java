package com.mathworks.toolbox.distcomp.mjs.datastore;

/**
 * The remote view of a data store, as the job manager exports it.
 */
public interface DataStoreRemote extends DataStore {
}
