package com.mathworks.toolbox.distcomp.util.zip;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Writes a file as an entry named after the file.
 */
public class FileZipEntryWriter implements ZipEntryWriter {

    private final File fFile;

    public FileZipEntryWriter(final File file) {
        fFile = file;
    }

    @Override
    public void writeEntry(final ZipOutputStream zipOutputStream) throws IOException {
        final ZipEntry entry = new ZipEntry(fFile.getName());
        entry.setTime(fFile.lastModified());
        zipOutputStream.putNextEntry(entry);
        Files.copy(fFile.toPath(), zipOutputStream);
        zipOutputStream.closeEntry();
    }
}
