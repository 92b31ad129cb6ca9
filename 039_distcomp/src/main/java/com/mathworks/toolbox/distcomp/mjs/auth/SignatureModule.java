package com.mathworks.toolbox.distcomp.mjs.auth;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;

import java.io.Serializable;
import java.security.PublicKey;

/**
 * Interface for classes that provide a module for signing and verifying data.
 */
public interface SignatureModule
{
    /**
     * Return an instance of a Signer.
     * @return the signer to use to sign data with.
     */
    public Signer getSigner();

    /**
     * Return an instance of a Verifier.
     * @return the verifier use to verify data with.
     */
    public Verifier getVerifier();

    /**
     * Interface for objects that sign data.
     */
    public interface Signer
    {
        /**
         * Sign the specified data and return that signature.
         * @param data the data to sign.
         *
         * @return byte array of signed data.
         * 
         * @throws CryptoException if signing fails.
         */
        public byte [] sign( Erasable data ) throws CryptoException;
    }
    
    /**
     * Interface for objects that verify signed data with a public key.
     */
    public interface Verifier extends Serializable
    {
        /**
         * Verify the specified signature for the specified data. If the verification fails
         * an exception will be thrown.
         * @param data the data that was signed.
         * @param signature the signature of the data that will be verified.
         * @param publicKey the expected public key of the user who signed the data. 
         *
         * @throws CryptoException if verification of signature fails.
         */
        public void verify( Erasable data, byte [] signature, PublicKey publicKey ) throws CryptoException;
    }
    
    /**
     * Exception to indicate that a verification operation failed.
     */
    public static class SignatureVerificationException extends CryptoException
    {
        /**
         * The message ID takes no arguments. With no explicit constructor, only the default one
         * exists, so no cause or detail text can be attached.
         */
        private final BaseMsgID fBaseMsgID = new mjs.CannotVerifyCredentialSignature();
        
        /**
         * The plain and the localized message both return the same ID object.
         */
        @Override
        protected BaseMsgID getFilledMessage() 
        {
            return fBaseMsgID;
        }
    
        @Override
        protected BaseMsgID getFilledLocalizedMessage() 
        {
            return fBaseMsgID;
        }
    }
}
