package com.mathworks.toolbox.distcomp.auth;

import com.mathworks.toolbox.distcomp.auth.modules.AuthorisationModuleGlobalPasswordlessImpl;
import com.mathworks.toolbox.distcomp.auth.modules.AuthorisationModuleTrivialImpl;
import com.mathworks.toolbox.distcomp.auth.modules.AuthorisationModuleWithPasswordImpl;
import com.mathworks.toolbox.distcomp.auth.modules.AuthorisationModuleWithWarningImpl;
import com.mathworks.toolbox.distcomp.auth.modules.CryptoModuleKeyPairImpl;
import com.mathworks.toolbox.distcomp.auth.modules.CryptoModuleTrivialImpl;
import com.mathworks.toolbox.distcomp.auth.modules.ModuleCreationException;
import com.mathworks.toolbox.distcomp.auth.modules.TrustModuleSSLImpl;
import com.mathworks.toolbox.distcomp.auth.modules.TrustModuleTrivialImpl;
import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.service.ExporterFactory;

/**
 * Provider for all modules related to authentication and authorisation.
 * 
 */
public final class SecurityModuleProvider {
    /**
     * Creates a crypto module of the specified level using the specified
     * key pair.
     * @param securityLevel The security level (0, 1, 2, or 3).
     * @param credentialStoreName The name of the credential store to read the key 
     * pair from.
     * @return The created crypto module.
     * @throws ModuleCreationException If the module could not be created.
     */
    public static CryptoModule createCryptoModule(final int securityLevel,
                                                  String credentialStoreName) 
            throws ModuleCreationException {
        // Levels 2 and 3 read a key pair, and 0 and 1 use the trivial module. After clamping, -1
        // becomes 0 and uses the trivial module, while 7 becomes 3 and uses the key pair.
        switch (checkLevel(securityLevel)) {
            case 2: // fall through
            case 3:
                return new CryptoModuleKeyPairImpl(credentialStoreName);
            default:
                return new CryptoModuleTrivialImpl();
        }
    }
    /**
     * Creates a trust module of the specified level.
     * @param securityLevel The security level (0, 1, 2, or 3).
     * @param cryptoModule The crypto module providing trust certificates.
     * @param exporterFactory Used to create an exporter
     * @return The created trust module.
     * @throws ModuleCreationException If the module could not be created.
     */
    public static TrustModule createTrustModule(final int securityLevel,
            CryptoModule cryptoModule, ExporterFactory exporterFactory)
    throws ModuleCreationException {
        // Only level 3 gets the SSL trust module; every lower level, after clamping, gets the
        // trivial one.
        switch (checkLevel(securityLevel)) {
            case 3:
                return new TrustModuleSSLImpl(cryptoModule, exporterFactory);
            default:
                return new TrustModuleTrivialImpl(cryptoModule);
        }
    }
    /**
     * Creates an authorisation module of the specified level from the supplied
     * configuration.
     * @param config The static properties of the module to be created.  The
     * securityLevel field will be modified according to the rules of checkLevel
     * @return The module defined by the configuration.
     */
    public static AuthorisationModule createAuthorisationModule(
            final AuthorisationModuleConfig config) {
        // The clamped level is written back into the config, so the created module and later
        // readers of the config see the corrected value.
        final int securityLevel = checkLevel(config.getSecurityLevel());
        config.setSecurityLevel(securityLevel);
        switch (securityLevel) {
        // Level 1 creates the module with the warning behaviour.
        case 1:
            return new AuthorisationModuleWithWarningImpl(config);
        case 2: // fall through
        case 3:
            // At levels 2 and 3 the config chooses between global passwordless logon and a
            // password per user.
            return config.allowGlobalPasswordlessLogon() ?
                    new AuthorisationModuleGlobalPasswordlessImpl(config):
                    new AuthorisationModuleWithPasswordImpl(config);
        default:
            return new AuthorisationModuleTrivialImpl();
        }
    }

    /**
     * No clamping is done here: 5 gives true and -1 gives false, the same answers the clamped
     * levels 3 and 0 would give.
     */
    public static boolean isRunAsUser(int securityLevel) {
        return securityLevel >= 3;
    }
    
    /**
     * This method ensures that 0 &lt;= securityLevel &lt;= 3 by clamping.
     * The first call logs the level in use, or the correction made to an
     * invalid level; later calls log nothing.
     * @param securityLevel The security level for the standard modules
     * @return securityLevel clipped to lie between 0 and 3
     */
    private static int checkLevel(final int securityLevel) {
        // Clamping examples: -2 gives 0 with a "switching security off" message; 9 gives 3 with a
        // "maximum security level" message; 2 stays 2.
        String message = "Running on security level " + securityLevel;
        int level = securityLevel;
        if (securityLevel < 0) {
            message = "Switching security off (due to invalid security "
                    + "level " + securityLevel + ")";
            level = 0;
        } else if (securityLevel > 3) {
            message = "Maximum security level is 3 (invalid security "
                    + "level " + securityLevel + ")";
            level = 3;
        }
        // Only the first call in the process logs. Later calls log nothing, even for a different
        // or invalid level.
        if (!sMessageLogged) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, message);
            sMessageLogged = true;
        }
        return level;
    }
    
    /**
     * This flag is static, so it is shared by every module created through this class.
     */
    private static boolean sMessageLogged = false;
}
