package com.mathworks.toolbox.distcomp.jobmanager.permissions;

/**
 * A permission that a client holds in a {@code PermissionStore}.
 */
public interface Permission {
}
