/*
 * Turns a certificate into PEM text: its encoded bytes are Base64-encoded and placed between BEGIN
 * and END CERTIFICATE lines, each ending in a newline.
 */
package com.mathworks.toolbox.distcomp.worker.matlab;

import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;

import org.apache.commons.codec.binary.Base64;

final class CertificateBase64Encoder {

    public String encode(Certificate cert) {
        byte[] certContent;
        try {
            certContent = cert.getEncoded();
        } catch (CertificateEncodingException e) {
            // A checked encoding failure is rethrown unchecked, so encode declares no exception.
            throw new FatalEncodingException(e);
        }
        // encodeBase64 does not chunk, so the body is one line.
        String base64EncodedCert = new String(Base64.encodeBase64(certContent));
        StringBuilder sb = new StringBuilder();
        sb.append("-----BEGIN CERTIFICATE-----\n")
          .append(base64EncodedCert).append("\n")
          .append("-----END CERTIFICATE-----")
          .append("\n");
        return sb.toString();
    }
    
    
    private class FatalEncodingException extends RuntimeException {
        
        public FatalEncodingException(Throwable cause) {
            super(cause);
        }
    }
}
