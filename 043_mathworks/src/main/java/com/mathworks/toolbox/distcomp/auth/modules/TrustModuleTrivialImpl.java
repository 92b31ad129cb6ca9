package com.mathworks.toolbox.distcomp.auth.modules;

import com.mathworks.toolbox.distcomp.auth.CryptoModule;
import com.mathworks.toolbox.distcomp.auth.RemoteTrustModule;
import com.mathworks.toolbox.distcomp.auth.TrustModule;

/**
 * Trivial implementation of TrustModule. 
 * <P>
 * This 'implementation' performs no real authorisation of either side of
 * the trial, and assumes that authorisation permitted else where is fine.  
 */
public final class TrustModuleTrivialImpl implements TrustModule {
    private CryptoModule fCryptoModule;

    public TrustModuleTrivialImpl(CryptoModule aCryptoModule) {
        fCryptoModule = aCryptoModule;
    }

    @Override
    public RemoteTrustModule getRemoteTrustModule() {
        return new RemoteTrustModule() {
            public Object provideEvidence(Object aRemoteSideToken) {
                // No real evidence is provided.
                return new Object();
            }
            public CryptoModule.Encryptor getEncryptor() {
                return fCryptoModule.getEncryptor();
            }
        };
    }
    
    /**
     * Return <code>false</code> as this TrustModule is trivial, as such being
     * the instance which is created if no other configuration is provided
     * then we do <b>NOT TRUST</b> anyone.
     * 
     * @param aRemoteTrustModule Ignored. Any dummy value may be passed in.
     *
     * @return <code>false</code>
     */
    @Override
    public boolean isTrusted(RemoteTrustModule aRemoteTrustModule) {
        return false;
    }
}
