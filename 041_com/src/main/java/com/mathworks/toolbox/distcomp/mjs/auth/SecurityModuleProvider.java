package com.mathworks.toolbox.distcomp.mjs.auth;

import com.mathworks.toolbox.distcomp.mjs.auth.modules.AuthorisationModuleTrivialImpl;
import com.mathworks.toolbox.distcomp.mjs.auth.modules.AuthorisationModuleWithPasswordImpl;
import com.mathworks.toolbox.distcomp.mjs.auth.modules.AuthorisationModuleWithWarningImpl;
import com.mathworks.toolbox.distcomp.mjs.auth.modules.CryptoModuleProvider;
import com.mathworks.toolbox.distcomp.mjs.auth.modules.CryptoModuleTrivialImpl;
import com.mathworks.toolbox.distcomp.mjs.auth.modules.DatabaseDigestAlgorithm;
import com.mathworks.toolbox.distcomp.mjs.auth.modules.FileAESKeyProvider;
import com.mathworks.toolbox.distcomp.mjs.auth.modules.FileKeyPairProvider;
import com.mathworks.toolbox.distcomp.mjs.auth.modules.ModuleCreationException;
import com.mathworks.toolbox.distcomp.mjs.auth.modules.StorageAESCryptoModule;
import com.mathworks.toolbox.distcomp.mjs.auth.modules.TransferCryptoModuleProvider;
import com.mathworks.toolbox.distcomp.mjs.auth.modules.TrustModuleSSLImpl;
import com.mathworks.toolbox.distcomp.mjs.auth.modules.TrustModuleTrivialImpl;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.spf.crypto.SecurityConfig;
import com.mathworks.toolbox.distcomp.mjs.service.ExporterFactory;
import com.mathworks.toolbox.distcomp.mjs.storage.StorageInitException;
import com.mathworks.toolbox.distcomp.util.security.EncryptionAlgorithm;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Provide appropriate security modules for the current installation
 */
public final class SecurityModuleProvider {
    /**
     * Order matters. Element 0 is the client-side digest used by createJavaClientHasher, and the
     * list is unmodifiable so callers of getDigestChain cannot reorder it.
     */
    private final static List<DatabaseDigestAlgorithm> DIGEST_CHAIN = // SHA1 first, SHA256 last
        Collections.unmodifiableList( Arrays.asList(DatabaseDigestAlgorithm.SHA1_BITMANIP, DatabaseDigestAlgorithm.SHA256) );
    private final static DatabaseDigestAlgorithm DATABASE_DIGEST_ALGORITHM = DatabaseDigestAlgorithm.PBKDF2_SHA256;
    /**
     * Salt length in bytes for database digests.
     */
    private final static int DATABASE_DIGEST_SALT_LENGTH = 16;
    
    private SecurityModuleProvider() { }
    
    /**
     * Create the appropriate CryptoModule to secure stored values
     * @param securityLevel the MJS security level
     * @param encryptionAtRest whether to encrypt the values with an AES key
     * @throws CryptoException
     */
    public static CryptoModule createStorageCryptoModule(final int securityLevel,
                                                         final boolean encryptionAtRest,
                                                         final boolean secretKey,
                                                         final String storageLocation) throws CryptoException      {
        // Levels 2 and 3 always encrypt at rest with AES whatever the flags say. Levels 0 and 1 do
        // so only when both encryptionAtRest and secretKey are true. The level is clamped first,
        // so -1 acts as 0 and 7 as 3.
        switch ( checkLevel( securityLevel ) ) {
        case 2:
        case 3:
            return new StorageAESCryptoModule(new FileAESKeyProvider(storageLocation));
        default:
            if (encryptionAtRest && secretKey) {
                return new StorageAESCryptoModule(new FileAESKeyProvider(storageLocation));
            } else {
                return new CryptoModuleTrivialImpl();
            }
        }
    }

    /**
     * Creates the appropriate transport cryptographic module
     * @throws CryptoException 
     * @throws ModuleCreationException 
     */
    public static CryptoModuleProvider createTransferCryptoModule(final String storageLocation) throws ModuleCreationException, CryptoException {
        return new TransferCryptoModuleProvider(new FileKeyPairProvider(storageLocation));
    }

    /**
     * Construct an appropriate transport digest algorithm for the current situation
     */
    public static CryptoModule.Hasher createJavaClientHasher() {
        // Always the first algorithm of DIGEST_CHAIN.
        return DIGEST_CHAIN.get( 0 ).createJavaClientDigest();
    }

    /**
     * Get the chain of digest algorithms that represent the client/server interaction from start to finish
     */
    public static List<DatabaseDigestAlgorithm> getDigestChain() {
        return DIGEST_CHAIN;
    }

    /**
     * Construct an appropriate database storage algorithm for the current situation
     */
    public static DatabaseDigestAlgorithm getDatabaseDigestAlgorithm() {
        return DATABASE_DIGEST_ALGORITHM;
    }

    /**
     * Get number of bytes to use for database storage salting
     */
    public static int getDatabaseDigestSaltLength() {
        return DATABASE_DIGEST_SALT_LENGTH;
    }

    /**
     * Creates the trust module for the provided security level
     */
    public static TrustModule createTrustModule(final int securityLevel,
                                                final CryptoModuleProvider transferCryptoModule,
                                                final ExporterFactory exporterFactory) throws ModuleCreationException {
        // Only level 3 uses SSL trust. Every other clamped level gets the trivial trust module.
        switch ( checkLevel( securityLevel ) ) {
        case 3:
            return new TrustModuleSSLImpl( transferCryptoModule, exporterFactory );
        default:
            return new TrustModuleTrivialImpl( transferCryptoModule );
        }
    }

    /**
     * Creates the correct authorisation module for the provided security level
     * 
     * @param authConfig the authorisation module configuration, including the mjs security level
     * @throws StorageInitException
     */
    public static AuthorisationModule createAuthorisationModule(final AuthorisationModuleConfig authConfig) throws StorageInitException {
        // The clamped level is written back so later readers of authConfig see the level the
        // module was built for. For example, 5 is stored as 3.
        final int securityLevel = checkLevel( authConfig.getSecurityLevel() );
        // Make sure that authConfig is set with the checked version of the security level
        authConfig.setSecurityLevel(securityLevel);
        
        // Level 0, including negative levels clamped to 0, gets the trivial module.
        switch ( securityLevel ) {
        case 1:
            return new AuthorisationModuleWithWarningImpl( authConfig );
        case 2:
        case 3:
            return new AuthorisationModuleWithPasswordImpl( authConfig );
        default:
            return new AuthorisationModuleTrivialImpl();
        }
    }

    /**
     *  Whether this security level authenticates with MJS as the user (security level 3)
     */
    public static boolean isRunAsUser(final int securityLevel) {
        // The level is not clamped here, so 5 also counts as run-as-user.
        return securityLevel >= 3;
    }
    
    /**
     * Not clamped either. Levels outside 1 to 3, including 4 and above, give NONE, whereas
     * createAuthorisationModule clamps 4 to 3 and requires a password.
     */
    public static AuthorisationLevel getRequiredAuthorisationLevel(final int securityLevel) {
        switch ( securityLevel ) {
        case 1:
            return AuthorisationLevel.WARNING;
        case 2:
        case 3:
            return AuthorisationLevel.PASSWORD;
        default:
            return AuthorisationLevel.NONE;
        }
    }
    
    /**
     * @return the default security configuration for SPF connections
     */
    public static SecurityConfig createSPFSecurityConfig(final String userName, final long timeoutSeconds) {
        final List <EncryptionAlgorithm> encryptionPreferences = EncryptionAlgorithm.getPreferredAlgorithms();
        return new SecurityConfig(SecurityModuleProvider.getDigestChain(), encryptionPreferences, userName, timeoutSeconds);
    }
    
    /**
     * Checks that the security level provided is valid and changes it to the closest valid one if not.
     * Output a message indicating the security level running on and corrected security level.
     * 
     * @param securityLevel to check
     * @return valid security level
     */
    private static int checkLevel(final int securityLevel) {
        int correctedSecurityLevel = securityLevel;
        String message = "Running on security level "+securityLevel;
        
        // Out-of-range levels move to the nearest bound, for example -2 to 0 and 9 to 3.
        if (securityLevel < 0) {
            correctedSecurityLevel = 0;
            message = "Switching security off (due to invalid security level "+securityLevel+")";
        } else if (securityLevel > 3) {
            correctedSecurityLevel = 3;
            message = "Maximum security level is 3 (invalid security level "+securityLevel+")";
        }
        
        // Only the first call in the process logs. Later calls with a different level, even an
        // invalid one, are not logged.
        if (!sMessageLogged) {
            PackageInfo.LOGGER.log( DistcompLevel.ONE, message);
            sMessageLogged = true;
        }
        
        return correctedSecurityLevel;
    }
    private static boolean sMessageLogged = false;
}
