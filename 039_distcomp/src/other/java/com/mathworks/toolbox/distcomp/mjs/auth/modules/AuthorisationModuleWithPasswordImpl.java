/*
 * Builds an authorisation module that, when it retrieves the admin user, accepts only credentials
 * that are SignedPlainCredentials and whose signature checks out against a public key read from
 * properties and the verifier of one shared signature module. The constructor takes a consumer
 * config and a credential store factory from the module config, and getRemoteAuthorisationModule
 * hands both to a new nested remote module on each call. That remote module forwards each password
 * or identity prompt to the consumer the base class picks for the given user, and builds
 * credential stores through the factory. Failures while checking a signature become one of three
 * private CredentialVerificationException subclasses, each carrying one fixed message ID.
 */
package com.mathworks.toolbox.distcomp.mjs.auth.modules;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.mjs.auth.AuthorisationFailedException;
import com.mathworks.toolbox.distcomp.mjs.auth.AuthorisationModuleConfig;
import com.mathworks.toolbox.distcomp.mjs.auth.RemoteAuthorisationModule;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.AuthenticationToken;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.CredentialVerificationException;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.PlainCredentials;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.SignedPlainCredentials;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer.ChangePasswordReturn;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer.CredentialConsumerConfig;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer.CurrentTokenReturn;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer.NewPasswordReturn;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer.NoCredentialsEnteredException;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.store.CredentialProviderLocal;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.store.CredentialStore;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.store.CredentialStoreFactory;
import com.mathworks.toolbox.distcomp.mjs.storage.StorageInitException;

import java.io.IOException;

/**
 * <code>AuthorisationModuleWithPasswordImpl</code> is an {@link
 * AuthorisationModuleImpl} whose remote module prompts the user for
 * passwords and whose admin user must carry signed credentials.
 */
@SuppressWarnings( "serial" )
public class AuthorisationModuleWithPasswordImpl extends AuthorisationModuleImpl 
{
    /**
     * Read once at construction and passed to every remote module this instance creates.
     */
    protected final CredentialConsumerConfig fConsumerConfig;
    /**
     * The same factory reference is handed to each remote module, and copies of those modules keep
     * it too.
     */
    protected final CredentialStoreFactory   fStoreFactory;

    public AuthorisationModuleWithPasswordImpl( AuthorisationModuleConfig config ) 
        throws StorageInitException 
    {
        // If the base constructor throws StorageInitException, construction stops before either
        // field below is assigned.
        super( config );
        fConsumerConfig = config.createCredentialConsumerConfig();
        fStoreFactory   = config.createCredentialStoreFactory();
    }
    
    /**
     * Overrides {@link AuthorisationModuleImpl#retrieveAdminUser(UserIdentity,
     * CredentialProviderLocal)} so that it ensures that the
     * <code>PlainCredentials</code> is also a
     * <code>SignedPlainCredentials</code>, and that the signature is ok.
     */
    @Override
    protected PlainCredentials retrieveAdminUser( 
        UserIdentity identity, 
        CredentialProviderLocal adminProvider ) 
        throws AuthorisationFailedException
    {
        // The base lookup runs first, and only a credential it actually returns is checked for a
        // signature; any AuthorisationFailedException it throws propagates unchanged.
        PlainCredentials authUser = retrieveUser( identity, adminProvider );
            
        // but ensure it is a signed one w/ a valid signature
        checkSignedPlainCredentials( authUser );
        
        // Reaching this line means the signature check passed; the object from retrieveUser is
        // returned as is.
        return authUser;
    }

    // Fails if the credentials are unsigned or the signature cannot be read.
    private static void checkSignedPlainCredentials( PlainCredentials authUser ) 
        throws CredentialVerificationException
    {
        // Only the signed subclass carries a signature, so any other PlainCredentials goes to the
        // else branch and is rejected.
        if( authUser instanceof SignedPlainCredentials ) {
            SignedPlainCredentials sc = (SignedPlainCredentials)authUser;
            try {
                // The public key is read from properties on every check rather than kept, while
                // the verifier comes from the static SIGNATURE_MODULE that all instances share. A
                // ClassNotFoundException or IOException from this call or from the key read is
                // rewrapped below with the user's identity and the original cause.
                sc.checkSignature( 
                    SignatureModuleKeyPairImpl.readPublicKeyFromProperties(), 
                    SIGNATURE_MODULE.getVerifier() );
            } catch( ClassNotFoundException e ) {
                throw new DeserializeClassNotFoundException( 
                    authUser.getUserIdentity(), e );
            } catch( IOException bug ) {
                throw new DeserializeIOException( 
                    authUser.getUserIdentity(), bug );
            }
        } else {
            // Unsigned credentials are refused outright; this exception carries the identity but
            // no cause.
            throw new NonSignedPlainCredentialsException( 
                authUser.getUserIdentity() );
        }
    }

    @Override
    public RemoteAuthorisationModule getRemoteAuthorisationModule() {
        // Each call returns a new remote module; the module shares this instance's consumer config
        // and store factory.
        return new RemoteAMWithPasswordImpl( fConsumerConfig, fStoreFactory );
    }

    /**
     * The remote side of the password module: prompts are delegated and stores come from the
     * factory.
     */
    protected static class RemoteAMWithPasswordImpl 
        extends RemoteAuthorisationModuleImpl 
    {
        /**
         * A fixed serialVersionUID keeps the serialized form's version ID from being computed from
         * the class shape.
         */
        private static final long serialVersionUID = -2085164124220683458L;
        /**
         * Held here because the base class keeps only the consumer config, which copy reads back
         * through getConsumerConfig.
         */
        private final CredentialStoreFactory fStoreFactory;
        
        protected RemoteAMWithPasswordImpl( 
            CredentialConsumerConfig config, 
            CredentialStoreFactory   fStoreFactory ) 
        {
            super( config );
            this.fStoreFactory = fStoreFactory;
        }

        @Override
        public CurrentTokenReturn promptForCurrentPassword(
            UserIdentity user, Throwable exceptionCause )
            throws DialogUnavailableException, NoCredentialsEnteredException {
            // The base class chooses the consumer by user, and each prompt below follows the same
            // pattern of passing the user and the other arguments straight through.
            return getConsumer( user ).promptForCurrentPassword( 
                user, exceptionCause );
        }

        @Override
        public NewPasswordReturn promptForNewPassword( UserIdentity user ) 
            throws DialogUnavailableException, NoCredentialsEnteredException {
            return getConsumer( user ).promptForNewPassword( user );
        }

        @Override
        public ChangePasswordReturn promptForChangePassword( 
            UserIdentity user, UserIdentity target ) 
            throws DialogUnavailableException, NoCredentialsEnteredException 
        {
            return getConsumer( user ).promptForChangePassword( user, target );
        }

        @Override
        public CurrentTokenReturn promptForTemporaryUserSwitch(
            UserIdentity user ) 
            throws DialogUnavailableException, NoCredentialsEnteredException 
        {
            return getConsumer( user ).promptForTemporaryUserSwitch( user );
        }
        
        @Override
        public UserIdentity promptForIdentity( UserIdentity user ) 
            throws DialogUnavailableException, NoCredentialsEnteredException 
        {
            return getConsumer( user ).promptForIdentity( user );
        }
        
        /**
         * Final, so subclasses cannot change where stores come from; the machine name goes
         * straight to the factory.
         */
        @Override
        public final CredentialStore<AuthenticationToken> createCredentialStore(
            String machineName )
        {
            return fStoreFactory.createCredentialStore( machineName );
        }

        @Override
        public RemoteAMWithPasswordImpl copy() {
            // The copy carries the same consumer config and the same factory reference, so it
            // creates stores the same way as the original.
            return new RemoteAMWithPasswordImpl( 
                getConsumerConfig(), fStoreFactory );
        }    
    }
    
    // global signature module
    private static final SignatureModuleKeyPairImpl SIGNATURE_MODULE = 
        new SignatureModuleKeyPairImpl();
    
    /**
     * Used when a signature check reports a missing class; the user's identity and the cause are
     * kept.
     */
    private static final class DeserializeClassNotFoundException 
        extends CredentialVerificationException 
    {
        /**
         * The same message ID serves both the localized and the plain message.
         */
        private final BaseMsgID fBaseMsgID = new mjs.DeserializeClassNotFound();
        
        private DeserializeClassNotFoundException( 
            UserIdentity user, Throwable cause ) 
        {
            super( user, cause );
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return fBaseMsgID;
        }

        @Override
        protected BaseMsgID getFilledMessage() {
            return fBaseMsgID;
        }
    }

    /**
     * Used when a signature check or the public key read fails with an IOException.
     */
    private static final class DeserializeIOException 
        extends CredentialVerificationException 
    {
        private final BaseMsgID fBaseMsgID = new mjs.DeserializeIO();
        
        private DeserializeIOException( UserIdentity user, Throwable cause ) {
            super( user, cause );
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return fBaseMsgID;
        }

        @Override
        protected BaseMsgID getFilledMessage() {
            return fBaseMsgID;
        }
    }

    /**
     * Used when the admin credentials are not a SignedPlainCredentials at all.
     */
    private static final class NonSignedPlainCredentialsException 
        extends CredentialVerificationException 
    {
        private final BaseMsgID fBaseMsgID = new mjs.NonSignedPlainCredentials();
        
        private NonSignedPlainCredentialsException( UserIdentity user ) {
            super( user );
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return fBaseMsgID;
        }

        @Override
        protected BaseMsgID getFilledMessage() {
            return fBaseMsgID;
        }
    }
}
