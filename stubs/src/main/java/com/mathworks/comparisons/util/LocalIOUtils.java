/*
 * Stand-in for the host comparison tool's file helpers (com.mathworks.comparisons.util.LocalIOUtils).
 */
package com.mathworks.comparisons.util;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class LocalIOUtils {
    private LocalIOUtils() {
    }

    /** The MD5 digest of the file's contents. */
    public static byte[] getFileChecksum(String path) throws IOException {
        try (InputStream in = Files.newInputStream(Paths.get(path))) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                digest.update(buffer, 0, n);
            }
            return digest.digest();
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }
}
