package com.mathworks.toolbox.distcomp.mjs.auth;

import com.mathworks.toolbox.distcomp.mjs.auth.modules.AuthorisationModuleGlobalPasswordlessImpl;
import com.mathworks.toolbox.distcomp.mjs.auth.modules.AuthorisationModuleTrivialImpl;
import com.mathworks.toolbox.distcomp.mjs.auth.modules.AuthorisationModuleWithPasswordImpl;
import com.mathworks.toolbox.distcomp.mjs.auth.modules.AuthorisationModuleWithWarningImpl;
import com.mathworks.toolbox.distcomp.mjs.auth.modules.CryptoModuleKeyPairImpl;
import com.mathworks.toolbox.distcomp.mjs.auth.modules.CryptoModuleTrivialImpl;
import com.mathworks.toolbox.distcomp.mjs.auth.modules.FileAESKeyProvider;
import com.mathworks.toolbox.distcomp.mjs.auth.modules.FileKeyPairProvider;
import com.mathworks.toolbox.distcomp.mjs.auth.modules.ModuleCreationException;
import com.mathworks.toolbox.distcomp.mjs.auth.modules.SecureHasher;
import com.mathworks.toolbox.distcomp.mjs.auth.modules.StorageAESCryptoModule;
import com.mathworks.toolbox.distcomp.mjs.auth.modules.TrivialHasher;
import com.mathworks.toolbox.distcomp.mjs.auth.modules.TrustModuleSSLImpl;
import com.mathworks.toolbox.distcomp.mjs.auth.modules.TrustModuleTrivialImpl;
import com.mathworks.toolbox.distcomp.mjs.service.ExporterFactory;
import com.mathworks.toolbox.distcomp.mjs.storage.StorageInitException;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

/**
 * Central class responsible for the creation of the various auth modules given
 * the security configuration and the security level. Modules have a
 * trivial implementation at the lower security levels and stronger
 * implementations as the security level increases.
 */
public final class SecurityModuleProvider
{
    /**
     * Static and unsynchronised, and shared by every create method, so only the first checkLevel
     * call in the process logs. Concurrent first calls may each log.
     */
    private static boolean sMessageLogged = false; // Log the security level message once.
    
    private SecurityModuleProvider() { }


    /**
     * Returns a storage crypto module of the correct type for the specified level.
     * 
     * @param level security level to use
     * @param doEncrypt together with useConfigDir, enables encryption below
     * level 2
     * @param useConfigDir together with doEncrypt, enables encryption below
     * level 2
     * @param baseDir where to look for the keystore
     * 
     * @return the new storage implementation
     * @throws CryptoException if error is encountered
     */
    public static CryptoModule createStorageCryptoModule(
            final int level,
            final boolean doEncrypt,
            final boolean useConfigDir,
            final String baseDir) throws CryptoException
    {
        // Clamped to 0..3. For example, 5 behaves as level 3 and -1 behaves as level 0.
        int validLevel = checkLevel( level );

        switch( validLevel )
        {
            // At levels 2 and 3 storage is always encrypted, whatever doEncrypt and useConfigDir
            // say.
            case 2:
            case 3:
            {
                return new StorageAESCryptoModule(new FileAESKeyProvider(baseDir));
            }
            default:
            {
                // Below level 2, both flags must be true to encrypt; if either is false, the
                // trivial module is used.
                if ( doEncrypt && useConfigDir)
                {
                    return new StorageAESCryptoModule(new FileAESKeyProvider(baseDir));
                }
                else
                {
                    return new CryptoModuleTrivialImpl();
                }
            }
        }
    }


    /**
     * Returns a transfer crypto module of the correct type for the security
     * level
     * @param level security level to use
     * @param baseDir where to look for the keystore
     * @throws ModuleCreationException if error is encountered. 
     * @throws CryptoException if error is encountered
     */
    public static CryptoModule createTransferCryptoModule(
            final int level,
            final String baseDir) throws ModuleCreationException, CryptoException
    {
        final int validLevel = checkLevel( level );

        switch( validLevel )
        {
            case 2:
            case 3:
            {
                // Levels 0 and 1 never read baseDir for transfer keys.
                return new CryptoModuleKeyPairImpl(new FileKeyPairProvider(baseDir));
            }
            default:
            {
                return new CryptoModuleTrivialImpl();
            }
        }
    }


    /**
     * Returns a transfer hasher of the correct type for the security level.
     * @param level security level to use
     * @return the new hasher implementation
     */
    public static CryptoModule.Hasher createHasher( int level )
    {
        final int validLevel = checkLevel( level );

        switch( validLevel )
        {
            case 2:
            case 3:
            {
                // Stronger hash at the secure levels.
                return new SecureHasher();
            }
            default:
            {
                return new TrivialHasher();
            }
        }
    }
    
    
    /**
     * Returns a trust module of the correct type for the security level.
     * @param level security level to use
     * @return the new trust module implementation
     */
    public static TrustModule createTrustModule(
            final int level,
            final CryptoModule cryptoModule,
            final ExporterFactory exporterFactory ) throws ModuleCreationException
    {
        final int validLevel = checkLevel( level );

        switch( validLevel )
        {
            // Only level 3 gets SSL. Level 2 still uses the trivial trust module, even though its
            // storage, transfer and hashing are the strong ones.
            case 3:
            {
                // Provide SSL-based authentication.
                return new TrustModuleSSLImpl( cryptoModule, exporterFactory );
            }
            default:
            {
                // Unauthenticated trust below level 3.
                return new TrustModuleTrivialImpl( cryptoModule );
            }
        }
    }


    /**
     * Returns an AuthorisationModule of the correct type for the security level.
     * @param moduleConfig configuration holding the security level to use
     * @return the new authorisation implementation
     */
    public static AuthorisationModule createAuthorisationModule( AuthorisationModuleConfig moduleConfig ) throws StorageInitException
    {
        // The clamped level is written back into the config, so the module and later readers of
        // the config see 0..3. For example, a configured 7 becomes 3.
        final int validLevel = checkLevel( moduleConfig.getSecurityLevel() );
        
        moduleConfig.setSecurityLevel( validLevel );

        switch( validLevel )
        {
            // Level 0, including clamped negative values, falls through to the trivial module in
            // the default branch.
            case 1:
            {
                return new AuthorisationModuleWithWarningImpl( moduleConfig );
            }
            case 2:
            case 3:
            {
                // The passwordless choice is made only at levels 2 and 3; at other levels the flag
                // is never read.
                if( moduleConfig.allowGlobalPasswordlessLogon() )
                {
                    return new AuthorisationModuleGlobalPasswordlessImpl( moduleConfig );
                }
                else
                {
                    return new AuthorisationModuleWithPasswordImpl( moduleConfig );
                }
            }
            default:
            {
                return new AuthorisationModuleTrivialImpl();
            }
        }
    }
    
    /**
     * Return true if security level is at least 3, so clients should run as
     * the current user
     */
    public static boolean isRunAsUser( int level )
    {
        // The level is not clamped or logged here, so an out-of-range 7 also returns true.
        return level >= 3;
    }

    /**
     * Returns the level clamped to 0..3 and logs a message about it only on the first call.
     */
    private static int checkLevel( int level )
    {
        String secLevelMsg = "Running on security level " + level;
        int secLevel = level;

        // For example, -2 becomes 0 with the "Switching security off" message, and 9 becomes 3
        // with the maximum-level message.
        if( level < 0 )
        {
            secLevel = 0;
            secLevelMsg = "Switching security off (due to invalid security level " + level + ")";
        }
        else if( level > 3 )
        {
            secLevel = 3;
            secLevelMsg = "Maximum security level is 3 (invalid security level " + level + ")";
        }
        
        if( !sMessageLogged )
        {
            PackageInfo.LOGGER.log( DistcompLevel.ONE, secLevelMsg );
            sMessageLogged = true;
        }
        
        return secLevel;
    }
}
