package com.mathworks.toolbox.parallel.keytool;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/*
 * Stand-in for the host's key tool key store helper (com.mathworks.toolbox.parallel.keytool, in
 * no part): reads a key entry of a key store as a SignedKeyPair, and builds a key store from a
 * JSON file that holds the PEM texts KeyPairPrinter writes ({"certificate": ..., "privateKey": ...}).
 * Called members only.
 */
public final class KeyStoreGenerator {

    private KeyStoreGenerator() {
    }

    public static SignedKeyPair getKeyPair(KeyStore keyStore, String alias, char[] keyPassword)
            throws GeneralSecurityException {
        final PrivateKey key = (PrivateKey) keyStore.getKey(alias, keyPassword);
        final Certificate certificate = keyStore.getCertificate(alias);
        if (key == null || certificate == null) {
            throw new java.security.KeyStoreException("No key entry " + alias + " in the key store");
        }
        return new SignedKeyPair((X509Certificate) certificate, key);
    }

    public static KeyStore loadKeyStoreFromJson(String jsonFile, String alias, char[] keyPassword, String keyType)
            throws IOException, GeneralSecurityException {
        final JsonObject json = JsonParser.parseString(
                new String(Files.readAllBytes(Paths.get(jsonFile)), StandardCharsets.UTF_8)).getAsJsonObject();
        final X509Certificate certificate = SignedKeyPair.getCertificateFromPem(json.get("certificate").getAsString());
        final PrivateKey key = SignedKeyPair.getPrivateKeyFromPem(json.get("privateKey").getAsString());
        if (!key.getAlgorithm().equals(keyType)) {
            throw new java.security.KeyStoreException("The key in " + jsonFile + " is no " + keyType + " key");
        }
        final KeyStore keyStore = KeyStore.getInstance("JKS");
        keyStore.load(null);
        keyStore.setKeyEntry(alias, key, keyPassword, new Certificate[]{certificate});
        return keyStore;
    }
}
