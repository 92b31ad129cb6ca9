package com.mathworks.toolbox.parallel.keytool;

import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Base64;

/*
 * Stand-in for the host's key tool printer (com.mathworks.toolbox.parallel.keytool, in no part):
 * a certificate and a private key as PEM text, the form SignedKeyPair reads back. Called members
 * only.
 */
public final class KeyPairPrinter {

    private KeyPairPrinter() {
    }

    public static String getCertificateString(X509Certificate certificate) throws GeneralSecurityException {
        return pem("CERTIFICATE", certificate.getEncoded());
    }

    public static String getPrivateKeyString(PrivateKey privateKey) {
        return pem("PRIVATE KEY", privateKey.getEncoded());
    }

    private static String pem(String type, byte[] der) {
        return "-----BEGIN " + type + "-----\n"
                + Base64.getMimeEncoder(64, "\n".getBytes()).encodeToString(der)
                + "\n-----END " + type + "-----\n";
    }
}
