/*
 * Ignores the requested version and returns a new pass-through CryptoModuleTrivialImpl on each
 * call.
 */
package com.mathworks.toolbox.distcomp.mjs.auth.modules;

import com.mathworks.toolbox.distcomp.mjs.auth.CryptoException;
import com.mathworks.toolbox.distcomp.mjs.auth.CryptoModule;

public class CryptoModuleProviderTrivial implements CryptoModuleProvider
{
    public CryptoModule getModule(int desiredVersion) throws CryptoException
    {
        return new CryptoModuleTrivialImpl();
    }
}
