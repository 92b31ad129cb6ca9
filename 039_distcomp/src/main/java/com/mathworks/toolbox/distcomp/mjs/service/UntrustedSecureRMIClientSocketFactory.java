package com.mathworks.toolbox.distcomp.mjs.service;

import com.mathworks.toolbox.distcomp.mjs.security.ClientCertificateStore;

import javax.net.ssl.SSLContext;

/**
 * A client socket factory that supplies SSL sockets whose SSL context is
 * created by the client certificate store.
 */
public final class UntrustedSecureRMIClientSocketFactory extends AbstractSecureRMIClientSocketFactory {
    /**
     * This factory is serializable. Changing this value stops previously serialized instances from
     * deserializing.
     */
    private static final long serialVersionUID = -7232345349053627281L;

    public UntrustedSecureRMIClientSocketFactory() {
        super();
    }

    public UntrustedSecureRMIClientSocketFactory(int port) {
        super(port);
    }

    @Override
    protected SSLContext createSSLContext() {
        // A new SSL context is requested from the shared certificate store singleton every time
        // this is called.
        return ClientCertificateStore.getInstance().createSSLContext();
    }
}
