/*
 * Turns a certificate into text: its encoded bytes become Base64 and are wrapped in PEM-style
 * begin and end lines.
 */
package com.mathworks.toolbox.distcomp.mjs.security;

import java.nio.charset.Charset;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;

import org.apache.commons.codec.binary.Base64;

/**
 * Convert a certificate to a string.
 */
public final class CertificateBase64Encoder {

    public String encode(final Certificate certificate) {
        final byte[] certBytes;
        try {
            certBytes = certificate.getEncoded();
        } catch (final CertificateEncodingException e) {
            // An encoding failure is rethrown unchecked, so encode declares no checked exception.
            throw new FatalEncodingException(e);
        }

        // Base64 output is ASCII, so reading it as UTF-8 gives the same characters, and the body
        // stays on one unbroken line.
        final String certBase64 = new String(Base64.encodeBase64(certBytes), Charset.forName("UTF-8"));

        // Trying to mimic PEM formatting
        return "-----BEGIN CERTIFICATE-----\n" + certBase64 + "\n-----END CERTIFICATE-----\n";
    }

    private class FatalEncodingException extends RuntimeException {
        public FatalEncodingException(Throwable cause) {
            super(cause);
        }
    }
}
