package com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.crypto;

import com.mathworks.toolbox.distcomp.mjs.auth.modules.DatabaseDigestAlgorithm;
import com.mathworks.toolbox.distcomp.util.security.EncryptionAlgorithm;

import java.util.Collections;
import java.util.List;

/**
 * <p>Represents the security related settings of this SPF instance.</p>
 *
 */
public final class SecurityConfig {
   
   /**
    * Read-only views of the caller's lists. Passing null for either list throws
    * NullPointerException.
    */
   private final List<DatabaseDigestAlgorithm> fSupportedDigestAlgorithms;
   private final List<EncryptionAlgorithm> fSupportedEncryptionAlgorithms;
   /**
    * Passed to RSASessionFactory, which locates RSA key pairs under this directory.
    */
   private final String fSecurityDir;
   /**
    * Passed unchanged to SessionStore.
    */
   private final long fSessionLifetimeMinutes;
   
   /**
    * <p>Constructs a {@link SecurityConfig} object.</p>
    *
    * @param pSupportedDigestAlgorithms a {@link List} of {@link DatabaseDigestAlgorithm} values for all digest algorithms
    * supported by the server in descending order of preference. In particular, this is an ordered list of digest algorithms
    * the server is willing to perform in chain if the client supports.
    * @param pSupportedEncryptionAlgorithms a {@link List} of {@link EncryptionAlgorithm}s supported by the server in descending order of
    * preference. The first entry of this list will be selector preferred choice if the client supports more than one
    * encryption algorithm.
    * @param pSecurityDir the absolute path to the location where security related artifacts (such as RSA keys) reside.
    * @param pSessionLifetimeMinutes duration specifying lifetime of a server session if unused.
    *
    */
   public SecurityConfig(
         final List<DatabaseDigestAlgorithm> pSupportedDigestAlgorithms,
         final List<EncryptionAlgorithm> pSupportedEncryptionAlgorithms,
         final String pSecurityDir,
         final long pSessionLifetimeMinutes) {
      
      // Later changes to the caller's list show through this view, so the preference order is read
      // at negotiation time.
      fSupportedDigestAlgorithms = Collections.unmodifiableList(pSupportedDigestAlgorithms);
      fSupportedEncryptionAlgorithms = Collections.unmodifiableList(pSupportedEncryptionAlgorithms);
      fSecurityDir = pSecurityDir;
      fSessionLifetimeMinutes = pSessionLifetimeMinutes;
   }
   
   List<DatabaseDigestAlgorithm> getSupportedDigestAlgorithms() {
      return fSupportedDigestAlgorithms;
   }
   
   List<EncryptionAlgorithm> getSupportedEncryptionAlgorithms() {
      return fSupportedEncryptionAlgorithms;
   }
   
   String getSecurityDir() {
      return fSecurityDir;
   }
   
   long getSessionLifetimeMinutes() {
      return fSessionLifetimeMinutes;
   }

}
