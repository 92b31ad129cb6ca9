/*
 * Implements TrustModule so that no peer is ever trusted: isTrusted always returns false, and the
 * remote side returns a bare Object as evidence. Every salt is the same shared zero-length array,
 * whatever length is asked for.
 */
package com.mathworks.toolbox.distcomp.mjs.auth.modules;

import com.mathworks.toolbox.distcomp.mjs.auth.RemoteTrustModule;
import com.mathworks.toolbox.distcomp.mjs.auth.TrustModule;
import com.mathworks.toolbox.distcomp.mjs.auth.Trustee;

/**
 * A trust module that trusts no peer and produces empty salts.
 */
public final class TrustModuleTrivialImpl implements TrustModule {

    /**
     * The crypto module provider is accepted but not stored.
     */
    public TrustModuleTrivialImpl(CryptoModuleProvider cryptoModule) {
        super();
    }

    @Override
    public RemoteTrustModule getRemoteTrustModule() {

        return new RemoteTrustModule() {
            @Override
            public Object provideEvidence(Object credentialProviderProxy) {
                return new Object();
            }
        };
    }

    @Override
    public boolean isTrusted(Trustee peerModule) {
        return false;
    }


    @Override
    public byte[] createSalt(int length) {
        return EMPTY_BYTES;
    }

    private static final byte[] EMPTY_BYTES = new byte[] {};

}
