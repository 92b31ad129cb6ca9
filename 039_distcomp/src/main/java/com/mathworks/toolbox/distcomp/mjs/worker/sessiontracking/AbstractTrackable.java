/*
 * Holds a trackable's type, UUID and a mutable property map. Equality, hashing and toString all
 * draw on these three values, so changing a property changes equality and the hash code.
 */
package com.mathworks.toolbox.distcomp.mjs.worker.sessiontracking;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public abstract class AbstractTrackable implements Trackable {

    private final TrackableType fType;
    private final UUID fUUID;
    /**
     * getProperties returns this map itself, so callers edit it in place; a trackable kept in a
     * hash-based collection must not have its properties changed afterwards.
     */
    private final Map<String, String> fProperties = new HashMap<String, String>();
    
    protected AbstractTrackable(final TrackableType type, final UUID uuid) {
        fType = type;
        fUUID = uuid;
    }

    public UUID getUUID() {
        return fUUID;
    }

    public Map<String, String> getProperties() {
        return fProperties;
    }

    public TrackableType getType() {
        return fType;
    }

    @Override public boolean equals(Object o) {
        if (this == o) return true;

        // Comparing exact classes keeps a TaskTrackable and a WorkerTrackable unequal even when
        // they share a UUID.
        if (o == null || getClass() != o.getClass()) return false;

        AbstractTrackable that = (AbstractTrackable) o;

        if (fType != that.fType) { return false; }
        if (!fUUID.equals(that.fUUID)) { return false; }
        if (!fProperties.equals(that.fProperties)) { return false; }

        return true;
    }

    @Override public int hashCode() {
        int result = fType.hashCode();
        result = 31 * result + fUUID.hashCode();
        result = 31 * result + fProperties.hashCode();
        return result;
    }

    @Override public String toString() {
        return String.format("%s %s : %s", getType(), getUUID(), getProperties());
    }
}
