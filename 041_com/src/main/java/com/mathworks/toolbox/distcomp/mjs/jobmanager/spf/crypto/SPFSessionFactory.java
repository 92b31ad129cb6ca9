/*
 * Chooses the concrete factory for an encryption algorithm and delegates session creation to it.
 * NONE and the AES variants get a new factory on each call. Within one instance, all RSA and
 * bootstrap algorithms share a single RSASessionFactory built from the security directory.
 */
package com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.crypto;

import com.mathworks.toolbox.distcomp.util.security.EncryptionAlgorithm;

final class SPFSessionFactory implements SessionFactory {
   
   private final RSASessionFactory fRSASessionFactory;
   
   SPFSessionFactory(String securityDir) {
      fRSASessionFactory = new RSASessionFactory(securityDir);
   }
   
   public Session createSession(final EncryptionAlgorithm pEncryptionAlgorithm) {
      return getFactoryForAlgorithm(pEncryptionAlgorithm).createSession(pEncryptionAlgorithm);
   }
   
   private SessionFactory getFactoryForAlgorithm(final EncryptionAlgorithm pEncryptionAlgorithm) {
      switch(pEncryptionAlgorithm) {
         case NONE:
            return new UnencryptedSessionFactory();
         
         case AES128: case AES192: case AES256:
            return new AESSessionFactory();
            
         case RSA1024: case RSA2048: case RSA4096:
            return fRSASessionFactory;
            
         case BOOTSTRAP_RSA2048_AES128: case BOOTSTRAP_RSA2048_AES192: case BOOTSTRAP_RSA2048_AES256:
         case BOOTSTRAP_RSA4096_AES128: case BOOTSTRAP_RSA4096_AES192: case BOOTSTRAP_RSA4096_AES256:
            return fRSASessionFactory;
         
         // Any enum constant not listed ends here with IllegalArgumentException. A null algorithm
         // fails earlier, since switching on a null enum throws NullPointerException.
         default:
            throw new IllegalArgumentException("Unsupported encryption algorithm specified: " + pEncryptionAlgorithm.name());
      }
   }
   
}
