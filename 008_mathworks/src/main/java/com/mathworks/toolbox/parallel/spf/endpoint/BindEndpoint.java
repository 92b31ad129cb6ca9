package com.mathworks.toolbox.parallel.spf.endpoint;

/**
 * An endpoint that represents the settings for a directory service to bind to. The
 * directory service will be started up and will bind to the specified port range, and
 * use the specified TLS details (certificate, private key and one or more trusted CAs)
 * if required to do so. The TLS configuration, if required, is supplied in the ASN.1-DER
 * format, encoded with Base64.
 *
 */
public final class BindEndpoint extends Endpoint {

    /**
     * Declared explicitly, so the serialization identity does not rely on a computed default.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Hostname used to bind on all interfaces.
     */
    private static final String WILDCARD = "*";

    /**
     * Start port value for the bind port range. This must be specified, is always non-negative,
     * and is always less than or equal to the ending port value.
     */
    private final int fPortRangeStart;

    /**
     * End port value for the bind port range. This must be specified, is always non-negative,
     * and is always greater than or equal to the starting port value.
     */
    private final int fPortRangeEnd;

    /**
     * Static constructor for a non-TLS bind endpoint.
     *
     * @param portRangeStart the start of the port range to bind to.
     * @param portRangeEnd   the end of the port range to bind to.
     *
     * @return an instance of {@link BindEndpoint} configured to bind
     * to the given port range, with no TLS support.
     */
    public static BindEndpoint createBindEndpoint(final int portRangeStart,
            final int portRangeEnd) {
        // Plain TCP: every TLS flag is false and every TLS string is empty, in line with the rule
        // that TLS material is empty when TLS is off.
        return new BindEndpoint(portRangeStart, portRangeEnd, false, false,
                false, "", "", "");
    }

    /**
     * Static constructor for a TLS-enabled bind endpoint; this endpoint will bind
     * to the given port range, and will only listen for connections over a TLS-enabled
     * socket, with the supplied certificate and private key.
     *
     * @param portRangeStart the start of the port range to bind to.
     * @param portRangeEnd   the end of the port range to bind to.
     * @param tlsCertificate the ASN.1-DER Base64 OpenSSL encoded certificate, in PEM format.
     * @param tlsPrivateKey  the ASN.1-DER Base64 OpenSSL encoded private key, in PEM format.
     *
     * @return an instance of {@link BindEndpoint} configured to bind to the given
     * port range, with TLS enabled, using the supplied certificate and private key.
     */
    public static BindEndpoint createTLSBindEndpoint(final int portRangeStart,
            final int portRangeEnd,
            final String tlsCertificate,
            final String tlsPrivateKey) {
        // A TLS server that presents its certificate but does not verify peers, so no trusted CAs
        // are passed.
        return new BindEndpoint(portRangeStart, portRangeEnd, true, true,
                false, tlsCertificate, tlsPrivateKey, "");
    }

    /**
     * Static constructor for a mutual TLS-enabled bind endpoint; this endpoint will bind
     * to the given port range, and will only listen for connections over a TLS-enabled
     * socket, with the supplied certificate, private key and trusted CAs. After connecting
     * and receiving certificates from peers, the directory service will verify that all
     * peers are correctly signed by one of the specified trusted CAs.
     *
     * @param portRangeStart the start of the port range to bind to.
     * @param portRangeEnd   the end of the port range to bind to.
     * @param tlsCertificate the ASN.1-DER Base64 OpenSSL encoded certificate, in PEM format.
     * @param tlsPrivateKey  the ASN.1-DER Base64 OpenSSL encoded private key, in PEM format.
     * @param tlsCAs         the ASN.1-DER Base64 OpenSSL encoded trusted CAs, in PEM format.
     *
     * @return an instance of {@link BindEndpoint} configured to bind to the given
     * port range, with mutual TLS enabled, using the supplied certificate, private key
     * and trusted CAs.
     */
    public static BindEndpoint createMutualTLSBindEndpoint(final int portRangeStart,
            final int portRangeEnd,
            final String tlsCertificate,
            final String tlsPrivateKey,
            final String tlsCAs) {
        // The same as the TLS server plus peer verification against tlsCAs. This is the only bind
        // factory that sets tlsVerifyPeer.
        return new BindEndpoint(portRangeStart, portRangeEnd, true, true,
                true, tlsCertificate, tlsPrivateKey, tlsCAs);
    }

    /**
     * Construct an endpoint for binding a directory service to a specified port range
     * (optionally with TLS enabled).
     *
     * @param portRangeStart the start of the port range to bind to.
     * @param portRangeEnd   the end of the port range to bind to.
     * @param usesTLS        true if the directory service is expecting to use a TLS-enabled
     *                       socket, and false otherwise.
     * @param isTLSServer    true if this directory service is to operate in a server
     *                       configuration, listening for incoming TLS-enabled TCP connections
     *                       by presenting its own certificate to any peers, and false for a
     *                       client connection.
     * @param tlsVerifyPeer  true if mutual TLS is required (the directory service binds to
     *                       its port range and will reject any connections submitted by a
     *                       user which doesn't provide a valid TLS certificate signed with a
     *                       trusted certificate authority specified in {@code tlsTrustedCA}
     *                       (may be empty if {@code usesTLS} is false)
     * @param tlsCertificate the ASN.1-DER, Base64 encoded certificate, in PEM format,
     *                       (empty string to be used if not using TLS)
     * @param tlsPrivateKey  the ASN.1-DER, Base64 encoded private key, in PEM format,
     *                       (empty string to be used if not using TLS)
     * @param tlsTrustedCA   one or more ASN.1-DER, Base64 encoded CA, in PEM format,
     *                       (empty string to be used if not using mutual TLS)
     */
    private BindEndpoint(final int portRangeStart, final int portRangeEnd,
            final boolean usesTLS, final boolean isTLSServer, final boolean tlsVerifyPeer,
            final String tlsCertificate, final String tlsPrivateKey, final String tlsTrustedCA) {
        // The constructor is private, so these three factories are the only flag combinations a
        // BindEndpoint can have. The assertion runs only with assertions enabled and checks just
        // that both ports are non-negative and start <= end. A single-port range such as 8080 to
        // 8080 passes, but 5000 to 4000 is rejected. With assertions off, any values are stored as
        // given.
        super(usesTLS, isTLSServer, tlsVerifyPeer, tlsCertificate, tlsPrivateKey, tlsTrustedCA);
        assert portRangeStart >= 0 && portRangeEnd >= 0 && portRangeEnd >= portRangeStart
                : "Invalid bind port range specified";
        fPortRangeStart = portRangeStart;
        fPortRangeEnd = portRangeEnd;
    }

    /**
     * Get the hostname to bind to; for the bind endpoint this hostname is set to wildcard
     * so that the endpoint may bind across all available interfaces.
     *
     * @return the hostname.
     */
    public String getHostname() {
        // Always the wildcard, whatever the constructor received. A BindEndpoint stores no
        // hostname of its own.
        return WILDCARD;
    }

    /**
     * The start port value for the bind endpoint's port range.
     *
     * @return the start port value.
     */
    public int getPortRangeStart() {
        return fPortRangeStart;
    }

    /**
     * The end port value for the bind endpoint's port range.
     *
     * @return the end port value.
     */
    public int getPortRangeEnd() {
        return fPortRangeEnd;
    }
}
