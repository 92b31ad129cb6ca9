package com.mathworks.toolbox.coder.target;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Interface for persisting and retrieving values.
 */
public interface CtDataStorage {

    void setValue(String key, Object value);

    Object getValue(String key);

    Object remove(String key);

    boolean isKey(String key);

    void commit();

    /**
     * Buffers writes and removals until commit. Subclasses supply the live reads and the actual
     * persisting. Not synchronized; CtDataMap calls it under its own mutex.
     */
    abstract class AbstractDataStorage implements CtDataStorage {

        // Tables for keeping track of changes that have not yet been committed
        private final Map<String, Object> fPending;
        private final Set<String> fRemovals;

        protected AbstractDataStorage() {
            fPending = new HashMap<>();
            fRemovals = new HashSet<>();
        }

        @Override
        public final boolean isKey(String key) {
            if (fRemovals.contains(key)) {
                return false;
            } else {
                return fPending.containsKey(key) || isLiveKey(key);
            }
        }

        @Override
        public final void setValue(String key, Object value) {
            fPending.put(key, value);
            fRemovals.remove(key);
        }

        @Override
        public final Object getValue(String key) {
            if (fPending.containsKey(key)) {
                return fPending.get(key);
            } else {
                return fRemovals.contains(key) ? null : getLiveValue(key);
            }
        }

        @Override
        public final Object remove(String key) {
            fRemovals.add(key);
            // Returns the pending value if there is one, otherwise the live value, as the previous
            // value.
            return fPending.containsKey(key) ? fPending.remove(key) : getLiveValue(key);
        }

        @Override
        public final void commit() {
            // The subclass receives the internal tables, which are cleared right after the call.
            // It must copy anything it needs to keep.
            commit(fPending, fRemovals);
            fPending.clear();
            fRemovals.clear();
        }

        /**
         * @param key string to test to see if exists
         * @return {@code true} if key exists in the underlying data storage.
         */
        protected abstract boolean isLiveKey(String key);

        /**
         * @return the persistent current value of the key in the underlying data storage, or {@code null} if the key does not exist.
         */
        protected abstract Object getLiveValue(String key);

        /**
         * Commit the given {@code values} map and remove any keys in the given {@code removed} set.
         */
        protected abstract void commit(Map<String, Object> values, Set<String> removed);
    }
}
