/*
 * Stand-in for the host comparison tool's source that is one entry of a zip file
 * (com.mathworks.comparisons.source.impl.ZipEntrySource). Its fields fFile and fEntry are read by name.
 */
package com.mathworks.comparisons.source.impl;

import com.mathworks.comparisons.source.ComparisonSource;
import com.mathworks.comparisons.source.property.CSPropertyAbsoluteName;
import com.mathworks.comparisons.source.property.CSPropertyInputStream;
import com.mathworks.comparisons.source.property.CSPropertyName;

import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipEntrySource implements ComparisonSource {
    private final File fFile;
    private final ZipEntry fEntry;

    public ZipEntrySource(File file, ZipEntry entry) {
        fFile = file;
        fEntry = entry;
    }

    @Override
    public Object getPropertyValue(Object property) {
        if (property == CSPropertyAbsoluteName.getInstance()) {
            return fFile.getAbsolutePath() + File.separator + fEntry.getName();
        }
        if (property == CSPropertyName.getInstance()) {
            return getName();
        }
        if (property == CSPropertyInputStream.getInstance()) {
            return openEntry();
        }
        return null;
    }

    /** The entry's contents; closing the stream closes the zip file. */
    private InputStream openEntry() {
        try {
            final ZipFile zip = new ZipFile(fFile);
            return new FilterInputStream(zip.getInputStream(zip.getEntry(fEntry.getName()))) {
                @Override
                public void close() throws IOException {
                    super.close();
                    zip.close();
                }
            };
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getName() {
        return fEntry.getName();
    }
}
