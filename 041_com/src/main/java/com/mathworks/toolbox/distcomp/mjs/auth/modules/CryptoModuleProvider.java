package com.mathworks.toolbox.distcomp.mjs.auth.modules;

import com.mathworks.toolbox.distcomp.mjs.auth.CryptoException;
import com.mathworks.toolbox.distcomp.mjs.auth.CryptoModule;
import com.mathworks.toolbox.distcomp.util.Version;

public interface CryptoModuleProvider
{
    /**
     * Retrieve the desired crypto module.
     *
     * @param desiredVersion {@code int} containing the desired version number of the module.
     * @return A {@code CryptoModule} with the desired version number.
     * @throws CryptoException if a problem occurs while creating the desired crypto module.
     */
    CryptoModule getModule(int desiredVersion) throws CryptoException;

    /***
     * Retrieve the module corresponding to the running build.
     *
     * @return A {@code CryptoModule} that matches the currently running build.
     * @throws CryptoException if there is a problem while creating the crypto module for the current build.
     */
    default CryptoModule getCurrentModule() throws CryptoException
    {
        // The current module is the one for Version.VERSION_NUM; which versions getModule accepts
        // is up to each implementation.
        return getModule(Version.VERSION_NUM);
    }
}
