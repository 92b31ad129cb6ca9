/*
 * Adapts a plain file on disk to the ComparisonSourceFile contract, named either by a path or by a
 * comparison source's readable location. The content stream is a buffered read of that path, the
 * owning file is this object itself, and the URI is the standard file URI.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison.util;

import com.mathworks.comparisons.source.ComparisonSource;
import com.mathworks.comparisons.source.ComparisonSourcePropertyInfo;
import com.mathworks.comparisons.source.property.CSPropertyReadableLocation;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

/**
 * Wrapper class for file that represents a {@link ComparisonSourceFile}
 */

public class ComparisonSourceFileWrapper extends ComparisonSourceFile {

    private final String fFilePath;

    public ComparisonSourceFileWrapper(final String filePath) {
        super(filePath);
        fFilePath = filePath;
    }

    public ComparisonSourceFileWrapper(final ComparisonSource source) {
        super(getFilePath(source));
        fFilePath = getFilePath(source);
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return new BufferedInputStream(new FileInputStream(fFilePath));
    }

    @Override
    public File getOwningFile() {
        return this;
    }

    @Override
    public URI getURI() {
        return toURI();
    }

    /**
     * Requires the readable-location property and returns its absolute path; without it,
     * IllegalArgumentException is thrown. The constructor calls this twice because super must come
     * first.
     */
    private static String getFilePath(final ComparisonSource source) {
        if (source.hasProperty(CSPropertyReadableLocation.getInstance())) {
            return (source.getPropertyValue(CSPropertyReadableLocation.getInstance(),
                    new ComparisonSourcePropertyInfo[]{})).getAbsolutePath();
        }
        throw new IllegalArgumentException("Comparison source must have readable location");
    }

}
