package com.mathworks.toolbox.shared.computils.file;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;

/**
 * Utilities generating checksums
 */
public class ChecksumGenerator {

    private ChecksumGenerator() {
    }

    /**
     * @param files A set of files, the method ignores any directories given
     * @return A map of each file to it's checksum
     */
    public static Map<File,Long> getCRC32CheckSums(Collection<File> files) throws IOException {
        // A directory or a path that does not exist fails isFile and gets no entry. Duplicate File
        // entries map to the same key, so each file is read each time it appears.
        Map<File, Long> checksums = new HashMap<>();
        for (File file : files) {
            if (!file.isFile()) {
                continue;
            }
            checksums.put(file, getCRC32Checksum(file));
        }
        return checksums;
    }

    /**
     * Calculate a checksum on a particular file
     */
    public static long getCRC32Checksum(File file) throws IOException {
        try (InputStream is = Files.newInputStream(file.toPath())) {
            return getCRC32Checksum(is);
        }
    }

    private static long getCRC32Checksum(InputStream is) throws IOException {
        try (CheckedInputStream checkedInputStream = new CheckedInputStream(is, new CRC32())) {
            byte[] buffer = new byte[8192];
            //noinspection StatementWithEmptyBody
            while (checkedInputStream.read(buffer, 0, buffer.length) != -1) {
            }
            // CheckedInputStream only updates the CRC as bytes are read, so the stream must be
            // read to end of file before this value is taken. The result is an unsigned 32-bit
            // value held in a long.
            return checkedInputStream.getChecksum().getValue();
        }
    }

    /**
     * Calculate a checksum on the UTF-8 bytes of a string
     */
    public static long getCRC32Checksum(String string) throws IOException {
        // getBytes with a charset name declares UnsupportedEncodingException, which is an
        // IOException.
        try (InputStream is = new ByteArrayInputStream(string.getBytes("UTF-8"))) {
            return getCRC32Checksum(is);
        }
    }

}
