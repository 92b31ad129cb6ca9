package com.mathworks.toolbox.distcomp.util.zip;

import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Writes a set of files as one entry of the given name that is itself a zip of the files, as a
 * worker's logs are written.
 */
public class DirectoryZipEntryWriter implements ZipEntryWriter {

    private final Collection<File> fFiles;
    private final String fEntryName;

    public DirectoryZipEntryWriter(final Collection<File> files, final String entryName) {
        fFiles = files;
        fEntryName = entryName;
    }

    @Override
    public void writeEntry(final ZipOutputStream zipOutputStream) throws IOException {
        zipOutputStream.putNextEntry(new ZipEntry(fEntryName));
        // The inner zip is finished, not closed, so that the outer stream stays open.
        final ZipOutputStream inner = new ZipOutputStream(new FilterOutputStream(zipOutputStream) {
            @Override
            public void write(final byte[] b, final int off, final int len) throws IOException {
                out.write(b, off, len);
            }
        });
        for (final File file : fFiles) {
            new FileZipEntryWriter(file).writeEntry(inner);
        }
        inner.finish();
        zipOutputStream.closeEntry();
    }
}
