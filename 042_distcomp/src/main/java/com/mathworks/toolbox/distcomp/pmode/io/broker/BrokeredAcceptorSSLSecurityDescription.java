/*
 * Sets up the SSL material for an acceptor that peers reach through the broker. The static factory
 * creates a new key store entry named from a prefix and a UUID, builds a server SSL context from
 * that store and keeps the entry's certificate. The certificate and the client-mode flag are
 * serialized, but the SSL context is transient, so a deserialized copy keeps only the certificate
 * and the flag. createConnectionFactoryForAcceptor builds a client SSL context from the stored
 * certificate. createConnectorSecurityDescription hands out the server context with the
 * client-mode flag inverted, or a placeholder whose connection-factory method throws once the
 * context has been lost.
 */
package com.mathworks.toolbox.distcomp.pmode.io.broker;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.pmode.shared.AcceptorSecurityDescription;
import com.mathworks.toolbox.distcomp.pmode.shared.ConnectionFactory;
import com.mathworks.toolbox.distcomp.pmode.shared.ConnectorSecurityDescription;
import com.mathworks.toolbox.distcomp.pmode.shared.SSLConnectionFactory;
import com.mathworks.toolbox.distcomp.util.security.FatalSecurityException;
import com.mathworks.toolbox.distcomp.util.security.KeyStoreFactory;
import com.mathworks.toolbox.distcomp.util.security.SSLContextFactory;

import java.io.IOException;
import java.io.Serializable;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.UUID;

import javax.net.ssl.SSLContext;

/**
 * SSL security description for acceptors that are reached through the broker.
 */
public class BrokeredAcceptorSSLSecurityDescription
    implements AcceptorSecurityDescription, Serializable {

    /** the certificate the acceptor's connection is authenticated against. */
    private final Certificate fCertificate;
    /** whether connections made from this description use client mode. */
    private final boolean     fUseClientMode;

    /**
     * Not serialized, so it is null in any deserialized copy; createConnectorSecurityDescription
     * checks for that.
     */
    private transient SSLContext fSSLContext;

    /**
     * Make an SSL context (server side) and a certificate to authenticate it.
     *
     * @param keyStoreAliasPrefix prefix for the key store's alias; the UUID is appended to make it unique.
     */
    public static BrokeredAcceptorSSLSecurityDescription createAcceptorSSLSecurityDescription(
        UUID   sourceOfUniqueness,
        String keyStoreAliasPrefix)
    {
        try {
            // The same alias names the key store entry and is used again to read its certificate
            // back, so both uses must match; a prefix "acc-" gives "acc-" followed by the UUID
            // text.
            String alias = keyStoreAliasPrefix + sourceOfUniqueness.toString();
            // One password array is passed both to the key store factory and to the server context
            // factory, so the context can unlock the key it was made from.
            char[] storePass = sourceOfUniqueness.toString().toCharArray();
            String commonName = "CN=" + alias;
            int expireInDays = 90;
            KeyStore serverKeyStore = new KeyStoreFactory().createKeyStore(alias, storePass, commonName, expireInDays);
            final SSLContext context = new SSLContextFactory().createServerSSLContext(serverKeyStore, storePass);
            final Certificate certificate = serverKeyStore.getCertificate(alias);
            // Passing true means this acceptor's own connection factory uses client mode, while
            // connectors made from it get false.
            return new BrokeredAcceptorSSLSecurityDescription(context, true, certificate);
        } catch (IOException e) {
            // I/O failures are logged and rethrown unchecked as IllegalStateException, so callers
            // see no checked exception.
            Log.LOGGER.log(DistcompLevel.ONE, "Failed to create AcceptorSSLSecurityDescription", e);
            throw new IllegalStateException(e);
        } catch (GeneralSecurityException e) {
            // Security failures are logged and rethrown as FatalSecurityException rather than
            // IllegalStateException.
            Log.LOGGER.log(DistcompLevel.ONE, "Failed to create AcceptorSSLSecurityDescription", e);
            throw new FatalSecurityException(e);
        }
    }

    /**
     * @param sslContext used to create the connector security description
     * @param certificate used to create the client SSL context for the acceptor's connection factory.
     */
    public BrokeredAcceptorSSLSecurityDescription(
        SSLContext  sslContext,
        boolean     useClientMode,
        Certificate certificate)
    {
        fSSLContext = sslContext;
        fCertificate = certificate;
        fUseClientMode = useClientMode;
    }

    @Override
    public ConnectionFactory createConnectionFactoryForAcceptor() {
        // A new client context is built on every call, from the certificate alone.
        final SSLContext sslContext = new SSLContextFactory().createClientSSLContext(fCertificate);
        return new SSLConnectionFactory(sslContext, fUseClientMode);
    }

    @Override
    public ConnectorSecurityDescription createConnectorSecurityDescription() {
        if (fSSLContext != null) {
            // The flag is inverted so the two ends take opposite roles; a description made by the
            // factory (true) yields a connector in server mode (false).
            return new BrokeredConnectorSSLSecurityDescription(fSSLContext, !fUseClientMode);
        } else {
            // The SSL context is transient, so it is absent after deserialization.
            return new NeverUseThisConnectorSecurityDescription();
        }
    }

    @Override
    public String toString() {
        final String certString;
        if (fCertificate == null) {
            certString = "not set";
        } else {
            // The cast throws ClassCastException for any Certificate that is not X.509.
            final X509Certificate x509Certificate = (X509Certificate)fCertificate;
            certString = x509Certificate.getSubjectX500Principal().toString();
        }
        return "BrokeredAcceptorSSLSecurityDescription{" +
            "fCertificate=" + certString +
            ", fUseClientMode=" + fUseClientMode +
            ", fSSLContext=" + fSSLContext +
            '}';
    }

    /**
     * Returned only when the SSL context is absent; it reports itself secure but refuses to build
     * a connection factory.
     */
    private static class NeverUseThisConnectorSecurityDescription
        implements ConnectorSecurityDescription, Serializable
    {
        @Override
        public ConnectionFactory createConnectionFactoryForConnector() {
            throw new IllegalStateException("Can not call createConnectionFactoryForConnector on this ConnectorSecurityDescription. " +
                "In a brokered MATLAB pool this client initiated the conversation and so already has the correct ConnectorSecurityDescription");
        }

        @Override
        public boolean isSecure() {
            return true;
        }

        @Override
        public String toString() {
            return "NeverUseThisConnectorSecurityDescription";
        }
    }
}
