/*
 * Implements CryptoModule with an RSA key pair taken from a KeyPairProvider. The public key backs
 * a serializable encryptor and the private key backs a decryptor, and both hand the RSA work to
 * the shared CryptoModuleHelper. A static block seeds the helper's random source when the class
 * loads. Salted encryption prepends the salt to the plaintext, and salted decryption checks the
 * salt and strips it after decrypting.
 */
package com.mathworks.toolbox.distcomp.mjs.auth.modules;

import com.mathworks.toolbox.distcomp.mjs.auth.CryptoException;
import com.mathworks.toolbox.distcomp.mjs.auth.CryptoModule;
import com.mathworks.toolbox.distcomp.mjs.auth.EncryptedObject;
import com.mathworks.toolbox.distcomp.mjs.auth.Erasable;

import java.io.Serializable;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Arrays;

public class CryptoModuleKeyPairImpl implements CryptoModule
{
    private KeyPair fKeyPair;
    
    
    //---------Initialization--------------------
    
    // Seed the shared SecureRandom before its first use.
	static {		
    	// Running in a static initialiser means the possibly blocking seeding happens at class
    	// load, before any salt is created here.
    	CryptoModuleHelper.INSTANCE.initialize();
	}
    
    
    //---------Constructor--------------------
	
    public CryptoModuleKeyPairImpl(KeyPairProvider keyPairProvider) throws ModuleCreationException, CryptoException
    {
        // The pair is fetched once, so every encryptor and decryptor handed out later uses the
        // same keys.
        fKeyPair = keyPairProvider.getKeyPair();
    }
    
    //---------Encrypt--------------------
    
    @Override
    public Encryptor getEncryptor()
    {
        // The encryptor holds only the public key, so its serialized form carries no private key.
        return new KeyPairEncryptor(fKeyPair.getPublic());
    }
    
    
    private static class KeyPairEncryptor implements Encryptor, Serializable
    {
        private static final long serialVersionUID = -2556817106288186261L;
        
        private PublicKey iPublicKey;
        
        KeyPairEncryptor(PublicKey publicKey)
        {
            super();
            iPublicKey = publicKey;
        }
        
        @Override
        public EncryptedObject encrypt(Erasable erasable) throws CryptoException
        {
            return CryptoModuleHelper.INSTANCE.encryptKeyPair(erasable.get(), iPublicKey);
        }
        
        @Override
        public EncryptedObject encryptWithSalt(Erasable erasable, byte[] salt) throws CryptoException {
        	// Salt and data are encrypted as one RSA block, so together they must fit the size
        	// limit; under PKCS#1 v1.5 with 2048-bit keys, a 16-byte salt leaves 229 bytes of
        	// payload.
        	return encrypt(Erasable.concat(salt, erasable.get()));
        }
    }
    
    
    //---------Decrypt--------------------
    
    @Override
    public Decryptor getDecryptor()
    {
        return new KeyPairDecryptor(fKeyPair.getPrivate());
    }
    
    
    private static class KeyPairDecryptor implements Decryptor
    {
        private PrivateKey iPrivateKey;
        
        KeyPairDecryptor(PrivateKey privateKey)
        {
            super();
            iPrivateKey = privateKey;
        }
        
        @Override
        public Erasable decrypt(EncryptedObject encryptedObject) throws CryptoException
        {
            return new Erasable(CryptoModuleHelper.INSTANCE.decryptKeyPair(encryptedObject, iPrivateKey));
        }
        	
        @Override
        public Erasable decryptWithSalt(EncryptedObject encryptedObject, byte[] salt) throws CryptoException
        {
        	// Decrypt
        	Erasable erasable = decrypt(encryptedObject);
        	
    		// REMOVE/DROP SALT from beginning of the bytes
        	int saltLength = salt.length;
        	if (saltLength == 0) 
        	{
        		// Nothing to remove.
        		return erasable;
        	}
            // Check that salt appears at beginning of data
            byte[] actualSalt = new byte[saltLength];
            // Math.min keeps arraycopy in bounds when the plaintext is shorter than the salt; that
            // case is then rejected by the explicit length test.
            System.arraycopy(erasable.get(), 0, actualSalt, 0, Math.min(saltLength, erasable.get().length));
            if (erasable.get().length < saltLength || ! Arrays.equals(salt, actualSalt))
            {
            	throw new SaltMismatchException();
            }
            // Chop salt off the front of the data:
       		byte[] newData = new byte[erasable.get().length -saltLength];
       		System.arraycopy(erasable.get(), saltLength, newData, 0, newData.length);
       		// For example, salt [7,8] and plaintext [7,8,1,2,3] give [1,2,3], and the full
       		// decrypted buffer is erased once the payload has been copied out.
       		erasable.erase();        
       		return new Erasable(newData);
        }
    }
    
    
    //---------Hash--------------------
	
	@Deprecated
	private static class KeyPairHasher implements Hasher
    {
        private static final long serialVersionUID = 4498070618029360779L;
        
        @Override
        public Erasable createHash(Erasable erasable)
        {
        	throw new UnsupportedOperationException("KeyPairHasher should not be used. Use com.mathworks.toolbox.distcomp.mjs.auth.modules.SecureHasher instead.");
        }
    }
    
	
	@Override
	public byte[] createSalt(int nbrBytes)
	{
		// Draws from the shared SHA1PRNG that the static block seeded.
		return CryptoModuleHelper.INSTANCE.createSalt(nbrBytes);
	}
}
