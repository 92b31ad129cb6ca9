package com.mathworks.toolbox.distcomp.mjs.auth.credentials;

import com.mathworks.toolbox.distcomp.mjs.auth.CryptoModule;

import java.util.HashMap;
import java.util.Map;

/**
 * Composite credentials that contains one or more credentials intended for a particular 
 * role. 
 * 
 */
public class UserCredentials implements NontransferableCredentials {

    /** Credentials holding only an empty authentication token */
    public static final UserCredentials AUTH_ONLY;
    
    static {
        // This is one shared static instance. putCredentialsForRole can still modify it, and any
        // role added to it is seen by every user of AUTH_ONLY.
        AUTH_ONLY = new UserCredentials(new UserIdentity("nobody"));
        AUTH_ONLY.putCredentialsForRole(CredentialRole.AUTH_TOKEN, AuthenticationToken.EMPTY);
    }
    
    /** Who these credentials represent */
    private UserIdentity fUserIdentity;
    
    /** Map of role to credentials */
    private Map<CredentialRole, NontransferableCredentials> fCredentialsMap;

    /**
     * Constructor
     * @param userIdentity the user identity
     */
    public UserCredentials(final UserIdentity userIdentity) {
        fUserIdentity = userIdentity;
        fCredentialsMap = new HashMap<CredentialRole, NontransferableCredentials>();
    }
    
    /**
     * Constructor
     * @param userIdentity User identity
     * @param credentialMap Credentials for userIdentity
     */
    public UserCredentials(final UserIdentity userIdentity,
                           final Map<CredentialRole, NontransferableCredentials> credentialMap) {
        fUserIdentity = userIdentity;
        // The map itself is copied, so later changes to the caller's map do not show here. The
        // credential objects are still shared, so erase() clears them for both holders.
        fCredentialsMap = new HashMap<CredentialRole, NontransferableCredentials>(credentialMap);
    }
    
    /**
     * Get the user identity whose credentials these are.
     * 
     * @return The UserIdentity
     */
    @Override
    public UserIdentity getUserIdentity() {
        return fUserIdentity;
    }
    
    /**
     * Add the given credentials to this composite set for the specified role.
     * 
     * @param role The role we are keying the credentials to.
     * @param creds The credentials to store.
     */
    public void putCredentialsForRole(final CredentialRole role,
                                      final NontransferableCredentials creds) {
        // Putting a role that already exists replaces the previous credentials without erasing
        // them.
        fCredentialsMap.put(role, creds);
    }
    
    /**
     * Get the credential object for the given role.
     * 
     * @param role The role whose credentials we want.
     * @return A <code>Credentials</code> or <code>null</code> if there is no mapping 
     *         for a specific role.
     */
    public NontransferableCredentials getCredentialsForRole(final CredentialRole role) {
        // Returns null both for an absent role and for a role mapped to null. Use
        // hasCredentialsForRole to tell these apart.
        return fCredentialsMap.get(role);
    }
    
    /**
     * Does the credentials map contain a mapping for the given role?
     * 
     * @param role The role whose credentials we are checking.
     * @return <code>true</code> if the Map contains a mapping for the given role.
     */
    public boolean hasCredentialsForRole(final CredentialRole role) {
        return fCredentialsMap.containsKey(role);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public EncryptedUserCredentials prepare(final boolean needEncryption,
                                            final byte[] salt,
                                            final CryptoModule.Encryptor encrypter)
        throws CredentialCreationException {
        final Map<CredentialRole, Credentials> encryptedMap =
            new HashMap<CredentialRole, Credentials>();
        
        // Every role is prepared with the same salt and encryptor. If any role throws, the whole
        // prepare fails and no partial result is returned.
        for (Map.Entry<CredentialRole, NontransferableCredentials> e : fCredentialsMap.entrySet()) {
            final NontransferableCredentials creds = e.getValue();
            Credentials encryptedCreds = creds.prepare(needEncryption, salt, encrypter);
            encryptedMap.put(e.getKey(), encryptedCreds);
        }

        return new EncryptedUserCredentials(fUserIdentity, encryptedMap);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void erase() {
        // Only the held credentials are erased. The map keeps its entries, so the getters still
        // return the erased objects afterwards.
        for (NontransferableCredentials cred : fCredentialsMap.values()) {
            cred.erase();
        }
    }
}
