/*
 * Bundles several transferable credentials for one user, each stored under a CredentialRole.
 * unpack converts every entry to its nontransferable form and gathers the results into
 * UserCredentials, keyed by the same roles.
 */
package com.mathworks.toolbox.distcomp.mjs.auth.credentials;

import com.mathworks.toolbox.distcomp.mjs.auth.CryptoModule;

import java.util.HashMap;
import java.util.Map;

public class EncryptedUserCredentials implements TransferableCredentials
{

    private static final long serialVersionUID = -3772455354988239842L;

    private UserIdentity fUserIdentity;
    private Map<CredentialRole, TransferableCredentials> fEncryptedCredentials;


    public EncryptedUserCredentials(final UserIdentity userIdentity, Map<CredentialRole, TransferableCredentials> encryptedCredentials)
    {
        fUserIdentity = userIdentity;
        // The map is copied, so the caller adding or removing entries later does not change this
        // object.
        fEncryptedCredentials = new HashMap<CredentialRole, TransferableCredentials>(encryptedCredentials);
    }

    @Override
    public UserCredentials unpack(byte[] salt, CryptoModule.Decryptor decryptor) throws CredentialCreationException
    {
        Map credentials = new HashMap();
        // Every entry is unpacked with the same salt and decryptor; the first exception stops the
        // loop and propagates, so no UserCredentials is returned in that case.
        for(Map.Entry<CredentialRole, TransferableCredentials> entry:fEncryptedCredentials.entrySet())
        {
            credentials.put(entry.getKey(), entry.getValue().unpack(salt, decryptor));
        }
        return new UserCredentials(fUserIdentity, credentials);
    }

    @Override
    public UserIdentity getUserIdentity()
    {
        return fUserIdentity;
    }
}
