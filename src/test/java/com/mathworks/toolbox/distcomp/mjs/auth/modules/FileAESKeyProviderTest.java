package com.mathworks.toolbox.distcomp.mjs.auth.modules;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.EnumSet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The stored AES key that encrypts saved credentials. */
class FileAESKeyProviderTest {

    @Test
    void storedKeyFileIsReadableByItsOwnerOnly(@TempDir File dir) throws Exception {
        new FileAESKeyProvider(new File(dir, "security").getPath()).getKey();

        assertEquals(EnumSet.of(PosixFilePermission.OWNER_READ, PosixFilePermission.OWNER_WRITE),
                Files.getPosixFilePermissions(new File(dir, "security/aes_private").toPath()));
    }
}
