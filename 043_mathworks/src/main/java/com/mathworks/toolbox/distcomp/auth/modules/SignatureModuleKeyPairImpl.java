/*
 * Implements SignatureModule with a single key pair. The pair is either loaded or created and
 * stored through KeyPairProvider for a directory, or, with the no-argument constructor, generated
 * in memory only. The Signer signs data with the held private key. The Verifier checks data
 * against the public key passed to each call, not the held one, and turns a false result into
 * SignatureVerificationException. The static helpers pass a public key within one JVM through a
 * system property that holds its serialized string form.
 */
package com.mathworks.toolbox.distcomp.auth.modules;

import com.mathworks.toolbox.distcomp.auth.CryptoException;
import com.mathworks.toolbox.distcomp.auth.Erasable;
import com.mathworks.toolbox.distcomp.auth.SignatureModule;
import com.mathworks.toolbox.distcomp.util.ObjectSerializer;

import java.io.IOException;
import java.security.KeyPair;
import java.security.PublicKey;

public class SignatureModuleKeyPairImpl implements SignatureModule
{

    /**
     * Set once by a constructor. Signers from getSigner read the private key from it at each sign
     * call.
     */
    private KeyPair fKeyPair;

    public SignatureModuleKeyPairImpl(final String path) throws ModuleCreationException
    {
        fKeyPair = KeyPairProvider.getKeyPair(path);
    }

    /**
     * The pair lives only in this object, with nothing written to disk. A generation failure is
     * rethrown as ModuleCreationException.
     */
    public SignatureModuleKeyPairImpl() throws ModuleCreationException
    {
        try {
            fKeyPair = KeyPairProvider.createKeyPair();
        }
        catch (CryptoException e) {
            throw new ModuleCreationException(e);
        }
    }


    public PublicKey getPublicKey()
    {
        return fKeyPair.getPublic();
    }

    @Override
    public Signer getSigner()
    {
        return new Signer() {
            @Override
            public byte[] sign(Erasable secretData)
                    throws CryptoException
            {
                return CryptoModuleKeyPairImplHelper.sign(secretData.get(), fKeyPair.getPrivate());
            }
        };
    }

    @Override
    public Verifier getVerifier()
    {
        return new Verifier() {
            @Override
            public void verify(Erasable secretData, byte[] signature, PublicKey publicKey)
                    throws CryptoException
            {
                // The check uses only the caller-supplied public key, so fKeyPair plays no part in
                // verification.
                if (! CryptoModuleKeyPairImplHelper.verify(secretData.get(),
                                                           signature, publicKey)) {
                    throw new SignatureVerificationException("Credential signature could not be verified");
                }
            }
        };
    }


    /**
     * Overwrites any earlier value of the property. A serialization failure surfaces as an
     * unchecked RuntimeException.
     */
    public static void writePublicKeyToProperties(final PublicKey publicKey)
    {
        try {
            System.setProperty("com.mathworks.toolbox.distcomp.jobmanager.serializedPublicKey",
                               ObjectSerializer.serializeToString(publicKey));
        }
        catch (IOException e) {
            throw new RuntimeException("Unable to serialize public key to string", e);
        }
    }

    /**
     * Reads back the string stored by writePublicKeyToProperties under the same property name and
     * deserializes it into a PublicKey.
     */
    public static PublicKey readPublicKeyFromProperties()
            throws ClassNotFoundException, IOException
    {

        return (PublicKey) ObjectSerializer.deserializeFromString(
                System.getProperty("com.mathworks.toolbox.distcomp.jobmanager.serializedPublicKey"));
    }
}
