/*
 * Chooses the crypto, trust and authorisation module implementations from an integer security
 * level. Each factory first passes the level through checkLevel, which clamps it to 0..3. A static
 * flag makes checkLevel log only once. createAuthorisationModule also writes the clamped level
 * back into the config, so later readers of that config see the corrected value.
 */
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
 * This class works out which authorisation module should be used, based on the
 * security level set by the user.
 */
public final class SecurityModuleProvider {

    /**
     * Levels 2 and 3 always get a key-pair module. Levels 0 and 1 get one only when createKeystore
     * is true, and otherwise get the trivial module.
     */
    public static CryptoModule createCryptoModule(int securityLevel, boolean createKeystore, String userRootDir) throws ModuleCreationException {
        switch (checkLevel(securityLevel)) {
            case 2:
            case 3:
                return new CryptoModuleKeyPairImpl(userRootDir);
            default:
                if (createKeystore) {
                    return new CryptoModuleKeyPairImpl(userRootDir);
                } else {
                    return new CryptoModuleTrivialImpl();
                }
        }
    }

    /**
     * Only clamped level 3 uses SSL trust. For example, level 7 clamps to 3 and also gets
     * TrustModuleSSLImpl.
     */
    public static TrustModule createTrustModule(int securityLevel, CryptoModule cryptoModule, ExporterFactory factory) throws ModuleCreationException {
        switch (checkLevel(securityLevel)) {
            case 3:
                return new TrustModuleSSLImpl(cryptoModule, factory);
            default:
                return new TrustModuleTrivialImpl(cryptoModule);
        }
    }

    public static AuthorisationModule createAuthorisationModule(AuthorisationModuleConfig config) {
        int level = config.getSecurityLevel();
        int checkedLevel = checkLevel(level);
        // The config is updated before the switch, so the module built from it sees a level in
        // 0..3. For example, a configured -1 becomes 0 and yields the trivial module.
        config.setSecurityLevel(checkedLevel);
        switch (checkedLevel) {
            case 1:
                return new AuthorisationModuleWithWarningImpl(config);
            case 2:
            case 3:
                return config.allowGlobalPasswordlessLogon() ? new AuthorisationModuleGlobalPasswordlessImpl(config) :
                        new AuthorisationModuleWithPasswordImpl(config);
            default:
                return new AuthorisationModuleTrivialImpl();
        }
    }

    /**
     * Uses the raw level without clamping, so 5 also returns true and any negative value returns
     * false.
     */
    public static boolean isRunAsUser(int securityLevel) {
        return securityLevel >= 3;
    }

    /**
     * Shared by all factory calls. Only the first checkLevel call logs, so later calls with
     * different levels write nothing.
     */
    private static boolean sMessageLogged = false;

    /**
     * Clamps into 0..3. For example, -2 becomes 0 with a security-off message, 4 becomes 3, and 0
     * to 3 pass through unchanged.
     */
    private static int checkLevel(int securityLevel) {

        String string = "Running on security level " + securityLevel;

        int newSecurityLevel = securityLevel;

        if (securityLevel < 0) {
            string = "Switching security off (due to invalid security level " + securityLevel + ")";
            newSecurityLevel = 0;
        } else if (securityLevel > 3) {
            string = "Maximum security level is 3 (invalid security level " + securityLevel + ")";
            newSecurityLevel = 3;
        }

        if (!sMessageLogged) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, string);
            sMessageLogged = true;
        }

        return newSecurityLevel;
    }
}
