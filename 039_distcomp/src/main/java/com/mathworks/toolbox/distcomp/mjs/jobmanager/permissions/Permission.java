package com.mathworks.toolbox.distcomp.mjs.jobmanager.permissions;

/**
 * Represents a given permission.
 *
 */
public interface Permission
{


}
