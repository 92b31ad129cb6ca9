package com.mathworks.toolbox.distcomp.mjs.auth.credentials;

import com.mathworks.toolbox.distcomp.mjs.auth.CryptoModule;
import com.mathworks.toolbox.distcomp.mjs.auth.Erasable;
import com.mathworks.toolbox.distcomp.mjs.auth.modules.DigestChainer;
import com.mathworks.toolbox.distcomp.mjs.auth.modules.RunAsUserCredentials;
import com.mathworks.toolbox.distcomp.mjs.auth.modules.VerifyUserCredentials;

import java.util.HashMap;
import java.util.Map;

/**
 * The UserCredentials class bundles a user identity with a set of nontransferable credentials,
 * each stored for a particular credential role.
 */
public class UserCredentials implements VerifyUserCredentials, RunAsUserCredentials {
    /**
     * Credentials for the "nobody" identity, holding only the empty authentication token.
     */
    public static final UserCredentials AUTH_ONLY = new UserCredentials(new UserIdentity("nobody"));
    static {
        // The token is added once, at class initialization. AUTH_ONLY is one shared instance, so
        // any later put or remove on it is seen by every user of the constant.
        AUTH_ONLY.putCredentialsForRole(CredentialRole.AUTH_TOKEN, AuthenticationToken.EMPTY);
    }

    /**
     * The user this set of credentials is for.
     */
    private UserIdentity fUserIdentity;

    /**
     * Maps credential roles to Credentials.
     */
    private Map<CredentialRole, NontransferableCredentials> fCredentialsMap;

    /**
     * Create a new set of credentials with no roles.
     * 
     * @param identity The identity that these credentials represent.
     */
    public UserCredentials(UserIdentity identity) {
        fUserIdentity = identity;
        fCredentialsMap = new HashMap<CredentialRole, NontransferableCredentials>();
    }

    /**
     * Create a new set of credentials.
     * 
     * @param identity The identity that these credentials represent.
     * @param credentialsMap A map containing any initial roles to credentials correspondence. May
     *            be empty, in which case no initial mappings will be established.
     */
    public UserCredentials(UserIdentity identity, Map<CredentialRole, NontransferableCredentials> credentialsMap) {
        fUserIdentity = identity;
        // The map is copied, so later changes to the caller's map do not affect these credentials,
        // but the credential objects in it are shared. A null map throws NullPointerException.
        fCredentialsMap = new HashMap<CredentialRole, NontransferableCredentials>(credentialsMap);
    }

    public UserIdentity getUserIdentity() {
        return fUserIdentity;
    }

    /**
     * Store credentials to be used for a particular role.
     * 
     * @param role The role that the credentials are for. If already-existant credentials are
     *            present for the role, they are replaced with the supplied credentials.
     * @param credentials The new credentials for the role.
     */
    public void putCredentialsForRole(CredentialRole role, NontransferableCredentials credentials) {
        fCredentialsMap.put(role, credentials);
    }

    /**
     * Get the credentials for a particular role.
     * 
     * @param role The role to get credentials for.
     * @return The credentials for this role, or null if none have been set for this role via
     *         putCredentialsForRole.
     */
    public NontransferableCredentials getCredentialsForRole(CredentialRole role) {
        return fCredentialsMap.get(role);
    }

    /**
     * Returns true if credentials exist for a particular role.
     * 
     * @param role The role to check for.
     * @return True if credentials exist for the passed role, and false if they don't.
     */
    public boolean hasCredentialsForRole(CredentialRole role) {
        return fCredentialsMap.containsKey(role);
    }

    /**
     * Removes and returns the credentials for a particular role, or returns null if no credentials
     * were set for this role.
     * 
     * @param role The role to remove credentials for.
     * @return The credentials for this role, or null if none have been set for this role via
     *         putCredentialsForRole.
     */
    public NontransferableCredentials removeCredentialsForRole(CredentialRole role) {
        return fCredentialsMap.remove(role);
    }

    /**
     * {@inheritDoc}
     */
    public EncryptedUserCredentials prepare(boolean encrypt, byte[] salt, CryptoModule.Encryptor encryptor) throws CredentialCreationException {
        // Every role is prepared with the same salt and encryptor. If one role's prepare throws,
        // the exception propagates and no partial result is returned.
        Map<CredentialRole, TransferableCredentials> encryptedCredentialsMap = new HashMap<CredentialRole, TransferableCredentials>();
        for (Map.Entry<CredentialRole, NontransferableCredentials> entry : fCredentialsMap.entrySet()) {
            encryptedCredentialsMap.put(entry.getKey(), entry.getValue().prepare(encrypt, salt, encryptor));
        }
        
        return new EncryptedUserCredentials(fUserIdentity, encryptedCredentialsMap);
    }
    
    /**
     * {@inheritDoc}
     */
    public void erase() {
        // Credentials are erased but stay in the map, so hasCredentialsForRole still reports them
        // afterwards.
        for (NontransferableCredentials credentials : fCredentialsMap.values()) {
            credentials.erase();
        }
    }

    public SaltedChainedAuthenticationToken digest(DigestChainer chainer, byte[] salt) {
        // Returns null when no AUTH_TOKEN entry exists. The cast requires the stored credentials
        // to also implement VerifyUserCredentials, otherwise a ClassCastException is thrown.
        if (hasCredentialsForRole(CredentialRole.AUTH_TOKEN)) {
            VerifyUserCredentials credentials = (VerifyUserCredentials) getCredentialsForRole(CredentialRole.AUTH_TOKEN);
            return credentials.digest(chainer, salt);
        }
        return null;
    }

    public Erasable getPassword() {
        // Stays null when no PASSWORD entry exists. The stored credentials must also implement
        // RunAsUserCredentials for the cast to succeed.
        Erasable password = null;
        if (hasCredentialsForRole(CredentialRole.PASSWORD)) {
            RunAsUserCredentials credentials = (RunAsUserCredentials) getCredentialsForRole(CredentialRole.PASSWORD);
            password = credentials.getPassword();
        }
        return password;
    }
}
