package com.mathworks.toolbox.distcomp.jobmanager.permissions;

import com.mathworks.toolbox.distcomp.distcompobjects.Identifiable;

/**
 * Interface for checking permissions.
 * 
 * 
 */
public interface PermissionChecker {

    /**
     * Check whether the specified {@link Identifiable} has the specified
     * permission.
     * @param aClient the client to check for
     * @param aPermissions the permission to check for
     * @return true if the user has that permission, false otherwise
     */
    public boolean checkPermissions(Identifiable aClient, Permission aPermissions);
}
