package com.mathworks.toolbox.distcomp.mjs.auth.modules;

import com.mathworks.toolbox.distcomp.mjs.auth.CryptoModule;
import com.mathworks.toolbox.distcomp.mjs.auth.EncryptedObject;
import com.mathworks.toolbox.distcomp.mjs.auth.Erasable;

import java.io.Serializable;
import java.util.Random;

/**
 * A crypto module that does not encrypt: the data is passed through
 * unchanged, so it is sent over the wire in the clear. Only use it where
 * MJS and the clients share a trusted network.
 */
public final class CryptoModuleTrivialImpl implements CryptoModule {
        
	/** Lazily created random source for salts **/
	private Random fRandom;
	
	public CryptoModuleTrivialImpl() {
	}

	@Override
	public Encryptor getEncryptor() {
		return new TrivialEncryptor();
	}

	@Override
	public Decryptor getDecryptor() {
		return new Decryptor() {
			@Override
			public Erasable decrypt(final EncryptedObject encryptedObject) {
				return new Erasable(encryptedObject.get());
			}
			@Override
			public Erasable decryptWithSalt(EncryptedObject encryptedObject, final byte[] salt) {
				return decrypt(encryptedObject);
			}
		};
	}

	@Override
	public byte[] createSalt(final int nbrBytes) {
		final byte [] salt = new byte[nbrBytes];
    	getRandom().nextBytes(salt);
		return salt;
	}

	/**
	 * Provide lazy instantiation of this random field
	 * @return The random source, created on first call.
	 */
	private Random getRandom() {
		if (fRandom == null) {
			fRandom = new Random();
		}
		return fRandom;
	}
	
	
    private static class TrivialEncryptor implements Encryptor, Serializable {
        
		private static final long serialVersionUID = 6052662282226794519L;
        
        TrivialEncryptor() {
        }
        
        @Override
        public EncryptedObject encrypt(Erasable erasable) {
            return new EncryptedObject(erasable.get());
        }
        
        @Override
        public EncryptedObject encryptWithSalt(Erasable erasable, byte[] salt) {
        	return encrypt(erasable);
        }
    }
}
