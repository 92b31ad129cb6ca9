package com.mathworks.toolbox.distcomp.mjs.storage;

import com.mathworks.toolbox.distcomp.mjs.auth.credentials.CredentialRole;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.TransferableCredentials;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserIdentity;

import java.util.List;
import java.util.Map;

/**
 * Storage of user credentials by user identity and CredentialRole. One user may hold credentials
 * for several roles, which is why getAllCredentials returns a map keyed by role. Failures to reach
 * or use the store are reported as CredentialStorageException. Missing credentials on a read are
 * reported separately as CredentialsNotFoundException.
 */
public interface CredentialStorage extends Storage {

    /**
     * Returns a list of the users whose credentials are stored.
     *
     * @return A list of user identities as Strings.
     * @throws CredentialStorageException
     */
    public List<String> getAllUsers() throws CredentialStorageException;

    /**
     * Get user credentials for the specified user and role.
     *
     * @throws CredentialsNotFoundException If the requested credentials cannot be found in the
     * database.
     * @throws CredentialStorageException If the request cannot be completed for some other reason.
     */
    public TransferableCredentials getCredentials(UserIdentity user, CredentialRole role) throws CredentialsNotFoundException, CredentialStorageException;

    /**
     * Get all of the credentials we stored for the specified user.
     *
     * @throws CredentialStorageException If the request cannot be completed for some reason.
     * @throws CredentialsNotFoundException If the requested credentials cannot be found in the
     * database.
     */
    public Map<CredentialRole, TransferableCredentials> getAllCredentials(UserIdentity user) throws CredentialStorageException, CredentialsNotFoundException;

    /**
     * Store multiple TransferableCredentials objects, keyed by role.
     *
     * @throws CredentialStorageException If the request cannot be completed for some reason.
     */
    public void putMultipleCredentials(Map<CredentialRole, TransferableCredentials> credentialMap) throws CredentialStorageException;

    /**
     * Store a single TransferableCredentials object.
     *
     * @throws CredentialStorageException If the request cannot be completed for some reason.
     */
    public void putCredentials(TransferableCredentials credentials, CredentialRole role) throws CredentialStorageException;

    /**
     * Update multiple stored credentials, keyed by role.
     * @throws com.mathworks.toolbox.distcomp.mjs.storage.CredentialStorageException
     */
    public void updateMultipleCredentials(Map<CredentialRole, TransferableCredentials> credentialMap) throws CredentialStorageException;

    /**
     * Single-credential counterpart of updateMultipleCredentials, for one role.
     */
    public void updateCredentials(TransferableCredentials credentials, CredentialRole role) throws CredentialStorageException;

    /**
     * Removes the credentials stored for the given user.
     */
    public void deleteCredentials(UserIdentity user) throws CredentialStorageException;
}
