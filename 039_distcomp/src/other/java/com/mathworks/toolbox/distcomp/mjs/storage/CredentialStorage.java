package com.mathworks.toolbox.distcomp.mjs.storage;

import com.mathworks.toolbox.distcomp.mjs.auth.credentials.CredentialRole;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.TransferableCredentials;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserIdentity;

import java.util.Map;

/**
 * Interface to the database used to store client user credentials for jobs.
 */
public interface CredentialStorage extends Storage {

	/**
     * Read a set of credentials stored in the database.
     * @param userIdentity the user identity of the owning user.
     * @return The object containing the secret information of the
     * requested certificate.
     * @throws CredentialsNotFoundException
     * @throws CredentialStorageException
     */
    public TransferableCredentials getCredentials(UserIdentity userIdentity, CredentialRole credentialRole)
        throws CredentialsNotFoundException, CredentialStorageException;

    /**
     * Read all credentials for a given user.
     * @param userIdentity the user identity of the owning user.
     * @return a {@code Map<CredentialRole, TransferableCredentials>} from roles to credentials.
     * @throws CredentialStorageException
     * @throws CredentialsNotFoundException
     */
    public Map<CredentialRole, TransferableCredentials> getAllCredentials(UserIdentity userIdentity)
        throws CredentialStorageException, CredentialsNotFoundException;

    /**
     * Put a map of credentials into storage.
     *
     * @param credentialList
     * @throws CredentialStorageException
     */
    public void putMultipleCredentials(Map<CredentialRole, TransferableCredentials> credentialList)
            throws CredentialStorageException;

    /**
     * Push credential information into the database.
     * @param credentialBean The bean containing the secret information to
     * be stored in the database.
     * @throws CredentialStorageException
     */
    public void putCredentials(TransferableCredentials credentialBean, CredentialRole credentialRole)
            throws CredentialStorageException;

    /**
     * Update a map of credentials into storage.
     *
     * @param credentialList
     * @throws CredentialStorageException
     */
    public void updateMultipleCredentials(Map<CredentialRole, TransferableCredentials> credentialList)
            throws CredentialStorageException;

    /**
     * Update credential information stored in the database.
     * @param credentialBean The bean containing the secret information to be updated.
     * @throws CredentialStorageException
     */
    public void updateCredentials(TransferableCredentials credentialBean, CredentialRole credentialRole)
            throws CredentialStorageException;

    /**
     * Delete credentials for a particular user.
     * @param userIdentity the identity of the owning user.
     * @throws CredentialStorageException
     */
    public void deleteCredentials(UserIdentity userIdentity) throws CredentialStorageException;
}
