package com.mathworks.toolbox.distcomp.mjs.auth.modules;

import com.mathworks.toolbox.distcomp.mjs.auth.Erasable;
import com.mathworks.toolbox.distcomp.mjs.auth.InvalidPasswordException;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserIdentity;

/**
 * Interface required to validate a set of requested credentials against a common store (file, LDAP, etc).
 * Checks are made from a presented password to a user.
 */
public interface PasswordChecker
{
    /**
     * Method to check new username/password credentials against the existing user database.
     *
     * @param userIdentity <code>UserIdentity</code> object that contains the <code>String</code> username.
     * @param provided     <code>Erasable</code> containing password data
     * @throws InvalidPasswordException Exception thrown when the provided credentials are not valid.
     */
    void checkPassword(UserIdentity userIdentity, Erasable provided) throws InvalidPasswordException;
}
