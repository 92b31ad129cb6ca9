package com.mathworks.toolbox.distcomp.mjs.jobmanager.permissions;

import com.mathworks.toolbox.distcomp.mjs.Identifiable;

/**
 * Checks the permissions held by clients.
 *
 */
public interface PermissionChecker
{
    /**
     * Checks whether the given client has the argument {@code Permission}.
     *
     * @param client The client to check
     * @param permission The permission to try
     *
     * @return True if the client has the {@code Permission}, false otherwise
     */
    public boolean checkPermissions(Identifiable client, Permission permission);
}
