package com.mathworks.toolbox.distcomp.mjs.service;

import java.io.IOException;
import java.net.Socket;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

/**
 * Extends the functionality of the AbstractHostnameRMIClientSocketFactory adding in 
 * secure socket handling.
 *
 */
public abstract class AbstractSecureRMIClientSocketFactory extends AbstractHostnameRMIClientSocketFactory {
    
    private static final long serialVersionUID = -6500654146427674579L;

    /**
     * Create a new AbstractSecureRMIClientSocketFactory with a specific connect timeout.
     * Note that use of "zero" implies an infinite timeout.
     *
     * @param connectTimeoutMillis the connect timeout in milliseconds.
     */
    protected AbstractSecureRMIClientSocketFactory(int connectTimeoutMillis) {
        super(connectTimeoutMillis);
    }
    
    /**
     * Create a new AbstractSecureRMIClientSocketFactory with no connect timeout.
     */
    protected AbstractSecureRMIClientSocketFactory() {
    }
    
    /**
     * Create a new SSLSocket for the connection details.
     */
    @Override
    public final Socket createSocket(String host, int port) throws IOException {
        // A new SSLContext is requested for every socket, so the subclass decides per connection
        // which keys and certificates apply. The SSL factory still goes through the hostname
        // substitution and connect timeout handling of the superclasses.
        final SSLSocketFactory localSocketFactory = createSSLContext().getSocketFactory();
        return super.createSocket(localSocketFactory, host, port);        
    }

    
   /**
     * Gets the particular SSLContext for this environment.
     * @return The SSLContext to be used client side in creating an SSLSocket
     */
    protected abstract SSLContext createSSLContext();


}
