package com.mathworks.toolbox.distcomp.auth;

import com.mathworks.toolbox.distcomp.auth.modules.AuthorisationModuleGlobalPasswordlessImpl;
import com.mathworks.toolbox.distcomp.auth.modules.AuthorisationModuleTrivialImpl;
import com.mathworks.toolbox.distcomp.auth.modules.AuthorisationModuleWithPasswordImpl;
import com.mathworks.toolbox.distcomp.auth.modules.AuthorisationModuleWithWarningImpl;
import com.mathworks.toolbox.distcomp.auth.modules.CryptoModuleKeyPairImpl;
import com.mathworks.toolbox.distcomp.auth.modules.CryptoModuleTrivialImpl;
import com.mathworks.toolbox.distcomp.auth.modules.FileAESKeyProvider;
import com.mathworks.toolbox.distcomp.auth.modules.FileKeyPairProvider;
import com.mathworks.toolbox.distcomp.auth.modules.ModuleCreationException;
import com.mathworks.toolbox.distcomp.auth.modules.SecureHasher;
import com.mathworks.toolbox.distcomp.auth.modules.StorageAESCryptoModule;
import com.mathworks.toolbox.distcomp.auth.modules.TrivialHasher;
import com.mathworks.toolbox.distcomp.auth.modules.TrustModuleSSLImpl;
import com.mathworks.toolbox.distcomp.auth.modules.TrustModuleTrivialImpl;
import com.mathworks.toolbox.distcomp.service.ExporterFactory;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

/**
 * 
 * Utility class responsible for creating implementations of the various security modules, based on security level.
 */
public final class SecurityModuleProvider {
    /**
     * Only the first checkLevel call logs, so the level message appears once even though every
     * factory method rechecks the level.
     */
    private static boolean sMessageLogged = false;
    
    private SecurityModuleProvider() {
    }
    
    /**
     * Creates a storage crypto module of corresponding security level.
     * 
     * @param securityLevel The cluster security level.
     * @param allowClientPasswordCache If true, allow client side password caching, which requires some disk space.
     * @return The security module for reading and writing credential resources data.
     * @param buildTag The MATLAB build tag.
     * @throws CryptoException On crypto failure 
     */
    public static CryptoModule createStorageCryptoModule(int securityLevel, boolean allowClientPasswordCache, String buildTag) throws CryptoException {
        // Levels 0 and 1 use AES storage only when client password caching is on, and the trivial
        // module otherwise. Levels 2 and 3 always use AES.
        switch (checkLevel(securityLevel)) {
        case 0:
        case 1:
            if (allowClientPasswordCache) {
                return new StorageAESCryptoModule(new FileAESKeyProvider(buildTag));
            }
            return new CryptoModuleTrivialImpl();
        case 2:
        case 3:
        // checkLevel returns only 0..3, so default is reached only through those values. Like the
        // later defaults, it shares the strongest branch.
        default:
            return new StorageAESCryptoModule(new FileAESKeyProvider(buildTag));
        }
    }

    
    /**
     * Creates a transfer crypto module of corresponding security level.
     * 
     * @param securityLevel The cluster security level.
     * @param buildTag The MATLAB build tag.
     * @return The security module for transferring all resources data.
     * @throws ModuleCreationException If module creation fails
     * @throws CryptoException On crypto failure 
     */
    public static CryptoModule createTransferCryptoModule(int securityLevel, String buildTag) throws ModuleCreationException, CryptoException {
        // Key-pair transfer encryption starts at level 2; levels 0 and 1 send credentials through
        // the trivial module.
        switch (checkLevel(securityLevel)) {
        case 0:
        case 1:
            return new CryptoModuleTrivialImpl();
        case 2:
        case 3:
        default:
            return new CryptoModuleKeyPairImpl(new FileKeyPairProvider(buildTag));
        }
    }
    
    /**
     * Creates a hasher of corresponding security level.
     * 
     * @param securityLevel The cluster security level.
     * @return The hasher for the particular security level.
     */
    public static CryptoModule.Hasher createHasher(int securityLevel) {
        // Secure hashing starts at level 2, matching transfer encryption.
        switch (checkLevel(securityLevel)) {
        case 0:
        case 1:
            return new TrivialHasher();
        case 2:
        case 3:
        default:
            return new SecureHasher();
        }
    }

    /**
     * Creates a trust module of corresponding security level.
     * 
     * @param securityLevel The cluster security level.
     * @param cryptoModule A cryptographic module to generate appropriate keys.
     * @param provider The exporter factory.
     * @return The trust module for the particular security level.
     * @throws ModuleCreationException If module creation fails
     */
    public static TrustModule createTrustModule(int securityLevel, CryptoModule cryptoModule, ExporterFactory provider) throws ModuleCreationException {
        // SSL trust starts only at level 3; levels 0 to 2 share the trivial trust module.
        switch (checkLevel(securityLevel)) {
        case 0:
        case 1:
        case 2:
            return new TrustModuleTrivialImpl(cryptoModule);
        case 3:
        default:
            return new TrustModuleSSLImpl(cryptoModule, provider);
        }
    }

    /**
     * Creates an authorisation module for corresponding to the security level.
     * 
     * @param config The authorisation module configuration; its security level is adjusted to a valid one.
     * @return An authorisation module corresponding to the security level of the job manager.
     */
    public static AuthorisationModule createAuthorisationModule(AuthorisationModuleConfig config) {
        // The clamped level is written back so the config, and consumer configs created from it
        // later, match the chosen module. A configured 7 becomes 3.
        int adjustedSecurityLevel = checkLevel(config.getSecurityLevel());
        config.setSecurityLevel(adjustedSecurityLevel);
        switch (adjustedSecurityLevel) {
        case 0:
            return new AuthorisationModuleTrivialImpl();
        case 1:
            return new AuthorisationModuleWithWarningImpl(config);
        case 2:
        case 3:
        default:
            // The global passwordless flag is consulted only at levels 2 and 3 and has no effect
            // at 0 or 1.
            if (config.allowGlobalPasswordlessLogon()) {
                return new AuthorisationModuleGlobalPasswordlessImpl(config);
            } else {
                return new AuthorisationModuleWithPasswordImpl(config);
            }
        }
    }

    /**
     * Checks the given level is valid.
     * 
     * @param securityLevel The security level.
     * @return The checked security level.
     */
    private static int checkLevel(int securityLevel) {
        int adjustedSecurityLevel = securityLevel;
        String security;
        // Out-of-range levels are clamped, not rejected: -1 becomes 0 (security off) and 5 becomes
        // 3.
        if (adjustedSecurityLevel < 0) {
            security = "Switching security off (due to invalid security level " + adjustedSecurityLevel + ")";
            adjustedSecurityLevel = 0;
        } else if (adjustedSecurityLevel > 3) {
            security = "Maximum security level is 3 (invalid security level " + adjustedSecurityLevel + ")";
            adjustedSecurityLevel = 3;
        } else {
            security = "Running on security level " + adjustedSecurityLevel;
        }
        // The message is built on every call but logged once, for the first level checked; later
        // calls with other levels log nothing.
        if (!sMessageLogged) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, security);
            sMessageLogged = true;
        }
        return adjustedSecurityLevel;
    }

    /**
     * Returns true if the security level is at least 3, i.e. run as user is enabled
     * @param activeSecurityLevel the active security level
     * @return true if the security level is at least 3, i.e. run as user is enabled
     */
    public static boolean isRunAsUser(int activeSecurityLevel) {
        // The level is taken as given, unclamped, so 4 also returns true.
        return activeSecurityLevel >= 3;
    }
}
