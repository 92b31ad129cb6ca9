package com.mathworks.toolbox.distcomp.storage;

import java.util.Collection;
import java.util.Map;

import net.jini.id.Uuid;

/**
 * Helper functions for interacting with the storage classes.
 */
public class StorageHelpers {

    /**
     * An empty array of UUIDs.
     */
    public static final Uuid[] EMPTY_UUID_ARRAY = new Uuid[0];

    /**
     * If a job is not on the job queue then this value will be set to this.
     */
    public static final Long NOT_ON_JOB_QUEUE = Long.MIN_VALUE;

    /**
     * Static helpers only; never instantiated.
     */
    private StorageHelpers() {
    }

    /**
     * A helper that converts a map from integer to collection of UUIDs to an array where the index
     * is the position in the list of indices and the value is an array of UUIDs.
     *
     * @param indices indices of the lists to be extracted from the map
     * @param map map from integer to a collection of UUIDs
     *
     * @return an array where the index corresponds to an index from the map and the value is a list
     *         of UUIDs.
     */
    public static <V extends Collection<Uuid>> Uuid[][] createArrayOfUuids(final int[] indices,
            final Map<Integer, V> map) {
        // One row per requested index, in the order of indices; a repeated index yields a repeated
        // row.
        final Uuid[][] result = new Uuid[indices.length][];

        for (int i = 0; i < indices.length; i++) {
            final Collection<Uuid> collection = map.get(indices[i]);

            // An index with no entry, or a null entry, gets the shared empty array, so no row is
            // ever null.
            if (collection != null) {
                // UUIDs keep the collection's iteration order.
                result[i] = collection.toArray(new Uuid[collection.size()]);
            } else {
                result[i] = EMPTY_UUID_ARRAY;
            }
        }

        return result;
    }
}
