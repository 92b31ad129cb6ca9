/*
 * Creates server sessions for the plain AES algorithms. createSession maps the algorithm to a key
 * size, asks NativeAESKey for a key of that size, and pairs it with a random UUID. Each session
 * guards its key with a private lock and a destroyed flag. Once destroy has run, key export and
 * decryptor creation fail with SessionExpirationException.
 */
package com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.crypto;

import com.mathworks.toolbox.distcomp.mjs.auth.CryptoException;
import com.mathworks.toolbox.distcomp.util.security.Decryptor;
import com.mathworks.toolbox.distcomp.util.security.EncryptionAlgorithm;
import com.mathworks.toolbox.distcomp.util.security.NativeAESDecryptor;
import com.mathworks.toolbox.distcomp.util.security.NativeAESKey;
import com.mathworks.toolbox.distcomp.util.security.NativeSalt;

import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;

final class AESSessionFactory implements SessionFactory {
   
   /**
    * Only AES128, AES192 and AES256 have entries, so any other algorithm gets null from this map.
    */
   private static final Map<EncryptionAlgorithm, NativeAESKey.KeySize> KEY_SIZE_MAP = new EnumMap<EncryptionAlgorithm, NativeAESKey.KeySize>(EncryptionAlgorithm.class);
   static {
      KEY_SIZE_MAP.put(EncryptionAlgorithm.AES128, NativeAESKey.KeySize.AES128);
      KEY_SIZE_MAP.put(EncryptionAlgorithm.AES192, NativeAESKey.KeySize.AES192);
      KEY_SIZE_MAP.put(EncryptionAlgorithm.AES256, NativeAESKey.KeySize.AES256);
   }
   
   public Session createSession(final EncryptionAlgorithm pEncryptionAlgorithm) {
      // The assert is checked only when assertions are enabled. Without it, an unmapped algorithm
      // reaches generate with a null size.
      assert KEY_SIZE_MAP.containsKey(pEncryptionAlgorithm);
      return new AESSession(UUID.randomUUID(), pEncryptionAlgorithm, NativeAESKey.generate(KEY_SIZE_MAP.get(pEncryptionAlgorithm)));
   }
   
   private static final class AESSession implements Session {
      
      private final UUID fSessionID;
      private final EncryptionAlgorithm fEncryptionAlgorithm;
      private final NativeAESKey fAESKey;
      
      private final Object fLock = new Object();
      private boolean fDestroyed = false;
      
      AESSession(UUID pSessionID, EncryptionAlgorithm pEncryptionAlgorithm, final NativeAESKey pAESKey) {
         fSessionID = pSessionID;
         fEncryptionAlgorithm = pEncryptionAlgorithm;
         
         fAESKey = pAESKey;
      }
      
      /**
       * The flag makes destroy idempotent, so the key is destroyed on the first call only. Because
       * destroy holds the lock, a concurrent getEncryptorKeyBytes or createDecryptor either
       * finishes first or sees the flag.
       */
      public void destroy() {
         synchronized(fLock) {
            if(!fDestroyed) {
               fDestroyed = true;
               fAESKey.destroy();
            }
         }
      }
      
      public byte[] getEncryptorKeyBytes() throws CryptoException {
         synchronized(fLock) {
            if(fDestroyed) {
               throw new SessionExpirationException();
            }
            return fAESKey.getSerializedKey();
         }
      }
      
      public UUID getSessionID() {
         return fSessionID;
      }
      
      public EncryptionAlgorithm getEncryptionAlgorithm() {
         return fEncryptionAlgorithm;
      }
      
      public Decryptor createDecryptor(final byte[] pSaltBytes) throws CryptoException {
         // The salt is loaded before the lock is taken. The finally block releases it on every
         // path, including the expiration throw.
         NativeSalt salt = NativeSalt.load(pSaltBytes);
         synchronized(fLock) {
            try {
               if(fDestroyed) {
                  throw new SessionExpirationException();
               }
               return NativeAESDecryptor.create(fAESKey, salt);
            } finally {
               salt.destroy();
            }
         }
      }
      
   }
   
}
