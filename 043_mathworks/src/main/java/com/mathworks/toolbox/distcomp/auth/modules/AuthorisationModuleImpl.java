package com.mathworks.toolbox.distcomp.auth.modules;

import com.mathworks.toolbox.distcomp.auth.AuthorisationFailedException;
import com.mathworks.toolbox.distcomp.auth.AuthorisationModule;
import com.mathworks.toolbox.distcomp.auth.CryptoModule;
import com.mathworks.toolbox.distcomp.auth.InvalidPasswordException;
import com.mathworks.toolbox.distcomp.auth.RemoteTrustModule;
import com.mathworks.toolbox.distcomp.auth.TrustModule;
import com.mathworks.toolbox.distcomp.auth.UnknownUserException;
import com.mathworks.toolbox.distcomp.auth.credentials.AuthenticationToken;
import com.mathworks.toolbox.distcomp.auth.credentials.CredentialCreationException;
import com.mathworks.toolbox.distcomp.auth.credentials.NontransferableCredentials;
import com.mathworks.toolbox.distcomp.auth.credentials.PlainCredentials;
import com.mathworks.toolbox.distcomp.auth.credentials.TransferableCredentials;
import com.mathworks.toolbox.distcomp.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.auth.credentials.store.CredentialProviderLocal;
import com.mathworks.toolbox.distcomp.auth.credentials.store.CredentialTransferException;
import com.mathworks.toolbox.distcomp.service.DistcompExporter;
import com.mathworks.toolbox.distcomp.storage.CredentialStorage;
import com.mathworks.toolbox.distcomp.storage.CredentialsNotFoundException;

/**
 * This implementation deals with the things that the two main implementations have in common.
 */
abstract class AuthorisationModuleImpl implements AuthorisationModule {
    
    private CryptoModule     fCryptoModule;
    private TrustModule      fTrustModule;
    private CredentialStorage fCredentialStorage;
    
    // cache of the last successful call to checkCredentials()
    private UserIdentity        fCachedUser;
    private CredentialProviderLocal fCachedProvider;
    private static byte[] sSaltForDB = new byte[0];
    private static boolean sStoreEncrypted = true;

    public AuthorisationModuleImpl(
            CryptoModule cryptoModule,
            TrustModule trustModule,
            CredentialStorage credentialStorage) {
        
        fCryptoModule = cryptoModule;
        fTrustModule = trustModule;
        fCredentialStorage = credentialStorage;
    }

    public void checkCredentials(UserIdentity id,
            CredentialProviderLocal provider) throws AuthorisationFailedException {

        // The cache will hold the results of this potentially expensive call
        // so we don't perform it any more than necessary.
        if (cachedSuccess(id, provider)) return;
        
        AuthenticationToken dbToken;
        try {
            dbToken = retrieveAuthenticationToken(id);
        } catch (CredentialsNotFoundException credsException) {
            throw new UnknownUserException(id);
        }
        
        // convert entered password to token
        AuthenticationToken checkToken = (AuthenticationToken) provider.getCredentials(id, fCryptoModule);
        
        // compare authentication tokens
        if (!checkToken.equals(dbToken)) {
            throw new InvalidPasswordException(id);
        }
        
        cacheSuccess(id, provider);
    }

    public final TransferableCredentials getCredentialsForTrustee(UserIdentity id,
            RemoteTrustModule trustee) throws CredentialCreationException,
            CredentialsNotFoundException {
        
        // packaging format depends on whether the trustee is trusted
        NontransferableCredentials foundCredentials;
        if (fTrustModule.isTrusted(trustee)) {
            foundCredentials = retrievePlainCredentials(id);
        } else {
            foundCredentials = retrieveAuthenticationToken(id);
        }
        
        CryptoModule.Encryptor trusteeEncryptor = trustee.getEncryptor();
        
        // encrypt only when the communication is not already secure
        boolean encrypt = !DistcompExporter.isUsingSecureCommunication();
        
        // prepare credentials in transferable form.
        return foundCredentials.prepare(encrypt, new byte[0], trusteeEncryptor);
    }

    public boolean userExists(UserIdentity id) {
        try {
            fCredentialStorage.getTransferableCredentials(id);
            return true;
        } catch (CredentialsNotFoundException e) {
            // no credentials stored, so the user is unknown
        }
        return false;
    }

    public void addNewUser(UserIdentity id,
            CredentialProviderLocal provider) throws AuthorisationFailedException {

        addPasswordToDatabase(id, provider);
    }

    private void addPasswordToDatabase(final UserIdentity id,
            final CredentialProviderLocal provider) throws CredentialCreationException,
            CredentialTransferException {

        // Prepare credentials
        final PlainCredentials plainCredentials =
                (PlainCredentials) provider.getCredentials(id, fCryptoModule);
        
        // the stored credentials use the (empty) database salt
        final byte[] noSalt = sSaltForDB;
        
        // Store credentials
        fCredentialStorage.putCredentials(
                plainCredentials.prepare(sStoreEncrypted, noSalt, fCryptoModule.getEncryptor()),
                plainCredentials.createAuthenticationToken(fCryptoModule.getHasher()));
        
        plainCredentials.erase();
    }

    public void changeCredentialsOfExistingUser(UserIdentity id,
            CredentialProviderLocal oldCredentialsProvider,
            CredentialProviderLocal newCredentialsProvider) throws AuthorisationFailedException {
        
        checkCredentials(id, oldCredentialsProvider);
        changePasswordInDatabase(id, newCredentialsProvider);
    }

    private void changePasswordInDatabase(final UserIdentity id,
        final CredentialProviderLocal newPasswordProvider) throws CredentialCreationException, 
            CredentialTransferException {

        // Prepare credentials
        final PlainCredentials plainCredentials =
                (PlainCredentials) newPasswordProvider.getCredentials(id, fCryptoModule);
        final byte[] noSalt = sSaltForDB;
        // Update stored credentials
        fCredentialStorage.updateCredentials(plainCredentials.prepare(sStoreEncrypted, noSalt, fCryptoModule.getEncryptor()), 
                plainCredentials.createAuthenticationToken(fCryptoModule.getHasher()));
        fCachedUser = null;
        fCachedProvider = null;

        plainCredentials.erase();
    }

    // convenience method
    protected CryptoModule.Hasher getHasher() {
        return fCryptoModule.getHasher();
    }
    
    // convenience method
    private PlainCredentials retrievePlainCredentials(UserIdentity id) 
            throws CredentialCreationException, CredentialsNotFoundException {
        
        // get transferable credentials
        TransferableCredentials foundCredentials =
                fCredentialStorage.getTransferableCredentials(id);
        
        // unpack them using the database salt
        Object unpackedObject = foundCredentials.unpack(sSaltForDB, fCryptoModule.getDecryptor());
        return (PlainCredentials) unpackedObject;
    }
    
    // convenience method
    private AuthenticationToken retrieveAuthenticationToken(UserIdentity id)
            throws CredentialsNotFoundException {
        // ask the credential storage for the token
        return fCredentialStorage.getAuthenticationToken(id);
    }

    // The cache consists of the UserIdentity and its CredentialProvider of the last
    // successful call to checkCredentials().
    
    // Returns true if id and provider are the same as the last successful 
    // call to checkCredentials().
    private boolean cachedSuccess(UserIdentity id, CredentialProviderLocal provider) {
        return id.equals(fCachedUser)  &&  provider.equals(fCachedProvider); 
    }
    
    // Inverse of cachedSuccess() - remembers current userID and provider
    private  void cacheSuccess(UserIdentity id, CredentialProviderLocal provider) {
        fCachedUser = id;
        fCachedProvider = provider;
    }
     
}
