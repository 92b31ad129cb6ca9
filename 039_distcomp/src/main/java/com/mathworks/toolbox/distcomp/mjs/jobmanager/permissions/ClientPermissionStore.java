/*
 * Keeps, for each client, the set of permissions it has been granted, keyed by the client's ID,
 * and answers whether a client holds a given permission. Every access to the map happens while
 * holding one lock, so concurrent adds, removals and checks see a consistent map. A client with no
 * entry simply holds no permissions.
 */
package com.mathworks.toolbox.distcomp.mjs.jobmanager.permissions;

import com.mathworks.toolbox.distcomp.mjs.Identifiable;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import net.jini.id.Uuid;

/**
 * Handles adding and getting permissions for a given {@code Identifiable} client.
 *
 */
public class ClientPermissionStore implements PermissionStore, PermissionChecker
{

        /**
         * Entries are created on a client's first grant; removing its last permission leaves an
         * empty set, which checks treat the same as a missing entry.
         */
        private final Map<UUID, Set<Permission>> fClientPermissionsMap = new HashMap<UUID, Set<Permission>>();
        private final Lock fLock = new ReentrantLock();

        /**
         * {@inheritDoc}
         */
        public void addPermission(final Identifiable client, final Permission permission)
        {
            final UUID id = convertID(client.getID());
            fLock.lock();
            try {
                // Adding a permission the client already holds leaves the set unchanged, because
                // it is a set.
                if (fClientPermissionsMap.containsKey(id)) {
                    fClientPermissionsMap.get(id).add(permission);
                } else {
                    final Set<Permission> permissionSet = new HashSet<Permission>();
                    permissionSet.add(permission);
                    fClientPermissionsMap.put(id, permissionSet);
                }
            } finally {
                fLock.unlock();
            }
        }

        /**
         * {@inheritDoc}
         */
        public void removePermission(final Identifiable client, final Permission permission)
        {
            final UUID id = convertID(client.getID());
            fLock.lock();
            try {
                // Removing from a client with no entry does nothing and does not create one.
                if (fClientPermissionsMap.containsKey(id)) {
                    fClientPermissionsMap.get(id).remove(permission);
                }
            } finally {
                fLock.unlock();
            }
        }

        /**
         * {@inheritDoc}
         */
        public void removeAllPermissions(final Identifiable client)
        {
            fLock.lock();
            try {
                fClientPermissionsMap.remove(convertID(client.getID()));
            } finally {
                fLock.unlock();
            }
        }

        /**
         * {@inheritDoc}
         */
        public boolean checkPermissions(final Identifiable client, final Permission permission)
        {
            fLock.lock();
            try {
                final Set<Permission> permissionSet = fClientPermissionsMap.get(convertID(client.getID()));
                // A missing entry yields false rather than an exception.
                return permissionSet != null && permissionSet.contains(permission);
            } finally {
                fLock.unlock();
            }
        }

        /**
         * Converts a UUID (Jini) into a UUID (Java).
         */
        private static UUID convertID(Uuid jiniUuid) {
            // Copies the same 128 bits, so Jini IDs with equal bits become equal map keys.
            return new UUID(jiniUuid.getMostSignificantBits(), jiniUuid.getLeastSignificantBits());
        }
    

}
