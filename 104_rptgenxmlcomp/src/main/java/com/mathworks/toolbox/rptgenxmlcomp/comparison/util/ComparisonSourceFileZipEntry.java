/*
 * Represents one entry inside a zip archive as a File: reading, length and existence are answered
 * from the entry inside the parent archive, not from the File path. When built from a comparison
 * source, the File path is the source's absolute name, while the archive path and entry name are
 * read by reflection from private fields of ZipEntrySource, so only that source type is accepted.
 * getOwningFile gives the archive, and getURI gives null.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison.util;

import com.mathworks.comparisons.source.ComparisonSource;
import com.mathworks.comparisons.source.ComparisonSourcePropertyInfo;
import com.mathworks.comparisons.source.impl.ZipEntryInputStream;
import com.mathworks.comparisons.source.impl.ZipEntrySource;
import com.mathworks.comparisons.source.property.CSPropertyAbsoluteName;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URI;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Class that represents a {@link ComparisonSourceFile} that is a zip entry.
 */

public class ComparisonSourceFileZipEntry extends ComparisonSourceFile {

    private final String fParentZipFilePath;
    private final String fZipEntryPath;

    public ComparisonSourceFileZipEntry(final File file,
                                        final String zipEntryPath) {
        // The archive path doubles as the File path here, so inherited File methods such as
        // getName describe the archive.
        super(file.getPath());
        fParentZipFilePath = file.getPath();
        fZipEntryPath = zipEntryPath;
    }

    public ComparisonSourceFileZipEntry(final ComparisonSource source) {
        super(getFilePath(source));
        fParentZipFilePath = extractZipFile(source);
        fZipEntryPath = extractZipEntryPath(source);
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return new ZipEntryInputStream(fParentZipFilePath, fZipEntryPath);
    }

    @Override
    public File getOwningFile() {
        return new File(fParentZipFilePath);
    }

    @Override
    public URI getURI() {
        return null;
    }

    public String getPartPath() {
        return fZipEntryPath;
    }

    /**
     * A null fEntry value fails with IllegalStateException rather than returning a null name.
     */
    private static String extractZipEntryPath(final ComparisonSource source) {
        final ZipEntry entry = getPrivateFieldValue(source,
                "fEntry");
        if (entry == null) {
            throw new IllegalStateException("Entry should not be null");
        }
        return entry.getName();
    }

    private static String extractZipFile(final ComparisonSource source) {
        final File file = getPrivateFieldValue(source,
                "fFile");
        if (file == null) {
            throw new IllegalStateException("File should not be null");
        }
        return file.getAbsolutePath();
    }

    /**
     * Without the absolute-name property, construction fails with IllegalArgumentException.
     */
    private static String getFilePath(final ComparisonSource source) {
        if (source.hasProperty(CSPropertyAbsoluteName.getInstance())) {
            return source.getPropertyValue(CSPropertyAbsoluteName.getInstance(),
                    new ComparisonSourcePropertyInfo[]{});
        }
        throw new IllegalArgumentException("Comparison source should have absolute name property");
    }

    // Reads a private field of ZipEntrySource by reflection.
    private static <T> T getPrivateFieldValue(final ComparisonSource source,
                                              final String fieldName) {
        // Input that is not a ZipEntrySource, a missing field or denied access all throw
        // IllegalArgumentException. The cast to T is unchecked, so a field of another type fails
        // only at the caller's assignment, with ClassCastException.
        if (source instanceof ZipEntrySource) {
            try {
                final Field field = ZipEntrySource.class.getDeclaredField(
                        fieldName);
                field.setAccessible(true);
                return (T) field.get(source);
            } catch (final NoSuchFieldException e) {
                throw new IllegalArgumentException(
                        "Comparison source zip entry does not have expected field: " + fieldName);
            } catch (final IllegalAccessException e) {
                throw new IllegalArgumentException("Should have set permissions correctly");
            }
        } else {
            throw new IllegalArgumentException("Expect input to be ZipEntrySource");
        }

    }

    @Override
    public long length() {
        // Opens the archive on each call and returns the entry's uncompressed size from
        // ZipEntry.getSize, which is -1 when unknown; a missing entry or an unreadable archive
        // gives 0. FileSizeRemoteJVMDecision sums this value for such files.
        try (ZipFile zipFile = new ZipFile(fParentZipFilePath)) {
            final ZipEntry entry = zipFile.getEntry(fZipEntryPath);
            return entry != null ? entry.getSize() : 0L;
        } catch (IOException e) {
            return 0L;
        }
    }

    @Override
    public boolean exists() {
        // True only when the archive opens and holds the entry name; any IOException gives false.
        try (ZipFile zipFile = new ZipFile(fParentZipFilePath)) {
            return zipFile.getEntry(fZipEntryPath) != null;
        } catch (IOException e) {
            return false;
        }
    }
}
