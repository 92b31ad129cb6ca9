package com.mathworks.toolbox.distcomp.mjs.storage;

import java.util.Collection;
import java.util.Map;

import net.jini.id.Uuid;

/**
 * <code>StorageHelpers</code> houses helper methods and constants for the
 * storage.
 */
public class StorageHelpers {

    /**
     * One shared zero-length array is returned for every missing key. Sharing is harmless because
     * it has no elements to change.
     */
    public static final Uuid[] EMPTY_UUID_ARRAY = new Uuid[0];

    /**
     * A value to signify that a task/job is not on the job queue.
     */
    public static final Long NOT_ON_JOB_QUEUE = Long.MIN_VALUE;

    /**
     * Non-constructible
     */
    private StorageHelpers() {
    }

    /**
     * Return an Array of Uuid[] given the input of a mapping relationship
     * between Integer keys and collections of Uuids.
     * 
     * The <code>V</code> generic parameter allows a set or list to be passed
     * as a mapped value. A Uuid[] is created for each of the key integers;
     * keys without a mapping give an empty array.
     * 
     * @param ids
     *            the integer keys to look up.
     * @param map
     *            a mapping between the integer keys and a
     *            Collection of UUIDs
     * @return a Uuid[][] array in an order matching the order of ids.
     */
    public static <V extends Collection<Uuid>> Uuid[][] createArrayOfUuids(int[] ids,
                                                                           Map<Integer, V> map) {
        // Row i always matches ids[i]. A duplicate id gets its own copy of the same collection.
        Uuid[][] result = new Uuid[ids.length][];

        for (int i = 0; i < ids.length; i++) {
            final Collection<Uuid> c = map.get(ids[i]);
            if (c != null) {
                // The target array is sized from the collection, so toArray fills it exactly.
                result[i] = c.toArray(new Uuid[c.size()]);
            } else {
                // A key with no mapping yields an empty row, never null.
                result[i] = EMPTY_UUID_ARRAY;
            }
        }

        return result;
    }

    /**
     * As above, but with key values being Uuids
     */
    public static <V extends Collection<Uuid>> Uuid[][] createArrayOfUuids(Uuid[] ids,
                                                                           Map<Uuid, V> map) {
        // Same rules as the int-keyed form: order follows ids, and missing keys give the shared
        // empty array.
        Uuid[][] result = new Uuid[ids.length][];

        for (int i = 0; i < ids.length; i++) {
            final Collection<Uuid> c = map.get(ids[i]);
            if (c != null) {
                result[i] = c.toArray(new Uuid[c.size()]);
            } else {
                result[i] = EMPTY_UUID_ARRAY;
            }
        }

        return result;
    }

    /**
     * Return an Array of Uuid[][] given the input of a mapping relationship
     * between Uuids and maps of integer keys to collections of Uuids.
     * @param ids the Uuid keys to look up
     * @param tasksAndStates the integer keys to look up for each entry of ids
     * @param map the mapping to read from
     * @return a Uuid[][][] array in an order matching the order of ids.
     */
    public static <V extends Collection<Uuid>> Uuid[][][] createArrayOfUuidsFromTasksAndStates(Uuid[] ids,
                                                                                               int[][] tasksAndStates,
                                                                                               Map<Uuid, Map<Integer, Collection<Uuid>>> map) {
        // tasksAndStates needs at least ids.length rows. Every id must be a key of map: a missing
        // one passes null to createArrayOfUuids, which throws NullPointerException.
        Uuid[][][] result = new Uuid[ids.length][tasksAndStates.length][];

        for (int i = 0; i < ids.length; i++) {
            Map<Integer, Collection<Uuid>> term = map.get(ids[i]);
            result[i] = createArrayOfUuids(tasksAndStates[i], term);
        }

        return result;
    }
}
