/*
 * Stand-in for the host comparison tool's stream over one entry of a zip file
 * (com.mathworks.comparisons.source.impl.ZipEntryInputStream): closing it closes the zip file.
 */
package com.mathworks.comparisons.source.impl;

import java.io.FileNotFoundException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipEntryInputStream extends FilterInputStream {
    private final ZipFile fZipFile;

    public ZipEntryInputStream(String zipFilePath, String entryPath) throws IOException {
        this(new ZipFile(zipFilePath), entryPath);
    }

    private ZipEntryInputStream(ZipFile zipFile, String entryPath) throws IOException {
        super(open(zipFile, entryPath));
        fZipFile = zipFile;
    }

    private static java.io.InputStream open(ZipFile zipFile, String entryPath) throws IOException {
        ZipEntry entry = zipFile.getEntry(entryPath);
        if (entry == null) {
            zipFile.close();
            throw new FileNotFoundException(entryPath);
        }
        return zipFile.getInputStream(entry);
    }

    @Override
    public void close() throws IOException {
        try {
            super.close();
        } finally {
            fZipFile.close();
        }
    }
}
