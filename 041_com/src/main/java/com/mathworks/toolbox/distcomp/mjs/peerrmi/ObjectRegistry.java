package com.mathworks.toolbox.distcomp.mjs.peerrmi;

import java.io.Serializable;
import java.rmi.Remote;
import java.util.UUID;

/**
 * The objects a peer exports over peer RMI, each under the ID that invocation messages name.
 */
public interface ObjectRegistry {

    /** Registers an object and returns the new ID it is reached by. */
    ID register(Remote object);

    /** The object registered under the ID, or null when there is none (any more). */
    Remote lookup(ID id);

    void unregister(ID id);

    /**
     * The ID of an exported object: unique, and equal only to itself and to its copies sent to
     * other peers.
     */
    final class ID implements Serializable {
        private static final long serialVersionUID = 1L;
        private final UUID fUuid = UUID.randomUUID();

        @Override
        public boolean equals(final Object o) {
            return o instanceof ID && fUuid.equals(((ID) o).fUuid);
        }

        @Override
        public int hashCode() {
            return fUuid.hashCode();
        }

        @Override
        public String toString() {
            return fUuid.toString();
        }
    }
}
