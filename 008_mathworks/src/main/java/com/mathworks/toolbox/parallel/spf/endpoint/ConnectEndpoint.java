package com.mathworks.toolbox.parallel.spf.endpoint;

/**
 * An endpoint that represents the settings for a process manager daemon to connect to. This
 * daemon will then be started up and will connect to the specified port, and use the
 * specified TLS details (certificate, private key and one or more trusted CAs) if required
 * to do so. The TLS configuration, if required, is supplied in the ASN.1-DER format, encoded
 * with Base64.
 *
 */
public final class ConnectEndpoint extends Endpoint {

    /**
     * Declared explicitly, so the serialization identity does not rely on a computed default.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The hostname to connect to.
     */
    private final String fHostname;

    /**
     * Port value for the connection port.
     */
    private final int fPort;

    /**
     * Static constructor for a non-TLS connect endpoint.
     *
     * @param hostname the hostname to connect to.
     * @param port     the port to connect to.
     *
     * @return an instance of {@link ConnectEndpoint} configured to connect
     * to the given port, with no TLS support.
     */
    public static ConnectEndpoint createConnectEndpoint(final String hostname,
                                                        final int port) {
        // Plain TCP: all TLS flags are false and all TLS strings are empty.
        return new ConnectEndpoint(hostname, port, false, false,
                                   false, "", "", "");
    }

    /**
     * Static constructor for a TLS-enabled connect endpoint; this endpoint will connect
     * to the given port without a certificate of its own, and will only connect to peers
     * which can provide a certificate signed by one of the supplied trusted CAs.
     *
     * @param hostname     the hostname to connect to.
     * @param port         the port to connect to.
     * @param tlsTrustedCA the ASN.1-DER Base64 OpenSSL encoded trusted CAs, in PEM format.
     *
     * @return an instance of {@link ConnectEndpoint} configured to connect to the given
     * port, with TLS enabled, verifying peers against the supplied trusted CAs.
     */
    public static ConnectEndpoint createTLSConnectEndpoint(final String hostname,
                                                           final int port,
                                                           final String tlsTrustedCA) {
        // A TLS client that sends no certificate or key of its own but still verifies the server
        // against tlsTrustedCA.
        return new ConnectEndpoint(hostname, port, true, false,
                                   true, "", "", tlsTrustedCA);
    }

    /**
     * Static constructor for a mutual TLS-enabled connect endpoint; this endpoint will connect
     * to the given port using the supplied certificate and private key, and will only connect
     * to peers which can provide a certificate signed by one of the supplied trusted CAs.
     * After connecting and providing its own certificates, the process manager daemon will
     * verify that the directory service is correctly signed by one of the specified trusted CAs.
     *
     * @param hostname       the hostname to connect to.
     * @param port           the port to connect to.
     * @param tlsCertificate the ASN.1-DER Base64 OpenSSL encoded certificate, in PEM format.
     * @param tlsPrivateKey  the ASN.1-DER Base64 OpenSSL encoded private key, in PEM format.
     * @param tlsTrustedCA   the ASN.1-DER Base64 OpenSSL encoded trusted CAs, in PEM format.
     *
     * @return an instance of {@link ConnectEndpoint} configured to connect to the given
     * port, with mutual TLS enabled, using the supplied certificate, private key and trusted CAs.
     */
    public static ConnectEndpoint createMutualTLSConnectEndpoint(final String hostname,
                                                                 final int port,
                                                                 final String tlsCertificate,
                                                                 final String tlsPrivateKey,
                                                                 final String tlsTrustedCA) {
        // Differs from the TLS connect endpoint only by supplying a certificate and key. Both act
        // as TLS clients with peer verification on.
        return new ConnectEndpoint(hostname, port, true, false,
                                   true, tlsCertificate, tlsPrivateKey, tlsTrustedCA);
    }

    /**
     * Construct an endpoint for connecting to a specified host and port
     * (optionally with TLS enabled).
     *
     * @param hostname       the hostname to connect to.
     * @param port           the port to connect to.
     * @param usesTLS        true if the connection is expected to use a TLS-enabled
     *                       socket, and false otherwise.
     * @param isTLSServer    true if the endpoint is running in TLS server mode.
     * @param tlsVerifyPeer  true if the peer's certificate must be signed by a trusted
     *                       certificate authority specified in {@code tlsTrustedCA}
     * @param tlsCertificate the ASN.1-DER, Base64 encoded certificate, in PEM format,
     *                       (empty string to be used if not using mutual TLS)
     * @param tlsPrivateKey  the ASN.1-DER, Base64 encoded private key, in PEM format,
     *                       (empty string to be used if not using mutual TLS)
     * @param tlsTrustedCA   the ASN.1-DER, Base64 encoded trusted CAs, in PEM format,
     *                       (empty string to be used if not using TLS)
     */
    private ConnectEndpoint(final String hostname, final int port,
                            final boolean usesTLS, final boolean isTLSServer, final boolean tlsVerifyPeer,
                            final String tlsCertificate, final String tlsPrivateKey, final String tlsTrustedCA) {
        // The constructor is private and every factory passes isTLSServer false, so a
        // ConnectEndpoint is never a TLS server. Hostname and port are stored without checks, so a
        // null hostname or any int port is accepted here.
        super(usesTLS, isTLSServer, tlsVerifyPeer, tlsCertificate, tlsPrivateKey, tlsTrustedCA);
        fHostname = hostname;
        fPort = port;
    }

    /**
     * Get the hostname to connect to.
     *
     * @return the hostname.
     */
    public String getHostname() {
        return fHostname;
    }

    /**
     * The port value for the endpoint.
     *
     * @return the port value.
     */
    public int getPort() {
        return fPort;
    }
}
