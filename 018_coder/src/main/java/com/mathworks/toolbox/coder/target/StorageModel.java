/*
 * Keeps per-hardware configuration values in memory, keyed by hardware template id, and hands
 * subclasses a serialized snapshot to persist. Each id maps to a ManagedMap of ValueContext
 * entries. Each entry holds a default value and an explicit value, each with its own serialized
 * form. Writes arrive through putDefaultValues, setData, and StorageTransaction, which the live
 * views and configurables created here use. A committed transaction snapshots getPersistableData
 * under fDataLock and then calls persistChanges after releasing it. Reads and writes of fData and
 * its maps are done while holding fDataLock, which subclasses reach through getLock.
 */
package com.mathworks.toolbox.coder.target;

import java.lang.ref.SoftReference;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Subclasses supply persistence and stored-target lookups; newConfigurable and createLiveView give
 * callers views that read and write through this model.
 */
public abstract class StorageModel implements CoderTargetConfigurable.ConfigurableFactory {
    private final Object                          fDataLock;
    private final CoderTarget.ParameterSerializer fSerializer;
    /**
     * One ManagedMap per template id; entries are added only by getHardwareData with forceCreate,
     * and nothing here removes them.
     */
    private final Map<String, ManagedMap>         fData;
    /**
     * When true, only keys whose explicit value differs from the default are serialized; when
     * false, every key outside the do-not-store set is.
     */
    private final boolean                         fPersistChangesOnly;

    /**
     * Defaults to incremental persistence, so unchanged defaults are left out of the snapshot.
     */
    protected StorageModel(@NotNull CoderTarget.ParameterSerializer serializer) {
        this(serializer, true);
    }

    protected StorageModel(@NotNull CoderTarget.ParameterSerializer serializer, boolean isIncrementalPersist) {
        fSerializer = serializer;
        fPersistChangesOnly = isIncrementalPersist;

        fData = new HashMap<>();
        fDataLock = new Object();
    }

    /**
     * Get the serialized representation of all configuration data which must be persisted.
     */
    public final @NotNull Map<String, Map<String, Object>> getPersistableData() {
        // Each map is copied so the caller cannot alter the map that getSerializedValues caches
        // and hands out.
        synchronized(fDataLock) {
            Map<String, Map<String, Object>> settings = new HashMap<>();
            for(Map.Entry<String, ManagedMap> entry : fData.entrySet()) {
                ManagedMap data = getHardwareData(entry.getKey(), false);
                if(data != null) {
                    settings.put(entry.getKey(), new HashMap<>(data.getSerializedValues()));
                }
            }
            return settings;
        }
    }

    /**
     * Returns effective values (explicit if set, otherwise default) in a new map; a template with
     * no data yields an immutable empty map.
     */
    public final @NotNull Map<String, Object> getData(CoderTarget hardware) {
        synchronized(fDataLock) {
            ManagedMap data = getHardwareData(hardware, false);
            return (data != null) ? data.getValues() : Collections.emptyMap();
        }
    }

    /**
     * Runs two passes under the lock. First, each available template that already has data gets
     * its do-not-store key set replaced. Then each stored target id listed in hardwareInfoRemap
     * has its keys renamed by the given old-to-new map. flush runs only if either pass changed
     * something, and only after the lock is released.
     */
    public void validate(Collection<CoderTargetTemplate> availableHardwareConfigs,
                         Map<String, Map<String, String>> hardwareInfoRemap) {
        boolean isDirty = false;
        synchronized(fDataLock) {
            for(CoderTargetTemplate config :availableHardwareConfigs) {
                if(fData.containsKey(config.getId())) {
                    // The call sits before || isDirty so it still runs once an earlier template
                    // has set the flag; reversed, short-circuiting would skip it.
                    isDirty = fData.get(config.getId()).removeFromSerialization(
                        config.getDoNotStoreStorageKeys()) || isDirty;
                }
            }

            for(String tid: getStoredTargets()) {
                if(hardwareInfoRemap.containsKey(tid)) {
                    ManagedMap storedData = getHardwareData(tid, false);
                    isDirty = (storedData != null && storedData.remap(hardwareInfoRemap.get(tid)))
                            || isDirty;
                }
            }
        }

        if(isDirty) {
            flush();
        }
    }

    /**
     * Creates the template's map if needed; each string is deserialized for the live value while
     * the raw string itself is kept as the serialized default.
     */
    void putDefaultValues(CoderTarget config, Map<String, String> values) {
        synchronized(fDataLock) {
            ManagedMap managed = getHardwareData(config, true);
            for(Map.Entry<String, String> entry : values.entrySet()) {
                managed.putDefault(entry.getKey(), fSerializer.deserialize(entry.getValue()), entry.getValue());
            }
        }
    }

    /**
     * Persists a full snapshot whether or not anything changed since the last call.
     */
    public void flush() {
        persistChanges(getPersistableData());
    }

    protected void dispose() {}

    /**
     * Like putDefaultValues but sets explicit values, which count as modified when they differ
     * from the default; each incoming value is kept as its serialized form.
     */
    protected void setData(@NotNull String configurationId, @NotNull Map<String, Object> data) {
        synchronized(fDataLock) {
            ManagedMap stored = getHardwareData(configurationId, true);
            for(Map.Entry<String, Object> entry: data.entrySet()) {
                stored.put(entry.getKey(), fSerializer.deserialize(entry.getValue()), entry.getValue());
            }
        }
    }

    /**
     * Receives a snapshot keyed by template id, from flush and from commitTransaction, the latter
     * after fDataLock is released.
     */
    protected abstract void persistChanges(@NotNull Map<String, Map<String, Object>> data);

    public abstract Set<String> getStoredTargets();

    public abstract String getStoredTargetVersion(String id);

    public abstract String getSerialized();

    protected final Object getLock() { return fDataLock; }

    private @Nullable ManagedMap getHardwareData(CoderTarget config, boolean forceCreate) {
        return getHardwareData(config.getHardwareTemplate().getId(), forceCreate);
    }

    /**
     * Returns null for an unknown id unless forceCreate, which adds and returns an empty
     * ManagedMap; Java monitors are reentrant, so callers already holding the lock can call it.
     */
    private @Nullable ManagedMap getHardwareData(String configurationId, boolean forceCreate) {
        synchronized(fDataLock) {
            ManagedMap data = fData.get(configurationId);
            if(forceCreate && data == null) {
                fData.put(configurationId, data = new ManagedMap());
            }
            return data;
        }
    }

    /**
     * The view looks the map up by template id on every read instead of keeping a ManagedMap, so
     * it sees maps created or changed after it was made. Its commit writes through a new
     * StorageTransaction, storing values as defaults when forDefaults is true, and then persists.
     */
    final CtDataStorage createLiveView(final CoderTarget config, final boolean forDefaults) {
        return new CtDataStorage.AbstractDataStorage() {
            @Override protected boolean isLiveKey(String key) {
                synchronized(fDataLock) {
                    ManagedMap data = getHardwareData(config.getHardwareTemplate().getId(), false);
                    return data != null && data.contains(key);
                }
            }

            @Override protected Object getLiveValue(String key) {
                synchronized(fDataLock) {
                    ManagedMap data = getHardwareData(config.getHardwareTemplate().getId(), false);
                    return (data != null) ? data.getValue(key) : null;
                }
            }

            @Override
            protected void commit(Map<String, Object> values, Set<String> removals) {
                new StorageTransaction(config, forDefaults)
                        .setAll(values)
                        .removeAll(removals)
                        .commitTransaction();
            }
        };
    }

    /**
     * Works on a copy, leaving storedData unchanged, and drops every key in the template's
     * do-not-store set.
     */
    private static Map<String, Object> filterDoNotStores(CoderTarget config,
                                                         Map<String, Object> storedData) {
        Map<String, Object> filtered = new HashMap<>(storedData);
        filtered.keySet().removeAll(config.getHardwareTemplate().getDoNotStoreStorageKeys());
        return filtered;
    }

    /**
     * Each call returns a new ConfigurableImpl bound to the config's hardware template at this
     * moment.
     */
    @Override
    public CoderTargetConfigurable newConfigurable(CoderTarget config) {
        return new ConfigurableImpl(config);
    }

    /**
     * Captures the template once, so the configurable keeps addressing the same template id even
     * if config later reports another.
     */
    private class ConfigurableImpl implements CoderTargetConfigurable {
        private final CoderTargetTemplate fTemplate;

        private ConfigurableImpl(CoderTarget config) {
            fTemplate = config.getHardwareTemplate();
        }

        /**
         * Clears explicit values only, so keys fall back to their defaults; unlike a transaction
         * this does not call persistChanges.
         */
        public void reset() {
            synchronized(fDataLock) {
                ManagedMap hardwareData = getHardwareData(fTemplate.getId(), false);
                if(hardwareData != null) {
                    hardwareData.clearExplicitValues();
                }
            }
        }

        /**
         * Commits and persists a one-key transaction immediately; a null value removes the key
         * entirely, default included, and the result is always true.
         */
        public boolean setValue(String key, @Nullable Object value) {
            new StorageTransaction(fTemplate, false).set(key, value).commitTransaction();
            return true;
        }

        public @Nullable Object getValue(String key) {
            synchronized(fDataLock) {
                ManagedMap managedMap = getHardwareData(fTemplate.getId(), false);
                return managedMap != null ? managedMap.getValue(key) : null;
            }
        }
    }

    /**
     * Buffers sets and removals and applies them in one commit; an instance is single-use, and any
     * call after commitTransaction throws IllegalStateException.
     */
    protected class StorageTransaction {
        private final CoderTargetTemplate fTemplate;
        private final Map<String,Object>  fPending;
        private final Set<String>         fRemovals;
        private final boolean             fDefaultsMode;

        private boolean          fCommitted;

        protected StorageTransaction(CoderTarget config, boolean defaultMode) {
            this(config.getHardwareTemplate(), defaultMode);
        }

        protected StorageTransaction(CoderTargetTemplate template, boolean defaultMode) {
            fTemplate = template;
            fDefaultsMode = defaultMode;
            fPending = new HashMap<>();
            fRemovals = new HashSet<>();
        }

        /**
         * A null value marks the key for removal at commit instead of storing null.
         */
        public StorageTransaction set(@NotNull String key, @Nullable Object value) {
            errorIfCommitted();
            fPending.put(key, value);
            return this;
        }

        public StorageTransaction remove(String key) {
            errorIfCommitted();
            fRemovals.add(key);
            return this;
        }

        public StorageTransaction removeAll(Collection<String> keys) {
            errorIfCommitted();
            fRemovals.addAll(keys);
            return this;
        }

        public StorageTransaction setAll(Map<String, Object> data) {
            errorIfCommitted();
            for(Map.Entry<String, Object> entry: data.entrySet()) {
                set(entry.getKey(), entry.getValue());
            }
            return this;
        }

        /**
         * Values are serialized using the template's per-key save-as-string flag; in defaults mode
         * they replace the default, otherwise the explicit value. The snapshot is taken under the
         * lock, but persistChanges runs after release, so persistence does not hold fDataLock.
         */
        public void commitTransaction() {
            errorIfCommitted();

            Map<String, Map<String, Object>> persistable;
            synchronized(fDataLock) {
                // forceCreate means even a removal-only commit creates an empty map for the
                // template.
                ManagedMap target = getHardwareData(fTemplate.getId(), true);
                for(Map.Entry<String, Object> entry : fPending.entrySet()) {
                    if(entry.getValue() != null) {
                        Object serialized = fSerializer.serialize(entry.getValue(),
                                                                  fTemplate.isSaveAsString(entry.getKey()));
                        if(fDefaultsMode) {
                            target.putDefault(entry.getKey(), entry.getValue(), serialized);
                        } else {
                            target.put(entry.getKey(), entry.getValue(), serialized);
                        }
                    } else {
                        target.remove(entry.getKey());
                    }
                }
                // Explicit removals run after pending values, so a key that is both set and
                // removed ends up removed.
                target.removeAll(fRemovals);

                persistable = getPersistableData();

                fPending.clear();
                fRemovals.clear();

                fCommitted = true;
            }

            persistChanges(persistable);
        }

        private void errorIfCommitted() {
            if(fCommitted) {
                throw new IllegalStateException("Storage transaction already committed");
            }
        }
    }

    /**
     * Values for one template. fValues holds each key's default and explicit pair, and
     * fModifiedKeys holds keys whose explicit value differs from the default. fDoNotStores lists
     * keys excluded from serialization, and fSerializedOnly caches the serialized view, which
     * every mutation resets to null.
     */
    private class ManagedMap {
        private final Map<String, ValueContext> fValues;
        private final Set<String>               fModifiedKeys;
        private final Set<String>               fDoNotStores;
        /**
         * A soft reference lets the garbage collector drop the cache under memory pressure;
         * getSerializedValues rebuilds it on demand.
         */
        private       SoftReference<Map<String, Object>>
                                                fSerializedOnly;

        ManagedMap() {
            fValues = new HashMap<>(30);
            fModifiedKeys = new HashSet<>(30);
            fDoNotStores = new HashSet<>();
        }

        Set<String> getModified() { return Collections.unmodifiableSet(fModifiedKeys); }

        /**
         * Returns the cached map itself while it is still reachable, so callers must not modify
         * it. Otherwise it builds a map of serialized forms, skipping do-not-store keys and, in
         * incremental mode, unmodified keys. For example, with default 5 and explicit 5 the key is
         * unmodified and omitted.
         */
        @NotNull Map<String, Object> getSerializedValues() {
            Map<String, Object> serializedData = null;
            if(fSerializedOnly != null) {
                serializedData = fSerializedOnly.get();
            }

            if(serializedData != null) {
                return serializedData;
            } else {
                // Sized so the default 0.75 load factor needs no rehash: 30 values give capacity
                // 40.
                serializedData = new HashMap<>((int)Math.ceil(fValues.size() / 0.75));
                for(Map.Entry<String, ValueContext> entry : fValues.entrySet()) {
                    if(!fDoNotStores.contains(entry.getKey()) &&
                            (!fPersistChangesOnly || fModifiedKeys.contains(entry.getKey()))) {
                        serializedData.put(entry.getKey(), entry.getValue().getSerialized());
                    }
                }
                fSerializedOnly = new SoftReference<>(serializedData);
                return serializedData;
            }
        }

        Map<String, Object> getValues() {
            Map<String, Object> data = new HashMap<>((int)Math.ceil(fValues.size() / 0.75));
            for(Map.Entry<String, ValueContext> entry : fValues.entrySet()) {
                data.put(entry.getKey(), entry.getValue().getEffectiveValue());
            }
            return data;
        }

        /**
         * Storing an explicit value can also clear the modified flag when it equals the default.
         */
        void put(String key, Object value, Object serialized) {
            getValueContext(key).setValue(value, serialized);
            refreshModifiedState(key);

            fSerializedOnly = null;
        }

        void putDefault(String key, Object value, Object serialized) {
            getValueContext(key).setDefaultValue(value, serialized);
            refreshModifiedState(key);

            fSerializedOnly = null;
        }

        /**
         * Keeps each ValueContext and its default, so keys stay present with default values; no
         * key can be modified afterwards, hence fModifiedKeys is emptied.
         */
        void clearExplicitValues() {
            for(ValueContext value : fValues.values()) {
                value.clear();
            }
            fModifiedKeys.clear();
            fSerializedOnly = null;
        }

        void remove(String key) {
            fValues.remove(key);
            fModifiedKeys.remove(key);
            fSerializedOnly = null;
        }

        /**
         * Removes whole entries, defaults included, not just explicit values.
         */
        void removeAll(Collection<String> keys) {
            fValues.keySet().removeAll(keys);
            fModifiedKeys.removeAll(keys);
            fSerializedOnly = null;
        }

        /**
         * Replaces the do-not-store set with keys and reports whether it differed. A non-Set
         * collection is copied into a HashSet first because Set.equals is false for any non-Set
         * argument.
         */
        boolean removeFromSerialization(Collection<String> keys) {
            boolean changes = !fDoNotStores.equals(
                (keys instanceof Set) ? keys : new HashSet<>(keys));
            fDoNotStores.clear();
            fDoNotStores.addAll(keys);

            if(changes) {
                fSerializedOnly = null;
                return true;
            } else {
                return false;
            }
        }

        Object getSerialized(String key) {
            return contains(key) ? fValues.get(key).getSerialized() : null;
        }

        Object getValue(String key) {
            return contains(key) ? fValues.get(key).getEffectiveValue() : null;
        }

        boolean contains(String key) { return fValues.containsKey(key); }

        /**
         * Moves each present old key's ValueContext to its new name, replacing any context already
         * there, and carries the modified flag along. For example, {a->b} with a modified leaves b
         * modified and a gone. Returns true if any key moved.
         */
        boolean remap(Map<String, String> remap) {
            boolean modified = false;
            for(Map.Entry<String, String> entry : remap.entrySet()) {
                if(fValues.containsKey(entry.getKey())) {
                    fValues.put(entry.getValue(), fValues.remove(entry.getKey()));
                    if(fModifiedKeys.remove(entry.getKey())) {
                        fModifiedKeys.add(entry.getValue());
                    }
                    fSerializedOnly = null;
                    modified = true;
                }
            }

            return modified;
        }

        /**
         * Adds an empty context for an unknown key, so calling this always leaves the key present
         * in fValues.
         */
        private @NotNull ValueContext getValueContext(String key) {
            ValueContext context = fValues.get(key);
            if(context == null) {
                fValues.put(key, context = new ValueContext());
            }
            return context;
        }

        /**
         * A key is modified only when its explicit value is non-null and unequal to the default:
         * explicit 3 over default 5 is modified, explicit 5 over default 5 is not, nor is a
         * cleared explicit value.
         */
        private void refreshModifiedState(String key) {
            ValueContext value = getValueContext(key);
            if(value.getExplicitValue() == null ||
                    Objects.equals(value.getExplicitValue(), value.getDefaultValue())) {
                fModifiedKeys.remove(key);
            } else {
                fModifiedKeys.add(key);
            }
        }
    }

    /**
     * The explicit value wins whenever it is non-null, for both the effective value and the
     * serialized form returned.
     */
    private class ValueContext {
        private Object fDefaultValue;
        private Object fExplicitValue;
        private Object fSerialized;
        private Object fDefaultSerialized;

        Object getEffectiveValue() {
            return getExplicitValue() != null ? getExplicitValue() : getDefaultValue();
        }

        Object getDefaultValue() { return fDefaultValue; }

        void setDefaultValue(Object defaultValue, Object defaultSerialized) {
            fDefaultValue = defaultValue;
            fDefaultSerialized = defaultSerialized;
        }

        Object getExplicitValue() { return fExplicitValue; }

        void setValue(Object value, Object serialized) {
            fExplicitValue = value;
            fSerialized = serialized;
        }

        Object getSerialized() {
            return getExplicitValue() != null ? fSerialized : fDefaultSerialized;
        }

        /**
         * Leaves the default and its serialized form in place, so the context falls back to them.
         */
        void clear() {
            fExplicitValue = null;
            fSerialized = null;
        }
    }
}
