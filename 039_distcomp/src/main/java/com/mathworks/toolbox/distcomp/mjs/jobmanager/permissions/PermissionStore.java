package com.mathworks.toolbox.distcomp.mjs.jobmanager.permissions;

import com.mathworks.toolbox.distcomp.mjs.Identifiable;

/**
 * Provides a common interface for adding and removing permissions.
 *
 */
public interface PermissionStore
{
    /**
     * Adds the argument {@code Permission} to the client.
     *
     * @param client The {@code Identifiable} client that will be granted the argument
     *               {@code Permission}
     * @param permission The {@code Permission} to grant to the client.
     */
    public void addPermission(Identifiable client, Permission permission);

    /**
     * Removes the argument {@code Permission} from the client.
     *
     * @param client The {@code Identifiable} client that will have the argument
     *               {@code Permission} removed
     * @param permission The {@code Permission} to remove from the client.
     */
    public void removePermission(Identifiable client, Permission permission);

    /**
     * Removes all {@code Permission}s from the client.
     *
     * @param client The {@code Identifiable} client that will have all of its permissions
     *               removed.
     */
    public void removeAllPermissions(Identifiable client);


}
