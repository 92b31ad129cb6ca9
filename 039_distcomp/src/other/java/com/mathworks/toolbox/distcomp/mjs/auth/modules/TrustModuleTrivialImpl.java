/*
 * Trust module that refuses trust to every trustee. When asked for evidence, it answers with a
 * fresh plain object whatever it was sent.
 */
package com.mathworks.toolbox.distcomp.mjs.auth.modules;

import com.mathworks.toolbox.distcomp.mjs.auth.CryptoModule;
import com.mathworks.toolbox.distcomp.mjs.auth.RemoteTrustModule;
import com.mathworks.toolbox.distcomp.mjs.auth.TrustModule;
import com.mathworks.toolbox.distcomp.mjs.auth.Trustee;

/**
 * Trivial trust model implementation. This module trusts no trustee and provides empty evidence.
 */
public final class TrustModuleTrivialImpl implements TrustModule
{
    /**
     * The crypto module is accepted and ignored; nothing is stored.
     */
    public TrustModuleTrivialImpl(final CryptoModule cryptoModule)
    {
    }

    @Override
    public RemoteTrustModule getRemoteTrustModule()
    {
        return new RemoteTrustModule() {
            public Object provideEvidence(final Object evidenceMold) {
                // The argument is never read, so any input, including null, gives a new plain
                // Object.
                return new Object();
            }
        };
    }

    @Override
    public boolean isTrusted(final Trustee trustee)
    {
        // Returns false without contacting the trustee.
        return false;
    }
}
