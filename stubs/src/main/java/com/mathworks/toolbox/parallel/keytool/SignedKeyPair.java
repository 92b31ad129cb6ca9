package com.mathworks.toolbox.parallel.keytool;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

/*
 * Stand-in for the host's com.mathworks.toolbox.parallel.keytool.SignedKeyPair (the cluster's key
 * tool, in no part): a signed certificate with its private key, and reading both from PEM text.
 * Called members only.
 */
public final class SignedKeyPair {

    private final X509Certificate fSignedCertificate;
    private final PrivateKey fPrivateKey;

    public SignedKeyPair(final X509Certificate signedCertificate, final PrivateKey privateKey) {
        fSignedCertificate = signedCertificate;
        fPrivateKey = privateKey;
    }

    public X509Certificate getSignedCertificate() {
        return fSignedCertificate;
    }

    public PrivateKey getPrivateKey() {
        return fPrivateKey;
    }

    public static X509Certificate getCertificateFromPem(final String pem) throws GeneralSecurityException {
        return (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(pem.getBytes(StandardCharsets.US_ASCII)));
    }

    /** Reads an unencrypted PKCS#8 private key, RSA or EC. */
    public static PrivateKey getPrivateKeyFromPem(final String pem) throws GeneralSecurityException {
        final byte[] der = Base64.getMimeDecoder().decode(pem.replaceAll("-----[A-Z ]+-----", ""));
        final PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(der);
        try {
            return KeyFactory.getInstance("RSA").generatePrivate(spec);
        } catch (GeneralSecurityException e) {
            return KeyFactory.getInstance("EC").generatePrivate(spec);
        }
    }
}
