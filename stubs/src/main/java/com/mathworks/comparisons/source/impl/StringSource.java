/*
 * Stand-in for the host comparison tool's item made of a string (com.mathworks.comparisons.source.impl.StringSource):
 * its name, its title (the name when none is given), and its text, which a reader gets from a
 * temporary file written on first use.
 */
package com.mathworks.comparisons.source.impl;

import com.mathworks.comparisons.source.ComparisonSource;
import com.mathworks.comparisons.source.property.CSPropertyAbsoluteName;
import com.mathworks.comparisons.source.property.CSPropertyInputStream;
import com.mathworks.comparisons.source.property.CSPropertyName;
import com.mathworks.comparisons.source.property.CSPropertyReadableLocation;
import com.mathworks.comparisons.source.property.CSPropertySize;
import com.mathworks.comparisons.source.property.CSPropertyTitle;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class StringSource implements ComparisonSource {
    private final String fName;
    private final String fText;
    private final String fTitle;
    private File fFile;

    public StringSource(String name, String text, String title) {
        fName = name;
        fText = text;
        fTitle = title != null ? title : name;
    }

    @Override
    public synchronized Object getPropertyValue(Object property) {
        if (property == CSPropertyName.getInstance() || property == CSPropertyAbsoluteName.getInstance()) {
            return fName;
        }
        if (property == CSPropertyTitle.getInstance()) {
            return fTitle;
        }
        if (property == CSPropertySize.getInstance()) {
            return (long) fText.getBytes(StandardCharsets.UTF_8).length;
        }
        if (property == CSPropertyInputStream.getInstance()) {
            return new ByteArrayInputStream(fText.getBytes(StandardCharsets.UTF_8));
        }
        if (property == CSPropertyReadableLocation.getInstance()) {
            if (fFile == null) {
                try {
                    fFile = File.createTempFile("stringsource", ".txt");
                    fFile.deleteOnExit();
                    Files.write(fFile.toPath(), fText.getBytes(StandardCharsets.UTF_8));
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
            return fFile;
        }
        return null;
    }

    @Override
    public synchronized void dispose() {
        if (fFile != null && fFile.delete()) {
            fFile = null;
        }
    }
}
