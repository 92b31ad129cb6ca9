/*
 * Creates server sessions for plain RSA and for the bootstrap algorithms, which pair an RSA key
 * with an AES key size. createSession looks up the RSA size, fetches a key pair from a provider
 * rooted at the security directory, and tags it with a random UUID. The session exports only the
 * public key to the client. When decrypting, it builds a bootstrap decryptor if the algorithm has
 * an AES size and a plain RSA decryptor otherwise. A lock and a destroyed flag stop use of the key
 * pair after destroy.
 */
package com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.crypto;

import com.mathworks.toolbox.distcomp.mjs.auth.CryptoException;
import com.mathworks.toolbox.distcomp.util.security.Decryptor;
import com.mathworks.toolbox.distcomp.util.security.EncryptionAlgorithm;
import com.mathworks.toolbox.distcomp.util.security.NativeAESKey;
import com.mathworks.toolbox.distcomp.util.security.NativeBootstrapDecryptor;
import com.mathworks.toolbox.distcomp.util.security.NativeFileRSAKeyPairProvider;
import com.mathworks.toolbox.distcomp.util.security.NativeRSADecryptor;
import com.mathworks.toolbox.distcomp.util.security.NativeRSAKeyPair;
import com.mathworks.toolbox.distcomp.util.security.NativeSalt;

import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;

final class RSASessionFactory implements SessionFactory {
   
   /**
    * Covers all nine RSA-based algorithms, with each bootstrap variant mapped to its RSA part; for
    * example, BOOTSTRAP_RSA4096_AES192 maps to RSA4096.
    */
   private static final Map<EncryptionAlgorithm, NativeRSAKeyPair.KeySize> RSA_KEY_SIZE_MAP = new EnumMap<EncryptionAlgorithm, NativeRSAKeyPair.KeySize>(EncryptionAlgorithm.class);
   private static final Map<EncryptionAlgorithm, NativeAESKey.KeySize> AES_KEY_SIZE_MAP;
   static {
      RSA_KEY_SIZE_MAP.put(EncryptionAlgorithm.RSA1024, NativeRSAKeyPair.KeySize.RSA1024);
      RSA_KEY_SIZE_MAP.put(EncryptionAlgorithm.RSA2048, NativeRSAKeyPair.KeySize.RSA2048);
      RSA_KEY_SIZE_MAP.put(EncryptionAlgorithm.RSA4096, NativeRSAKeyPair.KeySize.RSA4096);
      
      RSA_KEY_SIZE_MAP.put(EncryptionAlgorithm.BOOTSTRAP_RSA2048_AES128, NativeRSAKeyPair.KeySize.RSA2048);
      RSA_KEY_SIZE_MAP.put(EncryptionAlgorithm.BOOTSTRAP_RSA4096_AES128, NativeRSAKeyPair.KeySize.RSA4096);
      RSA_KEY_SIZE_MAP.put(EncryptionAlgorithm.BOOTSTRAP_RSA2048_AES192, NativeRSAKeyPair.KeySize.RSA2048);
      RSA_KEY_SIZE_MAP.put(EncryptionAlgorithm.BOOTSTRAP_RSA4096_AES192, NativeRSAKeyPair.KeySize.RSA4096);
      RSA_KEY_SIZE_MAP.put(EncryptionAlgorithm.BOOTSTRAP_RSA2048_AES256, NativeRSAKeyPair.KeySize.RSA2048);
      RSA_KEY_SIZE_MAP.put(EncryptionAlgorithm.BOOTSTRAP_RSA4096_AES256, NativeRSAKeyPair.KeySize.RSA4096);
      
      // Only the six bootstrap algorithms get an AES size here. Plain RSA algorithms are absent,
      // which RSASession reads as null.
      AES_KEY_SIZE_MAP = new EnumMap<EncryptionAlgorithm, NativeAESKey.KeySize>(EncryptionAlgorithm.class);
      AES_KEY_SIZE_MAP.put(EncryptionAlgorithm.BOOTSTRAP_RSA2048_AES128, NativeAESKey.KeySize.AES128);
      AES_KEY_SIZE_MAP.put(EncryptionAlgorithm.BOOTSTRAP_RSA4096_AES128, NativeAESKey.KeySize.AES128);
      AES_KEY_SIZE_MAP.put(EncryptionAlgorithm.BOOTSTRAP_RSA2048_AES192, NativeAESKey.KeySize.AES192);
      AES_KEY_SIZE_MAP.put(EncryptionAlgorithm.BOOTSTRAP_RSA4096_AES192, NativeAESKey.KeySize.AES192);
      AES_KEY_SIZE_MAP.put(EncryptionAlgorithm.BOOTSTRAP_RSA2048_AES256, NativeAESKey.KeySize.AES256);
      AES_KEY_SIZE_MAP.put(EncryptionAlgorithm.BOOTSTRAP_RSA4096_AES256, NativeAESKey.KeySize.AES256);
   }
   
   private final NativeFileRSAKeyPairProvider fNativeFileRSAKeyPairProvider;
   
   RSASessionFactory(String securityDir) {
      fNativeFileRSAKeyPairProvider = new NativeFileRSAKeyPairProvider(securityDir);
   }
   
   public Session createSession(final EncryptionAlgorithm pEncryptionAlgorithm) {
      // Checked only with assertions enabled; otherwise an unmapped algorithm passes a null size
      // to getKeyPair.
      assert RSA_KEY_SIZE_MAP.containsKey(pEncryptionAlgorithm);
      return new RSASession(
            UUID.randomUUID(),
            pEncryptionAlgorithm,
            fNativeFileRSAKeyPairProvider.getKeyPair(RSA_KEY_SIZE_MAP.get(pEncryptionAlgorithm)));
   }
   
   private static final class RSASession implements Session {
      
      private final UUID fSessionID;
      private final EncryptionAlgorithm fEncryptionAlgorithm;
      
      private final NativeAESKey.KeySize fAESKeySize;
      private final NativeRSAKeyPair fRSAKeyPair;
      
      private final Object fLock = new Object();
      private boolean fDestroyed = false;
      
      RSASession(
            final UUID pSessionID,
            final EncryptionAlgorithm pEncryptionAlgorithm,
            final NativeRSAKeyPair pRSAKeyPair) {
         
         fSessionID = pSessionID;
         fEncryptionAlgorithm = pEncryptionAlgorithm;
         
         fRSAKeyPair = pRSAKeyPair;
         
         // Null for RSA1024, RSA2048 and RSA4096 and non-null for the bootstrap algorithms;
         // createDecryptor branches on this value.
         fAESKeySize = AES_KEY_SIZE_MAP.get(pEncryptionAlgorithm);
      }
      
      /**
       * Idempotent: only the first call destroys the key pair. The lock keeps the pair from being
       * destroyed while another thread is exporting it or building a decryptor.
       */
      public void destroy() {
         synchronized(fLock) {
            if(!fDestroyed) {
               fDestroyed = true;
               fRSAKeyPair.destroy();
            }
         }
      }
      
      public byte[] getEncryptorKeyBytes() throws CryptoException {
         synchronized(fLock) {
            if(fDestroyed) {
               throw new SessionExpirationException();
            }
            // Only the public half leaves the session, as the client's encryption key.
            return fRSAKeyPair.getSerializedPublicKey();
         }
      }
      
      public Decryptor createDecryptor(final byte[] pSaltBytes) throws CryptoException {
         synchronized(fLock) {
            if(fDestroyed) {
               throw new SessionExpirationException();
            }
            
            // Example: BOOTSTRAP_RSA2048_AES256 gives AES256 here, so the salt is loaded and a
            // bootstrap decryptor is built from the AES size, the salt and the key pair. The salt
            // is released whether or not create succeeds.
            if(fAESKeySize != null) {
               NativeSalt salt = NativeSalt.load(pSaltBytes);
               try {
                  return NativeBootstrapDecryptor.create(fAESKeySize, salt, fRSAKeyPair);
               } finally {
                  salt.destroy();
               }
            }
            
            // Plain RSA path: pSaltBytes is never read here, so the salt bytes have no effect.
            return NativeRSADecryptor.create(fRSAKeyPair);
         }
      }
      
      public UUID getSessionID() {
         return fSessionID;
      }
      
      public EncryptionAlgorithm getEncryptionAlgorithm() {
         return fEncryptionAlgorithm;
      }
      
   }
   
}
