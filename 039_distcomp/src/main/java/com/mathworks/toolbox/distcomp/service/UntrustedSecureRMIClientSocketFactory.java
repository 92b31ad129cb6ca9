package com.mathworks.toolbox.distcomp.service;

import com.mathworks.toolbox.distcomp.mjs.security.ClientCertificateStore;

import javax.net.ssl.SSLContext;

/**
 * A client socket factory that creates secure sockets using the SSL context
 * provided by the client-side certificate store.
 */
public final class UntrustedSecureRMIClientSocketFactory 
    extends AbstractSecureRMIClientSocketFactory {
    
    public UntrustedSecureRMIClientSocketFactory() {
        super();
    }

    public UntrustedSecureRMIClientSocketFactory(final int defaultConnectTimeoutMs) {
        super(defaultConnectTimeoutMs);
    }

    /**
     * The context comes from the shared client certificate store on each call, so this factory
     * holds no certificate of its own.
     */
    @Override
    protected SSLContext createSSLContext() {
        return ClientCertificateStore.getInstance().createSSLContext();
    }

}
