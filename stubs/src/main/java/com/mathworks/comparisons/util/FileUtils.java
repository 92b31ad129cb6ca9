/*
 * Stand-in for the host comparison tool's file helpers (com.mathworks.comparisons.util.FileUtils):
 * a file as a comparison source. Called members only.
 */
package com.mathworks.comparisons.util;

import com.mathworks.comparisons.selection.InvalidConversionException;
import com.mathworks.comparisons.source.ComparisonSource;

import java.io.File;

public final class FileUtils {
    private FileUtils() {
    }

    public static ComparisonSource convertFileToComparisonSource(File file) throws InvalidConversionException {
        if (!file.isFile()) {
            throw new InvalidConversionException("Not a file to compare: " + file);
        }
        return new ComparisonSource(file);
    }
}
