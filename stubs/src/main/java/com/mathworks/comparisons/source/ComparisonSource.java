/*
 * Stand-in for the host comparison tool's source (com.mathworks.comparisons.source): one side of a
 * comparison, a file to read.
 */
package com.mathworks.comparisons.source;

import java.io.File;

public final class ComparisonSource {
    private final File fFile;

    public ComparisonSource(File file) {
        fFile = file;
    }

    public File getFile() {
        return fFile;
    }
}
