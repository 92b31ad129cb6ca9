/*
 * Stand-in for the host comparison tool's file helpers (com.mathworks.comparisons.util.FileUtils):
 * a file as a comparison source. Called members only.
 */
package com.mathworks.comparisons.util;

import com.mathworks.comparisons.selection.InvalidConversionException;
import com.mathworks.comparisons.source.ComparisonSource;
import com.mathworks.comparisons.source.impl.LocalFileSource;
import com.mathworks.comparisons.source.property.CSPropertyReadableLocation;

import java.io.File;
import java.io.FileNotFoundException;

public final class FileUtils {
    private FileUtils() {
    }

    public static ComparisonSource convertFileToComparisonSource(File file) throws InvalidConversionException {
        try {
            return new LocalFileSource(file, file.getAbsolutePath());
        } catch (FileNotFoundException e) {
            throw new InvalidConversionException("Not a file to compare: " + file);
        }
    }

    /** The file that a comparison source reads from. */
    public static File convertComparisonSourceToFile(ComparisonSource source) throws FileNotFoundException {
        Object file = source.hasProperty(CSPropertyReadableLocation.getInstance())
                ? source.getPropertyValue(CSPropertyReadableLocation.getInstance()) : null;
        if (!(file instanceof File) || !((File) file).exists()) {
            throw new FileNotFoundException("No file for the comparison source " + source);
        }
        return (File) file;
    }
}
