package com.mathworks.toolbox.distcomp.jobmanager.permissions;

import com.mathworks.toolbox.distcomp.distcompobjects.Identifiable;

/**
 * Interface for storing permissions.
 * 
 * 
 */
public interface PermissionStore {

    /**
     * Add a permission to the client.
     * @param aClient the client
     * @param aPermission the permission to add
     */
    public void addPermission(Identifiable aClient, Permission aPermission);
    
    /**
     * Remove the client from that permission.  For example, this can be
     * an administrator.
     * @param aClient the client
     * @param aPermission the permission to remove
     */
    public void removePermission(Identifiable aClient, Permission aPermission);
    
    /**
     * Remove all of the client's privileges.
     * @param aClient the client
     */
    public void removeAllPermissions(Identifiable aClient);
}
