/*
 * Declares a store of credentials and authentication tokens: writes and updates take a
 * TransferableCredentials and an AuthenticationToken together, while the two lookups and the
 * delete take only a UserIdentity, and lookups may throw the checked CredentialsNotFoundException.
 */
package com.mathworks.toolbox.distcomp.storage;

import com.mathworks.toolbox.distcomp.auth.credentials.AuthenticationToken;
import com.mathworks.toolbox.distcomp.auth.credentials.TransferableCredentials;
import com.mathworks.toolbox.distcomp.auth.credentials.UserIdentity;

public interface CredentialStorage {

    TransferableCredentials getTransferableCredentials(UserIdentity userIdentity) throws CredentialsNotFoundException;

    AuthenticationToken getAuthenticationToken(UserIdentity userIdentity) throws CredentialsNotFoundException;

    void putCredentials(TransferableCredentials credentials, AuthenticationToken token);

    void updateCredentials(TransferableCredentials credentials, AuthenticationToken token);

    void deleteCredentials(UserIdentity userIdentity);
}
