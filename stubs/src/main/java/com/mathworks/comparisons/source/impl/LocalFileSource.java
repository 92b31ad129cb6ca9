/*
 * Stand-in for the host comparison tool's local file source (com.mathworks.comparisons.source.impl.LocalFileSource).
 */
package com.mathworks.comparisons.source.impl;

import com.mathworks.comparisons.source.ComparisonSource;
import com.mathworks.comparisons.source.property.CSPropertyAbsoluteName;
import com.mathworks.comparisons.source.property.CSPropertyInputStream;
import com.mathworks.comparisons.source.property.CSPropertyLastModifiedDate;
import com.mathworks.comparisons.source.property.CSPropertyName;
import com.mathworks.comparisons.source.property.CSPropertyReadableLocation;
import com.mathworks.comparisons.source.property.CSPropertySize;
import com.mathworks.comparisons.source.property.CSPropertyTitle;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Date;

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
        if (property == CSPropertyReadableLocation.getInstance()) {
            return fFile;
        }
        if (property == CSPropertyName.getInstance() || property == CSPropertyTitle.getInstance()) {
            return fName;
        }
        if (property == CSPropertyAbsoluteName.getInstance()) {
            return fFile.getAbsolutePath();
        }
        if (property == CSPropertySize.getInstance()) {
            return fFile.length();
        }
        if (property == CSPropertyLastModifiedDate.getInstance()) {
            return new Date(fFile.lastModified());
        }
        if (property == CSPropertyInputStream.getInstance()) {
            try {
                return new FileInputStream(fFile);
            } catch (FileNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return null;
    }

    public String getName() {
        return fName;
    }
}
