package com.mathworks.toolbox.distcomp.service;

import java.io.IOException;
import java.net.Socket;

import javax.net.SocketFactory;

/**
 * Abstract RMI Client Socket Factory which connects to the hostname given by system properties
 * when the system property com.mathworks.toolbox.distcomp.rmi.useServerSpecifiedHostname is set to true.
 */
abstract class AbstractHostnameRMIClientSocketFactory extends AbstractRMIClientSocketFactory {
    private final String fHostname;

    /**
     * Construct an RMI Client Socket Factory.
     */
    protected AbstractHostnameRMIClientSocketFactory() {
        super();
        // Read once at construction, so later changes to the properties do not affect this
        // factory. The value also takes part in equals and hashCode.
        fHostname = getHostname();
    }

    /**
     * Construct an RMI Client Socket Factory which set the server as the given port.
     *
     * @param port - The port to which to connect to the server at
     */
    protected AbstractHostnameRMIClientSocketFactory(final int port) {
        super(port);
        fHostname = getHostname();
    }

    /**
     * Determines the hostname that should be used for the server of this JVM.
     * <p>
     * The following system properties are checked in order:
     * <p>
     * 1. distcomp.rmi.server.hostname
     * 2. java.rmi.server.hostname
     * <p>
     * This hostname is used when creating client sockets if
     * com.mathworks.toolbox.distcomp.rmi.useServerSpecifiedHostname is set to true.
     * @return the hostname that should be used for the server of this JVM based on certain system properties.
     */
    private static String getHostname() {
        String hostname;
        final String vmsSpecific = System.getProperty("distcomp.rmi.server.hostname");
        // The distcomp property takes precedence over java.rmi.server.hostname. If neither is set
        // the result is null.
        if (vmsSpecific == null) {
            // hostname will be null if not set
            hostname = System.getProperty("java.rmi.server.hostname");
        } else {
            hostname = vmsSpecific;
        }

        return hostname;
    }

    @Override
    protected Socket createSocket(final SocketFactory socketFactory, final String remoteHost, final int remotePort) throws IOException {
        String hostToUse;
        // Checked on every socket creation, so the switch can change at runtime. Any value other
        // than exactly "true" uses the caller's remoteHost.
        if ("true".equals(System.getProperty("com.mathworks.toolbox.distcomp.rmi.useServerSpecifiedHostname"))) {
            hostToUse = fHostname;
        } else {
            // use the hostname provided by the client caller
            hostToUse = remoteHost;
        }

        if (hostToUse == null) {
            throw new IOException("No hostname specified in system properties distcomp.rmi.server.hostname and "
                    + "java.rmi.server.hostname but is required "
                    + "since property com.mathworks.toolbox.distcomp.rmi.useServerSpecifiedHostname is set to true.");
        }

        return super.createSocket(socketFactory, hostToUse, remotePort);
    }

    @Override
    public boolean equals(final Object other) {
        if (this == other) {
            return true;
        }

        if (!(other instanceof AbstractHostnameRMIClientSocketFactory)) {
            return false;
        }

        if (!super.equals(other)) {
            return false;
        }

        final AbstractHostnameRMIClientSocketFactory that = (AbstractHostnameRMIClientSocketFactory)other;
        // The comparison is null-safe, so two factories with no hostname compare equal.
        if (this.fHostname != null ? !this.fHostname.equals(that.fHostname) : that.fHostname != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // A null hostname contributes 0, in line with the null handling in equals.
        result = 31 * result + (fHostname != null ? fHostname.hashCode() : 0);
        return result;
    }
}
