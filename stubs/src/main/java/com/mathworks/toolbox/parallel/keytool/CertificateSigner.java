package com.mathworks.toolbox.parallel.keytool;

import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import sun.security.x509.AlgorithmId;
import sun.security.x509.BasicConstraintsExtension;
import sun.security.x509.CertificateAlgorithmId;
import sun.security.x509.CertificateExtensions;
import sun.security.x509.CertificateSerialNumber;
import sun.security.x509.CertificateValidity;
import sun.security.x509.CertificateVersion;
import sun.security.x509.CertificateX509Key;
import sun.security.x509.X500Name;
import sun.security.x509.X509CertImpl;
import sun.security.x509.X509CertInfo;

/*
 * Stand-in for the host's key tool certificate signer (com.mathworks.toolbox.parallel.keytool, in
 * no part): X.509 certificates made with the JDK's own x509 classes (a run needs
 * --add-exports java.base/sun.security.x509=ALL-UNNAMED). Called members only.
 */
public final class CertificateSigner {

    private static final String SIG_ALG = "SHA256withRSA";
    private static final long VALIDITY_DAYS = 3650;

    private CertificateSigner() {
    }

    /** A certificate for the public key, signed with its own private key; a CA one may sign others. */
    public static X509Certificate createSelfSignedCertificate(PrivateKey privateKey, PublicKey publicKey,
                                                              String commonName, boolean isCertificateAuthority)
            throws GeneralSecurityException, IOException {
        final X500Name name = new X500Name("CN=" + commonName);
        return sign(info(name, name, publicKey, isCertificateAuthority), privateKey);
    }

    /** The certificate's subject and key, issued and signed by the authority. */
    public static X509Certificate createSignedCertificate(X509Certificate authorityCertificate, PrivateKey authorityKey,
                                                          X509Certificate certificate)
            throws GeneralSecurityException, IOException {
        final X500Name issuer = new X500Name(authorityCertificate.getSubjectX500Principal().getName());
        final X500Name subject = new X500Name(certificate.getSubjectX500Principal().getName());
        return sign(info(subject, issuer, certificate.getPublicKey(), false), authorityKey);
    }

    private static X509CertInfo info(X500Name subject, X500Name issuer, PublicKey key, boolean ca)
            throws GeneralSecurityException, IOException {
        final Date from = new Date();
        final Date to = new Date(from.getTime() + TimeUnit.DAYS.toMillis(VALIDITY_DAYS));
        final X509CertInfo info = new X509CertInfo();
        info.set(X509CertInfo.VERSION, new CertificateVersion(CertificateVersion.V3));
        info.set(X509CertInfo.SERIAL_NUMBER, new CertificateSerialNumber(new BigInteger(63, new SecureRandom())));
        info.set(X509CertInfo.ALGORITHM_ID, new CertificateAlgorithmId(AlgorithmId.get(SIG_ALG)));
        info.set(X509CertInfo.SUBJECT, subject);
        info.set(X509CertInfo.ISSUER, issuer);
        info.set(X509CertInfo.KEY, new CertificateX509Key(key));
        info.set(X509CertInfo.VALIDITY, new CertificateValidity(from, to));
        if (ca) {
            final CertificateExtensions extensions = new CertificateExtensions();
            extensions.set(BasicConstraintsExtension.NAME, new BasicConstraintsExtension(true, -1));
            info.set(X509CertInfo.EXTENSIONS, extensions);
        }
        return info;
    }

    private static X509Certificate sign(X509CertInfo info, PrivateKey key) throws GeneralSecurityException {
        final X509CertImpl certificate = new X509CertImpl(info);
        certificate.sign(key, SIG_ALG);
        return certificate;
    }
}
