package com.mathworks.toolbox.distcomp.auth;

import com.mathworks.toolbox.distcomp.auth.modules.AuthorisationModuleTrivialImpl;
import com.mathworks.toolbox.distcomp.auth.modules.AuthorisationModuleWithPasswordImpl;
import com.mathworks.toolbox.distcomp.auth.modules.AuthorisationModuleWithWarningImpl;
import com.mathworks.toolbox.distcomp.auth.modules.CryptoModuleKeyPairImpl;
import com.mathworks.toolbox.distcomp.auth.modules.CryptoModuleTrivialImpl;
import com.mathworks.toolbox.distcomp.auth.modules.ModuleCreationException;
import com.mathworks.toolbox.distcomp.auth.modules.TrustModuleSSLImpl;
import com.mathworks.toolbox.distcomp.auth.modules.TrustModuleTrivialImpl;
import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.storage.CredentialStorage;

/**
 * Class with static functions for creating and checking the security
 * module classes.
 */
public final class SecurityModuleProvider {
    
    /**
     * Creates and returns the appropriate crypto module for the given
     * security level.
     * @param pSecurityLevel the security level to use.
     * @param pKeysDirectory a directory where saved keyfiles can be found.
     * @return CryptoModule The crypto module we've created.
     * @throws ModuleCreationException Thrown if the crypto module cannot be created.
     */
    public static CryptoModule createCryptoModule(final int pSecurityLevel,
                                                  final String pKeysDirectory)
    throws ModuleCreationException {

        // The level is clamped first, so -1 is treated as 0 and 7 as 3. Levels 2 and 3 use
        // key-pair crypto with keys from pKeysDirectory; every other level gets the trivial
        // module.
        int level = checkLevel(pSecurityLevel);
        switch (level) {                    
            case 2:
            case 3:
                return new CryptoModuleKeyPairImpl(pKeysDirectory);
            case 0:
            case 1:
            default:
                return new CryptoModuleTrivialImpl();
        }
    }

    public static TrustModule createTrustModule(final int pSecurityLevel,
                                                final CryptoModule pCryptoModule)
    throws ModuleCreationException {
        int level = checkLevel(pSecurityLevel);
        // Only level 3 gets SSL trust, and after clamping a requested 9 gets it too.
        switch (level) {
            case 3:
                return new TrustModuleSSLImpl(pCryptoModule);
            case 0:
            case 1:
            case 2:
            default:
                return new TrustModuleTrivialImpl(pCryptoModule);
        }
    }

    /**
     * Creates and returns the correct authorisation module for the given
     * security level.
     * @param pSecurityLevel The security level to use.
     * @param pCryptoModule The crypto module to use.
     * @param pTrustModule The trust module to use.
     * @param pCredentialStorage  The credential store to use.
     * @return The AuthorisationModule which was instantiated.
     */
    public static AuthorisationModule createAuthorisationModule(
            final int pSecurityLevel,
            final CryptoModule pCryptoModule,
            final TrustModule pTrustModule,
            final CredentialStorage pCredentialStorage) {
        int level = checkLevel(pSecurityLevel);

        // Level 1 warns, 2 and 3 check passwords, and 0, including clamped negatives, authorises
        // trivially.
        switch (level) {
            case 1:
                return new AuthorisationModuleWithWarningImpl(pCryptoModule,
                                                              pTrustModule,
                                                              pCredentialStorage);
            case 2:
            case 3:
                return new AuthorisationModuleWithPasswordImpl(pCryptoModule,
                                                               pTrustModule,
                                                               pCredentialStorage);
            case 0:
            default:
                return new AuthorisationModuleTrivialImpl();
        }
    }

    /**
     * Returns whether to run as different users.
     */
    public static boolean isRunAsUser(int pSecurityLevel) {
        // Uses the raw level, not the clamped one: 5 also returns true, and negatives return
        // false.
        return pSecurityLevel >= 3;
    }

    /**
     * Returns the valid security level given the one that was passed in, defaults
     * to level 0 and 3 as min and max.
     */
    private static int checkLevel(int pSecurityLevel) {
        // Clamps into the range 0 to 3: for example -2 becomes 0 and 4 becomes 3.
        int level = pSecurityLevel;
        String logString = "Running on security level " + level;
        if (level < 0) {
            logString = "Switching security off (due to invalid security level " + level + ")";
            level = 0;
        } else if (level > 3) {
            logString = "Maximum security level is 3 (invalid security level " + level + ")";
            level = 3;
        }
        // Only the first call in the process logs, so a later invalid level is clamped silently.
        if (!sMessageLogged) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, logString);
            sMessageLogged = true;
        }
        return level;
    }

    /**
     * Static flag shared by every factory method for the life of the class.
     */
    private static boolean sMessageLogged = false;

}
