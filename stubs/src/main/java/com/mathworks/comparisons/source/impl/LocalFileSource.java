/*
 * Stand-in for the host comparison tool's local file source (com.mathworks.comparisons.source.impl.LocalFileSource).
 */
package com.mathworks.comparisons.source.impl;

import com.mathworks.comparisons.source.ComparisonSource;
import com.mathworks.comparisons.source.property.CSPropertyReadableLocation;

import java.io.File;
import java.io.FileNotFoundException;

public class LocalFileSource implements ComparisonSource {
    private final File fFile;
    private final String fName;

    public LocalFileSource(File file, String name) throws FileNotFoundException {
        if (!file.isFile()) {
            throw new FileNotFoundException(file.getPath());
        }
        fFile = file;
        fName = name;
    }

    @Override
    public Object getPropertyValue(Object property) {
        return property == CSPropertyReadableLocation.getInstance() ? fFile : null;
    }

    @Override
    public String getName() {
        return fName;
    }
}
