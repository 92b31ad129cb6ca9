package com.mathworks.toolbox.distcomp.mjs.auth.modules;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import com.mathworks.toolbox.distcomp.mjs.auth.CryptoModule;
import com.mathworks.toolbox.distcomp.mjs.auth.EncryptedObject;
import com.mathworks.toolbox.distcomp.mjs.auth.Erasable;

/** The key-pair module that the password security levels rest on: keys the code makes, salted round trip, a wrong salt refused. */
class KeyPairCryptoTest {

    @Test
    void saltedPasswordRoundTripsAndAWrongSaltIsRefused() throws Exception {
        final CryptoModule module = new CryptoModuleKeyPairImpl(CryptoModuleHelper.INSTANCE.generateKeyPair());
        final CryptoModule.Encryptor encryptor = module.getEncryptor();
        final byte[] salt = encryptor.createSalt(16);
        final byte[] password = "s3cret-password".getBytes(StandardCharsets.UTF_8);
        final EncryptedObject sealed = encryptor.encryptWithSalt(new Erasable(password.clone()), salt);

        assertArrayEquals(password, module.getDecryptor().decryptWithSalt(sealed, salt).get());
        final byte[] otherSalt = salt.clone();
        otherSalt[0] ^= 1;
        assertThrows(SaltMismatchException.class, () -> module.getDecryptor().decryptWithSalt(sealed, otherSalt));
    }

    @Test
    void dataShorterThanTheSaltIsRefusedAsASaltMismatch() throws Exception {
        final CryptoModule module = new CryptoModuleKeyPairImpl(CryptoModuleHelper.INSTANCE.generateKeyPair());
        final CryptoModule.Encryptor encryptor = module.getEncryptor();
        final EncryptedObject unsalted = encryptor.encrypt(new Erasable("pw".getBytes(StandardCharsets.UTF_8)));

        assertThrows(SaltMismatchException.class, () -> module.getDecryptor().decryptWithSalt(unsalted, encryptor.createSalt(16)));
    }
}
