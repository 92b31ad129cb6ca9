package com.mathworks.toolbox.distcomp.util.security;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.Base64;

import javax.crypto.Cipher;

/**
 * Static helpers for a server certificate given as text, in a form an X.509 CertificateFactory
 * accepts.
 */
public final class EncryptionUtils {
    
    private static final String CERTIFICATE_TYPE = "X.509";
    private static final String KEY_PAIR_CIPHER_ALGORITHM = "RSA/ECB/OAEPWithSHA-1AndMGF1Padding";
    private static final String HASH_ALGORITHM = "SHA-512";

    private EncryptionUtils() {
    }
    
    /**
     * Encrypts a nonce using a given SSL Certificate
     * @param randomNonce - String to encrypt
     * @param serverCertificate - Certificate used to encrypt randomNonce
     * @return Base64 encoded value of the encrypted nonce
     * @throws Exception
     */
    public static String encryptNonceUsingSSLCertificate( String randomNonce, String serverCertificate )
                throws Exception {
        ByteArrayInputStream certInputStream = new ByteArrayInputStream( serverCertificate.getBytes() );
        BufferedInputStream bufInputStream = new BufferedInputStream( certInputStream );

        // Generates public key that encrypts the data
        CertificateFactory cf = CertificateFactory.getInstance( CERTIFICATE_TYPE );
        X509Certificate certificate = ( X509Certificate ) cf.generateCertificate( bufInputStream );
        // The cast throws ClassCastException unless the certificate carries an RSA public key.
        RSAPublicKey publicKey = ( RSAPublicKey ) certificate.getPublicKey();
 
        // OAEP with SHA-1 limits the plaintext to the key length in bytes minus 42. For a 2048-bit
        // key that is 256 - 42 = 214 bytes of UTF-8 nonce.
        Cipher encryptCipher = Cipher.getInstance( KEY_PAIR_CIPHER_ALGORITHM );
        encryptCipher.init( Cipher.ENCRYPT_MODE, publicKey);
 
        // OAEP padding is randomized, so encrypting the same nonce twice gives different output.
        byte[] bytes = encryptCipher.doFinal( randomNonce.getBytes( StandardCharsets.UTF_8 ) );
        Base64.Encoder encoder = Base64.getEncoder();
        String encryptedNonce = encoder.encodeToString( bytes );

        return encryptedNonce;
    }
    
    /**
     * Computes hash for given SSL Certificate using SHA-512 algorithm
     * @param serverCertificate
     * @return computedHash - Base64 encoded value of the hash
     * @throws Exception
     */
    public static String forwardHashSSLCertificate( String serverCertificate ) throws Exception {
        ByteArrayInputStream certInputStream = new ByteArrayInputStream( serverCertificate.getBytes() );
        BufferedInputStream bufInputStream = new BufferedInputStream( certInputStream );
        
        // Create certificate
        CertificateFactory cf = CertificateFactory.getInstance( CERTIFICATE_TYPE );
        X509Certificate certificate = ( X509Certificate ) cf.generateCertificate( bufInputStream );
        
        // Get hash digest for the certificate for a given algorithm (HASH_ALGORITHM)
        MessageDigest messageDigest = MessageDigest.getInstance( HASH_ALGORITHM );
        // Hashes the DER encoding rather than the input text, so PEM and DER forms of one
        // certificate give the same hash.
        byte[] digest = messageDigest.digest( certificate.getEncoded() );
        
        // Encode to Base64
        Base64.Encoder encoder = Base64.getEncoder();
        // A SHA-512 digest is 64 bytes, which encodes to 88 Base64 characters.
        String computedHash = encoder.encodeToString( digest );
        
        return computedHash;
    }
}
