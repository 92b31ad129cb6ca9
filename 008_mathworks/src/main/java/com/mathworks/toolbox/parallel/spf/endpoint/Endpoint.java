package com.mathworks.toolbox.parallel.spf.endpoint;

import java.io.Serializable;

/**
 * Base class holding the TLS settings shared by bind and connect endpoints. The TLS
 * configuration, if required, is supplied in the ASN.1-DER format, encoded with Base64.
 *
 */
public class Endpoint implements Serializable {

    /**
     * Each subclass also declares its own serialVersionUID for its own serialized fields.
     */
    private static final long serialVersionUID = 1L;

    /**
     * True if a TLS-enabled socket is to be used, or false if unencrypted TCP
     * socket is to be used. This property is guaranteed to be true if either
     * {@code fIsTLSServer} or {@code fTLSVerifyPeer} are true.
     */
    private final boolean fUsesTLS;

    /**
     * If {@code fUsesTLS} is true, then this boolean determines whether this
     * socket is going to be a TLS server (presenting its own certificate to peers)
     * or if it is to be a TLS client (sending and receiving certificates as
     * necessary). If {@code fUsesTLS} is false, then this field will also be set
     * to false.
     */
    private final boolean fIsTLSServer;

    /**
     * Whether peer certificates must be verified against the trusted CAs in
     * {@code fTLSTrustedCA}.
     */
    private final boolean fTLSVerifyPeer;

    /**
     * The ASN.1-DER Base64 OpenSSL encoded certificate, in PEM format. This is the public
     * certificate to be used to secure the socket; this field must be an empty string
     * if {@code fUsesTLS} is false.
     */
    private final String fTLSCertificate;

    /**
     * The ASN.1-DER Base64 OpenSSL encoded private key, in PEM format. This field must be
     * an empty string if {@code fUsesTLS} is false.
     */
    private final String fTLSPrivateKey;

    /**
     * The ASN.1-DER Base64 OpenSSL encoded trusted CAs, in PEM format. If
     * {@code fTLSVerifyPeer} is true, then this field specifies which CAs peer
     * certificates must be signed by. This field must be an empty string if
     * {@code fTLSVerifyPeer} is false.
     */
    private final String fTLSTrustedCA;

    /**
     * Construct an endpoint with the given TLS settings.
     *
     * @param usesTLS        true if the endpoint is expecting to use a TLS-enabled
     *                       socket, and false otherwise.
     * @param isTLSServer    true if this endpoint is to operate in a server
     *                       configuration, listening for incoming TLS-enabled TCP connections
     *                       by presenting its own certificate to any peers, and false for a
     *                       client connection.
     * @param tlsVerifyPeer  true if peers must provide a valid TLS certificate signed with a
     *                       trusted certificate authority specified in {@code tlsTrustedCA}
     * @param tlsCertificate the ASN.1-DER, Base64 encoded certificate, in PEM format,
     *                       (empty string to be used if not using TLS)
     * @param tlsPrivateKey  the ASN.1-DER, Base64 encoded private key, in PEM format,
     *                       (empty string to be used if not using TLS)
     * @param tlsTrustedCA   the ASN.1-DER, Base64 encoded trusted CAs, in PEM format,
     *                       (empty string to be used if not verifying peers)
     */
    Endpoint(final boolean usesTLS, final boolean isTLSServer, final boolean tlsVerifyPeer, final String tlsCertificate,
             final String tlsPrivateKey, final String tlsTrustedCA) {
        // Values are stored exactly as given. The documented rules are not checked here: usesTLS
        // is true whenever isTLSServer or tlsVerifyPeer is, and strings are empty when their
        // option is off. The constructor is package-private, so only classes in this package can
        // call it, and their factory methods keep those rules.
        fUsesTLS = usesTLS;
        fIsTLSServer = isTLSServer;
        fTLSVerifyPeer = tlsVerifyPeer;
        fTLSCertificate = tlsCertificate;
        fTLSPrivateKey = tlsPrivateKey;
        fTLSTrustedCA = tlsTrustedCA;
    }

    /**
     * Boolean value indicating that this endpoint is using a TLS-enabled socket. This property
     * is guaranteed to be true if either {@code fIsTLSServer} or {@code fTLSVerifyPeer} are true.
     *
     * @return true if a TLS-enabled socket is going to be used, or false if unencrypted TCP
     * socket is going to be used.
     */
    public boolean isUsesTLS() {
        return fUsesTLS;
    }

    /**
     * Boolean value indicating that this socket is going to be a TLS server (presenting its
     * own certificate to peers) or if it is to be a TLS client (sending and receiving certificates
     * as necessary). If {@code isUsesTLS} is false, then this method will also return false.
     *
     * @return true if this socket is running as a TLS server, or false if running as a TLS client
     * or using no TLS.
     */
    public boolean isTLSServer() {
        return fIsTLSServer;
    }

    /**
     * Boolean value indicating that peer certificates must be verified against the trusted CAs.
     *
     * @return true if peer certificate verification is required; false otherwise.
     */
    public boolean isTLSVerifyPeer() {
        return fTLSVerifyPeer;
    }

    /**
     * Get the ASN.1-DER Base64 OpenSSL encoded certificate, in PEM format, or the empty string if
     * {@link #isUsesTLS()} returns false.
     *
     * @return public certificate to be used to secure the socket.
     */
    public String getTLSCertificate() {
        return fTLSCertificate;
    }

    /**
     * Get the ASN.1-DER, Base64 encoded private key, in PEM format or the empty string if
     * {@link #isUsesTLS()} returns false.
     *
     * @return the private key matching the certificate.
     */
    public String getTLSPrivateKey() {
        return fTLSPrivateKey;
    }

    /**
     * Get the ASN.1-DER Base64 OpenSSL encoded trusted CAs, in PEM format, or the empty string
     * if {@link #isTLSVerifyPeer()} is false.
     *
     * @return trusted CAs used to verify incoming peer certificates, or the empty string if
     * certificate verification not requested.
     */
    public String getTLSTrustedCA() {
        return fTLSTrustedCA;
    }
}
