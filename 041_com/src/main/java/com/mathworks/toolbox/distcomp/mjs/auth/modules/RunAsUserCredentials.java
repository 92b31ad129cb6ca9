package com.mathworks.toolbox.distcomp.mjs.auth.modules;

import com.mathworks.toolbox.distcomp.mjs.auth.Erasable;

/**
 * Credentials providing the password of the user to run as.
 */
public interface RunAsUserCredentials
{
    /**
     * Access the erasable object containing the password
     */
    Erasable getPassword();
}
