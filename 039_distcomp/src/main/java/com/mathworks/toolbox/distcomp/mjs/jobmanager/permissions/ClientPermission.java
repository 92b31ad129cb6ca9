package com.mathworks.toolbox.distcomp.mjs.jobmanager.permissions;

/**
 * Permissions that can be granted to clients.
 */
public enum ClientPermission implements Permission 
{
    /**
     * This is the only constant. Being an enum, it matches by identity in permission sets.
     */
    ALL_PERMISSIONS
}
