package com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.crypto;

import com.mathworks.toolbox.distcomp.mjs.auth.modules.DatabaseDigestAlgorithm;
import com.mathworks.toolbox.distcomp.util.security.EncryptionAlgorithm;

import java.util.Collections;
import java.util.Set;

/**
 * 
 * Represents the security related settings of the client components of SPF.
 * 
 */
public final class ClientSecurityConfig {
   
   private final Set<DatabaseDigestAlgorithm> fSupportedDigestAlgorithms;
   private final Set<EncryptionAlgorithm> fSupportedEncryptionAlgorithms;
   
   /**
    * <p>Constructs a {@link ClientSecurityConfig} object.</p>
    *
    * @param pSupportedDigestAlgorithms a {@link Set} of {@link DatabaseDigestAlgorithm} values for all digest algorithms
    * supported by the client.
    * @param pSupportedEncryptionAlgorithms a {@link Set} of {@link EncryptionAlgorithm}s supported by the client.
    *
    */
   public ClientSecurityConfig(
         final Set<DatabaseDigestAlgorithm> pSupportedDigestAlgorithms,
         final Set<EncryptionAlgorithm> pSupportedEncryptionAlgorithms) {
      
      fSupportedDigestAlgorithms = Collections.unmodifiableSet(pSupportedDigestAlgorithms);
      fSupportedEncryptionAlgorithms = Collections.unmodifiableSet(pSupportedEncryptionAlgorithms);
   }
   
   Set<DatabaseDigestAlgorithm> getSupportedDigestAlgorithms() {
      return fSupportedDigestAlgorithms;
   }
   
   Set<EncryptionAlgorithm> getSupportedEncryptionAlgorithms() {
      return fSupportedEncryptionAlgorithms;
   }

}
