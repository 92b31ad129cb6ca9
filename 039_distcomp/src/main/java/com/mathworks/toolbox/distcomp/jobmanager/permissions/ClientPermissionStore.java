package com.mathworks.toolbox.distcomp.jobmanager.permissions;

import com.mathworks.toolbox.distcomp.distcompobjects.Identifiable;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import net.jini.id.Uuid;

/**
 * Class for recording permissions a certain client has.
 * Clients are identified by a UUID.
 * 
 */
public class ClientPermissionStore implements PermissionStore, PermissionChecker {
    
    /**
     * The map of permissions.
     */
    private final Map<UUID, Set<Permission>> fClientPermissionsMap = 
                                            new HashMap<UUID, Set<Permission>>();
    
    /**
     * Lock for protecting the table.
     */
    private final Lock fLock = new ReentrantLock();
    
    /**
     * Add a permission to the client.
     */
    public void addPermission(Identifiable aClient, Permission aPermission) {
        // Clients are keyed by a java.util.UUID built from the Uuid's bits. Two Identifiables
        // whose IDs have equal bits therefore share one permission set.
        UUID theClientUUID = convertID(aClient.getID());
        fLock.lock();
        try {
            // A client's set is created on its first permission. Emptying it through
            // removePermission leaves an empty set in the map; only removeAllPermissions drops the
            // entry.
            if (fClientPermissionsMap.containsKey(theClientUUID)) {
                fClientPermissionsMap.get(theClientUUID).add(aPermission);
            } else {
                Set<Permission> theSet = new HashSet<Permission>();
                theSet.add(aPermission);
                fClientPermissionsMap.put(theClientUUID, theSet);
            }
        } finally {
            fLock.unlock();
        }
    }
    
    /**
     * Remove the client from that permission.  For example, this can be
     * an administrator.
     */
    public void removePermission(Identifiable aClient, Permission aPermission) {
        UUID theClientUUID = convertID(aClient.getID());
        fLock.lock();
        try {
            if (fClientPermissionsMap.containsKey(theClientUUID)) {
                // Removing a permission the client lacks, or for a client never added, does
                // nothing.
                fClientPermissionsMap.get(theClientUUID).remove(aPermission);
            }
        } finally {
            fLock.unlock();
        }
    }
    
    /**
     * Remove all permissions for the client from the list.
     */
    public void removeAllPermissions(Identifiable aClient) {
        fLock.lock();
        try {
            fClientPermissionsMap.remove(convertID((aClient.getID())));
        } finally {
            fLock.unlock();
        }
    }

    /**
     * Check whether the client has the permission.
     */
    public boolean checkPermissions(Identifiable aClient, Permission aPermission) {
        fLock.lock();
        try {
            Set<Permission> theSet = 
                fClientPermissionsMap.get(convertID(aClient.getID()));
            // An unknown client has no set and is reported as lacking every permission rather than
            // causing an error.
            return theSet != null && theSet.contains(aPermission);
        } finally {
            fLock.unlock();
        }
    }
    
    /**
     * Converts a Uuid to a general UUID.
     */
    private static UUID convertID(Uuid aUuid) {
        // Equal bits give equal UUIDs, so map lookups match IDs by value, not by instance.
        return new UUID(aUuid.getMostSignificantBits(), aUuid.getLeastSignificantBits());
    }
}
